/*
 * TextView subclass with no added behaviour; the three constructors pass straight through, so it
 * can be created in code or inflated from XML with attributes and a style.
 */
package com.dorlerix.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 布局中使用的文本控件
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
