/*
 * Base for tab screens that builds each page through a fixed sequence of subclass hooks and wires
 * up a shared title bar. onCreate registers the activity with MyApp, runs the hooks, and then
 * creates the loading dialog from toastStr. onResume and onPause report page starts and ends to
 * Umeng under the class's simple name. Clicks on title views reach onClick(View), which handles
 * back and message itself and then forwards every id to the subclass's onClick(int).
 */
package com.dorlerix.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerix.util.MyApp;
import com.dorlerix.util.WeiXinHelper;
import com.dorlerix.utils.dialog.DialogHelper;
import com.dorlerix.ylsz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * TabActivity基类
 * 
 */
public abstract class BaseTabActivity extends TabActivity implements
		View.OnClickListener {

	protected Context context;
	protected LinearLayout title_ll_title, rtn_ll_title, ll_position;
	protected TextView tv_title;
	protected ImageButton ib_back, ib_config, ib_share;
	protected ImageView title_iv_msg,title_iv_ok;
	protected WeiXinHelper wh;

	protected Dialog loadingDialog;
	protected String toastStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so context is already set when the setup hooks and the
		// analytics calls use it.
		context = this;
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Runs before the dialog is built, so a toastStr set in a hook such as loadViewLayout
		// becomes the dialog's text. The hooks themselves still see loadingDialog as null.
		inital();
		loadingDialog = DialogHelper.getLoadingDialog(context, toastStr);
		MobclickAgent.setDebugMode(true);  
		// SDK在统计Fragment时,需要关闭Activity自带的页面统计，    
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。 
		MobclickAgent.openActivityDurationTrack(false);
		// 获取友盟在线参数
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

	/**
	 * Order matters: loadViewLayout must set the content view before loadTopBar and
	 * findAllViewById look views up. Any exception stops the remaining steps and is only printed,
	 * leaving later fields null.
	 */
	private void inital() {
		try {
			this.loadViewLayout();
			this.loadTopBar();
			this.findAllViewById();
			this.initData();
			this.setListener();
			this.processLogic();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载顶部导航栏
	 */
	private void loadTopBar() {
		// The bar views are looked up on the activity MyApp reports as current, whereas the two
		// title rows below are looked up on this activity.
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
		rtn_ll_title = (LinearLayout) findViewById(R.id.rtn_ll_title);
		title_ll_title = (LinearLayout) findViewById(R.id.title_ll_title);
		ib_back.setOnClickListener(this);
		ib_config.setOnClickListener(this);
		ll_position.setOnClickListener(this);
		ib_share.setOnClickListener(this);
		title_iv_msg.setOnClickListener(this);
	}

	/**
	 * 设置消息按钮的显示
	 */
	public void setMsgBtnVisibility(boolean flag){
		//由flag的值控制消息按钮的显示
		if (flag) {
			// Showing the message icon hides share and config. The false branch only hides the
			// message icon and does not bring those two back.
			title_iv_msg.setVisibility(View.VISIBLE);
			ib_share.setVisibility(View.INVISIBLE);
			ib_config.setVisibility(View.INVISIBLE);
		}else{
			title_iv_msg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 切换RadioGroup标题栏的显示
	 * @param flag
	 */
	public void setRadioGroup(boolean flag){
		//当flag=true时，显示RadioGroup标题栏并隐藏普通标题栏
		if (flag) {
			rtn_ll_title.setVisibility(View.VISIBLE);
			title_ll_title.setVisibility(View.GONE);
		}else{
			// INVISIBLE keeps the row's space, and the plain title row is not made visible again
			// here.
			rtn_ll_title.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 基类onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_back:
			finish();
			break;
		case R.id.title_iv_msg:
			Intent it = new Intent(this,MessageActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
		// Runs for every click, including back and message, so subclasses see those ids too.
		onClick(v.getId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(context.getClass().getSimpleName());
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getInstance().updateActivity(this);
		MobclickAgent.onPageStart(context.getClass().getSimpleName());
		MobclickAgent.onResume(context);
	}

	/**
	 * 加载页面布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找并获取页面上的组件
	 */
	protected abstract void findAllViewById();

	/**
	 * 初始化传递过来或则由后台返回的数据
	 */
	protected abstract void initData();

	/**
	 * 设置组件的监听事件
	 */
	protected abstract void setListener();

	/**
	 * 处理页面的逻辑
	 */
	protected abstract void processLogic();

	/**
	 * 点击事件
	 */
	protected abstract void onClick(int id);

	/**
	 * 设置标题
	 */
	protected void setTitle(String title) {
		tv_title.setText(title);
	}

	public void getPay(String name, String poid, String money, String body) {
		// The helper is created on the first payment and reused for later calls.
		if (null == wh) {
			this.wh = new WeiXinHelper(BaseTabActivity.this);
		}
		wh.getPay(name, poid, money, body);
	}

}
