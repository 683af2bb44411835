/*
 * Hosts the coupon screens as two tabs, NotUsedActivity and FailureActivity, under a shared title
 * bar, and switches between them from a radio group rather than from the tab widget. The title's
 * confirm button is shown only when the intent's classname extra is "OrderActivity", and a tap on
 * it sends an empty message 0 to NotUsedActivity.mHandler, leaving the action to that handler.
 */
package com.dorlerix.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerix.ylsz.R;

@SuppressWarnings("deprecation")
public class CouponsActivity extends TabActivity {
	public RadioGroup radioGroup; // 单选按钮
	public TabHost mth; // 切换图层
	private ImageView title_ib_back; // 返回键
	private ImageView title_iv_ok; //完成
	private TextView title_tv_title; // 标题
	private LinearLayout title_ll_position; // 地址按钮
	/**
	 * This static field is never set here; the local variable in onCreate hides it, so the radio
	 * listener's check relies on some other class setting it.
	 */
	public static String classname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 获取顶层图层中标题栏元素，并对其标题和显示情况做改变
		 */
		setContentView(R.layout.coupon_activity);
		title_ll_position = (LinearLayout) findViewById(R.id.title_ll_position);
		title_ib_back = (ImageView) findViewById(R.id.title_ib_back);
		title_tv_title = (TextView) findViewById(R.id.title_tv_title);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);

		title_tv_title.setText("优惠劵");
		title_ib_back.setVisibility(View.VISIBLE);

		String classname = getIntent().getStringExtra("classname");

		// A missing extra is skipped, leaving the confirm button as the layout sets it.
		if(classname != null){
			if(classname.equals("OrderActivity")){
				title_iv_ok.setVisibility(View.VISIBLE);
			}
		}

		title_iv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotUsedActivity.mHandler.sendEmptyMessage(0);
			}
		});

		title_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The location control of the shared title bar is hidden on this page.
		title_ll_position.setVisibility(View.GONE);
		getIntent().getStringExtra("classname");
		init(); // 初始化/加载切换图层
		clickevent(); // 设置Tab切换监听
	}

	/**
	 * 初始化/加载切换图层
	 */
	private void init() {
		// The tab tags set here are the ones clickevent selects by, so both places must use the
		// same strings.
		mth = getTabHost();
		TabHost.TabSpec ts1 = mth.newTabSpec("未使用").setIndicator("未使用");
		ts1.setContent(new Intent(this, NotUsedActivity.class));
		mth.addTab(ts1);

		TabHost.TabSpec ts2 = mth.newTabSpec("未领取").setIndicator("未领取");
		ts2.setContent(new Intent(this, FailureActivity.class));
		mth.addTab(ts2);
	}

	/**
	 * 设置NotUsedActivity/FailureActivity的切换监听
	 */
	private void clickevent() {
		radioGroup = (RadioGroup) findViewById(R.id.coupons_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.coupons_radio_no:
					mth.setCurrentTabByTag("未使用");
					// Going back to the first tab restores the confirm button only for the order
					// flow; the second tab always hides it.
					if(CouponsActivity.classname != null){
						if(CouponsActivity.classname.equals("OrderActivity")){
							title_iv_ok.setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.id.coupons_radio_yes:
					mth.setCurrentTabByTag("未领取");
					title_iv_ok.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

}
