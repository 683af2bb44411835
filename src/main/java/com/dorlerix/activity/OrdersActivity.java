/*
 * Hosts the order list as three tabs, for in-progress, completed and cancelled orders, each
 * running ProjectOrderActivity. The radio group switches tabs and records the choice in the shared
 * static Constants.ordertype. The static mHandler, set in onResume, lets other components ask
 * this screen for a cancel confirmation (what 0) or a payment-method chooser (what 1). Both read
 * the chosen order from ProjectOrderAdapter's static list2, position and poid. The outcome is
 * passed on through ProjectOrderActivity.mHandler2: message 0 after a cancel succeeds and 3 for
 * balance payment.
 */
package com.dorlerix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerix.adapter.ProjectOrderAdapter;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.WeiXinHelper;
import com.dorlerix.utils.dialog.DialogHelper;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrdersActivity extends BaseTabActivity {

	// 单选按钮
	// 进行中
	private RadioButton orders_radio_in;
	// 已完成
	private RadioButton orders_radio_complete;
	// 已取消
	private RadioButton orders_radio_cancel;

	/**
	 * Static: points at the chooser of the screen now showing a list, this one (onResume) or a
	 * standalone ProjectOrderActivity.
	 */
	public static Handler mHandler;
	private TextView title_tv_position;
	public TabHost mth;

	/**
	 * RadioGroup
	 */
	public RadioGroup orders_radioGroup;

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_ll_position:
			// Passes the current city to the picker; onResume shows CityListActivity.city on
			// return, so no result handling is needed here.
			Intent intent = new Intent(OrdersActivity.this, CityListActivity.class);
			intent.putExtra("city", CityListActivity.city);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		if (CityListActivity.city != null)
			title_tv_position.setText(CityListActivity.city);
		// 判断页面退出
		if (Constants.ordertype.equals("0")) {
			setCurrentTab(0);
		}
		mHandler = chooser(this);
		super.onResume();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.orders_activity);
	}

	@Override
	protected void findAllViewById() {

		title_tv_position = (TextView) findViewById(R.id.title_tv_position);
		orders_radio_in = (RadioButton) findViewById(R.id.orders_radio_in);// 进行中
		orders_radio_complete = (RadioButton) findViewById(R.id.orders_radio_complete);// 已完成
		orders_radio_cancel = (RadioButton) findViewById(R.id.orders_radio_cancel);// 已取消
	}

	@Override
	protected void initData() {
		setTitle("订单");
		setMsgBtnVisibility(true);
		init();
		clickevent();
	}

	/**
	 * The handler behind mHandler. host shows the dialogs and starts the payment: this screen, or a
	 * ProjectOrderActivity opened on its own, which has no OrdersActivity to ask.
	 */
	public static Handler chooser(final Activity host) {
		// 0：确认退单；1：选择支付方式
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					getDialogBack(host);
					break;
				case 1:
					// Name, id, total and attach are read once from the selected order and
					// captured by the dialog listener below.
					final String name = ProjectOrderAdapter.list2.get(ProjectOrderAdapter.position).getOrdername();
					final String poid = ProjectOrderAdapter.list2.get(ProjectOrderAdapter.position).getOrderid();
					final String monry = ProjectOrderAdapter.list2.get(ProjectOrderAdapter.position).getYtotalprice();
					final String body = ProjectOrderAdapter.list2.get(ProjectOrderAdapter.position).getAttach();
					final String[] mItems = { "微信支付", "支付宝支付", "余额支付" };
					AlertDialog.Builder builder = new AlertDialog.Builder(host);
					builder.setTitle("支付方式");
					builder.setItems(mItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// which indexes mItems, so the branch depends on the label text;
							// reordering the array changes no behaviour.
							String classname = mItems[which];
							if (classname.equals("余额支付")) {

								// Balance payment is left to ProjectOrderActivity through message
								// 3 on its handler.
								ProjectOrderActivity.mHandler2.sendEmptyMessage(3);
							} else if (classname.equals("微信支付")) {

								// WXPayEntryActivity routes on it: reload the list, then close.
								ProjectOrderActivity.classname = "ProjectOrderActivity";
								new WeiXinHelper(host).getPay(name, poid, monry, body);
							} else if (classname.equals("支付宝支付")) {

								Intent intent = new Intent(host, PayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("poid", poid);
								bundle.putString("body", body);
								bundle.putString("pdname", name);
								bundle.putString("totalPrice", monry);
								// An empty classname is sent to PayActivity along with the order
								// id, body, name and total.
								bundle.putString("classname", "");

								intent.putExtras(bundle);

								host.startActivity(intent);
							}
							dialog.dismiss();

						}

					});
					builder.create().show();

					break;
				default:
					break;
				}
			}

		};

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
	}

	private void init() {
		// All three tabs launch the same ProjectOrderActivity; the tab tags below are the keys
		// that setCurrentTabByTag uses to find them.
		mth = getTabHost();

		TabHost.TabSpec ts1 = mth.newTabSpec("进行中").setIndicator("进行中");// 设置标签的id与标签上显示的文本
		Intent intent = new Intent(this, ProjectOrderActivity.class);
		ts1.setContent(intent);// 设置要显示的view
		mth.addTab(ts1);

		TabHost.TabSpec ts2 = mth.newTabSpec("已完成").setIndicator("已完成");
		Intent intent2 = new Intent(this, ProjectOrderActivity.class);
		ts2.setContent(intent2);
		mth.addTab(ts2);

		TabHost.TabSpec ts3 = mth.newTabSpec("已取消").setIndicator("已取消");
		Intent intent3 = new Intent(this, ProjectOrderActivity.class);
		ts3.setContent(intent3);
		mth.addTab(ts3);
	}

	private void clickevent() {
		orders_radioGroup = (RadioGroup) findViewById(R.id.orders_radioGroup);// 单选按钮组

		// 设置按钮组单选选择事件
		orders_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each radio writes its ordertype before switching, so the tab's activity can read
				// which list is active.
				switch (checkedId) {

				case R.id.orders_radio_in:

					Constants.ordertype = "0";
					mth.setCurrentTabByTag("进行中");
					break;

				case R.id.orders_radio_complete:

					Constants.ordertype = "1";
					mth.setCurrentTabByTag("已完成");
					break;

				case R.id.orders_radio_cancel:

					Constants.ordertype = "2";
					mth.setCurrentTabByTag("已取消");
					break;

				default:
					break;
				}

			}
		});

	}

	private static void getDialogBack(final Activity host) {

		// Only the confirm button calls getBack; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle("提示");
		builder.setMessage("确定退单？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				getBack(host);
				dialog.dismiss();
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {

				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	private static void getBack(Activity host) {
		final Dialog loadingDialog = DialogHelper.getLoadingDialog(host, null);
		loadingDialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The order id comes from ProjectOrderAdapter.poid, not from list2 at position as in the
		// payment chooser.
		nameValuePairs.add(new BasicNameValuePair("orderid", ProjectOrderAdapter.poid));
		HttpServerApi httpApi = new HttpServerApi(host, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_cancelOrder", nameValuePairs, new HttpCallBack() {

			@Override

			public void onSuccess(String data) {

				// Message 0 tells the list activity that the cancel succeeded; on failure only the
				// loading dialog is closed.
				ProjectOrderActivity.mHandler2.sendEmptyMessage(0);
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure() {
				super.onFailure();
				loadingDialog.dismiss();
			}

		});

	}

	/**
	 * Keeps the radio group and tab host in step; an index other than 0, 1 or 2 does nothing.
	 */
	public void setCurrentTab(int index) {

		switch (index) {
		case 0:
			orders_radio_in.setChecked(true);

			Constants.ordertype = "0";
			mth.setCurrentTabByTag("进行中");
			break;

		case 1:
			orders_radio_complete.setChecked(true);

			Constants.ordertype = "1";
			mth.setCurrentTabByTag("已完成");
			break;

		case 2:
			orders_radio_cancel.setChecked(true);

			Constants.ordertype = "2";
			mth.setCurrentTabByTag("已取消");
			break;

		default:
			break;
		}

	};
}
