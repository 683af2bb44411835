package com.dorlerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情上一页的滚动容器(detail_view_one 的 de_one_msv)
 */
public class McoyScrollView extends ScrollView {

	public McoyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
