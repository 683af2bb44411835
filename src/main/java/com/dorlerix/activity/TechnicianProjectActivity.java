/*
 * Shows one technician's profile in a list header and pages that technician's service projects
 * from the server into a ListView, 15 rows per request. initData fills the header from intent
 * extras and fetches the first page. The scroll listener fetches further pages once the last row
 * is visible and the server's dataSize says more remain. getProjectList appends each page to list
 * and switches between the loading, reload, empty and list panels, with isLoading keeping one
 * request in flight. The tp_btn_yy button reads row adapter.index of list and opens LoginActivity
 * or TechnicianOrderActivity, depending on whether a user number is stored.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.TechnicianProjectAdapter;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.TechnicianProjectEntity;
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

public class TechnicianProjectActivity extends BaseActivity{
	
	private ListView failure_listView ;
	/**
	 * Gates only the scroll trigger: addFooter sets it and removeFooter clears it, so the next
	 * onScroll after a fetch starts takes the else branch and removes the footer; isLoading is
	 * what blocks duplicate requests.
	 */
	private boolean isLoadingData = true;
	private View footerView;
	
	private RelativeLayout failure_rl_reload;
	private RelativeLayout loadingLayout;
	private RelativeLayout failure_rl_nocontent;
	private Button  failure_btn_reload;
	private  ImageView loading;
	private AnimationDrawable loadAnimation;
	
	/**
	 * Created on the first getProjectList call and then grows by appending each non-empty page.
	 */
	private ArrayList<TechnicianProjectEntity> list;
	private TechnicianProjectAdapter adapter;
	
	private TextView tp_view_name;
	private TextView tp_view_sex;
	private TextView tp_view_jb;
	private Button tp_btn_yy;
	private ImageView tp_view_photo;
	private ImageView tp_view_dj;
	private String pid;
	/**
	 * Row count the server reports as dataSize; compared with (pageIndex - 1) * 15 to decide
	 * whether more pages remain.
	 */
	private int totalSize;
	/**
	 * 1-based number of the next page to request; it advances only after a non-empty page arrives,
	 * so a failed or empty fetch asks for the same page again.
	 */
	private int pageIndex = 1;
	/**
	 * Last visible position from the latest onScroll; together with visibleItemCount it gives back
	 * the first visible position when a page is appended.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private ImageLoader mImageLoader;
	private boolean isLoading = false;
	private LayoutInflater inflater = null;

	@Override
	protected void onClick(int id) {
		switch (id) {
		// pageIndex was not advanced by the failure, so this asks for the page that failed.
		case R.id.failure_btn_reload:
			loadAnim();
			getProjectList();
			break;
		case R.id.tp_btn_yy:

			// A non-empty list means a page arrived, and that also created the adapter, so
			// adapter.index can be read; the first entry of that row's item list gives the money
			// and piid.
			if (list.size() != 0) {

				String no = MyApp.getInstance().getUserNo();
				// Without a stored user number the same order extras go to LoginActivity, plus
				// activity and mark extras that only this branch sets.
				if (StringUtil.isNullOrEmpty(no)) {
					Intent intent = new Intent(TechnicianProjectActivity.this, LoginActivity.class);
					intent.putExtra("money", String.valueOf(list.get(adapter.index).getItem().get(0).getMoney()));
					intent.putExtra("count", "1");
					intent.putExtra("name", list.get(adapter.index).getName());
					intent.putExtra("pid", pid);
					intent.putExtra("pdid", list.get(adapter.index).getPdid());
					intent.putExtra("piid",list.get(adapter.index).getItem().get(0).getId());
					intent.putExtra("activity", "Tp");
					intent.putExtra("mark", "1");
					startActivity(intent);
				} else {
					Intent intent = new Intent(TechnicianProjectActivity.this, TechnicianOrderActivity.class);
					TechnicianProjectEntity fee = new TechnicianProjectEntity();
					intent.putExtra("money", String.valueOf(list.get(adapter.index).getItem().get(0).getMoney()));
					intent.putExtra("count", "1");
					intent.putExtra("pid", pid);
					intent.putExtra("pdid", list.get(adapter.index).getPdid());
					intent.putExtra("name", list.get(adapter.index).getName());
					intent.putExtra("piid",list.get(adapter.index).getItem().get(0).getId());
					startActivity(intent);
				}
			}
		    break;
		}
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.technicianprojece_activity);
	}

	@Override
	protected void findAllViewById() {
		failure_listView = (ListView) findViewById(R.id.failure_listView); 
		 
		inflater = LayoutInflater.from(this);
		View  mHeaderView = inflater.inflate(R.layout.technicianproject_view,   null);
		// Added with isSelectable false, so the header row cannot be selected; it still counts in
		// the positions that onScroll reports.
		failure_listView.addHeaderView(mHeaderView, null,false);
		
		
		failure_rl_reload = (RelativeLayout) findViewById(R.id.failure_rl_reload);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		failure_rl_nocontent = (RelativeLayout) findViewById(R.id.failure_rl_nocontent);
		loading = (ImageView) findViewById(R.id.loading);
		failure_btn_reload = (Button) findViewById(R.id.failure_btn_reload);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading,  null);
		
		tp_view_name =(TextView) findViewById(R.id.tp_view_name);
		tp_view_sex =(TextView) findViewById(R.id.tp_view_sex);
		tp_view_jb =(TextView) findViewById(R.id.tp_view_jb);
		tp_view_photo =(ImageView) findViewById(R.id.tp_view_photo);
		tp_view_dj =(ImageView) findViewById(R.id.tp_view_dj);
		tp_btn_yy =(Button) findViewById(R.id.tp_btn_yy);
		
		
	}

	@Override
	protected void initData() {
		setBackBtnVisibility(true);
		setTitle("服务项目");
		mImageLoader = new ImageLoader(this);
		
		 // Relies on findAllViewById having bound the header views already.
		 Intent intent   =getIntent();
		 pid = intent.getStringExtra("pid");
		 tp_view_name.setText(intent.getStringExtra("name"));
		 tp_view_sex.setText(intent.getStringExtra("sex"));
		 tp_view_jb.setText("级别："+intent.getStringExtra("level"));
		 // Two level values each pick a grade image; any other value leaves tp_view_dj as laid
		 // out.
		 if(intent.getStringExtra("level").equals("高级")){
			 tp_view_dj.setImageResource(R.drawable.image_grade_g);
		 }else if(intent.getStringExtra("level").equals("特级")){
			 tp_view_dj.setImageResource(R.drawable.image_grade_t);
		 }
		 String image =intent.getStringExtra("iamge");
		 mImageLoader.DisplayImage(image, tp_view_photo, false);
		// No footer is attached yet; this only clears isLoadingData so that scrolling can trigger
		// paging.
		removeFooter();
		loadAnim();
		getProjectList();
	}

	@Override
	protected void setListener() {
		failure_btn_reload.setOnClickListener(this);
		tp_btn_yy.setOnClickListener(this);
		failure_listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				TechnicianProjectActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// Example: dataSize 40 and pageIndex 3 gives 40 > 30, so page 3 is fetched; after
				// it pageIndex is 4 and 40 > 45 fails, so paging stops.
				if (!isLoadingData && (firstVisibleItem + visibleItemCount >= totalItemCount) && totalSize > 0 && totalSize > (pageIndex - 1)* 15)
				{
					addFooter();
					getProjectList();
				}else
				{
					removeFooter();
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		
		
	}

	/**
	 * 分页获取服务器数据
	 */
	private void getProjectList(){
		
		// Calls made while a request is in flight are dropped; onSuccess and onFailure clear the
		// flag.
		if(!isLoading){
			isLoading = true;
			if(list == null){
				list = new ArrayList<TechnicianProjectEntity>();
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The page number is sent as inPageSize and the page size as readSize; 15 must match
			// the scroll check.
			nameValuePairs.add(new BasicNameValuePair("inPageSize", String.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("pid", pid));
			HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/JsonAction/JsonProjectJsonAction!getPersonnelServer.action", nameValuePairs, new HttpCallBack(){
				@Override
				public void onSuccess(String result) {
					// Cleared before parsing, so a JSONException does not block later requests.
					isLoading = false;
					try {
						JSONObject object = new JSONObject(result);
						totalSize = object.getInt("dataSize");
						String data = object.getString("content");
						Type type =new TypeToken<List<TechnicianProjectEntity>>(){}.getType();
						List<TechnicianProjectEntity> orderList =new Gson().fromJson(data, type);
						// An empty or missing page leaves list, adapter and pageIndex unchanged.
						if(!StringUtil.isEmptyList(orderList)){
							list.addAll(orderList);
							if(adapter == null){
								adapter = new TechnicianProjectAdapter(list, TechnicianProjectActivity.this);
								failure_listView.setAdapter(adapter);
							}else{
								// Returns to the first row seen at the last scroll:
								// visibleLastIndex 10 with visibleItemCount 6 selects position 5.
								failure_listView.setSelection(visibleLastIndex- visibleItemCount + 1);
								adapter.notifyDataSetChanged();
							}
							
							pageIndex++;
						}
						// The empty panel shows only when no page has returned any rows.
						if (list.size() == 0) {
							failure_rl_nocontent.setVisibility(View.VISIBLE);
						}
						else {
							failure_rl_nocontent.setVisibility(View.GONE);
						}
						stopAnim();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {
					isLoading = false;
					// The reload panel takes the place of the list; failure_btn_reload then
					// retries.
					failure_rl_nocontent.setVisibility(View.GONE);
					showReload();
					super.onFailure();
				}

				@Override
				public void onFalse() {
					super.onFalse();
				}
			});	
		}
		
	}

	/**
	 * 加载动画(包含加载失败后)
	 */
	private void loadAnim(){
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}
	
	/**
	 * 停止加载动画
	 */
	private void stopAnim(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		failure_listView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 加载失败显示刷新
	 */
	private void showReload(){
		// Same as stopAnim except that the reload panel is shown instead of the list.
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.VISIBLE);
	}
	
	private void addFooter()
	{
		// Set before the footer is added, so onScroll does not start another fetch while it is
		// true.
		isLoadingData = true;
		failure_listView.addFooterView(footerView);
	}
	
	private void removeFooter()
	{
		isLoadingData = false;
		// Also reached when the footer was never added, as from initData; any exception here is
		// ignored.
		try {
			failure_listView.removeFooterView(footerView);
		} catch (Exception e) {
		}
		
	}

}
