/*
 * Shows a paged list of projects fetched from the server, 15 per request, appending each page to
 * one shared list. initData builds the adapter and starts the first fetch. The scroll listener
 * then requests the next page when the bottom is reached and totalSize shows more remain.
 * isLoading stops overlapping requests. isLoadingData records whether the "loading more" footer is
 * attached. Three views take turns: the loading animation, the list, and a reload panel shown on
 * failure. Picking a city in CityListActivity clears the list and reloads from page 1.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.ProjectAdapter;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.ProjectEntity;
import com.dorlerix.util.StringUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特定分类
 */
public class TdProjectActivity  extends BaseActivity{
	
	private List<ProjectEntity> projectList;
	private ProjectAdapter adapter;
	private View footerView;
	private ImageView loading;
	private AnimationDrawable loadAnimation;
	private RelativeLayout project_rl_reload,loadingLayout;
	private Button btn_reload;
	private TextView title_tv_position;
	/**
	 * Starts true so onScroll cannot request a page before setupViews calls removeFooter and the
	 * first fetch has been sent.
	 */
	private boolean isLoadingData =true; //是否正在加载更多(已添加尾部视图)
	/**
	 * Next page number to request. It advances only when a response brings back a non-empty page.
	 */
	private int pageIndex=1;
	/**
	 * Server-reported total number of projects (the "dataSize" value). It stays 0 until the first
	 * response, and while it is 0 no "load more" is attempted.
	 */
	private int totalSize;
	private ListView mListview;
	private int visibleLastIndex = 0;   
	private int visibleItemCount;       
	private boolean isLoading = false;
	public LocationClient mLocationClient = null;  
	public BDLocationListener myListener = new MyLocationListener();  
	private String citys;
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private ViewPager adViewPager;
	private boolean isContinue = true;
	
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑动状态监听
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// While the list flings, the adapter is marked busy. When scrolling stops or
				// follows a finger it is cleared, and the list is refreshed so the adapter can
				// redraw with the new flag.
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			}
			
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			TdProjectActivity.this.visibleItemCount = visibleItemCount;
			// Example: first visible row 10 with 5 rows showing gives visibleLastIndex 14.
			// getProjectList later turns this back into 10 to keep the user's place.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			// 如果是自动加载,可以在这里放置异步加载数据的代码
			if (!isLoadingData && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
				// 没有加载
				if (totalSize > 0 && totalSize > (pageIndex - 1) * 15) {
					// 添加Footer
					addFooter();
					// 加载更多
					getProjectList();
				} else {// 已加载完毕
					removeFooter();
				}
			}else if (!isLoadingData) {
				// Scrolling away from the bottom also detaches the footer, unless a load-more is
				// in progress.
				removeFooter();
			}
		}
	};
	
	public class MyLocationListener implements BDLocationListener {  
        @Override  
        public void onReceiveLocation(BDLocation location) {  
           // Any located city other than "成都市", including a null city, sets the shared city to 昆明
           // and shows it in the title.
           citys = location.getCity();
           if (citys != null && citys.equals("成都市")) {
               CityListActivity.city = "成都";
               title_tv_position.setText(CityListActivity.city);
           }else{
        	   CityListActivity.city = "昆明";
               title_tv_position.setText(CityListActivity.city);
           }
        }  
    }
	
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// The adapter is created in initData via setupViews, so it exists here. Clearing the
		// loader's cache releases the images held for this list.
		ImageLoader imageLoader = adapter.getImageLoader();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		super.onDestroy();
	}
	
	private void setupViews(){
		// The list is emptied before the adapter is built, and the old adapter, if any, is
		// notified first. removeFooter also clears isLoadingData so scrolling may start paging.
		clearList();
		setMsgBtnVisibility(true);
		if(adapter != null)
			adapter.notifyDataSetChanged();
		removeFooter();
		// The adapter wraps projectList itself, so later addAll calls followed by
		// notifyDataSetChanged show new rows without rebinding.
		adapter = new ProjectAdapter(this, projectList);
		mListview.setAdapter(adapter);
		loadAnim();
		getProjectList();
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_ll_position:
			Intent it = new Intent(this, CityListActivity.class);
			it.putExtra("city", CityListActivity.city);
			startActivityForResult(it, 1);
			break;
		case R.id.project_btn_reload:
			loadAnim();
			getProjectList();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.project_activity);
		// toastStr is set before the view hooks run.
		toastStr = "加载中…";
	}

	@Override
	protected void findAllViewById() {
		title_tv_position = (TextView)findViewById(R.id.title_tv_position);
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
		mListview = (ListView) findViewById(R.id.project_lv_list);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loading = (ImageView) findViewById(R.id.loading);
		btn_reload = (Button) findViewById(R.id.project_btn_reload);
		project_rl_reload = (RelativeLayout) findViewById(R.id.project_rl_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();

	}

	@Override
	protected void initData() {
		projectList = new ArrayList<ProjectEntity>();
		setupViews();
	}

	@Override
	protected void setListener() {
		ll_position.setOnClickListener(this);
		mListview.setOnScrollListener(mScrollListener);
		btn_reload.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}
	
	/**获取项目
	*/
	private void getProjectList() {
		// A fetch already in flight wins, and this call is dropped. isLoading is cleared in both
		// onSuccess and onFailure, so one response re-enables fetching.
		if (isLoading)
			return;
		isLoading = true;
		if (projectList == null)
			projectList = new ArrayList<ProjectEntity>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The page number is sent under "inPageSize", and the fixed page size of 15 under
		// "readSize". The 15 must match the page size used in onScroll's remaining-items test.
		nameValuePairs.add(new BasicNameValuePair("inPageSize", String.valueOf(pageIndex)));
		nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
		HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/project_getProjects",nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				isLoading = false;
				// The animation stops before parsing, so a malformed response still leaves the
				// list visible.
				stopAnim();
				try {
					JSONObject obj = new JSONObject(data);
					totalSize = obj.getInt("dataSize");
					String content = obj.getString("content");
					Type projectType = new TypeToken<List<ProjectEntity>>() {}.getType();
					List<ProjectEntity> infoList = new Gson().fromJson(content, projectType);
					// Recovers the first visible row from onScroll's values, e.g. 14 - 5 + 1 = 10.
					// It is applied only when greater than 0, so a list at the top is not moved.
					int selectIndex = visibleLastIndex - visibleItemCount + 1;// 记住当前显示的item的位置
					// An empty or null page adds nothing and leaves pageIndex unchanged, so a
					// later scroll asks for the same page again.
					if(!StringUtil.isEmptyList(infoList)){
						projectList.addAll(infoList);
						if (selectIndex > 0)
							mListview.setSelection(selectIndex);
						adapter.notifyDataSetChanged();
						pageIndex++;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success and after a JSON error alike. It detaches the footer and
				// clears isLoadingData so the next scroll to the bottom can trigger paging.
				removeFooter();
			}
			@Override
			public void onFailure() {
				isLoading = false;
				// Swaps the list and animation for the reload panel. The reload button reruns
				// getProjectList with the same pageIndex.
				showReload();
				removeFooter();
				super.onFailure();
			}
		});
	}

	/**添加listView尾部视图
	*/
	private void addFooter() {
		isLoadingData = true;
		mListview.addFooterView(footerView);
	}
	/**
	 * 移除listView尾部视图
	 */
	private void removeFooter() {
		isLoadingData = false;
		try {
			// Exceptions from removing a footer are ignored, since this is called repeatedly
			// whether or not the footer is attached.
			mListview.removeFooterView(footerView);
		} catch (Exception e) {
		}
	}

	/**开启加载动画
	 */
	private void loadAnim(){
		mListview.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	/** 停止加载动画
	 */
	private void stopAnim(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
	}
	
	/** 加载失败,显示重新加载
	 */
	private void showReload(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		mListview.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.VISIBLE);
	}

	/**城市列表
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload. A cancelled city pick leaves the list and title
		// untouched. The title updates only when an intent with a "city" extra comes back.
		if(resultCode == RESULT_OK){
			if(data != null){
				String city = data.getStringExtra("city");
				title_tv_position.setText(city);
			}
			clearList();
			// Paging restarts at 1 over the emptied list. totalSize keeps its old value until the
			// first new response replaces it.
			pageIndex = 1;
			loadAnim();
			getProjectList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**清理集合
	 */
	private void clearList(){
		if(projectList != null) 
			projectList.clear();
		else
			projectList = new ArrayList<ProjectEntity>();
	}
	
}
