/*
 * Shows the signed-in user's type 1 orders as a paged list of fifteen per request, and lets an
 * order be paid through getPay or from the account balance. getProjectList posts the page request,
 * appends the parsed entries to list and advances pageIndex. The scroll listener asks for the next
 * page near the bottom. onResume, onActivityResult, both handlers and the payment callbacks first
 * empty the list with refreshProjectList and then reload page 1. loadAnim, stopAnim and showReload
 * each leave exactly one of the spinner, the list and the reload panel visible. The isLoading flag
 * allows only one list request at a time.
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
import com.dorlerix.adapter.ProjectOrderOneAdapter;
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

public class ProjectOrderOneActivity extends BaseActivity {
	
	private ListView projectorder_listview;
	private RelativeLayout loadingLayout;
	private ImageView loading;
	private RelativeLayout project_rl_reload;
	private String title_projectorder = "健康旅程";

	private Button projectorder_btn_reload;
	/**
	 * Created on the first fetch and handed to the adapter, which keeps this same reference, so
	 * clearing or appending here is what the rows show.
	 */
	private ArrayList<ProjectOrderEntity> list = null;
	private ProjectOrderEntity poe =null;
	private ProjectOrderOneAdapter adapter;
	private AnimationDrawable loadAnimation;
	/**
	 * One-based page number sent as inPageSize; it advances only after a page parses, so after a
	 * failure the same page is requested again.
	 */
	private int pageIndex =1;
	private View footerView;
	private boolean isLoadingData = true;
	private int visibleLastIndex = 0;
	/**
	 * Order count the server reports as dataSize; zero until the first page arrives and after each
	 * refreshProjectList.
	 */
	private int totalSize;
	private int visibleItemCount;
	/**
	 * True from sending a list request until its success or failure callback, so overlapping
	 * triggers from scroll, resume or handlers are dropped, not queued.
	 */
	private boolean isLoading = false;
	//记录用户点击的是那一个项目
	private String money;
	private String poid;
	private RelativeLayout projectorder_rl_nocontent;
	/**
	 * Given a fixed value when mHandler starts a payment; being public static it can be read
	 * without an instance.
	 */
	public static String classname;
	
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.projectorder_btn_reload:
			// Retries without clearing the list, so the failed page number is requested again.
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
				// Only request code 1 with RESULT_OK reloads from page 1; cancelled results leave
				// the list as it is.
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
		projectorder_rl_nocontent = (RelativeLayout) ProjectOrderOneActivity.this.findViewById(R.id.projectorder_rl_nocontent);
	}

	protected void initData() {
		// Static, so other components can message this activity; initData replaces it each time it
		// runs. Message 0 reloads from page 1, and message 3 pays the selected order from balance.
		mHandler2 = new Handler(){

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					refreshProjectList();
					getProjectList();


					break;
				case 3:
					//使用余额支付
					int pos2 = ProjectOrderAdapter.position;
					String orderid = list.get(pos2).getOrderid();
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
				ProjectOrderOneActivity.this.visibleItemCount = visibleItemCount;
				// Saved for the setSelection call made after the next page arrives.
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;
				
				//是否达到底部,如果已经全部加载完成了,就不加载了
				if(!isLoadingData && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalSize >0 && totalSize >(pageIndex -1)*15)
				{
					// Example with 40 orders: after two pages pageIndex is 3 and 30 < 40, so a
					// third page loads; then pageIndex is 4 and 45 is not below 40, so paging
					// stops. The next callback takes the else branch and clears isLoadingData
					// again, so only the isLoading check in getProjectList keeps repeated
					// callbacks from sending duplicate requests.
					addFooter();
					getProjectList();
				}else{
					removeFooter();
				}
			}
		});
	
	}
	
	protected void onResume() {
		// Every return to the screen restarts at page 1. If a request is still running, the list
		// is still emptied, but this call is ignored and the pending response fills the emptied
		// list.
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
		
		// The adapter is kept, not rebuilt; invalidateViews redraws the rows against the now-empty
		// shared list.
		projectorder_listview.invalidateViews();
	}
	private void getProjectList(){
		if(!isLoading){
			isLoading = true;
			if(list == null)
	         	list = new ArrayList<ProjectOrderEntity>();
			
			String uid = MyApp.getInstance().getUserNo();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Page number plus the fixed size 15, which the scroll check also assumes; ordertype 1
			// selects the orders this screen lists.
			nameValuePairs.add(new BasicNameValuePair("inPageSize",String.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize",String.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("uid",uid));
			nameValuePairs.add(new BasicNameValuePair("ordertype","1"));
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
						// Appends rather than replaces, so callers wanting a fresh list call
						// refreshProjectList first.
						list.addAll(infoList);
						if(adapter == null)
						{
							adapter = new ProjectOrderOneAdapter(list,ProjectOrderOneActivity.this);
							projectorder_listview.setAdapter(adapter);
						}else
						{
							// visibleLastIndex - visibleItemCount + 1 gives back the first visible
							// position from the last scroll. With rows 10 to 14 on screen, 14 - 5
							// + 1 = 10, so row 10 stays at the top.
							projectorder_listview.setSelection(visibleLastIndex - visibleItemCount + 1); //放在数据加载之后,这样加载更多数据后,仍然停留在当前屏显示的最后一个item
							adapter.notifyDataSetChanged();
						}
						pageIndex++;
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
					// Hides the empty panel so that only the reload panel shows; the entries
					// already loaded stay in list for the retry.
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
		// removeFooterView is called even when no footer was added, and any exception from it is
		// ignored.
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
				// Any reply other than the literal "-1" is reported as success. In both cases the
				// list reloads from page 1 and the base class's loadingDialog is dismissed.
				if (!"-1".equals(data)) {
					ToastUtil.TextToast(ProjectOrderOneActivity.this, "支付成功 ");
				} else {
					ToastUtil.TextToast(ProjectOrderOneActivity.this, "支付失败");
				}
				refreshProjectList();
				getProjectList();
				loadingDialog.dismiss();
			}
			// A request failure only dismisses the dialog and leaves the list unchanged.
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
	 * Per-instance handler. Message 1 reloads from page 1. Message 2 starts payment for the order
	 * at ProjectOrderAdapter.position through getPay, passing the order name as both the first and
	 * fourth argument.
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
				// poid and money keep the chosen order's id and price on the activity after getPay
				// runs.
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
