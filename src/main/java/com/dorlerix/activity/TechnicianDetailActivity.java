/*
 * Shows a technician's profile header and three tabs (intro, comments, projects), each tab backed
 * by its own activity. The name, photo address, level and service count come from the launching
 * intent. A RadioGroup switches tabs by tag through the shared TabHost field mth, so init must
 * assign mth before clickevent installs the listener.
 */
package com.dorlerix.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.view.CircularImage;
import com.dorlerix.ylsz.R;

public class TechnicianDetailActivity extends TabActivity {
	public TabHost mth;
	public RadioGroup radioGroup;
    private TextView tedetail_jb;
    private TextView tedetail_tv_name, tedetail_tv_number;
	private CircularImage tedetail_user_photo;
	private LinearLayout title_ll_position;
	private ImageView title_ib_back;
	private TextView title_tv_title;
	private  ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techniciandetail_activity);
		
		tedetail_user_photo = (CircularImage) findViewById(R.id.tedetail_user_photo);
		tedetail_tv_name = (TextView) findViewById(R.id.tedetail_tv_name);
		tedetail_jb = (TextView)findViewById(R.id.tedetail_jb);
 	    title_ll_position = (LinearLayout) findViewById(R.id.title_ll_position);
		title_ib_back = (ImageView) findViewById(R.id.title_ib_back);
		title_tv_title = (TextView) findViewById(R.id.title_tv_title);
		
		tedetail_tv_number= (TextView) findViewById(R.id.tedetail_tv_number);
		title_tv_title.setText("");
		
		title_ib_back.setVisibility(View.VISIBLE);
		title_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The position area of the shared title bar is not used on this screen.
		title_ll_position.setVisibility(View.GONE);
		//实例化图片加载器类
		mImageLoader = new ImageLoader(this);
		
		Intent intent=getIntent();
		String name = intent.getStringExtra("name");
		String imageuri = intent.getStringExtra("image");
		String level = intent.getStringExtra("level");
		intent.getStringExtra("sex");
		String count = intent.getStringExtra("count");
		// The count extra is concatenated as is, so a missing extra shows as "null" inside the
		// text.
		tedetail_tv_number.setText("共服务"+count+"次");
		tedetail_tv_name.setText(name);
		// The level text is followed directly by the fixed job title.
		tedetail_jb.setText(level+"按摩师");
		mImageLoader.DisplayImage(imageuri,tedetail_user_photo,false );
		// init runs first because the radio listener from clickevent reads mth.
		init();
 		clickevent();
	}
	
	/**
	 * Each tab's tag is the same as its indicator text; clickevent selects tabs by these tags, so
	 * any rename has to be made in both places.
	 */
	private void init() {

		mth = this.getTabHost();
		TabHost.TabSpec ts1 = mth.newTabSpec("简介").setIndicator("简介");
		Intent in1 = new Intent(this, SynopsisActivity.class);
		ts1.setContent(in1);
		mth.addTab(ts1);

		TabHost.TabSpec ts2 = mth.newTabSpec("评论").setIndicator("评论");
		Intent in2 = new Intent(this, CommentListActivity.class);
		ts2.setContent(in2);
		mth.addTab(ts2);

		TabHost.TabSpec ts3 = mth.newTabSpec("项目").setIndicator("项目");
		Intent in3 = new Intent(this, TdProjectActivity.class);
		ts3.setContent(in3);
		mth.addTab(ts3);
	}
    private void clickevent(){
	  radioGroup = (RadioGroup)findViewById(R.id.te_radioGroup);
	  radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id falls through to default and leaves the current tab unchanged.
			switch (checkedId) {
			case R.id.te_radio_no:
				mth.setCurrentTabByTag("简介");
				break;
			case R.id.te_radio_yes:
				mth.setCurrentTabByTag("评论");
				break;
			case R.id.te_radio_project:
				mth.setCurrentTabByTag("项目");
				break;
			default:
				break;
			}
		}
	});
  }
}
