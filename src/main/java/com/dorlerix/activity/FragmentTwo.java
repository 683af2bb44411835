/*
 * Day page that is built by BaseDayFragment and then runs the inherited setListener step, unlike
 * its siblings; the base view is returned unchanged.
 */
package com.dorlerix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerix.view.BaseDayFragment;

/**
 * 选择时间:明天
 */
public class FragmentTwo extends BaseDayFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setListener();
		return view;
	}
}
