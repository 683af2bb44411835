/*
 * Shows a merchant's coupons with their name, remaining count and a claim button. The button shows
 * a confirm dialog for a logged-in user and otherwise opens LoginActivity. Confirming posts the
 * user number and coupon id to the claim endpoint. On success it sends message 1 to
 * MerchantDetailActivity's handler and shows a toast. The row count comes from shownCount rather
 * than the list size, so the owner must set it.
 */
package com.dorlerix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.MerchantDetailActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.MdCouponEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MdCouponAdapter extends BaseAdapter {
	private List<MdCouponEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	// number of items to show, set by the owner
	public int shownCount;
	/**
	 * Written when the claim button is tapped and read when the dialog is confirmed, so it names
	 * the most recently tapped row.
	 */
	private int selectedPosition;
	/**
	 * Built in the constructor from the same Context.
	 */
	private ImageLoader imageLoader;

	public MdCouponAdapter(List<MdCouponEntity> list, Context context) {
		this.list = list;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return shownCount;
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
			view = LayoutInflater.from(context).inflate(R.layout.md_coupon_item,
					parent, false);
			viewHoleder.md_coupon_name = (TextView) view
					.findViewById(R.id.md_coupon_name);
			viewHoleder.md_coupon_time = (TextView) view
					.findViewById(R.id.md_coupon_time);
			viewHoleder.md_coupon_btn_order = (Button) view.findViewById(R.id.md_coupon_btn_order);
			viewHoleder.md_coupon_iv = (ImageView) view.findViewById(R.id.md_coupon_iv);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		viewHoleder.md_coupon_name.setText(list.get(position).getName());
		viewHoleder.md_coupon_time.setText("剩余"+list.get(position).getCount()+"张");
		// The listener sits on the button, not on the row, so only the button starts a claim.
		viewHoleder.md_coupon_btn_order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// When the user is not logged in, no position is stored and no request is made;
				// only the login screen opens.
				if (MyApp.getInstance().isLogin()==true) {
					selectedPosition = position;
					dialog();
				} else {
					Intent niIntent = new Intent(context,
							LoginActivity.class);
					context.startActivity(niIntent);
				}
			}
		});
		return view;
	}

	/**
	 * Posts the user number and coupon id. Only a success reply produces the handler message and
	 * toast.
	 */
	private void getPayment(final String couponId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance().getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("couponid", couponId));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest(
				"/UpAction/useroper_userReceiveCoupons", nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						((MerchantDetailActivity) context).mHandler.sendEmptyMessage(1);
						ToastUtil.TextToast(context, "领取成功"); //优惠劵提交成功
					}

					// Both error callbacks only defer to HttpCallBack's defaults; this adapter
					// adds no feedback.
					@Override
					public void onFailure() {
						super.onFailure();
					}

					@Override
					public void onFalse() {
						super.onFalse();
					}
				});
	}
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定领取该优惠劵？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// The index is read when the user confirms, so it uses whatever selectedPosition
				// holds at that moment.
				getPayment(list.get(selectedPosition).getCouponid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	public class ViewHoleder {
		private TextView md_coupon_name;
		private TextView md_coupon_time;
		private Button md_coupon_btn_order;
		private ImageView md_coupon_iv;
	}

}
