/*
 * Lists the signed-in user's type 2 orders fifteen per page and handles paying for them, either
 * through getPay or from the account balance. Each successful response from getProjectList is
 * appended to the shared list, and pageIndex then moves on. Scrolling to the bottom requests
 * further pages. Resume, result returns, handler messages and payment outcomes reset the list and
 * start again at page 1. The isLoading flag lets only one list request run at a time, and three
 * helpers switch among the spinner, the list and the reload panel.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.ProjectOrderAdapter;
import com.dorlerix.adapter.ProjectOrderTwoAdapter;
import com.dorlerix.entity.ProjectOrderEntity;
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

public class ProjectOrderTwoActivity extends BaseActivity {
	
	private ListView projectorder_listview;
	private RelativeLayout loadingLayout;
	private ImageView loading;
	private RelativeLayout project_rl_reload;
	private String title_projectorder = "健康旅程";

	private Button projectorder_btn_reload;
	/**
	 * Shared by reference with the adapter once it exists, so changes here appear after the
	 * adapter is notified or the views are invalidated.
	 */
	private ArrayList<ProjectOrderEntity> list = null;
	private ProjectOrderEntity poe =null;
	private ProjectOrderTwoAdapter adapter;
	private AnimationDrawable loadAnimation;
	/**
	 * Sent as inPageSize and starting at 1; it moves forward only after a successful parse.
	 */
	private int pageIndex =1;
	private View footerView;
	private boolean isLoadingData = true;
	private int visibleLastIndex = 0;
	/**
	 * Server-reported dataSize; reset to zero by refreshProjectList, which also blocks paging
	 * until a page arrives.
	 */
	private int totalSize;
	private int visibleItemCount;
	/**
	 * Guards getProjectList: set before sending and cleared in both callbacks, so a second call
	 * made meanwhile does nothing.
	 */
	private boolean isLoading = false;
	private String money;
	private String poid;
	private RelativeLayout projectorder_rl_nocontent;
	public static String classname;
	
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.projectorder_btn_reload:
			// Asks for the same page again, because neither the list nor pageIndex is reset here.
			loadAnim();
			getProjectList();
			
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK)
			{
				// Request code 1 reloads only on RESULT_OK.
				refreshProjectList();
				getProjectList();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void loadViewLayout() {
		setContentView(R.layout.projectorder_activity);
	}

	protected void findAllViewById() {
		projectorder_listview = (ListView) this.findViewById(R.id.projectorder_listview);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.loading_layout);
		loading = (ImageView) this.findViewById(R.id.loading);
		project_rl_reload = (RelativeLayout) this.findViewById(R.id.project_rl_reload);
		projectorder_btn_reload = (Button) this.findViewById(R.id.projectorder_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
		projectorder_rl_nocontent = (RelativeLayout) ProjectOrderTwoActivity.this.findViewById(R.id.projectorder_rl_nocontent);
	}

	protected void initData() {
		// Static, so it is reachable without an instance, and each initData replaces it. Message 0
		// reloads and message 3 starts a balance payment.
		mHandler2 = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						//支付结果返回
						refreshProjectList();
						getProjectList();
						break;
					case 3:
						//余额支付
						int pos = ProjectOrderAdapter.position;
						String orderid = list.get(pos).getOrderid();
						setPayment(orderid);
						break;
				}



			}
		};
		setTitle(title_projectorder);
		setBackBtnVisibility(true);
		removeFooter();
		loadAnim();
		getProjectList();
	}

	protected void setListener() {
		projectorder_btn_reload.setOnClickListener(this);
		projectorder_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			//加载底部
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ProjectOrderTwoActivity.this.visibleItemCount = visibleItemCount;
				// Used with visibleItemCount to restore the scroll position after a page is
				// appended.
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;
				
				//是否达到底部,如果已经全部加载完成了,就不加载了
				if(!isLoadingData && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalSize >0 && totalSize >(pageIndex -1)*15)
				{
					// With 20 orders, page 1 leaves pageIndex 2 and 15 < 20, so page 2 loads;
					// pageIndex then becomes 3 and 30 is not below 20, so no more pages load.
					// Because the else branch resets isLoadingData on the next callback, the
					// isLoading guard is what actually prevents duplicate requests.
					addFooter();
					getProjectList();
				}else{
					removeFooter();
				}
				
			}
		});
	
	}
	
	protected void onResume() {
		// Restarts from page 1 on each resume. A response still in flight lands in the list that
		// was just emptied, because the new request is skipped.
		pageIndex = 1;
		loadAnim();
		refreshProjectList();
		getProjectList();
		super.onResume();
	}
	protected void processLogic() {
		
	}
	//刷新列表,将集合清空,将adapter清空
	private void refreshProjectList()
	{
		if(list != null)
		{
			list.clear();
		}
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		pageIndex = 1;
		totalSize = 0;
		
		// Keeps the existing adapter; only the shared list is emptied and the rows redrawn.
		projectorder_listview.invalidateViews();
	}
	private void getProjectList(){
		if(!isLoading){
			isLoading = true;
			if(list == null)
	         	list = new ArrayList<ProjectOrderEntity>();
			
			String uid = MyApp.getInstance().getUserNo();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Fifteen rows per page, matching the *15 in the scroll check; ordertype 2 picks this
			// screen's orders.
			nameValuePairs.add(new BasicNameValuePair("inPageSize",String.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize",String.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("uid",uid));
			nameValuePairs.add(new BasicNameValuePair("ordertype","2"));
			HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/UpAction/order_getOrders", nameValuePairs, new HttpCallBack() {
				@Override
				public void onSuccess(String data) {
					isLoading = false;
					JSONObject obj;
					try {
						obj = new JSONObject(data);
						totalSize = obj.getInt("dataSize");
						String content = obj.getString("content");
						Type poType = new TypeToken<List<ProjectOrderEntity>>(){}.getType();
						List<ProjectOrderEntity> infoList = new Gson().fromJson(content, poType);
						// Always appends, so a full reload depends on refreshProjectList emptying
						// the list first.
						list.addAll(infoList);
						if(adapter == null)
						{
							adapter = new ProjectOrderTwoAdapter(list,ProjectOrderTwoActivity.this);
							projectorder_listview.setAdapter(adapter);
						}else
						{
							// The expression equals the first visible item at the last scroll. For
							// example, with 6 rows ending at index 11, 11 - 6 + 1 = 6.
							projectorder_listview.setSelection(visibleLastIndex - visibleItemCount + 1); //放在数据加载之后,这样加载更多数据后,仍然停留在当前屏显示的最后一个item
							adapter.notifyDataSetChanged();
						}
						
						pageIndex++;
						// Zero entries after a successful fetch shows the no-content panel.
						if(list.size() == 0){
							projectorder_rl_nocontent.setVisibility(View.VISIBLE);
						}else {
							projectorder_rl_nocontent.setVisibility(View.GONE);
						}
						stopAnim();
					} catch (JSONException e) {
						e.printStackTrace();
						projectorder_rl_nocontent.setVisibility(View.GONE);
						showReload();
					}
					
				}
				@Override
				public void onFailure() {
					// Clears the flag so that the reload button can request the page again.
					isLoading = false;
					projectorder_rl_nocontent.setVisibility(View.GONE);
					showReload();
					super.onFailure();
				}

			});
		}
	}
	//动画
	private void loadAnim() {
		projectorder_listview.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}
	//停止动画
	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.GONE);
		projectorder_listview.setVisibility(View.VISIBLE);
	}
	private void showReload() {
		// Leaves only the reload panel showing.
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		projectorder_listview.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.VISIBLE);
	}
	//加载更多 脚步加载
	private void addFooter()
	{
		isLoadingData = true;
		projectorder_listview.addFooterView(footerView);
	}

	public static Handler mHandler2;


	private void removeFooter()
	{
		isLoadingData = false;
		// Any exception from removeFooterView, such as when no footer is attached, is swallowed.
		try {
			projectorder_listview.removeFooterView(footerView);
		}catch (Exception e){

		}
	}
	private void setPayment(String poid) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderid", poid));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_payOrderByMoney", nameValuePairs, new HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				// Only the exact reply "-1" counts as failure. The list is reloaded and
				// loadingDialog is dismissed whichever toast is shown.
				if (!"-1".equals(data)) {
					ToastUtil.TextToast(ProjectOrderTwoActivity.this, "支付成功 ");
				} else {
					ToastUtil.TextToast(ProjectOrderTwoActivity.this, "支付失败");
				}
				refreshProjectList();
				getProjectList();
				loadingDialog.dismiss();
			}

			// Dismisses the dialog without reloading the list.
			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				super.onFailure();
			}
			@Override
			public void onFalse() {
				loadingDialog.dismiss();
				refreshProjectList();
				getProjectList();
				super.onFalse();
			}
		});
	}
	/**
	 * Handles message 1 by reloading, and message 2 by recording the selected order's id and price
	 * and passing its name twice to getPay.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshProjectList();
				getProjectList();
				break;
			case 2:
				//模块表套餐的使用金额
				int pos = ProjectOrderAdapter.position;
				String name  = list.get(pos).getOrdername();
				// These values stay on the activity after the payment request is started.
				poid = list.get(pos).getOrderid();
				classname="ProjectOrderActivity";
				money = list.get(pos).getYtotalprice();
				getPay(name,poid,money,name);
				break;
			default:
				break;
			}
		}
	};
}
