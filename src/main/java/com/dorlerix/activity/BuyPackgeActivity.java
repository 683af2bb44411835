/*
 * Payment screen for a package order. It reads the item, quantity, unit price and duration from
 * the launching intent and shows the totals. In the background it fetches payment keys and the
 * first usable coupon. The user picks balance, WeChat or Alipay through three radio buttons kept
 * mutually exclusive by hand. Pressing the order button posts the order, then passes the returned
 * order to the WeChat helper, to PayActivity, or to the balance-payment request. price2 holds the
 * undiscounted total, couponMoney the discount, and price the payable amount, which
 * priceAndTimeChange recomputes whenever the coupon changes. Static Constants fields carry the
 * shop flag, coupon ids and payment keys to other code.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.alipay.PayActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */

public class BuyPackgeActivity extends BaseActivity {
    private RelativeLayout payorder_rl_coupon, payorder_rl_ye, payorder_rl_wx, payorder_rl_ai;
    private MyTextView payorder_coupon;
    private RadioButton payorder_iv_addr_ye, payorder_iv_addr_wx, payorder_iv_addr_ai;
    private Button payorder_btn_order;
    private TextView payorder_p_name, payorder_total, payorder_tv_time, payorder_tv_number,
            payorder_money_ye, payorder_tv_total;
    private ImageView payorder_iv;
    /**
     * price2 is the unit price times count, couponMoney the selected discount, and price the
     * payable amount. For example, 50 × 2 gives price2 100, and a 30 coupon gives price 70.
     */
    private double price, price2, couponMoney;
    public static ArrayList<Integer> orpositions = new ArrayList<Integer>();
    /**
     * Quantity parsed from the "number" extra, used for the displayed duration and totals.
     */
    private int count;
    /**
     * Set either by the first fetched coupon or by the coupon screen's result, and sent as
     * usercouponids. It stays null if neither happened.
     */
    private String couponId;
    private ImageLoader imageLoader;

    @Override
    public void loadViewLayout() {
        setContentView(R.layout.payorder_activity);
        toastStr = "提交中…";
    }

    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.payorder_btn_order:
                // 支付
                if (price > 0) {
                    String classname = null;
                    // The balance button gets a click listener in setListener, which makes it
                    // clickable, so this label is the default. The two later checks replace it
                    // when WeChat or Alipay is checked.
                    if (payorder_iv_addr_ye.isClickable()) {
                        classname = "余额支付";
                    }
                    if (payorder_iv_addr_wx.isChecked()) {
                        classname = "微信支付";
                    }
                    if (payorder_iv_addr_ai.isChecked()) {
                        classname = "支付宝支付";
                    }
                    ProjectOrderActivity.classname = "OrderActivity";// 写入下一个界面
                    this.getPlace(classname);
                } else {
                    String classname = "余额支付";
                    ProjectOrderActivity.classname = "OrderActivity";// 写入下一个界面
                    this.getPlace(classname);
                }
                break;
            // Request code 4 must match the case in onActivityResult, which applies the chosen
            // coupon.
            case R.id.payorder_rl_coupon:// 优惠券
                Intent it4 = new Intent(this, CouponsActivity.class);
                CouponsActivity.classname = "OrderActivity";
                it4.putExtra("classname", "OrderActivity");
                startActivityForResult(it4, 4);
                break;
            // The row and its radio button select the same method. Each handler sets all three
            // buttons explicitly, so exactly one stays checked.
            case R.id.payorder_rl_ye:
                payorder_iv_addr_wx.setChecked(false);
                payorder_iv_addr_ye.setChecked(true);
                payorder_iv_addr_ai.setChecked(false);
                break;
            case R.id.payorder_iv_addr_ye:
                payorder_iv_addr_wx.setChecked(false);
                payorder_iv_addr_ye.setChecked(true);
                payorder_iv_addr_ai.setChecked(false);
                break;
            case R.id.payorder_rl_wx:
                payorder_iv_addr_wx.setChecked(true);
                payorder_iv_addr_ye.setChecked(false);
                payorder_iv_addr_ai.setChecked(false);
                break;
            case R.id.payorder_iv_addr_wx:
                payorder_iv_addr_wx.setChecked(true);
                payorder_iv_addr_ye.setChecked(false);
                payorder_iv_addr_ai.setChecked(false);
                break;
            case R.id.payorder_rl_ai:
                payorder_iv_addr_wx.setChecked(false);
                payorder_iv_addr_ye.setChecked(false);
                payorder_iv_addr_ai.setChecked(true);
                break;
            case R.id.payorder_iv_addr_ai:
                payorder_iv_addr_wx.setChecked(false);
                payorder_iv_addr_ye.setChecked(false);
                payorder_iv_addr_ai.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned non-null data is applied as the coupon
        // choice.
        switch (requestCode) {
            case 4:
                if (data != null) {
                    couponId = data.getStringExtra("id");
                    couponMoney = Double.valueOf(data.getStringExtra("couponMoney"));
                    // A returned amount of "0.0" clears the coupon label. The price is still
                    // recomputed below, so the discount drops to zero.
                    if (data.getStringExtra("couponMoney").equals("0.0")) {
                        payorder_coupon.setText("");
                    } else {
                        payorder_coupon.setText("可优惠：￥" + data.getStringExtra("couponMoney"));
                    }
                    this.priceAndTimeChange();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findAllViewById() {
        payorder_rl_coupon = (RelativeLayout) findViewById(R.id.payorder_rl_coupon);
        payorder_coupon = (MyTextView) findViewById(R.id.payorder_coupon);
        payorder_iv_addr_ye = (RadioButton) findViewById(R.id.payorder_iv_addr_ye);
        payorder_iv_addr_wx = (RadioButton) findViewById(R.id.payorder_iv_addr_wx);
        payorder_iv_addr_ai = (RadioButton) findViewById(R.id.payorder_iv_addr_ai);
        payorder_rl_ye = (RelativeLayout) findViewById(R.id.payorder_rl_ye);
        payorder_rl_wx = (RelativeLayout) findViewById(R.id.payorder_rl_wx);
        payorder_rl_ai = (RelativeLayout) findViewById(R.id.payorder_rl_ai);
        payorder_iv = (ImageView) findViewById(R.id.payorder_iv);
        payorder_p_name = (TextView) findViewById(R.id.payorder_p_name);
        payorder_btn_order = (Button) findViewById(R.id.payorder_btn_order);
        payorder_tv_time = (TextView) findViewById(R.id.payorder_tv_time);
        payorder_tv_number = (TextView) findViewById(R.id.payorder_tv_number);
        payorder_tv_total = (TextView) findViewById(R.id.payorder_tv_total);
        payorder_total = (TextView) findViewById(R.id.payorder_total);
        payorder_money_ye = (TextView) findViewById(R.id.payorder_money_ye);
    }

    @Override
    protected void initData() {
        // 进行界面数据加载
        setBackBtnVisibility(true);
        setTitle("支付");
        // The shop id is stored in Constants.flag, which setCoupon sends as "flag", so this must
        // happen before setCoupon below.
        if (getIntent().getStringExtra("shopid") != null) {
            Constants.flag = getIntent().getStringExtra("shopid");
        }
        // Balance is the default method until the user picks another.
        payorder_iv_addr_ye.setChecked(true);
        // 获取支付信息
        this.getPayData();
        Intent intent = this.getIntent();
        String pmoney = intent.getStringExtra("unit_price");
        // Integer.valueOf throws if "ptime" or "number" is missing or not numeric. With ptime 60
        // and number 2 the screen shows "120分钟" and "X2".
        int ptime = Integer.valueOf(intent.getStringExtra("ptime"));
        count = Integer.valueOf(intent.getStringExtra("number"));
        payorder_p_name.setText(intent.getStringExtra("name"));
        payorder_tv_time.setText((count * ptime) + "分钟");
        payorder_tv_number.setText("X" + count);
        // With a unit price of 49.5 and count 2, both totals show 99.0, and price2 is set to that
        // same product.
        payorder_tv_total.setText((Double.valueOf(pmoney) * count) + "元");
        payorder_total.setText("￥" + (Double.valueOf(pmoney) * count) + "元");
        price2 = Double.valueOf(pmoney) * count;
        // 图片
        String pdimgurl = intent.getStringExtra("pdimgurl");
        imageLoader = new ImageLoader(this);
        imageLoader.DisplayImage("http://www.app-server.example" + pdimgurl, payorder_iv, false);
        // Called before any coupon has arrived, so with couponMoney still 0 the total shows the
        // full price2 until setCoupon updates it.
        this.priceAndTimeChange();
        this.setCoupon();
        OperatorConfig op = new OperatorConfig(this);
        Double ymoney = Double.valueOf(op.getMoney());
        // The account balance from OperatorConfig is shown rounded to two decimals.
        payorder_money_ye.setText("￥" + MyApp.roundDouble(ymoney, 2));
    }

    @Override
    protected void setListener() {
        // 为需要绑定监听的控件 绑定监听
        payorder_btn_order.setOnClickListener(this);
        payorder_rl_coupon.setOnClickListener(this);
        payorder_iv_addr_ye.setOnClickListener(this);
        payorder_iv_addr_wx.setOnClickListener(this);
        payorder_iv_addr_ai.setOnClickListener(this);
        payorder_rl_ye.setOnClickListener(this);
        payorder_rl_wx.setOnClickListener(this);
        payorder_rl_ai.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    /**
     * 计算
     */
    private void priceAndTimeChange() {
        // 计算优惠券
        price = price2 - couponMoney;
        // Clamped so a coupon larger than the order makes the payable amount 0, not negative. For
        // example, 100 − 120 gives 0, which then routes payment through the balance branch.
        if (price < 0) {
            price = 0;
        }
        payorder_total.setText("￥" + price + "元");

    }

    /**
     * 余额支付
     *
     * @param poid
     */
    private void setPayment(String poid) {
        // Posts only the order id to the balance-payment endpoint. The dialog is dismissed in
        // every callback.
        loadingDialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("orderid", poid));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/order_payOrderByMoney", nameValuePairs,
                new HttpCallBack() {
                    public void onSuccess(String data) {

                        // On success the order type and PayActivity.nextPage statics are set
                        // before MainActivity starts, and this screen closes.
                        Intent intent = new Intent(BuyPackgeActivity.this, MainActivity.class);
                        Constants.ordertype = "0";
                        PayActivity.nextPage = "OrdersActivity";
                        startActivity(intent);
                        finish();
                        loadingDialog.dismiss();
                    }

                    ;

                    public void onFailure() {
                        loadingDialog.dismiss();
                        super.onFailure();
                    }

                    ;

                    @Override
                    public void onFalse() {
                        loadingDialog.dismiss();
                        // When the server rejects the payment, the user is sent to the order list
                        // and this screen closes.
                        Intent intent = new Intent(BuyPackgeActivity.this, OrdersActivity.class);
                        startActivity(intent);
                        finish();
                        super.onFalse();
                    }

                    ;

                });
    }

    /**
     * Coupon--可使用
     */
    private void setCoupon() {
        // Asks for the first page of up to 15 unused coupons for the current user and the shop
        // flag set in initData.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("inPage", String.valueOf(1)));
        nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
        nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance().getUserNo()));
        nameValuePairs.add(new BasicNameValuePair("flag", Constants.flag));
        HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/useroper_queryCouponsNotUsed", nameValuePairs,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            int totalSize = object.getInt("dataSize");
                            String content = object.getString("content");
                            JSONArray ja = new JSONArray(content);
                            // The first entry is read before dataSize is checked, so an empty
                            // content array throws a JSONException. That exception is caught and
                            // printed, and the coupon stays unchanged.
                            JSONObject jo = (JSONObject) ja.get(0);
                            String id = jo.getString("usercouponid");
                            String money = jo.getString("money");
                            // Only the first coupon is applied. Constants.ids is cleared and
                            // refilled with just its id, then the payable price is recomputed.
                            if (totalSize > 0) {
                                couponId = id;
                                couponMoney = Double.valueOf(money);
                                payorder_coupon.setText("可优惠：￥" + couponMoney);
                                Constants.ids.clear();
                                Constants.ids.add(id);
                                priceAndTimeChange();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                    }

                    @Override
                    public void onFalse() {
                        super.onFalse();
                    }

                });
    }

    /**
     * 获取支付信息
     */
    private void getPayData() {
        // Sends an empty parameter list and expects a content object holding five payment
        // settings.
        loadingDialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/order_getPayInfo", nameValuePairs, new HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject oj1 = new JSONObject(data);
                    String content = oj1.getString("content");
                    JSONObject oj2 = new JSONObject(content);
                    String partner = oj2.getString("PARTNER");
                    String rsa_private = oj2.getString("RSA_PRIVATE");
                    String app_id = oj2.getString("APPID");
                    String mch_id = oj2.getString("MCH_ID");
                    String pai_key = oj2.getString("API_KEY");
                    // The values are stored in static Constants fields, where other payment code
                    // can read them after this screen.
                    Constants.PARTNER = partner;
                    Constants.RSA_PRIVATE = rsa_private;
                    Constants.APP_ID = app_id;
                    Constants.MCH_ID = mch_id;
                    Constants.API_KEY = pai_key;
                    // Dismissed only after all five fields have been read and stored.
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                super.onFailure();
            }

        });
    }

    /**
     * 下单并获取支付参数
     */
    private void getPlace(final String classname) {
        // Every order parameter comes from the launching intent except uid and couponId. A missing
        // extra is added as a null value.
        loadingDialog.show();
        Intent intent = this.getIntent();
        String shopid = intent.getStringExtra("shopid");
        String pid = intent.getStringExtra("pid");
        String number = intent.getStringExtra("number");
        String time = intent.getStringExtra("time");
        String ordernotes = intent.getStringExtra("ordernotes");
        String plid = intent.getStringExtra("piid");
        String usercontactid = intent.getStringExtra("usercontactid");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("shopid", shopid));
        nameValuePairs.add(new BasicNameValuePair("pid", pid));
        nameValuePairs.add(new BasicNameValuePair("orderdate", time));
        nameValuePairs.add(new BasicNameValuePair("usercontactid", usercontactid));
        nameValuePairs.add(new BasicNameValuePair("pnumber", number));
        nameValuePairs.add(new BasicNameValuePair("ordernotes", ordernotes));
        nameValuePairs.add(new BasicNameValuePair("plid", plid));
        nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance().getUserNo()));
        nameValuePairs.add(new BasicNameValuePair("usercouponids", couponId));
        // 套餐(smid)和上门地址(uiaid)
        nameValuePairs.add(new BasicNameValuePair("smid", intent.getStringExtra("smid")));
        nameValuePairs.add(new BasicNameValuePair("uiaidAddress", intent.getStringExtra("uiaid")));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        // The server's response supplies the order id, the amount to charge (ytotalprice), the
        // order name and the attach text. These, not the locally computed price, are passed on to
        // the chosen payment path.
        httpApi.sendServerHttpRequest("/UpAction/shop_getOrderByShop", nameValuePairs, new HttpCallBack() {
            public void onSuccess(String data) {
                try {
                    JSONObject oj1 = new JSONObject(data);
                    String content = oj1.getString("content");
                    JSONObject jo = new JSONObject(content);
                    final String orderid = jo.getString("orderid");
                    final String money = jo.getString("ytotalprice");
                    final String name = jo.getString("ordername");
                    final String attach = jo.getString("attach");
                    // Exactly one of the three branches matches, because classname is always one
                    // of the three labels set in onClick.
                    if (classname.equals("微信支付")) {
                        getPay(name, orderid, money, attach);
                        loadingDialog.dismiss();
                    }
                    if (classname.equals("支付宝支付")) {
                        Intent intent = new Intent(BuyPackgeActivity.this, PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("poid", orderid);
                        bundle.putString("body", attach);
                        bundle.putString("pdname", name);
                        bundle.putString("totalPrice", money);
                        // PayActivity is told which screen started it, depending on whether a
                        // package (smid) was part of the order.
                        bundle.putString("classname", getIntent().getStringExtra("smid") != null ? "BuyPackgeActivity" : "OrderActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    if (classname.equals("余额支付")) {
                        // setPayment shows the loading dialog again for its own request, after
                        // this callback dismisses it below.
                        setPayment(orderid);
                    }
                    // Dismissed after whichever branch ran. onFailure, onFalse and onFinish also
                    // dismiss it, so the dialog closes on every outcome except a JSON parse error.
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure() {
                loadingDialog.dismiss();
                super.onFailure();
            }

            ;

            @Override
            public void onFalse() {
                loadingDialog.dismiss();
                super.onFalse();
            }

            ;

            public void onFinish() {
                loadingDialog.dismiss();
                super.onFinish();
            }

            ;
        });
    }

}
