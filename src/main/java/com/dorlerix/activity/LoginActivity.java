/*
 * Logs the user in with a phone number and an SMS verification code. Text in the phone field
 * enables the code button, which starts a 60-second resend countdown and posts the number to the
 * code endpoint. Text in the code field enables login, which posts number and code and parses the
 * returned content into a PersonEntity. That user is stored through OperatorConfig and the MyApp
 * singleton, used as the push alias, and then this screen opens the activity named by the
 * launching intent or MainActivity. The countdown is shared state: a self-reposting Runnable ticks
 * the Handler once a second, and callbacks end it early by setting time to -1.
 */
package com.dorlerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.entity.PersonEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.StringUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 : 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText userEdtv, codeEdtv;
    private TextView getCodeBtn;
    /**
     * Countdown length in seconds; onClick copies it into time each time a code is requested.
     */
    private final int waitingTime = 60;// 验证码重新获取时间
    private Button btn_login;
    private TextView login_tv_customer;

    public void loadViewLayout() {
        setContentView(R.layout.login_activity);
        toastStr = "登陆中…";
    }

    protected void findAllViewById() {
        userEdtv = (EditText) findViewById(R.id.edtv_user);
        codeEdtv = (EditText) findViewById(R.id.edtv_code);
        getCodeBtn = (TextView) findViewById(R.id.tv_getcode);
        btn_login = (Button) findViewById(R.id.login_btn_login);
        login_tv_customer = (TextView) findViewById(R.id.login_tv_customer);
    }

    protected void initData() {
        setTitle("登录");
        hideLeftBtn();
        // Both buttons start disabled; the TextWatchers in setListener enable them once their
        // fields hold text, so neither request can start from an empty field.
        getCodeBtn.setEnabled(false);
        btn_login.setEnabled(false);
    }

    protected void processLogic() {

    }

    protected void setListener() {
        getCodeBtn.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        login_tv_customer.setOnClickListener(this);
        userEdtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any non-empty text enables the button; the 11-digit check happens only on click,
                // in onClick.
                if (!userEdtv.getText().toString().equals("")) {
                    getCodeBtn.setEnabled(true);
                } else {
                    getCodeBtn.setEnabled(false);
                }
            }
        });
        codeEdtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only emptiness is checked here; onClick re-validates both fields before login is
                // sent.
                if (!codeEdtv.getText().toString().equals("")) {
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                }
            }
        });
    }

    protected void onClick(int id) {
        switch (id) {
            case R.id.tv_getcode:
                String mobileNo = userEdtv.getText().toString().trim();
                // A number that StringUtil.isMobileNO rejects starts no countdown and no request,
                // and focus returns to the phone field.
                if (StringUtil.isMobileNO(mobileNo)) {
                    // Resetting time to 60 before posting the runnable with no delay makes the
                    // first tick run at once and show 59.
                    time = waitingTime;
                    handler.postDelayed(runnable, 0);
                    getVerification(mobileNo);
                    codeEdtv.requestFocus();
                } else {
                    userEdtv.requestFocus();
                    showToast("请输入11位手机号");
                }
                break;
            case R.id.login_btn_login:
                final String username = userEdtv.getText().toString().trim();
                final String code = codeEdtv.getText().toString().trim();
                if (!StringUtil.isMobileNO(username))
                    showToast("请输入11位手机号");
                else if (TextUtils.isEmpty(code))
                    showToast("请输入验证码");
                else {
                    // Stays disabled until a checkvericode callback re-enables it, so repeated
                    // taps cannot send parallel login requests.
                    btn_login.setEnabled(false);
                    checkvericode(username, code);
                }
                break;
            case R.id.login_tv_customer:
                // ACTION_CALL places the call to the fixed service number directly instead of
                // opening the dialer, which requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 请求获取验证码
     */
    private void getVerification(String mobileNo) {
        // Sends the number as the tel parameter; the countdown has already started in onClick, so
        // success only shows a toast.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tel", mobileNo));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/userlogin_userCode", nameValuePairs, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                showToast(getString(R.string.regist_toast));
            }

            @Override
            public void onFailure() {
                // Setting time to -1 makes the next handler tick decrement it to -2, which ends
                // the countdown and restores the button so the user can ask for a code again at
                // once.
                time = -1;
                super.onFailure();
                showToast(getString(R.string.request_fail_toast));
            }
        });
    }

    /**
     * 验证码效验
     */
    private void checkvericode(final String mobileNo, String code) {
        // The dialog stays up until a callback dismisses it; the failure callbacks and the
        // fallthrough at the end of onSuccess dismiss it and re-enable the login button.
        loadingDialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tel", mobileNo));
        nameValuePairs.add(new BasicNameValuePair("verificationCode", code));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/userlogin_userLogin", nameValuePairs, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtil.isNullOrEmpty(data)) {
                    try {
                        // An intent whose mark extra is "1" asks for a redirect after login to the
                        // screen named by its activity extra; a missing or different mark leaves
                        // flag at "0", which opens MainActivity.
                        Intent it = getIntent();
                        String flag = "0";
                        if (it.getStringExtra("mark") != null) {
                            flag = it.getStringExtra("mark");
                        }

                        String content = new JSONObject(data).getString("content");
                        Type personType = new TypeToken<List<PersonEntity>>() {
                        }.getType();
                        // The content field holds a single object, so wrapping it in brackets lets
                        // Gson parse it as a one-element list; for example content {"uid":"7"}
                        // becomes [{"uid":"7"}] and infoList.get(0) holds uid 7.
                        String temp = "[" + content.toString() + "]";

                        List<PersonEntity> infoList = new Gson().fromJson(temp, personType);
                        if (!StringUtil.isEmptyList(infoList)) {
                            user = infoList.get(0);
                            // saveUserData runs first because it replaces a null money with "0.0"
                            // on user, so setMoney below receives that default rather than null.
                            saveUserData();
                            MyApp.getInstance().setMoney(user.getMoney());
                            MyApp.getInstance().setUserNo(user.getUid());
                            MyApp.getInstance().setUserTel(user.getTel());
                            MyApp.getInstance().setUserName(user.getName());
                            MyApp.getInstance().setLUiaid(user.getUiaid());
                            //设置jpush别名
                            JPushInterface.setAlias(LoginActivity.this, MyApp.getInstance().getUserNo(), null);

                            // The launching intent itself is reused with only its target class
                            // changed, so every extra it carried reaches the next screen. Pda and
                            // Pka both lead to BuyPackgeActivity, and a name matching none of the
                            // six opens nothing while this activity still finishes.
                            if (flag.equals("1")) {
                                String classname = getIntent().getStringExtra("activity");
                                if (classname.equals("Pr")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, OrderActivity.class);
                                    startActivity(intent);
                                }
                                if (classname.equals("Da")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, MdOrderActivity.class);
                                    startActivity(intent);
                                }
                                if (classname.equals("Pa")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, UsePackgeActivity.class);
                                    startActivity(intent);
                                }
                                if (classname.equals("Pda")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, BuyPackgeActivity.class);
                                    startActivity(intent);
                                }
                                if (classname.equals("Tp")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, TechnicianOrderActivity.class);
                                    startActivity(intent);
                                }
                                if (classname.equals("Pka")) {
                                    Intent intent = getIntent();
                                    intent.setClass(LoginActivity.this, BuyPackgeActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                loadingDialog.dismiss();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            /**
                             * 隐藏键盘
                             */
                            View view = getWindow().peekDecorView();
                            // peekDecorView returns null when the window has no decor view yet, so
                            // the soft keyboard is hidden only when a window token exists.
                            if (view != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // Clears the code, stops the countdown on its next tick through time =
                            // -1 and re-enables login, then returns so the fallthrough after the
                            // try block does not run.
                            codeEdtv.setText("");
                            time = -1;
                            btn_login.setEnabled(true);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when data is empty, when the parsed list is empty, or when the JSON has
                // no content string (JSONException); dismissing the dialog and re-enabling login
                // lets the user retry.
                loadingDialog.dismiss();
                btn_login.setEnabled(true);
            }

            // Both the failure and the onFalse callbacks restore the same state as the fallthrough
            // path: dialog dismissed and login button enabled.
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                super.onFailure();
                btn_login.setEnabled(true);
            }

            @Override
            public void onFalse() {
                super.onFalse();
                loadingDialog.dismiss();
                btn_login.setEnabled(true);
            }
        });
    }

    /**
     * User parsed from the login response; checkvericode sets it just before saveUserData reads
     * it.
     */
    private PersonEntity user;

    /**
     * 保存用户数据
     */
    private void saveUserData() {
        // Writes the profile through OperatorConfig.setAll as one map; the stored username is the
        // nickname, or the real name when the nickname is null or empty.
        OperatorConfig op = new OperatorConfig(this);
        HashMap<String, String> map = new HashMap<String, String>();
        if (StringUtil.isNullOrEmpty(user.getNickName())) {
            map.put("username", user.getName());
        } else {
            map.put("username", user.getNickName());
        }
        // Null money, sex and sign are replaced on user itself with "0.0", "0" and "无", so both
        // the stored map and later reads of user see the defaults; headimgurl is the only key left
        // out when null.
        if (user.getMoney() == null) {
            user.setMoney("0.0");
        }
        map.put("money", user.getMoney());
        map.put("uid", user.getUid());
        map.put("tel", user.getTel());
        if (user.getSex() == null)
            user.setSex("0");
        if (user.getSign() == null)
            user.setSign("无");
        if (user.getHeadimgurl() != null)
            map.put("headimgurl", user.getHeadimgurl());
        map.put("sign", user.getSign());
        map.put("sex", user.getSex());
        op.setAll(map);
    }

    /**
     * Handler:验证码重新获取倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Each message 0 decrements time and shows it in the resend label. Once time drops below
        // zero, the runnable is removed, the label returns to 获取验证码 and both buttons are enabled.
        // Starting from 60, the label shows 59 down to 0, and the 61st tick, about a minute later,
        // resets it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Disabling on every tick means the phone field's watcher, which enables this
                    // button whenever the field is non-empty, cannot leave it clickable for more
                    // than one tick during the countdown.
                    getCodeBtn.setEnabled(false);
                    time--;
                    if (time >= 0) {
                        getCodeBtn.setText("重新获取" + StringUtil.toTwoNum(time));
                    } else {
                        handler.removeCallbacks(runnable);
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setText("获取验证码");
                        btn_login.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Seconds left before a new code may be requested; written by onClick, the handler and the
     * request callbacks.
     */
    private int time = waitingTime;
    /**
     * Sends one tick to the handler, then reschedules itself one second later; the chain ends only
     * when the handler removes it with removeCallbacks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 1000);
        }
    };

}
