/*
 * A ViewPager whose paging can be turned off by a touch-mode flag, and whose touch handling
 * catches any exception from the base class and reports the event as unhandled.
 */
package com.dorlerix.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCompat extends ViewPager {
	/**
	 * When true, the pager neither intercepts touches nor handles arrow keys, so events reach
	 * child views.
	 */
	private boolean mViewTouchMode = false;

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mViewTouchMode ? false : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean arrowScroll(int direction) {
		// Only left and right reach the base pager; other directions, or touch mode, report no
		// scroll.
		return !mViewTouchMode
				&& (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) ? super
				.arrowScroll(direction) : false;
	}
}
