/*
 * Shows a merchant's page in a WebView, titled with the "sname" extra and loaded only when an
 * "sid" extra is given.
 */
package com.dorlerix.activity;

import android.webkit.WebView;

import com.dorlerix.ylsz.R;

/**
 * 商家展示页面
 */
public class BusinessDisplayActivity extends BaseActivity {
    private WebView dis_web;

    @Override
    protected void onClick(int id) {
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.businessdiss_activity);
    }

    @Override
    protected void findAllViewById() {
        dis_web= (WebView) findViewById(R.id.dis_web);
    }

    @Override
    protected void initData() {
        setTitle(getIntent().getStringExtra("sname"));
        setBackBtnVisibility(true);
        // With no sid the WebView stays empty. Otherwise JavaScript is enabled and the sid is sent
        // as the mid query parameter.
        if (getIntent().getStringExtra("sid")!=null){
            dis_web.setFocusable(false);
            dis_web.getSettings().setJavaScriptEnabled(true);
            dis_web.loadUrl("http://www.app-server.example/Massage/WeiXinAction/weixinmerchant_merchantinfotwos?type=android&mid="+getIntent().getStringExtra("sid"));
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {

    }
}
