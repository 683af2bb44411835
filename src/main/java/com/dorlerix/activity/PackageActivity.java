/*
 * Shows set-meal packages in a paged ListView. initData binds PackageAdapter to packageList,
 * starts the loading animation and requests page 1. The scroll listener requests the next page
 * once the last row is on screen and totalSize exceeds the number already loaded. isLoading stops
 * overlapping requests, and isLoadingData together with the footer view stops scroll events from
 * starting another page while one is shown as loading. A failure replaces the list with a reload
 * panel whose button retries the same page; the other button opens booking or login.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.PackageAdapter;
import com.dorlerix.entity.PackageEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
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

/**
 * 套餐列表(首页"套餐"标签),分页加载,每页15条
 */
public class PackageActivity extends BaseActivity {

	private List<PackageEntity> packageList = new ArrayList<PackageEntity>();
	private PackageAdapter adapter;
	private View footerView;
	private ImageView loading;
	private AnimationDrawable loadAnimation;
	private RelativeLayout package_rl_reload, loadingLayout;
	private Button btn_reload, package_btn_yy;
	private ListView mListview;
	/**
	 * Starts true so onScroll cannot start paging before initData runs removeFooter; addFooter and
	 * removeFooter are its only writers.
	 */
	private boolean isLoadingData = true; // 是否已添加尾部视图
	private boolean isLoading = false; // 是否正在请求
	/**
	 * Advanced only when a page returns at least one item, so an empty or failed page is requested
	 * again next time.
	 */
	private int pageIndex = 1; // 下一次请求的页码,从1开始
	private int totalSize; // 服务器返回的套餐总数
	private int visibleLastIndex = 0;
	private int visibleItemCount;

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 快速滑动时不加载图片
			adapter.setFlagBusy(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			PackageActivity.this.visibleItemCount = visibleItemCount;
			// Example: first visible row 10 with 5 rows visible gives 14; onSuccess later recovers
			// 10 from these two fields.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			// 滑到底部且还有未加载的套餐时加载下一页
			if (!isLoadingData && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalSize > packageList.size()) {
				// Reached when the last row is on screen and more exist: with 15 loaded and
				// totalSize 40, page 2 is requested; at 40 loaded, paging stops.
				addFooter();
				getPackageList();
			}
		}
	};

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.package_btn_reload:
			loadAnim();
			// pageIndex was not advanced by the failed request, so this retries the same page.
			getPackageList();
			break;
		case R.id.package_btn_yy:
			// 用已买的套餐预约;未登录先登录,登录后 LoginActivity 按 "Pa" 转到 UsePackgeActivity
			if (StringUtil.isNullOrEmpty(MyApp.getInstance().getUserNo())) {
				Intent it = new Intent(this, LoginActivity.class);
				it.putExtra("mark", "1");
				it.putExtra("activity", "Pa");
				startActivity(it);
			} else {
				startActivity(new Intent(this, UsePackgeActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.package_activity);
	}

	@Override
	protected void findAllViewById() {
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
		mListview = (ListView) findViewById(R.id.package_lv_list);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loading = (ImageView) findViewById(R.id.loading);
		btn_reload = (Button) findViewById(R.id.package_btn_reload);
		package_rl_reload = (RelativeLayout) findViewById(R.id.package_rl_reload);
		package_btn_yy = (Button) findViewById(R.id.package_btn_yy);
		loadAnimation = (AnimationDrawable) loading.getBackground();
	}

	@Override
	protected void initData() {
		adapter = new PackageAdapter(this, packageList);
		mListview.setAdapter(adapter);
		// Clears isLoadingData so that scrolling can trigger paging once the first page is in.
		removeFooter();
		loadAnim();
		getPackageList();
	}

	@Override
	protected void setListener() {
		mListview.setOnScrollListener(mScrollListener);
		btn_reload.setOnClickListener(this);
		package_btn_yy.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	/** 获取套餐
	 */
	private void getPackageList() {
		// Drops calls while a request is in flight, such as a scroll during the first load or a
		// second tap on reload.
		if (isLoading)
			return;
		isLoading = true;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// 与项目列表相同:inPageSize 是页码,readSize 是每页条数
		nameValuePairs.add(new BasicNameValuePair("inPageSize", String.valueOf(pageIndex)));
		nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/JsonAction/JsonSetMealJsonAction!getSetMealList.action", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				isLoading = false;
				stopAnim();
				try {
					JSONObject obj = new JSONObject(data);
					totalSize = obj.getInt("dataSize");
					String content = obj.getString("content");
					Type type = new TypeToken<List<PackageEntity>>() {}.getType();
					List<PackageEntity> infoList = new Gson().fromJson(content, type);
					// Equals the first visible row before the new items are added; it is 0 at the
					// top, so the list is not repositioned there.
					int selectIndex = visibleLastIndex - visibleItemCount + 1;// 记住当前显示的item的位置
					if (!StringUtil.isEmptyList(infoList)) {
						packageList.addAll(infoList);
						if (selectIndex > 0)
							mListview.setSelection(selectIndex);
						adapter.notifyDataSetChanged();
						// Moves to the next page only after items actually arrived.
						pageIndex++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a parse error, so the footer is cleared and scrolling can
				// request again.
				removeFooter();
			}

			@Override
			public void onFailure() {
				isLoading = false;
				// Hides the whole list, including pages already loaded, until a reload succeeds.
				showReload();
				removeFooter();
				super.onFailure();
			}

			@Override
			public void onFalse() {
				isLoading = false;
				showReload();
				removeFooter();
				super.onFalse();
			}
		});
	}

	/** 添加listView尾部视图
	 */
	private void addFooter() {
		isLoadingData = true;
		mListview.addFooterView(footerView);
	}

	/** 移除listView尾部视图
	 */
	private void removeFooter() {
		isLoadingData = false;
		mListview.removeFooterView(footerView);
	}

	/** 开启加载动画
	 */
	private void loadAnim() {
		mListview.setVisibility(View.GONE);
		package_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	/** 停止加载动画
	 */
	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		package_rl_reload.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
	}

	/** 加载失败,显示重新加载
	 */
	private void showReload() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		mListview.setVisibility(View.GONE);
		package_rl_reload.setVisibility(View.VISIBLE);
	}
}
