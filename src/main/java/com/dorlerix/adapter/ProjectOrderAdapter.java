/*
 * Shows a user's project orders, turning each orderstatus code from "0" to "7" into a state label
 * and deciding whether the pay and cancel strip appears. It works with OrdersActivity through
 * OrdersActivity.mHandler and static fields: cancel stores poid and sends message 0; pay either
 * opens EvaluationActivity when the button reads "立即评价", or stores poid and position, fetches
 * payment settings, copies them into Constants and sends message 1. Because poid, position and
 * list2 are static, they hold only the latest click's values across all instances. Tapping a row
 * opens OrdersDetailActivity.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.activity.EvaluationActivity;
import com.dorlerix.activity.OrdersActivity;
import com.dorlerix.activity.OrdersDetailActivity;
import com.dorlerix.cache.ImageLoader;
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

public class ProjectOrderAdapter extends BaseAdapter {

	private List<ProjectOrderEntity> list;
	/**
	 * Set to the list of the latest adapter built, and again to this adapter's list just before
	 * message 1 is sent.
	 */
	public static List<ProjectOrderEntity> list2;
	private Context context;
	private  ImageLoader imageLoader;
	/**
	 * Reassigned at the start of each getView, so it only refers to the row being bound.
	 */
	private ViewHoleder viewHoleder;
	/**
	 * Order id from the most recent cancel or pay click.
	 */
	public static String poid;
	
	public ProjectOrderAdapter(List<ProjectOrderEntity> list,Context context) {
		this.list=list;
		this.context=context;
		list2=list;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.projectorder_item, parent, false);
			viewHoleder.pr_ll_pay= (LinearLayout)convertView.findViewById(R.id.pr_ll_pay);
			viewHoleder.pr_ll_qx=(LinearLayout)convertView.findViewById(R.id.pr_ll_qx);
			viewHoleder.btn_qx=(Button)convertView.findViewById(R.id.btn_qx);
			viewHoleder.btn_pay=(Button)convertView.findViewById(R.id.btn_pay);
			viewHoleder.pr_tv_name=(TextView)convertView.findViewById(R.id.pr_tv_name);
			viewHoleder.pr_tv_number=(TextView)convertView.findViewById(R.id.pr_tv_number);
			viewHoleder.pr_tv_state=(TextView)convertView.findViewById(R.id.pr_tv_state);
			viewHoleder.servicetime=(TextView)convertView.findViewById(R.id.servicetime);
			viewHoleder.pr_tv_money=(TextView)convertView.findViewById(R.id.pr_tv_money);
			viewHoleder.po_rl_btn=(RelativeLayout)convertView.findViewById(R.id.po_rl_btn);
			viewHoleder.pr_tv_artificer=(TextView)convertView.findViewById(R.id.pr_tv_artificer);
			viewHoleder.pr_im_tx=(ImageView)convertView.findViewById(R.id.pr_im_tx);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
		viewHoleder.pr_tv_name.setText(list.get(position).getOrdername());
		viewHoleder.pr_tv_number.setText("X"+list.get(position).getOrdernumber());
		// Each status is tested separately; a code outside "0" to "7" sets neither label nor
		// strip, so a recycled row keeps what its earlier order showed.
		if (list.get(position).getOrderstatus().equals("0")) {
			viewHoleder.pr_tv_state.setText("待支付");
			viewHoleder.po_rl_btn.setVisibility(View.VISIBLE);
			// a recycled row may come from a done order (立即评价, no cancel)
			viewHoleder.btn_pay.setText("立即支付");
			viewHoleder.pr_ll_qx.setVisibility(View.VISIBLE);
		}
		if (list.get(position).getOrderstatus().equals("1")) {
			viewHoleder.pr_tv_state.setText("指派中");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("2")) {
			viewHoleder.pr_tv_state.setText("已响应");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("3")) {
			viewHoleder.pr_tv_state.setText("进行中");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("4")) {
			// Status "4" reuses the pay button as the evaluation button and hides the cancel part;
			// the pay click handler tells the two uses apart by this label.
			viewHoleder.btn_pay.setText("立即评价");
			viewHoleder.pr_tv_state.setText("已完成（未评价）");
			viewHoleder.po_rl_btn.setVisibility(View.VISIBLE);
			viewHoleder.pr_ll_qx.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("5")) {
			viewHoleder.pr_tv_state.setText("已完成（已评价）");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("6")) {
			viewHoleder.pr_tv_state.setText("退单");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		if (list.get(position).getOrderstatus().equals("7")) {
			viewHoleder.pr_tv_state.setText("关闭");
			viewHoleder.po_rl_btn.setVisibility(View.GONE);
		}
		viewHoleder.servicetime.setText(list.get(position).getOrdertime());
		// The total is shown with a "￥" prefix exactly as received, with no formatting.
		viewHoleder.pr_tv_money.setText("￥"+list.get(position).getYtotalprice());
		viewHoleder.btn_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Listeners read the list at click time with the bind-time position; message 0 is
				// sent empty, so poid is the only way it gets the order id.
				poid=list.get(position).getOrderid();
				OrdersActivity.mHandler.sendEmptyMessage(0);
			}
		});
		viewHoleder.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				poid=list.get(position).getOrderid();
				// check the label of the button that was clicked, not the last bound row
				if (((Button) arg0).getText().equals("立即评价")) {
					Intent intent=new Intent(context, EvaluationActivity.class);
					intent.putExtra("poid", list.get(position).getOrderid());
					context.startActivity(intent);
				}else {
					// The static position is set before the request starts, because the message
					// sent later from the callback carries no index.
					ProjectOrderAdapter.position=position;
					getPayData();
				}
			}
		});
		// The whole row opens the detail page, sending the attach field as "body".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,OrdersDetailActivity.class);
				intent.putExtra("orderid", list.get(position).getOrderid());
				intent.putExtra("name", list.get(position).getOrdername());
				intent.putExtra("money", list.get(position).getYtotalprice());
				intent.putExtra("body", list.get(position).getAttach());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Index into list2 of the order whose pay button was clicked last.
	 */
	public static int position;
	/**
	 * Posts an empty parameter list to "/UpAction/order_getPayInfo" and reacts in the callback.
	 */
	private void getPayData() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_getPayInfo", nameValuePairs, new HttpCallBack() {				
			
			@Override
			public void onSuccess(String data) {
				try {
					// The "content" field holds JSON as a string, so it is parsed a second time.
					// All five keys are read before any Constants field is written, so a missing
					// key throws JSONException, leaves Constants unchanged and sends no message.
					String content = new JSONObject(data).getString("content");
					JSONObject oj2 = new JSONObject(content);
					String partner = oj2.getString("PARTNER");
					String rsa_private = oj2.getString("RSA_PRIVATE");
					String app_id = oj2.getString("APPID");
					String mch_id = oj2.getString("MCH_ID");
					String pai_key = oj2.getString("API_KEY");
					Constants.PARTNER = partner;
					Constants.RSA_PRIVATE = rsa_private;
					Constants.APP_ID = app_id;
					Constants.MCH_ID = mch_id;
					Constants.API_KEY = pai_key;
					// the chooser reads list2 at position: this adapter's list, not the last one built
					list2 = list;
					OrdersActivity.mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				// Only calls the base handler, so a failed request sends no message and leaves
				// Constants and list2 as they were.
				super.onFailure();
			}
		});
	}
	/**
	 * Inner, non-static class, so each holder keeps a reference to its adapter; one per inflated
	 * row, stored as its tag.
	 */
	public class ViewHoleder {
		private TextView pr_tv_artificer,pr_tv_name,pr_tv_number,pr_tv_money,pr_tv_state,servicetime;
		private Button btn_qx,btn_pay;
		private LinearLayout pr_ll_pay,pr_ll_qx;
		private RelativeLayout po_rl_btn;
		private ImageView pr_im_tx;
	}
}
