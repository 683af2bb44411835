/*
 * Lists technicians near a merchant, fetched 15 at a time for the cid and coordinates held in
 * MerchantActivity's static fields. initData and every onResume start a load from page 1. Later
 * pages are requested by the scroll listener when the bottom is reached and totalSize shows more
 * remain. The first response creates the adapter over the shared list, and later ones append and
 * restore the scroll position. isLoading stops overlapping requests, isLoadingData tracks the
 * footer, and the loading, list, reload and "no content" views are switched by the load outcome.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.TechnicianAdapter;
import com.dorlerix.entity.TechnicianEntity;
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

/**技师
 */
public class TechnicianActivity extends BaseActivity{
	
	private ArrayList<TechnicianEntity> list;
	private ListView technician_listview;
	/**
	 * Next page to request. onResume resets it to 1, and every successful response increments it,
	 * even when the page was empty.
	 */
	private int pageIndex = 1;
	/**
	 * Total reported by the server in "dataSize". onResume zeroes it, which blocks paging until a
	 * response arrives.
	 */
	private int totalSize;
	private TechnicianAdapter adapter;
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	private String title_name="技师";
	private AnimationDrawable loadAnimation;
	private ImageView loading;
	public static String spid;
	private boolean isLoadingData =true;
	private View footerView;
	private boolean isLoading = false;
	private RelativeLayout technician_rl_reload,loadingLayout,technician_rl_nocontent;
	private Button technician_btn_reload;
	private TextView title_tv_position;
	
	@Override
	protected void onClick(int id) {
		switch(id){
		case R.id.title_ll_position:
			Intent it = new Intent(this, CityListActivity.class);
			it.putExtra("city", CityListActivity.city);
			startActivityForResult(it, 1);
			break;
		case R.id.technician_btn_reload:
			loadAnim();
			getProjectList();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// The title shows the shared city chosen in CityListActivity. Refreshing it here picks up
		// a change made while this screen was in the background.
		if (CityListActivity.city != null) {
			title_tv_position.setText(CityListActivity.city);
		}
		if (list != null) {
			// Clearing the list in place keeps the adapter bound to the same instance, so its
			// notify shows an empty list before the refetch.
			list.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageIndex = 1;
		totalSize = 0;
		// If the fetch started by initData is still pending, the isLoading guard makes this call
		// return without a new request.
		getProjectList();
		technician_listview.invalidateViews();
		super.onResume();
	}
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.technician_activity);
	}
	
	@Override
	protected void findAllViewById() {
		technician_listview = (ListView) findViewById(R.id.technician_listview);
		technician_rl_reload = (RelativeLayout) findViewById(R.id.technician_rl_reload);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		technician_rl_nocontent = (RelativeLayout) findViewById(R.id.technician_rl_nocontent);
		loading = (ImageView) findViewById(R.id.loading);
		technician_btn_reload = (Button) findViewById(R.id.technician_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
		title_tv_position = (TextView) findViewById(R.id.title_tv_position);
	}
	
	@Override
	protected void initData() {
		setTitle(title_name);
		setCityBtnVisibility(true);
		setMsgBtnVisibility(true);
		// removeFooter clears isLoadingData, which starts true, so scroll-driven paging is allowed
		// from here on.
		removeFooter();
		loadAnim();
		getProjectList();
		if (CityListActivity.city != null) {
			title_tv_position.setText(CityListActivity.city);
		}
	}

	@Override
	protected void setListener() {
		technician_btn_reload.setOnClickListener(this);
		technician_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				TechnicianActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// 如果是自动加载,可以在这里放置异步加载数据的代码
				if (!isLoadingData
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)) {
					// 没有加载
					if (totalSize > 0 && totalSize > (pageIndex - 1) * 15) {
						// 添加Footer
						addFooter();
						// 加载更多
						getProjectList();
					} else {// 已加载完毕
						removeFooter();
					}
				}else{
					// Unlike the first branch, this runs on every scroll not at the bottom and
					// also while a load-more footer is attached. The footer is detached and
					// isLoadingData is cleared.
					removeFooter();
				}
			}
		});
	}
	@Override
	protected void processLogic() {
	}
	
	/**获取技师列表
	*/
	private void getProjectList() {
		if (isLoading)
			return;
		isLoading = true;
		if (list == null)
			list = new ArrayList<TechnicianEntity>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Page number and size go under "inPage" and "readSize". The size must stay 15 to match
		// the remaining-items test in onScroll.
		nameValuePairs.add(new BasicNameValuePair("inPage", String.valueOf(pageIndex)));
		nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
		// Location and merchant come from MerchantActivity's static fields, read at request time,
		// so they must be set before this screen loads.
		nameValuePairs.add(new BasicNameValuePair("cid", MerchantActivity.cid));
		nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(MerchantActivity.latitude)));
		nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(MerchantActivity.longitude)));
		HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/technician_queryAllTechnician",nameValuePairs, new HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				isLoading = false;
				try {
					JSONObject obj = new JSONObject(data);
					totalSize = obj.getInt("dataSize");
					String content = obj.getString("content");
					Type projectType = new TypeToken<List<TechnicianEntity>>() {}.getType();
					List<TechnicianEntity> infoList = new Gson().fromJson(content, projectType);
					list.addAll(infoList);
					// 首次加载时创建适配器,之后跳回当前显示的item的位置
					if(adapter == null){
						adapter = new TechnicianAdapter(list, TechnicianActivity.this);
						technician_listview.setAdapter(adapter);
					}else{
						technician_listview.setSelection(visibleLastIndex - visibleItemCount + 1);
						adapter.notifyDataSetChanged();
					}
					pageIndex++;
					// The "no content" panel shows only when the accumulated list, not the latest
					// page, is empty.
					if (list.size() == 0) {
						technician_rl_nocontent.setVisibility(View.VISIBLE);
					}else{
						technician_rl_nocontent.setVisibility(View.GONE);
					}
					stopAnim();
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows the reload panel. isLoading was already cleared, so
					// the reload button can fetch the same page again.
					showReload();
				}
			}
			
			@Override
			public void onFailure() {
				isLoading = false;
				// The "no content" panel is hidden on failure so it does not overlap the reload
				// panel.
				technician_rl_nocontent.setVisibility(View.GONE);
				showReload();
				super.onFailure();
			}
		});
	}
	
	/**开启加载动画
	 */
	private void loadAnim(){
		technician_listview.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}
	
	/** 停止加载动画
	 */
	private void stopAnim(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.GONE);
		technician_listview.setVisibility(View.VISIBLE);
	}
	
	/** 加载失败,显示重新加载
	 */
	private void showReload(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		technician_listview.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.VISIBLE);
	}
	
	/** 添加底部视图
	 */
	private void addFooter() {
		isLoadingData = true;
		technician_listview.addFooterView(footerView);
	}

	/**移除底部视图
	 */
	private void removeFooter() {
		isLoadingData = false;
		try {
			// Exceptions from removing a footer that may not be attached are ignored, since this
			// runs on most scroll events.
			technician_listview.removeFooterView(footerView);
		} catch (Exception e) {
		}
	}
}
