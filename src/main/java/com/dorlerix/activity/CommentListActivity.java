/*
 * Shows a paged list of ratings for the technician whose id is in TechnicianActivity.spid, loading
 * 15 items per POST request and appending them to one shared list behind a single adapter.
 * setPayment is the only loader: initData, onResume, the reload button and the scroll listener all
 * call it, and its isLoading flag makes any call during a request in flight do nothing. pageIndex
 * starts at 1 and grows only after a parsed reply, while totalSize holds the server's dataSize and
 * limits further loads. loadAnim, stopAnim and showReload switch between the loading view, the
 * list and the reload view.
 */
package com.dorlerix.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlerix.adapter.CommentListAdapter;
import com.dorlerix.entity.CommentListEntity;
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
 * 评价列表页面
 */
public class CommentListActivity extends BaseActivity{
	private RelativeLayout cl_rl_reload;				//加载失败组件
	private AnimationDrawable loadAnimation;			//加载进度图
	private RelativeLayout loadingLayout;				//加载页面
	private RelativeLayout cl_rl_nocontent;				//为空时显示的页面
	private ArrayList<CommentListEntity> list;			//列表集合
	private ImageView loading;							//加载
	private Button failure_btn_reload;					//重新加载按钮
	private ListView cl_listView;						//评价列表
	private CommentListAdapter adapter;					//评价列表适配器
	private CommentListEntity ce;				//评价实体
	/**
	 * Starts true, so no scroll load can happen until initData's removeFooter clears it; addFooter
	 * sets it again while the loading footer is shown.
	 */
	private boolean isLoadingData=true;					//是否显示加载进度条
	private View footerView;							//脚布局
	private int pageIndex=1;							//页码
	/**
	 * Saved on each scroll, headers included, so the list position can be restored after a later
	 * page is appended.
	 */
	private int visibleLastIndex = 0;  					//记录最后一个可见子项item的位置
    private int visibleItemCount;
    private boolean isLoading=false;					//返回服务器请求时加载
    private int totalSize=0;							//数据总条数
	private LayoutInflater inflater = null;

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.failure_btn_reload:
			// Retries the same page, because pageIndex only advances after a reply has been
			// parsed.
			loadAnim();
			setPayment();
			break;
		}
	}

	@Override
	protected void onResume() {
		if(list!=null){
			list.clear();
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

		// Paging is reset so the list is rebuilt from page 1 each time the page comes to the
		// front; the earlier clear and notify empty the visible rows first.
		pageIndex=1;
		totalSize=0;
		setPayment();
		cl_listView.invalidateViews();
		super.onResume();
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.commentlist_activity);
	}

	@Override
	protected void findAllViewById() {
		cl_listView=(ListView) findViewById(R.id.cl_listView);

		inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.commentlist_view, null);
		//添加到ListView组件中
		cl_listView.addHeaderView(header, null, false);

		cl_rl_reload=(RelativeLayout) findViewById(R.id.cl_rl_reload);
		loadingLayout=(RelativeLayout) findViewById(R.id.loading_layout);
		cl_rl_nocontent=(RelativeLayout) findViewById(R.id.cl_rl_nocontent);
		loading=(ImageView) findViewById(R.id.loading);
		failure_btn_reload=(Button) findViewById(R.id.failure_btn_reload);
		loadAnimation=(AnimationDrawable) loading.getBackground();
		// 加载底部的底布局
		footerView = this.getLayoutInflater().inflate(R.layout.list_floor_loading, null);
	}

	@Override
	protected void initData() {
		// Runs before the first request so that no footer is attached and scroll loading is
		// enabled.
		removeFooter();
		loadAnim();
		setPayment();
 	}

	@Override
	protected void setListener() {
		failure_btn_reload.setOnClickListener(this);
		
		//给ListView注册滚动事件
		cl_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				CommentListActivity.this.visibleItemCount=visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// A load starts when the last row is on screen and totalSize exceeds
				// (pageIndex-2)*15; with totalSize 40, after page 1 pageIndex is 2 and the limit
				// is 0, and loading stops once pageIndex reaches 5, because 45 is not below 40.
				if(!isLoadingData&&(firstVisibleItem + visibleItemCount)>=totalItemCount&&totalSize>0&&totalSize>(pageIndex-2)*15){

					// addFooter sets isLoadingData, so the next scroll event takes the else branch
					// and removes the footer again; a second request is held back by isLoading in
					// setPayment, not by this flag.
					addFooter();
					setPayment();
				}else{
					removeFooter();
				}
				
			}
		});
	}

	@Override
	protected void processLogic() {
 		
	}

	/**
	 * 获取评价列表
	 */
	private void setPayment(){
		if (!isLoading) {
			isLoading=true;
			//创建新集合
			if(list==null){
				list=new ArrayList<CommentListEntity>();
			}

			//键值对集合
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			//填充集合
			nameValuePairs.add(new BasicNameValuePair("inPageSize", String.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize", String.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("spid", TechnicianActivity.spid));
			HttpServerApi httpApi=new HttpServerApi(this, HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/JsonAction/JsonOrderDataAction!getPersonnelComment.action", nameValuePairs,new HttpCallBack() {
				@Override
				public void onSuccess(String data) {
					// The flag is cleared before parsing, so after a JSONException, which shows the
					// reload view, the next request can still be sent.
					isLoading=false;
					try {
						JSONObject jo = new JSONObject(data);
						// dataSize is the total count on the server, not this page's count;
						// content is a JSON array sent as a string and parsed a second time.
						totalSize = jo.getInt("dataSize");
						String content = jo.getString("content");
						JSONArray jr = new JSONArray(content);
						for (int i =0;i<jr.length();i++) {
							ce = new CommentListEntity();
							JSONObject jo2 = (JSONObject) jr.get(i);
							String attitudescore = jo2.getString("attitudescore");
							String comment = jo2.getString("comment");
							String commentdate = jo2.getString("commentdate");
							String commentname = jo2.getString("commentname");
							String qualityscore = jo2.getString("qualityscore");
							String speedscore = jo2.getString("speedscore");
							ce.setComment(comment);
							ce.setAttitudescore(attitudescore);
							ce.setCommentdate(commentdate);
							ce.setCommentname(commentname);
							ce.setQualityscore(qualityscore);
							ce.setSpeedscore(speedscore);
							list.add(ce);
						}
						// The first reply creates the adapter over the shared list; later replies
						// only notify it, so every page appends to the same rows.
						if(adapter==null){
							adapter=new CommentListAdapter(list, CommentListActivity.this);
							cl_listView.setAdapter(adapter);
						}else{
							// visibleLastIndex - visibleItemCount + 1 is the first visible row,
							// e.g. last 10 with 6 visible gives 5, so the view stays where the
							// user was once rows are appended.
							cl_listView.setSelection(visibleLastIndex - visibleItemCount +1);
							adapter.notifyDataSetChanged();

						}
						pageIndex++;

						// Checked on the whole list, so an empty later page keeps the earlier rows
						// and the empty view stays hidden.
						if(list.size()==0){
							cl_rl_nocontent.setVisibility(View.VISIBLE);
						}else{
							cl_rl_nocontent.setVisibility(View.GONE);
						}
						stopAnim();

					} catch (JSONException e) {
						e.printStackTrace();
						showReload();
					}
				}
				
				@Override
				public void onFailure() {
					isLoading=false;
					// The empty view is hidden so that only the reload view shows after a failed
					// request.
					cl_rl_nocontent.setVisibility(View.GONE);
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

private void loadAnim(){
	cl_listView.setVisibility(View.GONE);
	cl_rl_reload.setVisibility(View.GONE);
	loadingLayout.setVisibility(View.VISIBLE);
	loadAnimation.start();
}
	private void stopAnim(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		cl_rl_reload.setVisibility(View.GONE);
		cl_listView.setVisibility(View.VISIBLE);
	}

	private void showReload(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		cl_listView.setVisibility(View.GONE);
		cl_rl_reload.setVisibility(View.VISIBLE);
	}

	private void addFooter(){
		isLoadingData=true;
		cl_listView.addFooterView(footerView);
	}

	private void removeFooter(){
		isLoadingData=false;
		// Any exception from removing the footer is ignored.
		try {
			cl_listView.removeFooterView(footerView);
		} catch (Exception e) {
			
		}
	}
}
