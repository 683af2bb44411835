/*
 * Shows the user's orders as a list fetched page by page from the server, 15 orders per page,
 * switching between a loading animation, the list, a reload panel and an empty notice.
 * getProjectList is the only fetch; refreshProjectList resets paging and clears the shared list
 * before a fresh fetch. Scrolling to the bottom adds a footer and fetches the next page while
 * totalSize shows more remain. Other code reaches this screen through the public mHandler and the
 * static mHandler2, which onResume points back at this instance. Messages ask for a refresh, or
 * pay for the order at the static ProjectOrderAdapter.position.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.ProjectOrderAdapter;
import com.dorlerix.entity.ProjectOrderEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectOrderActivity extends BaseActivity {
    private ListView projectorder_listview;
    private RelativeLayout loadingLayout;
    private ImageView loading;
    private RelativeLayout project_rl_reload;
    private Button projectorder_btn_reload;
    /**
     * Id of the order chosen for payment through mHandler.
     */
    private String poid;//商家订单号
    private String title_projectorder = "健康旅程";//主标题
    private String money;
    private ArrayList<ProjectOrderEntity> list = null;
    private ProjectOrderEntity poe = null;
    private ProjectOrderAdapter adapter;
    private AnimationDrawable loadAnimation;
    /**
     * One-based number of the next page to request; it goes up by one after each page is parsed.
     */
    private int pageIndex = 1;
    private View footerView;
    /**
     * True while the footer is shown or before initData first calls removeFooter; while true,
     * onScroll only removes the footer and never starts a fetch.
     */
    private boolean isLoadingData = true;
    /**
     * Total order count the server reports as dataSize, compared with pages loaded to decide
     * whether more remain.
     */
    private int totalSize;
    /**
     * Index of the last visible row, updated on every scroll and used to restore the scroll
     * position after a page is appended.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private RelativeLayout projectorder_rl_nocontent;
    private TextView projectorder_nocontent;
    public static String classname;
    /**
     * Guards against overlapping requests; it is set when a fetch starts and cleared in onSuccess
     * and onFailure.
     */
    private boolean isLoading = false;
    public static Handler mHandler2;
    /**
     * Holds this instance's handler, because another list can overwrite the static mHandler2 while
     * this one is in the background.
     */
    private Handler ownHandler2;// 本列表的mHandler2, onResume时重新指向它
    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.projectorder_btn_reload:
                loadAnim();
                getProjectList();
                break;
        }
    }

    /**
     * Message 1 reloads the list from page one. Message 2 starts payment for the order at the
     * adapter's static position through the inherited getPay, passing the order name as both first
     * and fourth argument.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshProjectList(); // 刷新数据
                    getProjectList();
                    break;
                case 2:

                    int position = ProjectOrderAdapter.position;

                    String name = list.get(position).getOrdername();
                    poid = list.get(position).getOrderid();
                    classname = "ProjectOrderActivity";
                    money = list.get(position).getYtotalprice();
                    getPay(name, poid, money, name);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only request code 1 with RESULT_OK triggers a full reload; other results change
                // nothing here.
                if (resultCode == RESULT_OK) {
                    refreshProjectList(); // 刷新数据
                    getProjectList();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.projectorder_activity);
    }

    @Override
    protected void findAllViewById() {
        projectorder_listview = (ListView) findViewById(R.id.projectorder_listview);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loading = (ImageView) findViewById(R.id.loading);
        project_rl_reload = (RelativeLayout) findViewById(R.id.project_rl_reload);
        projectorder_btn_reload = (Button) findViewById(R.id.projectorder_btn_reload);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadAnimation = (AnimationDrawable) loading.getBackground();
        // Inflated once and reused; addFooter and removeFooter attach and detach the same view.
        footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
        projectorder_rl_nocontent = (RelativeLayout) findViewById(R.id.projectorder_rl_nocontent);
        projectorder_nocontent = (TextView) findViewById(R.id.projectorder_nocontent);
    }

    @Override
    protected void initData() {

        // 0：刷新列表，3：用余额支付当前选中的订单
        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        refreshProjectList(); // 刷新数据
                        getProjectList();
                        break;
                    case 3:
                        int position = ProjectOrderAdapter.position;
                        // This local poid shadows the field, so the field keeps the last id set by
                        // mHandler.
                        String poid = list.get(position).getOrderid();
                        setPayment(poid);
                        break;
                }
            }
        };
        ownHandler2 = mHandler2;
        // 单独打开(个人中心、预约之后)时没有标签可选, 列出进行中的订单
        if (getParent() == null) {
            Constants.ordertype = "0";
        }
        setTitle(title_projectorder);
        setBackBtnVisibility(true);
        // Without a user number no request is made, and the empty notice shows the not-logged-in
        // text.
        if (MyApp.getInstance().getUserNo().equals("")) {
            projectorder_listview.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            projectorder_rl_nocontent.setVisibility(View.VISIBLE);
            projectorder_nocontent.setText("您还未登陆");
        } else {

            // Clears isLoadingData so that scrolling can trigger paging.
            removeFooter();
            loadAnim();
            getProjectList();
        }

    }

    @Override
    protected void setListener() {
        projectorder_btn_reload.setOnClickListener(this);
        projectorder_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                ProjectOrderActivity.this.visibleItemCount = visibleItemCount;
                // 最后一个可见的条目index索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                if (!isLoadingData) {
                    // 数据到底了，防止上拉多次添加Footer
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // More remains when the total exceeds the orders already requested: after
                        // two pages pageIndex is 3, so 32 > 30 fetches again while 30 removes the
                        // footer.
                        if (totalSize > 0
                                && totalSize > (pageIndex - 1)
                                * 15) {
                            addFooter();
                            getProjectList();
                        } else {

                            removeFooter();
                        }
                    } else {
                        removeFooter(); // 移除Footer
                    }
                } else {
                    removeFooter(); // 移除Footer
                }
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onResume() {
        // 正在显示的列表接收退单、支付后的消息; 单独打开时由本界面确认退单、选择支付方式
        mHandler2 = ownHandler2;
        if (getParent() == null) {
            // Only applies when the activity is not embedded, matching the check in initData.
            OrdersActivity.mHandler = OrdersActivity.chooser(this);
        }
        if (MyApp.getInstance().getUserNo().equals("")) {
            projectorder_listview.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            projectorder_rl_nocontent.setVisibility(View.VISIBLE);
            projectorder_nocontent.setText("您还未登陆");
        } else {
            // If the fetch started in initData is still pending, getProjectList below returns at
            // once because isLoading is set, and that pending response fills the list just cleared
            // here.
            pageIndex = 1;
            loadAnim();
            refreshProjectList();
            getProjectList();
        }

        super.onResume();
    }

    /**
     * 刷新列表
     */
    private void refreshProjectList() {
        // Clears the list in place, because the adapter holds this same list object.
        if (list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Resets paging so the next fetch asks for page one and the scroll check sees no known
        // total.
        pageIndex = 1;
        totalSize = 0;
        projectorder_listview.invalidateViews();
    }

    /**
     * 获取订单列表
     */
    private void getProjectList() {

        if (!isLoading) {
            isLoading = true;
            if (list == null) {
                list = new ArrayList<ProjectOrderEntity>();
            }
            // uid 用户号
            final String uid = MyApp.getInstance().getUserNo();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The server parameter inPageSize carries the one-based page number, and readSize
            // carries the page length of 15.
            nameValuePairs.add(new BasicNameValuePair("inPageSize", String
                    .valueOf(pageIndex)));
            nameValuePairs.add(new BasicNameValuePair("readSize", String
                    .valueOf(15)));
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            // 订单类型总订单
            nameValuePairs.add(new BasicNameValuePair("ordertype", Constants.ordertype));

            HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
            httpApi.sendServerHttpRequest("/UpAction/order_getOrders", nameValuePairs,
                    new HttpCallBack() {
                        @Override
                        public void onSuccess(String data) {

                            isLoading = false;

                            JSONObject obj;
                            try {
                                obj = new JSONObject(data);
                                // The response must hold an integer dataSize and a content string
                                // that Gson parses into orders; if either is missing, control goes
                                // to the reload panel.
                                totalSize = obj.getInt("dataSize");

                                String content = obj.getString("content");

                                Type poType = new TypeToken<List<ProjectOrderEntity>>() {
                                }.getType();

                                List<ProjectOrderEntity> infoList = new Gson().fromJson(
                                        content, poType);
                                // Appends rather than replaces, so pages accumulate until
                                // refreshProjectList clears the list.
                                list.addAll(infoList);
                                if (adapter == null) {

                                    adapter = new ProjectOrderAdapter(
                                            list, ProjectOrderActivity.this);
                                    projectorder_listview.setAdapter(adapter);

                                } else {
                                    // Scrolls back to the first row visible at the last scroll,
                                    // e.g. 15 - 6 + 1 = 10, after the appended page.
                                    projectorder_listview
                                            .setSelection(visibleLastIndex
                                                    - visibleItemCount + 1);
                                    adapter.notifyDataSetChanged();
                                }
                                pageIndex++;
                                // The empty notice depends on the whole accumulated list, not on
                                // this page alone.
                                if (list.size() == 0) {
                                    projectorder_rl_nocontent.setVisibility(View.VISIBLE);
                                } else {

                                    projectorder_rl_nocontent.setVisibility(View.GONE);
                                }

                                stopAnim();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure hides the empty notice and shows the reload
                                // panel, whose button restarts the fetch.
                                projectorder_rl_nocontent.setVisibility(View.GONE);
                                showReload();
                            }
                        }

                        @Override
                        public void onFailure() {
                            isLoading = false;

                            projectorder_rl_nocontent.setVisibility(View.GONE);
                            showReload();

                            super.onFailure();
                        }
                    });
        }
    }

    // 开始动画
    private void loadAnim() {
        // Hides the list and reload panel while the animation runs; stopAnim or showReload is
        // expected to follow.
        projectorder_listview.setVisibility(View.GONE);
        project_rl_reload.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadAnimation.start();
    }

    // 停止动画

    private void stopAnim() {
        loadAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        project_rl_reload.setVisibility(View.GONE);
        projectorder_listview.setVisibility(View.VISIBLE);
    }

    // 获取网络失败
    private void showReload() {
        loadAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        projectorder_listview.setVisibility(View.GONE);
        project_rl_reload.setVisibility(View.VISIBLE);
    }

    /**
     * Marks data as loading so onScroll does not start a second page fetch while the footer is
     * shown.
     */
    private void addFooter() {
        isLoadingData = true;
        projectorder_listview.addFooterView(footerView);
    }

    /**
     * Called whether or not the footer is attached, and any exception from removeFooterView is
     * ignored.
     */
    private void removeFooter() {
        isLoadingData = false;
        try {
            projectorder_listview.removeFooterView(footerView);
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server to pay the order from the account balance. A body of exactly "-1" counts as
     * failure and any other body as success.
     */
    private void setPayment(String poid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("orderid", poid));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/order_payOrderByMoney", nameValuePairs,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {

                        if (!"-1".equals(data)) {

                            ToastUtil.TextToast(ProjectOrderActivity.this, "支付成功 ");
                        } else {
                            ToastUtil.TextToast(ProjectOrderActivity.this, "支付失败");
                        }
                        // The list is reloaded after either result, so the order's new state
                        // shows.
                        refreshProjectList(); // 刷新数据
                        getProjectList();
                    }

                    @Override
                    public void onFailure() {

                        super.onFailure();
                    }

                    @Override
                    public void onFalse() {
                        // onFalse reloads the list like a successful reply, while onFailure leaves
                        // the list as it is.
                        refreshProjectList(); // 刷新数据
                        getProjectList();
                        super.onFalse();
                    }
                });
    }
}
