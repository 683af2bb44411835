/*
 * Hosts the main screen as a TabHost of six tabs, each showing its own activity. Tabs are switched
 * by tag from the bottom RadioGroup or by setCurrentTab's numeric index, and the start tab comes
 * from the intent's page extra. A side drawer is kept locked closed, and its open state is tracked
 * so the back key closes it before arming a two-press exit. A receiver registered in initData and
 * unregistered in onDestroy shows push messages as toasts. onResume switches once to the orders
 * tab when the payment screen left a request in PayActivity.nextPage.
 */
package com.dorlerix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorlerix.alipay.PayActivity;
import com.dorlerix.entity.CitysEntity;
import com.dorlerix.jpush.ExampleUtil;
import com.dorlerix.tool.Constants;
import com.dorlerix.ylsz.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends UpdateActivity implements View.OnClickListener {
    public TabHost mth;
    public RadioGroup radioGroup;
    /**
     * Static, so one pending exit window is shared; exit() sets it on the first back press and
     * mHandler clears it two seconds later.
     */
    private static boolean isExit = false;
    /**
     * Its only job is to clear isExit when the delayed message from exit() arrives; any message
     * clears it.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * True while the drawer is open; the listener in setListener keeps it current and exit() reads
     * it.
     */
    private boolean state;
    private RadioButton main_tab_me, main_tab_tech, main_tab_dd;
    private ArrayList<CitysEntity> list;
    private DrawerLayout ma_dl;

    @Override
    protected void onClick(int id) {
    }

    @Override
    protected void loadViewLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
    }

    protected void findAllViewById() {
        main_tab_me = (RadioButton) findViewById(R.id.main_tab_me);
        main_tab_tech = (RadioButton) findViewById(R.id.main_tab_tech);
        main_tab_dd = (RadioButton) findViewById(R.id.main_tab_dd);
    }

    protected void initData() {
        // The receiver is created and registered here, and onDestroy relies on mMessageReceiver
        // being set to unregister it.
        registerMessageReceiver();

        list = new ArrayList<CitysEntity>();
        // init must run before clickevent and initalCurrentPage, because both switch tabs through
        // mth, which init obtains.
        init();
        clickevent();
        initalCurrentPage();
        Constants.ordertype = "0";
    }

    protected void setListener() {
        getDeviceInfo(this);
        ma_dl.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
                state = true;
            }

            @Override
            public void onDrawerClosed(View arg0) {
                state = false;

            }
        });
    }

    @Override
    protected void processLogic() {

    }

    /**
     * 进入首页的当前页面
     */
    private void initalCurrentPage() {
        try {
            // With no page extra, index 2 is used, which is the 商家 tab; an exception falls back to
            // index 0, the home tab.
            int index = getIntent().getIntExtra("page", 2);
            setCurrentTab(index);
        } catch (Exception e) {
            setCurrentTab(0);
        }
    }

    /**
     * Builds a JSON string holding the Wi-Fi MAC address and a device id. The id falls back from
     * the telephony device id to the MAC, then to ANDROID_ID, whenever the previous value is
     * empty. Any exception, such as a SecurityException for a missing permission, is printed and
     * null is returned.
     */
    public String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示底部导航点击选项
     */
    private void clickevent() {
        radioGroup = (RadioGroup) findViewById(R.id.main_radio_button_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button id to a tab tag, e.g. main_tab_pack opens 技师 and
                // main_tab_tech opens 商家; the 登录 tab has no button here.
                switch (checkedId) {
                    case R.id.main_tab_home:
                        mth.setCurrentTabByTag("首页");
                        break;
                    case R.id.main_tab_pack:
                        mth.setCurrentTabByTag("技师");
                        break;
                    case R.id.main_tab_tech:
                        mth.setCurrentTabByTag("商家");
                        break;
                    case R.id.main_tab_dd:
                        mth.setCurrentTabByTag("订单");
                        break;
                    case R.id.main_tab_me:
                        mth.setCurrentTabByTag("个人");
                        break;
                }
            }
        });
    }

    // 初始化tabhost选项卡
    private void init() {
        ma_dl = (DrawerLayout) findViewById(R.id.ma_dl);
        // Locked closed so the drawer cannot be swiped open.
        ma_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The tags given below are the keys used by setCurrentTabByTag in clickevent and
        // setCurrentTab, so renaming a tag means changing it in all three places.
        mth = getTabHost();
        // 首页
        TabHost.TabSpec ts1 = mth.newTabSpec("首页").setIndicator("首页");
        ts1.setContent(new Intent(this, IndexActivity.class));
        mth.addTab(ts1);
        // 技师
        TabHost.TabSpec ts2 = mth.newTabSpec("技师").setIndicator("技师");
        ts2.setContent(new Intent(this, TechnicianActivity.class));
        mth.addTab(ts2);
        // 商家
        TabHost.TabSpec ts3 = mth.newTabSpec("商家").setIndicator("商家");
        ts3.setContent(new Intent(this, MerchantActivity.class));
        mth.addTab(ts3);
        // 订单
        TabHost.TabSpec ts6 = mth.newTabSpec("订单").setIndicator("订单");
        ts6.setContent(new Intent(this, OrdersActivity.class));
        mth.addTab(ts6);
        // 个人
        TabHost.TabSpec ts4 = mth.newTabSpec("个人").setIndicator("个人");
        ts4.setContent(new Intent(this, MeActivity.class));
        mth.addTab(ts4);
        // 登录
        TabHost.TabSpec ts5 = mth.newTabSpec("登录").setIndicator("登录");
        ts5.setContent(new Intent(this, LoginActivity.class));
        mth.addTab(ts5);
    }

    /**
     * 设置到指定标签页
     */
    public void setCurrentTab(int mark) {
        // Index order differs from the order tabs are added: 0 home, 1 技师, 2 商家, 3 个人, 4 登录, 5 订单;
        // any other value leaves the current tab unchanged.
        switch (mark) {
            case 0:
                mth.setCurrentTabByTag("首页");
                break;
            case 1:
                mth.setCurrentTabByTag("技师");
                break;
            case 2:
                mth.setCurrentTabByTag("商家");
                break;
            case 3:
                mth.setCurrentTabByTag("个人");
                break;
            case 4:
                mth.setCurrentTabByTag("登录");
                break;
            case 5:
                mth.setCurrentTabByTag("订单");
                break;

        }
    }

    // 监听返回键
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press calls exit() once; returning true consumes the
        // event, so the default back behaviour never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void exit() {
        // On the first press, an open drawer is closed without arming the exit; otherwise isExit
        // is armed and a hint shown. A second press within 2000 ms finishes the activity, and
        // mHandler's message disarms isExit after that window.
        if (!isExit) {// 若没启动监听则启动
            if (state) {
                ma_dl.closeDrawers();
            } else {
                isExit = true;
                Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        } else {
            finish();
        }
    }

    /**
     * 支付返回页面
     */
    @Override
    protected void onResume() {
        // isForeground stays true from here until onPause.
        isForeground = true;
        // nextPage is a static field written by PayActivity. When it reads OrdersActivity, the
        // orders tab (index 5) is shown and its radio button checked, then the value is cleared so
        // this happens only on the first resume after payment.
        if (PayActivity.nextPage != null) {
            if (PayActivity.nextPage.equals("OrdersActivity")) {
                int index = 5;
                setCurrentTab(index);
                main_tab_dd.setChecked(true);
                PayActivity.nextPage = "";
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closing the drawer whenever the activity leaves view means it is shown closed on return.
        ma_dl.closeDrawers();
        super.onStop();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }


    //标识当前页面是否在前台
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // For ordered broadcasts, a high priority lets this receiver handle the action before
        // lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.dorlerix.ylsz.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds "message : <text>" and appends an extras line only when ExampleUtil.isEmpty
            // says extras are present; for example message hi with extras {"a":1} shows two lines.
            if ("com.dorlerix.ylsz.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    setCostomMsg(showMsg.toString() + "extras : " + extras + "\n");
                    return;
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in registerMessageReceiver, which initData calls.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
