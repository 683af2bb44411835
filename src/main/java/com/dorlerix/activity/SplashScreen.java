/*
 * Splash screen that decides where the app opens, based on connectivity and any user saved on the
 * device. The runnable posted in initalData checks the network and reads the saved config map. A
 * non-empty uid is copied, with the phone number, into the MyApp singleton, device details are
 * read, and MainActivity opens on the personal centre page. Otherwise it opens on the login page.
 * Every path ends by asking MyApp to finish this activity, which is why onCreate registers it
 * there. mHandler covers a separate login-result message path, and JPush is told about each pause
 * and resume.
 */
package com.dorlerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dorlerix.util.InternetUtil;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.PhoneOperator;
import com.dorlerix.util.StringUtil;
import com.dorlerix.ylsz.R;

import java.util.HashMap;

/**
 * Launch screen that waits two seconds and then opens MainActivity on either the login page (page
 * 4) or the personal centre (page 3).
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		this.setContentView(R.layout.splashscreen);
		initalData();
		// Registration runs right after the delayed runnable is posted but two seconds before it
		// fires, so finishActivity later finds this activity in MyApp's list.
		MyApp.getInstance().addActivity(this);

	}

	/**
	 * 延时检查网络和已保存的用户,再跳转页面
	 */
	private void initalData() {

		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (InternetUtil.isConnect(SplashScreen.this)) {
					OperatorConfig op = new OperatorConfig(SplashScreen.this);
					HashMap<String, String> map = op.getAll();
					// uid starts empty, so a null map and a missing or empty "uid" entry both lead
					// to the login page.
					String uid = "";
					if (map != null) {
						uid = map.get("uid");
						if (StringUtil.isNullOrEmpty(uid)) {
							gotoLoginActivity();
						} else {
							// The uid and phone number are stored in the MyApp singleton before
							// MainActivity starts, so the next screen can read the signed-in user
							// from there.
							MyApp.getInstance().setUserNo(uid);
							MyApp.getInstance().setUserTel(op.getUserTel());
							login();
							gotoMeActivity();
						}

					} else {
						gotoLoginActivity();
					}

				} else {
					// With no network the app still moves on, after a short toast, to the login
					// page rather than staying on the splash.
					Toast.makeText(SplashScreen.this,getString(R.string.att_no_network), Toast.LENGTH_SHORT).show();
					gotoLoginActivity();
				}

			}
		}, 2000);

	}

	// 读取本机MAC地址和手机型号
	private void login() {
		// The return values are not kept; any exception is printed and swallowed, so
		// gotoMeActivity still runs after login().
		try {
			PhoneOperator.getLocalMacAddress(this);
			PhoneOperator.getPhoneModel(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 转出登陆界面
	 * 
	 * @param str
	 */
	public void LoginFail(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		gotoLoginActivity();
	}

	/**
	 * 跳转到登录页面
	 */
	private void gotoLoginActivity() {
		// The "page" extra picks the tab MainActivity shows: 4 here and 3 in gotoMeActivity.
		Intent it = new Intent(SplashScreen.this, MainActivity.class);
		it.putExtra("page", 4);
		startActivity(it);
		MyApp.getInstance().finishActivity(this);
	}

	/**
	 * 跳转到个人中心
	 */
	private void gotoMeActivity() {
		Intent it = new Intent(SplashScreen.this, MainActivity.class);
		it.putExtra("page", 3);
		startActivity(it);
		MyApp.getInstance().finishActivity(this);
	}


	private boolean getLoginResult(Message msg) throws Exception {
		return false;
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 超时
			if (msg.what == 999) {
				Toast.makeText(SplashScreen.this,getString(R.string.att_connect_timeout), Toast.LENGTH_SHORT).show();
				gotoLoginActivity();
			} else {
				try {
					boolean result;
					result = getLoginResult(msg);
					// 是否登录成功
					if (result == true) {
						// On success isOffLine is cleared and MainActivity starts with no "page"
						// extra.
						MyApp.isOffLine = false;
						Intent it = new Intent(SplashScreen.this,MainActivity.class);
						startActivity(it);
						MyApp.getInstance().finishActivity(SplashScreen.this);
						
					} else {
						LoginFail(getString(R.string.login_fail));
						Log.i("SplashScreen", "Login fail1!");
					}
				} catch (Exception e) {
					// An exception's message is shown as the toast text, then the login page opens
					// just as it does on a false result.
					LoginFail(e.getMessage());
					Log.i("SplashScreen", "Login fail2!");
				}
			}
		}
	};

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

}
