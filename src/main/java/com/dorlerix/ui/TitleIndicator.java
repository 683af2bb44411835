/*
 * Draws a row of equal-width tab titles above a coloured footer line, with a triangle pointing at
 * the selected title. Sizes and colours come from the TitleIndicator attributes, with defaults
 * scaled from dp and sp. init builds one TextView per tab, tagged with its index. A tap only sets
 * the ViewPager's current item; IndicatorFragmentActivity then calls onSwitched from
 * onPageSelected, which recolours and resizes the titles and redraws the triangle.
 */
package com.dorlerix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * 标签条:每个标签一个标题,点击切换页面;选中的标题变色变大,底线上的三角指向它
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {
	private int mTitlePadding, mClipPadding;
	private int mTextColor, mFooterColor;
	private float mTextSizeNormal, mTextSizeSelected;
	private float mFooterLineHeight, mFooterTriangleHeight;
	private Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private ViewPager mPager;
	private int mSelectedTab = 0;

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
		// Defaults scale with the screen: with density and scaledDensity of 2, the paddings
		// default to 20 px and the normal and selected text to 30 and 34 px.
		mTitlePadding = a.getDimensionPixelSize(R.styleable.TitleIndicator_titlePadding, (int) (10 * density));
		mClipPadding = a.getDimensionPixelSize(R.styleable.TitleIndicator_clipPadding, (int) (10 * density));
		mTextColor = a.getColor(R.styleable.TitleIndicator_textColor, Color.DKGRAY);
		mTextSizeNormal = a.getDimension(R.styleable.TitleIndicator_textSizeNormal, 15 * scaled);
		mTextSizeSelected = a.getDimension(R.styleable.TitleIndicator_textSizeSelected, 17 * scaled);
		mFooterLineHeight = a.getDimension(R.styleable.TitleIndicator_footerLineHeight, 2 * density);
		mFooterColor = a.getColor(R.styleable.TitleIndicator_footerColor, Color.BLUE);
		mFooterTriangleHeight = a.getDimension(R.styleable.TitleIndicator_footerTriangleHeight, 6 * density);
		a.recycle();
		mPaintFooter.setColor(mFooterColor);
	}

	/**
	 * 按标签建标题
	 * @param startPos 初始选中的标签
	 */
	public void init(int startPos, List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager pager) {
		mPager = pager;
		removeAllViews();
		// The bottom padding reserves room for the footer drawing: with a clip of 20, a line of 4
		// and a triangle of 12 px it is 36 px, keeping the text clear of the line and triangle.
		int bottom = mClipPadding + (int) (mFooterLineHeight + mFooterTriangleHeight);
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(tabs.get(i).getName());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(mTitlePadding, mClipPadding, mTitlePadding, bottom);
			tv.setTag(i);
			tv.setOnClickListener(this);
			// Width 0 with weight 1 splits the row equally among the tabs.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onSwitched(startPos);
	}

	/** 选中第 position 个标签 */
	public void onSwitched(int position) {
		mSelectedTab = position;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setTextColor(i == position ? mFooterColor : mTextColor);
			// The sizes are pixel values from getDimension, hence COMPLEX_UNIT_PX.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position ? mTextSizeSelected : mTextSizeNormal);
		}
		// A redraw is needed because the triangle's position depends on mSelectedTab.
		invalidate();
	}

	public int getSelectedTab() {
		return mSelectedTab;
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed tab index set in init; the highlight changes only once the pager
		// reports the new page.
		mPager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null for an index with no tab, such as before init, so only the
		// titles are drawn then.
		View tab = getChildAt(mSelectedTab);
		if (tab == null)
			return;
		float lineTop = getHeight() - mFooterLineHeight;
		canvas.drawRect(0, lineTop, getWidth(), getHeight(), mPaintFooter);
		// 选中标题下的三角
		float cx = (tab.getLeft() + tab.getRight()) / 2f;
		mPath.reset();
		// The triangle's base spans twice its height, centred on the tab: a tab from 100 to 300 px
		// with a height of 12 gives a base from 188 to 212 and an apex 12 px above the line.
		mPath.moveTo(cx - mFooterTriangleHeight, lineTop);
		mPath.lineTo(cx + mFooterTriangleHeight, lineTop);
		mPath.lineTo(cx, lineTop - mFooterTriangleHeight);
		mPath.close();
		canvas.drawPath(mPath, mPaintFooter);
	}
}
