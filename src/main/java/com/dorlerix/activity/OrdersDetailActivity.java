/*
 * Shows one order's detail screen. On creation and on every resume it posts the order id from the
 * launching intent to the order-detail endpoint, then sets the labels, progress image, background
 * and visible layouts from the returned order status. For an unpaid order it also starts a
 * countdown, whose ticks reach mHandler and are formatted by changeTimerFormat into the time
 * label, and it fetches payment settings into Constants. The pay and cancel buttons change role by
 * their text: unpaid orders offer a payment-method dialog and cancellation, while finished
 * unreviewed orders relabel the buttons to share and review. Balance payment, cancellation and a
 * successful return from the Alipay screen each end by reloading the detail, so the view follows
 * the server's new status.
 */
package com.dorlerix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorlerix.alipay.PayActivity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.KjCountDownTimer;
import com.dorlerix.util.ScreenShot;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetailActivity extends BaseActivity {
	/****** 定义控件 ***************/
	private TextView od_tv_time, od_tv_stime, od_tv_saddress, od_tv_sartificer, od_tv_pname, od_tv_money, od_tv_com, od_tv_code;// 倒计时
	// 服务时间
	// 地址
	// 技师
	// 产品名称
	// 所需钱数
	// 评论
	// 消费码
	private Button od_btn_pay, od_btn_qx, od_btn_fx;// 支付按钮 // 取消按钮 // 分享按钮
	private RelativeLayout od_rl_bg, od_rl_time;// 背景 // 时针布局
	private LinearLayout od_ll_btn, od_ll_pl, od_ll_code;// 按钮布局 // 评论布局 // 消费码布局
	private ImageView od_im_schedule;// 进度指示
	private RatingBar od_ratingBar_zh;// 评星

	/**
	 * Request code 1 is the one used when PayActivity is launched for Alipay. Only a RESULT_OK
	 * return reloads here, but onResume runs after this and reloads anyway.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				getOrderDetail();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClick(int v) {
		switch (v) {
		case R.id.od_btn_pay:// 支付

			// One button serves two roles. getOrderDetail relabels it to 立即分享 (share now) for
			// status 4, so the button's text, not a stored state, picks sharing over payment.
			if (od_btn_pay.getText().equals("立即分享")) {
				// The screenshot goes to a fixed file under the external DCIM folder, overwritten
				// on each share, and that path is handed to showShare as the image.
				String file_name = Environment.getExternalStorageDirectory() + "/DCIM/a.png";
				File filepath = new File(file_name);
				ScreenShot.shoot(this, filepath);
				showShare("分享", "http://www.shop.example/Massage/html/voucher.html", "http://www.shop.example/Massage/html/voucher.html", "单指点击领取到家按摩中医理疗红包！", "", "http://www.shop.example/Massage/html/voucher.html",
						file_name);
			} else {

				// Payment details come from extras the launching screen put on the intent.
				// getStringExtra gives null for a missing extra, and that null is passed on
				// unchanged.
				Intent intent = getIntent();
				final String name = intent.getStringExtra("name");
				final String poid = intent.getStringExtra("orderid");
				final String monry = intent.getStringExtra("money");
				final String body = intent.getStringExtra("body");
				AlertDialog.Builder builder;
				final String[] mItems = { "微信支付", "支付宝支付", "余额支付" };
				builder = new AlertDialog.Builder(this);
				builder.setTitle("支付方式");
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The chosen index maps back to a label in mItems, and that label string
						// selects the branch, so renaming an entry in mItems also means changing
						// these comparisons.
						String classname = mItems[i];
						// 订单支付
						if (classname.equals("余额支付")) {
							// 扣款
							setPayment(poid);
						} else if (classname.equals("微信支付")) {
							// 支付结果页据此刷新订单列表后关闭, 回到本界面时onResume重新加载
							ProjectOrderActivity.classname = "ProjectOrderActivity";
							getPay(name, poid, monry, body);
						}
						// 支付宝支付
						else if (classname.equals("支付宝支付")) {
							// Request code 1 ties this launch to onActivityResult, which reloads
							// the order after a RESULT_OK return. This screen's name is passed as
							// classname.
							Intent intent = new Intent(OrdersDetailActivity.this, PayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("poid", poid);
							bundle.putString("body", body);
							bundle.putString("pdname", name);
							bundle.putString("totalPrice", monry);
							bundle.putString("classname", "OrdersDetailActivity");
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);

						}
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case R.id.od_btn_qx:// 取消
			// 立即评价 (review now) is set by getOrderDetail for status 4. In that state the button
			// opens EvaluationActivity with the order id instead of asking to cancel.
			if (od_btn_qx.getText().equals("立即评价")) {
				Intent intent = new Intent(this, EvaluationActivity.class);
				intent.putExtra("poid", getIntent().getStringExtra("orderid"));
				startActivity(intent);
			} else {
				getDialogBack();
			}

			break;
		case R.id.od_btn_fx:// 分享
			// 摄屏并保存在sd卡中
			String file_name = Environment.getExternalStorageDirectory() + "/DCIM/a.png";
			File filepath = new File(file_name);
			ScreenShot.shoot(this, filepath);
			// Uses the same screenshot file as the pay-button share, but with a different title,
			// link and text.
			showShare("到家按摩", "http://android.myapp.com/myapp/detail.htm?apkName=com.dorlerix.ylsz", "http://android.myapp.com/myapp/detail.htm?apkName=com.dorlerix.ylsz", "您随身携带的正规按摩店！", "", "http://android.myapp.com/myapp/detail.htm?apkName=com.dorlerix.ylsz",
					file_name);

			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ordersdetail_activity);
	}

	@Override
	protected void findAllViewById() {
		od_tv_time = (TextView) findViewById(R.id.od_tv_time);
		od_tv_stime = (TextView) findViewById(R.id.od_tv_stime);
		od_tv_saddress = (TextView) findViewById(R.id.od_tv_saddress);
		od_tv_sartificer = (TextView) findViewById(R.id.od_tv_sartificer);
		od_im_schedule = (ImageView) findViewById(R.id.od_im_schedule);
		od_tv_pname = (TextView) findViewById(R.id.od_tv_pname);
		od_tv_money = (TextView) findViewById(R.id.od_tv_money);
		od_rl_bg = (RelativeLayout) findViewById(R.id.od_rl_bg);
		od_ll_btn = (LinearLayout) findViewById(R.id.od_ll_btn);
		od_btn_pay = (Button) findViewById(R.id.od_btn_pay);
		od_btn_qx = (Button) findViewById(R.id.od_btn_qx);
		od_ll_pl = (LinearLayout) findViewById(R.id.od_ll_pl);
		od_ll_code = (LinearLayout) findViewById(R.id.od_ll_code);
		od_rl_time = (RelativeLayout) findViewById(R.id.od_rl_time);
		od_ratingBar_zh = (RatingBar) findViewById(R.id.od_ratingBar_zh);
		od_tv_com = (TextView) findViewById(R.id.od_tv_com);
		od_btn_fx = (Button) findViewById(R.id.od_btn_fx);
		od_tv_code = (TextView) findViewById(R.id.od_tv_code);
	}

	@Override
	protected void initData() {
		// Stores the application context rather than the activity in the static field, so that
		// reference does not hold this screen.
		Constants.context = getApplicationContext();
		setBackBtnVisibility(true);
		setTitle("订单详情");
		// getOrderDetail also runs from onResume, so the detail request is sent again on each
		// return to this screen, not only here.
		getOrderDetail();
	}

	@Override
	protected void setListener() {
		od_btn_pay.setOnClickListener(this);
		od_btn_qx.setOnClickListener(this);
		od_btn_fx.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {

	}

	// ****************申明********************
	private long mSetTotalTime = 120000L;// 总时长2分钟 -------毫秒

	/**
	 * Interval passed to KjCountDownTimer together with the remaining time and mHandler.
	 */
	private long mSetDownValue = 1000;// 倒计时间隔 -------毫秒
	/**
	 * Kept in a field so getOrderDetail can replace a running countdown and onDestroy can cancel
	 * it.
	 */
	private KjCountDownTimer kJCountDownTimer;// 倒计时对象

	/******************** Handler ********************************/
	private String showTimer;

	@Override
	protected void onResume() {

		// Reloading on every resume picks up status changes made elsewhere, such as after
		// EvaluationActivity or the WeChat payment flow.
		getOrderDetail();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from posting to mHandler once the screen is gone. The
		// field is still null if the order was never shown as unpaid.
		if (kJCountDownTimer != null) {
			kJCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread and can update od_tv_time directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 carries the remaining time in msg.obj, read back with toString and
				// Long.parseLong as milliseconds. For example, 90000 shows as 01:30.
				showTimer = changeTimerFormat(Long.parseLong(msg.obj.toString()));
				od_tv_time.setText(showTimer);
				break;
			}
		}
	};

	// *******************************************

	// *******************获取订单*****************************

	private void getOrderDetail() {
		// The loading dialog shown here is dismissed on every outcome of this request, including a
		// JSON parse error.
		loadingDialog.show();
		String poid = getIntent().getStringExtra("orderid");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderid", poid));
		HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_getOrderDetail", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					// The reply wraps the order in a content field that is itself a JSON string,
					// so it is parsed twice. getString throws if a required key is missing, which
					// skips every later view update.
					JSONObject jsonObject = new JSONObject(data);
					String content = jsonObject.getString("content");
					JSONObject jsonObject2 = new JSONObject(content);
					// 订单时间
					String orderdate = jsonObject2.getString("orderdate");
					// 支付状态 0待支付|1已经支付(服务中)|2服务中|3服务结束无评价|4服务结束待评价|5服务结束已经评价|6取消订单|7已经失效
					String orderstatus = jsonObject2.getString("orderstatus");
					// 技师名字
					String shopname = jsonObject2.getString("shopname");
					// 名字
					String ordername = jsonObject2.getString("ordername");
					// 钱
					String ytotalprice = jsonObject2.getString("ytotalprice");
					// 地址
					String orderaddress = jsonObject2.getString("orderaddress");
					// ordercodeshop is optional and stays null when absent, so statuses 1 to 3
					// then show empty code text.
					String ordercodeshop = null;
					if (jsonObject2.has("ordercodeshop")) {
						// 消费码
						ordercodeshop = jsonObject2.getString("ordercodeshop");
					}

					// 设置订单时间
					od_tv_stime.setText("服务时间：" + orderdate);
					// Address parts are joined with the commas dropped. For example, A,B,C shows
					// as ABC.
					String[] strs = orderaddress.split(",");
					StringBuilder address = new StringBuilder();
					for (String string : strs) {
						address.append(string);
					}

					// 地址
					od_tv_saddress.setText("服务地址：" + address.toString());
					// 名称
					od_tv_pname.setText(ordername);
					// 钱
					od_tv_money.setText("￥" + ytotalprice);
					// 技师名称
					od_tv_sartificer.setText("服务技师：" + shopname);

					// Each status has its own independent if, and at most one can match. A status
					// outside 0 to 7 leaves every view as the layout or an earlier load set it.
					if (orderstatus.equals("0")) {// 待支付
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt1);// 设置指示条
						String surplustime = jsonObject2.getString("surplustime");
						String ordernumber = jsonObject2.getString("ordernumber");
						String orderid = jsonObject2.getString("orderid");
						String orderservertime = jsonObject2.getString("orderservertime");
						// 倒计时
						if (kJCountDownTimer != null) {
							// Any earlier timer is stopped first, because this method reruns on
							// every resume and after payment, and two live timers would both write
							// od_tv_time.
							kJCountDownTimer.cancel();
						}
						// surplustime arrives in seconds and is scaled to milliseconds. For
						// example, 120 becomes a 120000 ms countdown.
						kJCountDownTimer = new KjCountDownTimer(Long.valueOf(surplustime) * 1000, mSetDownValue, mHandler);
						kJCountDownTimer.start();
						// Unpaid orders also fetch payment settings, so Constants is filled before
						// the user picks a method.
						getPayData();
					}
					
					
					// Statuses 1, 2 and 3 set the same views: buttons and countdown hidden,
					// consumption code shown.
					if (orderstatus.equals("1")) {// 支付(待服务)
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt2);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_yzf);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_ll_code.setVisibility(View.VISIBLE);// 显示消费码布局
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
						// 显示消费码
						od_tv_code.setText(ordercodeshop);
					}

					if (orderstatus.equals("2")) {// 待服务
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt2);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_yzf);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_ll_btn.setVisibility(View.GONE);// 按钮布局
						od_ll_code.setVisibility(View.VISIBLE);// 显示消费码布局
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
						// 显示消费码
						od_tv_code.setText(ordercodeshop);
					}
					if (orderstatus.equals("3")) {// 服务中
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt2);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_yzf);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_ll_code.setVisibility(View.VISIBLE);// 显示消费码布局
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
						// 显示消费码
						od_tv_code.setText(ordercodeshop);
					}
					if (orderstatus.equals("4")) {// 服务结束未评论
						// 设置指示模块

						od_im_schedule.setBackgroundResource(R.drawable.zt3);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_yzf);// 设置背景
						// Status 4 keeps the button row visible but relabels both buttons, which
						// switches onClick to share and review.
						od_btn_pay.setText("立即分享");
						od_btn_qx.setText("立即评价");
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
					}
					if (orderstatus.equals("5")) {// 完成评论
						// 评分
						String attitudescore = jsonObject2.getString("attitudescore");
						// 评论内容
						String comment = jsonObject2.getString("comment");
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt4);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_yzf);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_ll_pl.setVisibility(View.VISIBLE);// 设置评论布局
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
						// 显示评论信息
						od_ratingBar_zh.setRating(Float.valueOf(attitudescore));
						od_tv_com.setText("其他：" + comment);
					}
					// Cancelled and expired orders share the first progress image with unpaid
					// ones, but use another background and hide the buttons.
					if (orderstatus.equals("6")) {// 取消服务
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt1);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_ygb);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
					}
					if (orderstatus.equals("7")) {// 过期
						// 设置指示模块
						od_im_schedule.setBackgroundResource(R.drawable.zt1);// 设置指示条
						od_rl_bg.setBackgroundResource(R.drawable.od_bg_ygb);// 设置背景
						od_ll_btn.setVisibility(View.GONE);// 设置按钮
						od_rl_time.setVisibility(View.GONE);// 取消显示时针
					}
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				loadingDialog.dismiss();

			}

			@Override
			public void onFalse() {
				super.onFalse();
				loadingDialog.dismiss();
			}

		});
	}

	/**
	 * 格式化倒计时时间
	 * 
	 * @param time
	 * @return
	 */
	public static String changeTimerFormat(long time) {
		// Splits milliseconds into days, hours within the day, minutes within the hour and seconds
		// within the minute. For example, 3725000 gives hour 1, minute 2, second 5.
		long day = time / (24 * 60 * 60 * 1000), hour = (time % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000), minute = (time % (60 * 60 * 1000)) / (60 * 1000), second = (time % (60 * 1000)) / 1000;

		String timerStr = "";
		// Under a day with at least one hour, only whole hours show, so 3725000 becomes 1小时.
		// Otherwise minutes and seconds are zero-padded, so 65000 becomes 01:05. A time of a day
		// or more also takes this branch, with days and hours left out.
		if (day == 0 && hour > 0) {
			timerStr = hour + "小时";
		} else {
			String minStr = String.valueOf(minute), secStr = String.valueOf(second);
			if (minute < 10) {
				minStr = "0" + minute;
			}
			if (second < 10) {
				secStr = "0" + second;
			}
			timerStr = minStr + ":" + secStr;
		}

		return timerStr;
	}

	// 接口地址： 前缀+order_getPayInfo //;
	private void getPayData() {
		// The request sends no parameters. The reply's content field holds the payment settings,
		// which are copied into static Constants fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_getPayInfo", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String content = jsonObject.getString("content");
					JSONObject address = new JSONObject(content);
					String PARTNER = address.getString("PARTNER");
					String RSA_PRIVATE = address.getString("RSA_PRIVATE");
					String APP_ID = address.getString("APPID");
					String MCH_ID = address.getString("MCH_ID");
					String API_KEY = address.getString("API_KEY");

					Constants.PARTNER = PARTNER;
					Constants.RSA_PRIVATE = RSA_PRIVATE;
					Constants.APP_ID = APP_ID;
					Constants.MCH_ID = MCH_ID;
					Constants.API_KEY = API_KEY;

				} catch (JSONException e) {
					// On a parse error, Constants keeps whatever values it held before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}
		});
	}

	// 支付
	private void setPayment(String poid) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderid", poid));

		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_payOrderByMoney", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// The server signals failure with a body of exactly -1, and any other body counts
				// as success. Both paths reload the order so the status view updates.
				if ("-1".equals(data)) {
					ToastUtil.TextToast(OrdersDetailActivity.this, "支付失败");
				} else {
					ToastUtil.TextToast(OrdersDetailActivity.this, "支付成功 ");
				}
				loadingDialog.dismiss();
				getOrderDetail();
			}

			public void onFailure() {
				loadingDialog.dismiss();
				super.onFailure();
			}

			public void onFalse() {
				loadingDialog.dismiss();
				super.onFalse();
			}
		});
	}

	private void getDialogBack() {
		// Confirmation step before cancelling: only the positive button calls getBack, and the
		// negative one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定退单？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getBack();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void getBack() {
		loadingDialog.show();
		String poid = getIntent().getStringExtra("orderid");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderid", poid));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		// Success reloads regardless of the reply's content, so the displayed status, not a
		// message, shows whether the cancellation took effect.
		httpApi.sendServerHttpRequest("/UpAction/order_cancelOrder", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				loadingDialog.dismiss();
				getOrderDetail();
			}

			public void onFailure() {
				super.onFailure();
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 分享
	 */
	private void showShare(String title, String titleUrl, String url, String text, String site, String siteUrl, String filePath) {
		// The SDK is initialised on each share before OnekeyShare is built, and the same file path
		// is set as both image URL and local image path.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleUrl);
		// url是分享链接，text是分享文本
		oks.setUrl(url);
		oks.setText(text);
		// site是分享此内容的网站名称
		oks.setSite(site);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(siteUrl);
		// 截图同时作为图片地址和本地路径
		oks.setImageUrl(filePath);
		// imagePath是图片的本地路径
		oks.setImagePath(filePath);
		// 启动分享GUI
		oks.show(this);
	}
}
