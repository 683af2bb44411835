/*
 * Runs the account screen. It shows either signed-out placeholders or the stored user's name,
 * signature and avatar, plus the balance and coupon count fetched from the server, and refreshes
 * them on every resume. Taps on rows open the matching screens; orders, profile, balance and
 * coupons go to LoginActivity instead when the user is signed out. Sharing opens a one-key share
 * panel with fixed text and links. The fetched balance is also saved through OperatorConfig.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.StringUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.view.CircularImage;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity {

	private RelativeLayout me_rl_about, me_rl_health, me_rl_im_personal;
	private RelativeLayout me_rl_feedback, me_rl_share;
	private LinearLayout me_ll_user, me_ll_balance, me_ll_coupons;
	private CircularImage cover_user_photo;
	private TextView tv_name, me_tv_signature;
	private TextView me_money, me_yhj_count;
	private ImageLoader imageLoader;


	@Override
	public void loadViewLayout() {
		setContentView(R.layout.me_activity);
		// Text assigned to the base-class toastStr field for this screen.
		toastStr = "信息获取中…";
	}

	@Override
	protected void onClick(int id) {

		switch (id) {
			case R.id.me_rl_health:
				// 服务订单
				Intent intent;
				// The same login check picks the target screen in each guarded row below.
				if (MyApp.getInstance().isLogin()) {
					intent = new Intent(MeActivity.this, ProjectOrderActivity.class);
				} else {
					intent = new Intent(MeActivity.this,
							LoginActivity.class);
				}
				startActivity(intent);

				break;
			case R.id.me_rl_about:
				// 关于我们
				Intent intent4 = new Intent(MeActivity.this, AboutActivity.class);
				startActivity(intent4);

				break;
			case R.id.me_ll_user:
				// 个人资料
				Intent intent5;
				if (MyApp.getInstance().isLogin()) {
					intent5 = new Intent(MeActivity.this, UpdateUserActivity.class);
				} else {
					intent5 = new Intent(MeActivity.this, LoginActivity.class);
				}
				// This class has no onActivityResult; data changed on the opened screen shows up
				// through the reload in onResume.
				startActivityForResult(intent5, 5);

				break;
			case R.id.me_ll_balance:
				// 我的余额
				Intent intent6;
				if (MyApp.getInstance().isLogin()) {
					intent6 = new Intent(MeActivity.this, BalanceActivity.class);
				} else {
					intent6 = new Intent(MeActivity.this, LoginActivity.class);
				}
				startActivityForResult(intent6, 6);

				break;
			case R.id.me_ll_coupons:
				// 我的优惠券
				Intent intent7;
				if (MyApp.getInstance().isLogin()) {
					intent7 = new Intent(MeActivity.this, CouponsActivity.class);
					// Clears the shared Constants.flag and names the caller for CouponsActivity
					// twice, through its static field and through an extra.
					Constants.flag = "";
					CouponsActivity.classname = "MeActivity";
					intent7.putExtra("classname", "MeActivity");
				} else {
					intent7 = new Intent(MeActivity.this, LoginActivity.class);
				}
				startActivityForResult(intent7, 7);

				break;
			case R.id.me_rl_share:
				// 分享
				showShare("示例推拿", "www.massage.example",
						"www.massage.example",
						"您随身携带的正规按摩店！", "",
						"www.massage.example",
						"http://www.massage.example/images/login.png");

				break;
			case R.id.me_rl_im_personal:
				Intent intent8 = new Intent(MeActivity.this, PersonalCenterActivity.class);
				startActivity(intent8);
				break;
			case R.id.me_rl_feedback:
				Intent intent9 = new Intent(MeActivity.this, FeedbackActivity.class);
				startActivity(intent9);
				break;
		}

	}


	@Override
	protected void findAllViewById() {

		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		tv_name = (TextView) findViewById(R.id.me_tv_name);
		me_rl_health = (RelativeLayout) findViewById(R.id.me_rl_health);
		me_rl_about = (RelativeLayout) findViewById(R.id.me_rl_about);
		me_ll_user = (LinearLayout) findViewById(R.id.me_ll_user);
		me_ll_balance = (LinearLayout) findViewById(R.id.me_ll_balance);
		me_ll_coupons = (LinearLayout) findViewById(R.id.me_ll_coupons);
		me_rl_share = (RelativeLayout) findViewById(R.id.me_rl_share);
		me_money = (TextView) findViewById(R.id.me_money);
		me_yhj_count = (TextView) findViewById(R.id.me_yhj_count);
		me_rl_im_personal = (RelativeLayout) findViewById(R.id.me_rl_im_personal);
		me_rl_feedback = (RelativeLayout) findViewById(R.id.me_rl_feedback);
		me_tv_signature = (TextView) findViewById(R.id.me_tv_signature);

	}

	@Override
	protected void initData() {
		setTitle("账户");
		hideLeftBtn();
		setMsgBtnVisibility(true);// 聊天按钮可见
		// Created before initalUserData, which may display the avatar with it.
		imageLoader = new ImageLoader(MeActivity.this);
		initalUserData();

	}

	@Override
	protected void setListener() {
		me_rl_health.setOnClickListener(this);
		me_rl_about.setOnClickListener(this);
		me_ll_user.setOnClickListener(this);
		me_ll_balance.setOnClickListener(this);
		me_ll_coupons.setOnClickListener(this);
		me_rl_share.setOnClickListener(this);
		me_rl_im_personal.setOnClickListener(this);
		me_rl_feedback.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {

	}



	@Override
	protected void onResume() {
		// Reloads profile and balance on each return, so a login or profile edit made elsewhere
		// shows up here.
		initalUserData();
		super.onResume();
	}

	private void initalUserData() {
		// An empty user number from MyApp means signed out; placeholders are shown and no balance
		// request is sent.
		if (MyApp.getInstance().getUserNo().equals("")) {
			me_yhj_count.setText("— 张");
			me_money.setText("— —");
			cover_user_photo.setImageResource(R.drawable.ic_launcher);
			tv_name.setText("登录/注册");
			me_tv_signature.setText("登录后可享受更多特权");

		} else {
			// The balance request completes later, while name, signature and avatar URL come from
			// values stored through OperatorConfig.
			setPayment();
			OperatorConfig op = new OperatorConfig(MeActivity.this);
			String name = op.getUserName();
			String sign = op.getSign();
			String hurl = op.getHeadimgurl();
			// Empty stored values fall back to placeholder texts.
			if (StringUtil.isNullOrEmpty(name)) {
				tv_name.setText("昵称");
			} else {
				tv_name.setText(name);
			}

			if (StringUtil.isNullOrEmpty(sign)) {
				me_tv_signature.setText("无");
			} else {
				me_tv_signature.setText(sign);
			}

			if (StringUtil.isNullOrEmpty(hurl)) {
				cover_user_photo.setImageResource(R.drawable.load);
			} else {
				// The loading image is shown and the loader cache is cleared before the avatar is
				// displayed again from the stored path.
				cover_user_photo.setImageResource(R.drawable.load);
				if (imageLoader != null) {
					imageLoader.clearCache();
				}
				imageLoader.DisplayImage("http://www.massage.example"
						+ hurl, cover_user_photo, false);
			}
		}
	}

	private void showShare(String title, String titleUrl, String url,
						   String content, String site, String siteUrl, String imageUrl) {
		// The SDK is initialised on every share, before the panel is built and shown.
		ShareSDK.initSDK(MeActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(titleUrl);
		// 链接
		oks.setUrl(url);
		// 分享文本
		oks.setText(content);
		// 网站名称
		oks.setSite(site);
		// 网站地址
		oks.setSiteUrl(siteUrl);
		// 图片地址
		oks.setImageUrl(imageUrl);

		// 启动分享GUI
		oks.show(MeActivity.this);
	}

	private void setPayment() {
		// Posts the user number; the reply's "content" string holds "money" and "count".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("uid", MyApp.getInstance()
						.getUserNo()));
		HttpServerApi httpApi = new HttpServerApi(MeActivity.this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_queryBalance",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						try {
							String content = new JSONObject(data)
									.getString("content");
							JSONObject ob = new JSONObject(content);

							String money = ob.getString("money");
							String count = ob.getString("count");

							// For example, count "3" shows as "3张", and money "12.5" shows as "￥"
							// followed by roundDouble(12.5, 2).
							me_yhj_count.setText(count + "张");
							me_money.setText("￥" + MyApp.roundDouble(
									Double.valueOf(money), 2));
							// The raw money string is saved under the key "money", so other
							// screens reading OperatorConfig see the latest balance.
							OperatorConfig op = new OperatorConfig(
									MeActivity.this);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("money", money);
							op.setAll(map);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Both failure paths defer to HttpCallBack's defaults and leave the current
					// balance texts unchanged.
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
}
