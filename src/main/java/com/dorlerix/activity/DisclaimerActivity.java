/*
 * Shows the disclaimer page: after binding the WebView it sets the title, enables the back button
 * and loads the server page with page=disclaimer.
 */
package com.dorlerix.activity;

import android.webkit.WebView;

import com.dorlerix.ylsz.R;

/**
 * 免责声明页
 */
public class DisclaimerActivity extends BaseActivity {
    private WebView dis_web;
    @Override
    protected void onClick(int id) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.disclaimer_activity);
    }

    @Override
    protected void findAllViewById() {
        dis_web=(WebView) findViewById(R.id.dis_web);
    }

    @Override
    protected void initData() {
        setTitle("免责声明");
        setBackBtnVisibility(true);
        // Loaded in initData, which relies on dis_web having been bound in findAllViewById.
        dis_web.loadUrl("http://www.app-server.example/Massage/WeiXinAction/weixinmerchant_getPage"+"?type=android&page=disclaimer");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }
}
