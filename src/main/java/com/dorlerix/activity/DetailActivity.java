/*
 * Shows one service project. It posts the intent's pid to the server, fills the name, duration and
 * description from the reply, and turns the returned price levels into up to three radio buttons.
 * The checked button sets the shown price and the selected level id (piid). A WebView loads the
 * project page for the same pid. An image carousel, built from the semicolon-separated
 * scrollimageurl extra, advances every three seconds through a self-reposting Handler that
 * onDestroy stops. The order button forwards the chosen level, price and project data to the login
 * screen when no user number is stored, and to the order screen otherwise.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.ViewPagerAdapter;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.LevelEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.view.McoyProductDetailInfoPage;
import com.dorlerix.view.McoySnapPageLayout;
import com.dorlerix.view.ProductDetailInfoPageTwo;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {
    private  McoySnapPageLayout mcoySnapPageLayout=null;
	private McoyProductDetailInfoPage topPage=null;
	private ProductDetailInfoPageTwo bottomPage=null;
    private ImageView detail_iv;
    private TextView detail_tv_name,detail_tv_time,
    detail_tv_total_price,detail_tv_total_time,detail_tv_introduction;
    private TextView detail_tv_price;
    private RadioButton detail_btn_junior,detail_btn_super,detail_btn_senior;
    private WebView wv;
    private LinearLayout detail_ll;
	private ViewPager mViewPager;
	private Button btn_order;
	private LinearLayout mDotLayout;
	private ViewPagerAdapter mViewPagerAdapter;
	private ImageLoader mImageLoader;
	/**
	 * Carousel image URLs taken from the scrollimageurl extra; its size drives the dot count and
	 * every page-index modulo, so it must not be empty once initDat runs.
	 */
	private ArrayList<String> imlist = new ArrayList<String>();
	/**
	 * Price levels decoded from the server reply; created in initData before getPayment so the
	 * callback can append to it.
	 */
	private ArrayList<LevelEntity> list;
	private RadioGroup detail_rg;
	/**
	 * pid comes from the launching intent and identifies the project; piid holds the id of the
	 * currently checked level and is sent when ordering.
	 */
	private String pdimgurl,pdname,quantitative,pid,piid;
	private String projecttime;
	private LinearLayout dt_ll_pd;

	@Override
	protected void onPause() {
		// Loading a blank page while paused stops the current page content; onResume loads the
		// project page again.
		wv.loadUrl("about:blank");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending carousel message so the three-second loop in mMyHandler does not keep
		// running after the activity is destroyed.
		mMyHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if(wv==null){
			wv=new WebView(this);
			detail_ll.addView(wv);
		}	
		wv.setFocusable(false);
		wv.getSettings().setJavaScriptEnabled(true);
		// The pid is passed through Uri.encode before it is appended as a query parameter, so
		// reserved characters in it cannot break the query string.
		wv.loadUrl("http://www.app-server.example/Massage/WeiXinAction/weixinmerchant_projectinfotwos"+"?type=android&"+"pid="+Uri.encode(getIntent().getStringExtra("pid")));
		super.onResume();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.detail_activity);
		toastStr = "获取信息中…";
	}
	
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.detail_btn_order:
			// The order button is the only click handled; its listener is this activity,
			// registered in setListener.
			gotoNextActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findAllViewById() {
		mcoySnapPageLayout=(McoySnapPageLayout)findViewById(R.id.dt_mpc);
        topPage = 
				new McoyProductDetailInfoPage(this,getLayoutInflater().inflate(R.layout.detail_view_one, null));
		bottomPage = 
				new ProductDetailInfoPageTwo(this, getLayoutInflater().inflate(R.layout.detail_view_two, null));
		// The snap layout hosts two stacked pages, the first inflated from detail_view_one and the
		// second from detail_view_two.
		mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
		detail_iv=(ImageView)findViewById(R.id.detail_iv);
		detail_tv_name=(TextView)findViewById(R.id.detail_tv_name);
		detail_tv_time=(TextView)findViewById(R.id.detail_tv_time);
		detail_tv_price=(TextView)findViewById(R.id.detail_tv_price);
		detail_rg=(RadioGroup)findViewById(R.id.detail_rg);
		detail_btn_senior=(RadioButton)findViewById(R.id.detail_btn_senior);
		detail_btn_super=(RadioButton)findViewById(R.id.detail_btn_super);
		detail_btn_junior=(RadioButton)findViewById(R.id.detail_btn_junior);
		wv=(WebView)findViewById(R.id.detail_web);
		detail_tv_total_time=(TextView)findViewById(R.id.detail_total_time);
		detail_tv_total_price=(TextView)findViewById(R.id.detail_total_price);
		btn_order=(Button)findViewById(R.id.detail_btn_order);
		dt_ll_pd=(LinearLayout)findViewById(R.id.dt_ll_pd);
		detail_tv_introduction=(TextView)findViewById(R.id.detail_tv_introduction);
		mViewPager=(ViewPager)findViewById(R.id.viewPager);
		mDotLayout=(LinearLayout)findViewById(R.id.dot_layout);
	}

	@Override
	protected void initData() {
		dt_ll_pd.setVisibility(View.GONE);
		setTitle("项目详情");
		setBackBtnVisibility(true);
		list=new ArrayList<LevelEntity>();
		mImageLoader=new ImageLoader(this);
		// pid must be read before getPayment, which sends it as the request parameter.
		pid=getIntent().getStringExtra("pid");
		getPayment();
		
		 String imgtext=getIntent().getStringExtra("scrollimageurl");
		 // The extra is a semicolon-separated list, e.g. "a.jpg;b.jpg" yields two entries; it must
		 // be present, since split is called on it directly.
		 String [] imglist  =imgtext.split(";");
		  for(String imgpath :imglist){
			  // Only entries equal to a single space are skipped; empty strings between adjacent
			  // semicolons are kept.
			  if(!imgpath.equals(" ")) imlist.add(imgpath);
		  }

		if(list!=null){
			priceAndTimeChange();
			wv.setFocusable(false);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.loadUrl("http://www.app-server.example/Massage/WeiXinAction/weixinmerchant_projectinfotwos"+"?type=android&"+"pid="+Uri.encode(getIntent().getStringExtra("pid")));
		}
		
		// The carousel is built only after imlist is filled, because initDat sizes the dots and
		// the start page from it.
		initDat();
	}
	
	private void priceAndTimeChange() {
		String price = detail_tv_price.getText().toString();
		price=price.substring(1, price.length());
	}

	private void radioButtonShowText(RadioButton rb, double price,String piid){
		// The listener fires on both check and uncheck, so only the newly checked button updates
		// the price and stores piid as its tag and in the field.
		if (rb.isChecked()) {
			// The price is shown with a leading currency sign, e.g. 128 becomes "￥128.0";
			// gotoNextActivity later strips that first character to parse it back.
			detail_tv_price.setText("￥"+String.valueOf(price));
			rb.setTag(piid);
			// 预约时带上选中级别的id
			this.piid = piid;
		}
		priceAndTimeChange();
	}

	/**
	 * Checks the first visible level in the order junior, senior, super, and copies its id into
	 * piid. It must run after setVisibleLevl, which makes the buttons visible and attaches the
	 * listeners that set each tag.
	 */
	private void setRadioButtonCheck(){

		if (detail_btn_junior.getVisibility()==View.VISIBLE) {
			detail_btn_junior.setChecked(true);
			// setChecked(true) on an unchecked button fires the listener from setVisibleLevl,
			// which calls radioButtonShowText and sets the tag, so getTag() is filled by the time
			// it is read here.
			piid=detail_btn_junior.getTag().toString();
		}
		else if (detail_btn_senior.getVisibility()==View.VISIBLE) {
			detail_btn_senior.setChecked(true);
			piid=detail_btn_senior.getTag().toString();
		}else if (detail_btn_super.getVisibility()==View.VISIBLE) {
			detail_btn_super.setChecked(true);
			piid=detail_btn_super.getTag().toString();
		}
	}

	@Override
	protected void setListener() {
		btn_order.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.e("Activity","position: "+position);
				// Runs for manual swipes and for the Handler's automatic page steps alike, keeping
				// the highlighted dot in step with the page.
				updateIntroAndDot();
			}
		});
	}

	private void gotoNextActivity() {
		// A null or empty user number means no one is logged in, which selects the login screen
		// instead of the order screen.
		String no=MyApp.getInstance().getUserNo();
		String price = detail_tv_price.getText().toString();
		if (StringUtil.isNullOrEmpty(no)) {
			// The activity's own intent is reused and retargeted, so the extras it arrived with,
			// such as pid and scrollimageurl, travel on alongside the ones added here.
			Intent it=getIntent();
			it.setClass(this, LoginActivity.class);
			it.putExtra("unit_price",
					String.valueOf(Double.valueOf(price.substring(1, price.length()))));
			it.putExtra("name",pdname);
			it.putExtra("time",projecttime);
			it.putExtra("count",quantitative);
			it.putExtra("shopid",getIntent().getStringExtra("shopid"));
			// The login path adds activity and mark extras that the order path does not.
			it.putExtra("activity","Da");
			it.putExtra("piid",piid);
			it.putExtra("pid",pid);
			it.putExtra("mark","1");
			startActivity(it);
		}else{
			Intent it=getIntent();
			it.setClass(this, MdOrderActivity.class);
			it.putExtra("unit_price",
					String.valueOf(Double.valueOf(price.substring(1, price.length()))));
			it.putExtra("name",pdname);
			it.putExtra("time",projecttime);
			it.putExtra("count",quantitative);
			it.putExtra("shopid",getIntent().getStringExtra("shopid"));
			it.putExtra("piid",piid);
			it.putExtra("pid",pid);
			startActivity(it);
		}
	}
	
	@Override
	protected void processLogic() {
		
	}
	/**
	 * 网络请求
	 */
	private void getPayment() {
		// Shows the loading dialog; the success path, the JSON error path, onFailure and onFalse
		// each dismiss it.
		loadingDialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pid", pid));
		HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
		// Posts pid to the project-details endpoint; the reply fields fill the header views and
		// the level buttons.
		httpApi.sendServerHttpRequest("/UpAction/project_getProjectDetails", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
				JSONObject obj1 = new JSONObject(data);
				// The reply wraps its payload as a JSON string under content, so it is parsed a
				// second time to reach the project fields; getString throws JSONException for any
				// missing key, which lands in the catch below.
				String content=obj1.getString("content");
				JSONObject obj2=new JSONObject(content);
				final String pddesc=obj2.getString("pddesc");
				pdimgurl=obj2.getString("pdimgurl");
					pdname=obj2.getString("pdname");
				quantitative=obj2.getString("quantitative");
				obj2.getString("pdpageurl");
				String time=obj2.getString("projecttime");
				projecttime=time;
				final String projectlevel=obj2.getString("projectlevel");
				obj2.getString("scrollimageurl");
					detail_tv_name.setText(pdname);
				// The minutes are shown after a slash, e.g. projecttime "60" displays as "/60分钟",
				// while the raw value is kept for the order extras.
				time="/"+time+"分钟";
				detail_tv_time.setText(time);
				detail_tv_introduction.setText(pddesc);
				Type type = new TypeToken<List<LevelEntity>>(){}.getType(); 
		        // projectlevel is itself a JSON array string, decoded by Gson into LevelEntity
		        // objects and appended to list.
		        List<LevelEntity> infoList = new Gson().fromJson(projectlevel, type);  
				list.addAll(infoList);
				// Levels must be shown and given listeners before one is checked, since
				// setRadioButtonCheck relies on both the visibility and the tag the listener sets.
				setVisibleLevl();
				setRadioButtonCheck();
				loadingDialog.dismiss();
				}catch(JSONException e){
					e.printStackTrace();
					loadingDialog.dismiss();
				}
			}
			@Override
			public void onFailure() {
			// Failure and false replies leave the views unfilled; after closing the dialog they
			// defer to HttpCallBack's own handling.
			loadingDialog.dismiss();
				super.onFailure();
			}
			@Override
			public void onFalse() {
				loadingDialog.dismiss();
				super.onFalse();
			}
		});
	}

	private void setVisibleLevl() {
		if (list!=null&&list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				// pimoney is a string parsed to double; m and temp_piid are final so the listener
				// created below captures this entry's values.
				final double m=Double.valueOf(list.get(i).getPimoney());
				final String temp_piid=list.get(i).getPlid();
				// Each entry is matched by its level label to one of the three buttons; an entry
				// whose label matches none changes no button.
				if (list.get(i).getPdlevel().equals("一般")) {
					detail_btn_junior.setVisibility(View.VISIBLE);
					// setOnCheckedChangeListener replaces any earlier listener, so if two entries
					// share a label the later one's price and id win.
					detail_btn_junior.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							radioButtonShowText(detail_btn_junior, m,temp_piid);
						}
					});
				}
				if (list.get(i).getPdlevel().equals("高级")) {
					detail_btn_senior.setVisibility(View.VISIBLE);
					detail_btn_senior.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							radioButtonShowText(detail_btn_senior, m,temp_piid);
						}
					});
				}
				if (list.get(i).getPdlevel().equals("特级")) {
					detail_btn_super.setVisibility(View.VISIBLE);
					detail_btn_super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							radioButtonShowText(detail_btn_super, m,temp_piid);
						}
					});
				}
			}
		}
	}
	/**
	 * 初始化图片轮播
	 */
	private void initDat()
	{	
		initDots();
		mViewPagerAdapter=new ViewPagerAdapter(imlist, this);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Starts at the multiple of imlist.size() nearest below Integer.MAX_VALUE/2, so index %
		// size is 0 and the first image shows; e.g. with 4 images 1073741823 % 4 is 3, giving
		// 1073741820. Starting mid-range leaves room to page in both directions.
		mViewPager.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%imlist.size());
		// Starts the auto-advance loop; the first step comes after 3000 ms.
		mMyHandler.sendEmptyMessageDelayed(0, 3000);
		updateIntroAndDot();
	}
	/**
	 * 初始化小圆点
	 */
	private void initDots()
	{
		for (int i = 0; i < imlist.size(); i++)
		{
			View view=new View(this);
			// Each dot is 8 by 8 pixels, since LayoutParams sizes are in pixels, and every dot
			// after the first sits 5 pixels from its neighbour.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(8,8);
			if (i!=0)
			{
				params.leftMargin=5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.point_background);
			mDotLayout.addView(view);
		}
	}
	/**
	 * 更新小圆点状态
	 */
	private void updateIntroAndDot(){
	    // Maps the pager's large index back to an image position, e.g. index 1073741821 with 4
	    // images gives 1.
	    int currentPage =mViewPager.getCurrentItem() % imlist.size();
	    for (int i = 0; i < mDotLayout.getChildCount(); i++)
	    {
	    	// Only the dot for the current image is enabled and the rest are disabled, so exactly
	    	// one dot is in the enabled state.
	    	mDotLayout.getChildAt(i).setEnabled(i==currentPage);
		}
	}
	/**
	 * Each message advances the carousel one page and schedules the next in 3000 ms, so the loop
	 * continues until onDestroy removes pending messages.
	 */
	private Handler mMyHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			/* 获取当前ViewPager显示条目  +1*/
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			/*重新发送消息*/
			mMyHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};	
}
