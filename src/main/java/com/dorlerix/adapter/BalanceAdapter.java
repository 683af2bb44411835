/*
 * Lists recharge offers, each row showing a "buy" amount and a "give" amount. Tapping a row stores
 * the offer id and opens a dialog with two payment choices. The chosen label and the row position
 * go to updateOrderEvent, which posts the offer id and the current user number to the server. From
 * the reply it keeps mlid and attach in public fields. The first choice stores the position in p
 * and sends message 2 to BalanceActivity's handler. The second choice starts PayActivity for a
 * result with request code 1. The Context must be a BalanceActivity.
 */
package com.dorlerix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerix.activity.BalanceActivity;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.entity.BalanceEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceAdapter extends BaseAdapter {
	private List<BalanceEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	/**
	 * Written on each row tap and read by updateOrderEvent, so the request always carries the id
	 * of the most recently tapped row.
	 */
	private String id;
	/**
	 * This field and attach are overwritten by every successful reply and are public so the host
	 * activity can read them after message 2.
	 */
	public String mlid;
	public String attach;

	// position of the item paid for by WeChat
	public int p;

	public BalanceAdapter(List<BalanceEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			viewHoleder = new ViewHoleder();
			view = LayoutInflater.from(context).inflate(R.layout.balance_item,
					parent, false);
			viewHoleder.textView_recharge = (TextView) view
					.findViewById(R.id.textView_recharge);
			viewHoleder.textView_give = (TextView) view
					.findViewById(R.id.textView_give);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		viewHoleder.textView_recharge.setText("买￥"
				+ list.get(position).getRecharge());
		viewHoleder.textView_give.setText("送￥" + list.get(position).getGive());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				id = list.get(position).getId();
				final String[] mItems = { "微信支付", "支付宝支付" };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("支付方式");
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The label itself is passed on, and onSuccess compares it with the same
						// literals, so renaming an entry in mItems means changing those
						// comparisons too.
						final String classname = mItems[which];
						updateOrderEvent(classname, position);
					}
				});
				builder.create().show();
			}
		});
		return view;
	}

	/**
	 * Posts the offer id and user number, then branches on the chosen label once the reply
	 * arrives. Nothing happens locally until the server answers.
	 */
	private void updateOrderEvent(final String classname, final int position) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("reid", id));
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance()
				.getUserNo()));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_rechargeDiscount",
				nameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						try {
							// The reply must be a JSON object whose "content" field is a string
							// that itself holds a JSON object with mlid, paymoney and attach. A
							// missing key throws JSONException, which is caught below, so neither
							// payment path runs.
							String content = new JSONObject(data)
									.getString("content");
							JSONObject jo2 = new JSONObject(content);
							mlid = jo2.getString("mlid");
							String paymoney = jo2.getString("paymoney");
							attach = jo2.getString("attach");
							// The two checks are independent, but the dialog offers only the two
							// labels, so exactly one branch runs.
							if (classname.equals("微信支付")) {
								p = position;
								((BalanceActivity) context).mHandler
										.sendEmptyMessage(2);
							}
							if (classname.equals("支付宝支付")) {
								Intent intent = new Intent(context,
										PayActivity.class);
								// PayActivity receives the order id, the body text, a fixed
								// product name, the price and the name of the calling class.
								Bundle bundle = new Bundle();
								bundle.putString("poid", mlid);
								bundle.putString("body", attach);
								bundle.putString("pdname", "充值");
								bundle.putString("totalPrice", paymoney);
								bundle.putString("classname", "BalanceActivity");
								intent.putExtras(bundle);
								((BalanceActivity) context).startActivityForResult(intent, 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failure only defers to the base callback; this adapter shows no message of
					// its own.
					@Override
					public void onFailure() {
						super.onFailure();
					}
				});
	}

	public class ViewHoleder {
		private TextView textView_recharge;
		private TextView textView_give;
	}

}
