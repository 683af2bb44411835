/*
 * Supplies McoySnapPageLayout.McoySnapPage with its root view and with top and bottom scroll
 * checks, both measured on a WebView found inside that root.
 */
package com.dorlerix.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.dorlerix.ylsz.R;

/**
 * 商品详情界面类，第二页，用网页显示商品详情
 */
public class ProductDetailInfoPageTwo implements McoySnapPageLayout.McoySnapPage {

    private View rootView = null;
    private McoyScrollView mcoyScrollView = null;
    private Context context;
    private WebView detail_web;

    // 子view构造函数
    public ProductDetailInfoPageTwo(Context context, View rootView) {
        super();
        this.context = context;
        this.rootView = rootView;
        // The given rootView must contain R.id.detail_web, otherwise the scroll checks have no
        // WebView.
        detail_web = (WebView) this.rootView.findViewById(R.id.detail_web);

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
        int scrollY = detail_web.getScrollY();
        return scrollY == 0;
    }

    /**
     * 滚动到底
     */
    @Override
    public boolean isAtBottom() {
        int scrollY = detail_web.getScrollY();
        int height = detail_web.getHeight();
        // Content height is scaled by the zoom factor to view pixels. With content 1000 and scale
        // 2 the total is 2000, so the page is at the bottom once scrollY + height reaches 2000,
        // for example 1400 + 600.
        int scrollViewMeasuredHeight = (int) (detail_web.getContentHeight() * detail_web.getScale());
        return (scrollY + height) >= scrollViewMeasuredHeight;
    }

}
