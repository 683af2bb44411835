/*
 * Same start-up chain and title bar as BaseActivity, for screens built on FragmentActivity.
 * loadViewLayout runs once before super.onCreate and again inside inital, and the loading dialog
 * is built in onCreate outside the try. The title bar has four clickable views and no message or
 * OK button. Clicks only handle back before being passed to onClick(int).
 */
package com.dorlerix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerix.util.MyApp;
import com.dorlerix.utils.dialog.DialogHelper;
import com.dorlerix.ylsz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	// 顶部条 定义按钮
	protected TextView tv_title;
	protected Dialog loadingDialog;
	protected ImageButton ib_back, ib_config, ib_share;
	protected LinearLayout ll_position;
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
		// Called here before super.onCreate and called again as the first step of inital, so the
		// subclass layout is set twice.
		loadViewLayout();
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Outside inital's try, so an exception here propagates from onCreate.
		loadingDialog = DialogHelper.getLoadingDialog(context, toastStr);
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
		MyApp.getInstance().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 初始化操作 */
	private void inital() {
		try {
			loadViewLayout(); // 加载布局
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
		// Views are found through MyApp.getCurrentActivity(); a missing one makes a
		// setOnClickListener call below throw, which inital catches.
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
		ib_back.setOnClickListener(this);
		ib_config.setOnClickListener(this);
		ll_position.setOnClickListener(this);
		ib_share.setOnClickListener(this);
	}

	/**
	 * 显示或关闭返回按钮
	 * 
	 * @param flag
	 */
	public void setBackBtnVisibility(boolean flag) {
		if (flag) {
			ib_back.setVisibility(View.VISIBLE);
			ll_position.setVisibility(View.INVISIBLE);
		} else {
			ib_back.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only back is handled here; every click is then passed to onClick(int).
		switch (v.getId()) {
		case R.id.title_ib_back:
			finish();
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
}
