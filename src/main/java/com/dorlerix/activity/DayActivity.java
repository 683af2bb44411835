/*
 * Lets the user pick today or one of the next two days as three fragment tabs and returns that day
 * with a time to the caller. supplyTabs registers the FragmentOne, FragmentTwo and FragmentThree
 * classes with tab ids 0 to 2. getDay turns the selected tab into a date string through DateUtil,
 * and a message to the public handler joins that date with the message's object and finishes with
 * the result.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorlerix.ui.IndicatorFragmentActivity;
import com.dorlerix.ui.TitleIndicator;
import com.dorlerix.util.DateUtil;
import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * 选择时间
 */
@SuppressWarnings("deprecation")
public class DayActivity extends IndicatorFragmentActivity{
	private TitleIndicator pagerindicator;
	private int tabIndex = 0;
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		 FragmentOne fo = new FragmentOne();
        FragmentTwo ftw = new FragmentTwo();
        FragmentThree fth = new FragmentThree();
        tabs.add(new TabInfo(0,getString(R.string.fragment_one),fo.getClass()));
        tabs.add(new TabInfo(1,getString(R.string.fragment_two),ftw.getClass()));
        tabs.add(new TabInfo(2,getString(R.string.fragment_three),fth.getClass()));
        return 0;
	}

	@Override
	protected void onClick(int id) {
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.day_activity);
	}

	@Override
	protected void findAllViewById() {
		pagerindicator = (TitleIndicator)findViewById(R.id.pagerindicator);//指示布局
	}

	@Override
	protected void initData() {
		setBackBtnVisibility(true);
		setTitle("选择时间");
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processLogic() {
		
	}
	
	public String getDay(){
		String date = "";
		// Tab 0 is today and tabs 1 and 2 add one and two days; any other index returns an empty
		// string.
		switch (pagerindicator.getSelectedTab()) {
		case 0:
			date = DateUtil.getToday();
			break;
		case 1:
			date = DateUtil.getAddToday(1);
			break;
		case 2:
			date = DateUtil.getAddToday(2);
			break;
		}
		return date;
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String dateStr = getDay();
			Intent it=new Intent();
			// msg.obj must be non-null; its text follows the date after one space, so the "time"
			// extra reads as date, space, time.
			String timeStr = msg.obj.toString();
			String result = dateStr+" "+timeStr;
			it.putExtra("time", result);
			setResult(RESULT_OK, it);
			finish();
			super.handleMessage(msg);
		};
	};
}
