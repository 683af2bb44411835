package com.dorlerix.view;

import android.content.Context;
import android.view.View;

import com.dorlerix.ylsz.R;

/**
 * 商品详情界面类,第一页,内容在 McoyScrollView 中滚动
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

	private View rootView;
	private McoyScrollView mcoyScrollView;

	public McoyProductDetailInfoPage(Context context, View rootView) {
		this.rootView = rootView;
		mcoyScrollView = (McoyScrollView) rootView.findViewById(R.id.de_one_msv);
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * 滚动到顶
	 */
	@Override
	public boolean isAtTop() {
		return mcoyScrollView.getScrollY() == 0;
	}

	/**
	 * 滚动到底
	 */
	@Override
	public boolean isAtBottom() {
		View content = mcoyScrollView.getChildAt(0);
		return content == null
				|| mcoyScrollView.getScrollY() + mcoyScrollView.getHeight() >= content.getMeasuredHeight();
	}
}
