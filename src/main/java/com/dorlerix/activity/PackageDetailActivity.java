/*
 * Shows the details of one package from string extras in the launching intent and then sends the
 * user on to buy it. initData reads the extras, fills the image and text views, keeps the values
 * in fields and loads a details page into the WebView keyed by smid. onResume loads a second page
 * keyed by the same smid, and onPause blanks the WebView. The order button calls gotoNextActivity,
 * which forwards the stored values to the login screen when no user number is stored, or to
 * BuyPackgeActivity when one is.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
import com.dorlerix.view.McoyProductDetailInfoPage;
import com.dorlerix.view.McoySnapPageLayout;
import com.dorlerix.view.ProductDetailInfoPageTwo;
import com.dorlerix.ylsz.R;

/**
 * 此类用于显示套餐详情
 */
public class PackageDetailActivity extends BaseActivity {
    /**
     * Views filled once by initData; detail_tv_price also carries the displayed price that
     * gotoNextActivity reads back.
     */
    private ImageView detail_iv;
    private TextView detail_tv_name, detail_tv_time, detail_tv_price;
    private TextView detail_tv_total_time, detail_tv_total_price;
    private LinearLayout detail_ll;
    private WebView wv;

    /**
     * Raw string extras from the launching intent, kept so gotoNextActivity can forward them
     * unchanged.
     */
    private String titleImage, setmealname, smid, setmealdesc, setmealprice;
    private String count;
    private  ImageLoader mImageLoader;
    @Override
    protected void onPause() {
        // Replaces the loaded page with a blank one while the screen is not visible; onResume
        // loads a page again.
        wv.loadUrl("about:blank");
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (wv == null) {
            wv = new WebView(PackageDetailActivity.this);
            detail_ll.addView(wv);
        }
        wv.setFocusable(false);
        wv.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，运行执行js脚本
        // This page differs from the one initData loads, though both use the same smid; whichever
        // loads last is what the WebView shows.
        wv.loadUrl("http://www.service-host.example/Massage/html/setMealTwo.html?id="+smid);

        super.onResume();
    }

    private McoySnapPageLayout mcoySnapPageLayout = null;
    private McoyProductDetailInfoPage topPage = null;
    private ProductDetailInfoPageTwo bottomPage = null;

    private Button btn_order;
    private LinearLayout de_ll_dj;

    // 获得布局文件
    @Override
    public void loadViewLayout() {
        setContentView(R.layout.detail_activity);
        toastStr = "获取信息中…";

    }

    // 控件的点击
    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.detail_btn_order: // 立即购买
                gotoNextActivity();
                break;
        }
    }

    @Override
    protected void findAllViewById() {

        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.dt_mpc);

        LayoutInflater inflater = getLayoutInflater();
        topPage = new McoyProductDetailInfoPage(PackageDetailActivity.this, inflater.inflate(R.layout.detail_view_one, null));
        bottomPage = new ProductDetailInfoPageTwo(PackageDetailActivity.this, inflater.inflate(R.layout.detail_view_two, null));

        // The snap layout receives both pages before the view lookups below, which search the
        // activity's views by id.
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

        detail_iv = (ImageView) findViewById(R.id.detail_iv);
        detail_tv_name = (TextView) findViewById(R.id.detail_tv_name);
        detail_tv_time = (TextView) findViewById(R.id.detail_tv_time);
        detail_tv_price = (TextView) findViewById(R.id.detail_tv_price);
        wv = (WebView) findViewById(R.id.detail_web);

        detail_tv_total_time = (TextView) findViewById(R.id.detail_total_time);
        detail_tv_total_price = (TextView) findViewById(R.id.detail_total_price);
        btn_order = (Button) findViewById(R.id.detail_btn_order);
        de_ll_dj = (LinearLayout) findViewById(R.id.de_ll_dj);
    }

    @Override
    protected void initData() {
        de_ll_dj.setVisibility(View.GONE);
        setTitle("套餐详情");
        setBackBtnVisibility(true);
        btn_order.setText("立即购买");

        mImageLoader = new ImageLoader(this);

        // 获取传递过来的数据
        Bundle bd = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, and these nulls are then shown or
        // forwarded as they are.
        titleImage = bd.getString("titleImage");
        setmealname = bd.getString("setmealname");
        smid = bd.getString("smid");
        setmealdesc = bd.getString("setmealdesc");
        setmealprice = bd.getString("setmealprice");
        mImageLoader.DisplayImage(titleImage,detail_iv,false);

        detail_tv_name.setText(setmealname);
        detail_tv_time.setText("/" + bd.getString("setmealtimes") + "疗程");
        detail_tv_total_time.setText(setmealdesc);
        // Double.valueOf parses the price, so "98" is displayed as "98.0元". A null or non-numeric
        // extra makes it throw, which stops initData here.
        detail_tv_total_price.setText(Double.valueOf(setmealprice) + "元");
        // The one-character currency prefix matters, because gotoNextActivity strips exactly the
        // first character to recover the number.
        detail_tv_price.setText("￥" + Double.valueOf(setmealprice));
        // 库存数量
        count = bd.getString("setmealstatus");

        wv.setFocusable(false);
        wv.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，运行执行js脚本
        wv.loadUrl("http://www.service-host.example/Massage/html/detailTwo.html?id="+smid);
    }

    @Override
    protected void setListener() {
        btn_order.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    // 跳转到下一个Activity
    private void gotoNextActivity() {
        // A null or empty user number counts as not logged in.
        String no = MyApp.getInstance().getUserNo();
        String priceStr = detail_tv_price.getText().toString();
        // 未登录
        if (StringUtil.isNullOrEmpty(no)) {
            Intent it = new Intent(PackageDetailActivity.this, LoginActivity.class);
            // Drops the leading currency sign, so "￥98.0" becomes "98.0".
            priceStr = priceStr.substring(1, priceStr.length());
            it.putExtra("unit_price", priceStr);
            it.putExtra("name", setmealname);
            it.putExtra("setmealdesc", setmealdesc);
            it.putExtra("iamge", titleImage);
            it.putExtra("smid", smid);
            it.putExtra("classname", "PackageDetailActivity"); // 界面的名字
            it.putExtra("count", count);
            // Only the login branch sends the activity and mark extras; both branches send the
            // rest.
            it.putExtra("activity", "Pda");
            it.putExtra("mark", "1");
            // BuyPackgeActivity 读取的时长、数量和图片路径
            it.putExtra("ptime", getIntent().getStringExtra("setmealonetime"));
            it.putExtra("number", "1");
            it.putExtra("pdimgurl", Uri.parse(titleImage).getPath());
            startActivity(it);
        } else { // 已登录
            Intent it = new Intent(PackageDetailActivity.this, BuyPackgeActivity.class);
            priceStr = priceStr.substring(1, priceStr.length());
            it.putExtra("unit_price", priceStr);
            it.putExtra("smid", smid);
            it.putExtra("name", setmealname);
            it.putExtra("iamge", titleImage);
            it.putExtra("setmealdesc", setmealdesc);
            it.putExtra("classname", "PackageDetailActivity");
            it.putExtra("count", count);
            // BuyPackgeActivity 读取的时长、数量和图片路径
            it.putExtra("ptime", getIntent().getStringExtra("setmealonetime"));
            it.putExtra("number", "1");
            it.putExtra("pdimgurl", Uri.parse(titleImage).getPath());
            startActivity(it);
        }
    }

}
