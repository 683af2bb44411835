/*
 * Base for the app's screens. onCreate stores the context, registers the activity with MyApp and
 * runs inital, which calls the subclass hooks in a fixed order: layout, loading dialog, title bar,
 * view lookup, data, listeners and logic. An exception anywhere in that chain is printed and the
 * later steps are skipped. Title-bar clicks are handled here and then passed on to the subclass's
 * onClick(int). Pause and resume report page end and start to MobclickAgent, and resume also
 * updates MyApp's record of the current activity.
 */
package com.dorlerix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerix.util.MyApp;
import com.dorlerix.util.WeiXinHelper;
import com.dorlerix.utils.dialog.DialogHelper;
import com.dorlerix.ylsz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	// 顶部条 定义按钮
	protected TextView tv_title;
	/**
	 * Built once in inital from whatever toastStr holds at that moment.
	 */
	protected Dialog loadingDialog;
	protected ImageButton ib_back, ib_config, ib_share;
	protected ImageView title_iv_msg, title_iv_ok;
	protected LinearLayout ll_position;
	protected WeiXinHelper wh;
	protected Context context;
	/** 提示文本 */
	protected String toastStr;

	/** 抽象类 */
	protected abstract void loadViewLayout();

	protected abstract void initData();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract void findAllViewById();

	protected abstract void onClick(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Runs after addActivity; loadTopBar finds the title views through
		// MyApp.getCurrentActivity() rather than through this.
		inital();
		
		//友盟SDK----------------------------
		//开启调试模式
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity时长统计
		MobclickAgent.openActivityDurationTrack(false);   
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from MyApp before the framework teardown.
		MyApp.getInstance().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 初始化操作 */
	private void inital() {
		// Because of this catch, a failure in one step, such as findAllViewById, skips initData,
		// setListener and processLogic, while the activity still shows.
		try {
			loadViewLayout(); // 加载布局
			loadingDialog = DialogHelper.getLoadingDialog(context, toastStr);
			loadTopBar();// 加载头部
			findAllViewById(); // 查找控件
			initData(); // 初始化数据
			setListener(); // 设置监听
			processLogic(); // 得到数据并处理相关业务
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载头部 */
	private void loadTopBar() {
		// If any of the five clickable views is missing from the layout, setOnClickListener below
		// throws, and inital catches it, ending init early; title_iv_ok gets no listener.
		tv_title = (TextView) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_tv_title);
		ib_back = (ImageButton) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_ib_back);
		ib_config = (ImageButton) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_ib_config);
		ll_position = (LinearLayout) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_ll_position);
		ib_share = (ImageButton) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_ib_share);
		title_iv_msg = (ImageView) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_iv_msg);
		title_iv_ok = (ImageView) MyApp.getInstance().getCurrentActivity()
				.findViewById(R.id.title_iv_ok);
		ib_back.setOnClickListener(this);
		ib_config.setOnClickListener(this);
		ll_position.setOnClickListener(this);
		ib_share.setOnClickListener(this);
		title_iv_msg.setOnClickListener(this);
	}

	/**
	 * 显示或关闭返回按钮
	 * 
	 * @param flag
	 */
	public void setBackBtnVisibility(boolean flag) {
		// Back and city buttons share the left slot, so showing one hides the other; hiding one
		// leaves the other as it was.
		if (flag) {
			ib_back.setVisibility(View.VISIBLE);
			ll_position.setVisibility(View.INVISIBLE);
		} else {
			ib_back.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示或关闭城市按钮
	 * 
	 * @param flag
	 */
	public void setCityBtnVisibility(boolean flag) {
		if (flag) {
			ll_position.setVisibility(View.VISIBLE);
			ib_back.setVisibility(View.INVISIBLE);
		} else {
			ll_position.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示或关闭消息按钮
	 * 
	 * @param flag
	 */
	public void setMsgBtnVisibility(boolean flag) {
		if (flag) {
			title_iv_msg.setVisibility(View.VISIBLE);
			ib_share.setVisibility(View.INVISIBLE);
			ib_config.setVisibility(View.INVISIBLE);
		} else {
			title_iv_msg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示或关闭消息完成按钮
	 * 
	 * @param flag
	 */
	public void setOkBtnVisibility(boolean flag) {
		// Showing the OK button hides the message, share and config buttons.
		if (flag) {
			title_iv_ok.setVisibility(View.VISIBLE);
			title_iv_msg.setVisibility(View.INVISIBLE);
			ib_share.setVisibility(View.INVISIBLE);
			ib_config.setVisibility(View.INVISIBLE);

		} else {
			title_iv_ok.setVisibility(View.INVISIBLE);
		}
	}

	public void hideLeftBtn() {
		ll_position.setVisibility(View.INVISIBLE);
		ib_back.setVisibility(View.INVISIBLE);
	}

	public void showToast(String str) {
		Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Back finishes the screen and the message button opens MessageActivity; every click,
		// including these two, is then passed to onClick(int).
		switch (v.getId()) {
		case R.id.title_ib_back:
			finish();
			break;
		case R.id.title_iv_msg:
			Intent it = new Intent(BaseActivity.this, MessageActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
		onClick(v.getId());
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd(context.getClass().getSimpleName());
		MobclickAgent.onPause(context); 
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so MyApp tracks whichever screen is in front.
		MyApp.getInstance().updateActivity(this);
		
		//友盟
		MobclickAgent.onPageStart(context.getClass().getSimpleName());
		MobclickAgent.onResume(context);
	}

	protected void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void getPay(String name,String poid,String money,String body){
		// The WeiXinHelper is created on the first payment and reused for later ones.
		if (wh == null) {
			wh = new WeiXinHelper(this);
		}
		wh.getPay(name, poid, money, body);
	}
}
