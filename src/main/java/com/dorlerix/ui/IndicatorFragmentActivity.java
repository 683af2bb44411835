/*
 * Base activity that pairs a ViewPager with a TitleIndicator. onCreate asks the subclass for its
 * tabs and builds a FragmentPagerAdapter that creates each tab's Fragment from its class. It then
 * links the two views: a tap in the indicator moves the pager, and onPageSelected moves the
 * indicator's highlight back to match.
 */
package com.dorlerix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorlerix.activity.BaseFragmentActivity;
import com.dorlerix.ylsz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签条(R.id.pagerindicator)和左右滑动页(R.id.pager)的Activity基类,
 * 子类在 supplyTabs 中提供各标签页
 */
public abstract class IndicatorFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected ViewPagerCompat mPager;
	protected TitleIndicator mIndicator;

	/** 添加标签页,返回初始选中的标签 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// supplyTabs must run before the adapter is set, because getCount and getItem read mTabs.
		int current = supplyTabs(mTabs);
		// These lookups need the layout containing R.id.pager and R.id.pagerindicator to be in
		// place by the time super.onCreate returns.
		mPager = (ViewPagerCompat) findViewById(R.id.pager);
		mPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// A limit equal to the tab count keeps every tab page attached instead of destroying
		// distant ones.
		mPager.setOffscreenPageLimit(mTabs.size());
		mPager.addOnPageChangeListener(this);
		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
		mIndicator.init(current, mTabs, mPager);
		mPager.setCurrentItem(current);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are created by class name with no arguments, so each tab's Fragment class
			// needs a public no-argument constructor.
			return Fragment.instantiate(IndicatorFragmentActivity.this, mTabs.get(position).fragmentClass.getName());
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}
	}

	/** 一个标签:编号、标题和页面的Fragment类 */
	public static class TabInfo {
		private int id;
		private String name;
		private Class<? extends Fragment> fragmentClass;

		public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}

		public String getName() {
			return name;
		}
	}
}
