/*
 * Binds project orders to list rows, showing name, quantity, status, service time and price, and
 * sends row and button taps to other screens. The constructor publishes the list in the static
 * list2. Taps publish the chosen order id in poid, or the row index in position, and then signal
 * OrdersActivity.mHandler with message 0 or 1, so the handler can read those statics. getPayData
 * fetches payment settings by POST and copies them into Constants before it sends message 1, so
 * the handler runs only after Constants is filled.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.activity.EvaluationActivity;
import com.dorlerix.activity.OrdersActivity;
import com.dorlerix.activity.OrdersDetailActivity;
import com.dorlerix.entity.ProjectOrderEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectOrderOneAdapter extends BaseAdapter
{
	private List<ProjectOrderEntity> list;
	/**
	 * Each constructor overwrites this with the list it was given, so the static holds the list of
	 * the most recently built adapter.
	 */
	public static List<ProjectOrderEntity> list2;
	private Context context;
	/**
	 * Order id of the row whose btn_qx was last tapped, stored just before message 0 is sent.
	 */
	public static String poid;
	/**
	 * A single holder field is shared by all rows, so after each getView it refers to the row
	 * bound last.
	 */
	private ViewHoleder viewHoleder;
	/**
	 * Row index stored just before getPayData runs, left in place for whatever handles message 1.
	 */
	public static int position;
	
	public ProjectOrderOneAdapter(List<ProjectOrderEntity> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
		list2 = list;
	}

	@Override
	public int getCount()
	{
		// There is no null check here, so the constructor must be given a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int po, View convertView, ViewGroup parent) 
	{
		// Child views are looked up only when a new row is inflated, and a recycled row gets its
		// holder back from the tag.
		if (convertView == null)
		{
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(R.layout.projectorder_item, parent,false);
			viewHoleder.pr_ll_pay = (LinearLayout) convertView.findViewById(R.id.pr_ll_pay);
			viewHoleder.pr_ll_qx = (LinearLayout) convertView.findViewById(R.id.pr_ll_qx);
			viewHoleder.btn_qx = (Button) convertView.findViewById(R.id.btn_qx);
			viewHoleder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			viewHoleder.pr_tv_name = (TextView) convertView.findViewById(R.id.pr_tv_name);
			viewHoleder.pr_tv_number = (TextView) convertView.findViewById(R.id.pr_tv_number);
			viewHoleder.pr_tv_state = (TextView) convertView.findViewById(R.id.pr_tv_state);
			viewHoleder.servicetime = (TextView) convertView.findViewById(R.id.servicetime);
			viewHoleder.pr_tv_money = (TextView) convertView.findViewById(R.id.pr_tv_money);
			viewHoleder.po_rl_btn = (RelativeLayout) convertView.findViewById(R.id.po_rl_btn);
			convertView.setTag(viewHoleder);
		}
		else
		{
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
		final int index = po;
		viewHoleder.pr_tv_name.setText(list.get(po).getOrdername());
		viewHoleder.pr_tv_number.setText("X"+list.get(po).getOrdernumber());
		// Status "4" shows the evaluate button and hides pr_ll_qx, and any other status hides the
		// whole button bar. getOrderstatus must not return null, because equals is called on it.
		if(list.get(po).getOrderstatus().equals("4"))//4：已完成，未评价
		{
			viewHoleder.btn_pay.setText("立即评价");
			viewHoleder.pr_tv_state.setText("已完成（未评价）");
			viewHoleder.po_rl_btn.setVisibility(View.VISIBLE);
			viewHoleder.pr_ll_qx.setVisibility(View.GONE);
		}
		else
		{
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
			viewHoleder.pr_tv_state.setText("已完成（已评价）");
		}
		viewHoleder.servicetime.setText(list.get(po).getOrdertime());
		viewHoleder.pr_tv_money.setText("￥"+list.get(po).getYtotalprice());
		// Each bind replaces the listeners, so the captured index is the row this view currently
		// shows.
		viewHoleder.btn_qx.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				poid = list.get(index).getOrderid();
				OrdersActivity.mHandler.sendEmptyMessage(0);
			}
		});
		viewHoleder.btn_pay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The button's label picks the action: the evaluate label opens EvaluationActivity
				// with the order id, and any other label stores the index and starts the
				// payment-settings fetch.
				if(((Button) arg0).getText().equals("立即评价"))
				{
					Intent intent = new Intent(context, EvaluationActivity.class);
					intent.putExtra("poid", list.get(index).getOrderid());
					context.startActivity(intent);
				}
				else
				{
					position = index;
					getPayData();
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tapping the row body opens OrdersDetailActivity with the order's id, name, price
				// and attach text.
				Intent intent = new Intent(context, OrdersDetailActivity.class);
				intent.putExtra("orderid", list.get(index).getOrderid());
				intent.putExtra("name", list.get(index).getOrdername());
				intent.putExtra("money", list.get(index).getYtotalprice());
				intent.putExtra("body", list.get(index).getAttach());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	public class ViewHoleder
	{
	    private Button btn_qx;
	    private Button btn_pay;
	    private TextView pr_tv_name;
	    private TextView pr_tv_number;
	    private TextView pr_tv_state;
	    private TextView servicetime;
	    private TextView pr_tv_money;
	    private RelativeLayout po_rl_btn;
	    private LinearLayout pr_ll_pay;
	    private LinearLayout pr_ll_qx;
	}
	/**
	 * The request carries an empty parameter list, so the settings returned do not depend on the
	 * chosen order, which is passed on only through position.
	 */
	private void getPayData() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_getPayInfo", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					// The reply nests a JSON string under content, so it is parsed twice. All five
					// getString calls run before any assignment, so one missing key throws before
					// Constants changes, and no message is sent.
					JSONObject jsonObject = new JSONObject(data);
					String content = jsonObject.getString("content");
					JSONObject oj2 = new JSONObject(content);
					String PARTNER = oj2.getString("PARTNER");
					String RSA_PRIVATE = oj2.getString("RSA_PRIVATE");
					String APP_ID = oj2.getString("APPID");
					String MCH_ID = oj2.getString("MCH_ID");
					String API_KEY = oj2.getString("API_KEY");

					Constants.PARTNER=PARTNER;
					Constants.RSA_PRIVATE=RSA_PRIVATE;
					Constants.APP_ID=APP_ID;
					Constants.MCH_ID=MCH_ID;
					Constants.API_KEY=API_KEY;
					// This is sent only after all five values are stored, so the handler sees the
					// new settings.
					OrdersActivity.mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				super.onFailure();
			}
		});
	}
}
