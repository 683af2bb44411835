/*
 * Shows a shop's detail screen: header fields, a top image and a looping image carousel come from
 * the launching intent, and one POST request keyed by the shop id fills four lists (activities,
 * coupons, projects, comments) shown in ListViews stretched to their full height. getIntentData
 * must run first in initData, because it sets shopid for getDetails and fills imlist for the
 * carousel and its dots. Coupons and projects start at two visible rows, and a "view others" row
 * reveals the rest. The four list fields are shared between the request callback, the refresh
 * handler and the comment screen.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.DiscountAdapter;
import com.dorlerix.adapter.MdCouponAdapter;
import com.dorlerix.adapter.MdProjectAdapter;
import com.dorlerix.adapter.ViewPagerAdapter;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.MdActivitiesEntity;
import com.dorlerix.entity.MdCommentEntity;
import com.dorlerix.entity.MdCouponEntity;
import com.dorlerix.entity.MdProjectEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.view.CircularImage;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*商家详情*/
public class MerchantDetailActivity extends BaseActivity {

	/**
	 * All three lists are resized by setListViewHeight after their adapter or shown row count
	 * changes, so each takes the height of its rows instead of scrolling on its own.
	 */
	private ListView md_discount_list, md_coupon_list, md_project_list;
	private RelativeLayout md_rl_coupon_ck, md_rl_project_ck, md_rl_exhibition,
			md_rl_phone, md_rl_comm;
	private CircularImage md_user_photo;
	private TextView md_tv_name, md_tv_level, md_tv_level2, md_tv_address,
			md_tv_cnumber, md_tv_pnumber;
	private RatingBar md_ratingBar_zh, md_ratingBar_comment;
	private LinearLayout md_comment_ll,mDotLayout;

	private TextView md_tv_coupon;

	private TextView md_comment_number, md_tv_comm_number;

	private RatingBar md_rb_comment;

	private TextView me_tv_name, md_comm_time, md_comm_count,md_tv_area,md_tv_tnumber;

	private ImageView md_im_title;

	/**
	 * Image paths for the carousel, taken from the semicolon-separated "shopimgurl" extra; its
	 * size also decides how many dots are drawn and how page indices map to dots.
	 */
	private ArrayList<String> imlist=new ArrayList<String>();
	private ImageLoader mImageLoader;
	private MdProjectAdapter pAdapter;
	/**
	 * The four lists below are created once in initData and only cleared and refilled afterwards,
	 * so the adapters and the comment screen keep working on the same list objects.
	 */
	private ArrayList<MdProjectEntity> plist;
	private DiscountAdapter dAdapter;
	private ArrayList<MdActivitiesEntity> dlist;
	private MdCouponAdapter cAdapter;
	private ArrayList<MdCouponEntity> clist;
	private ArrayList<MdCommentEntity> cmlist;
	/**
	 * Both are read from the launching intent; shopid is the only parameter of the detail request.
	 */
	private String phone, shopid;// 电话
	private ScrollView md_scrollview;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	// 轮播图自动翻页
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			mMyHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};
	/**
	 * Message 1 reloads the screen; the lists are cleared first because the request callback only
	 * appends to them, so without clearing a reload would show every entry twice.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				plist.clear();
				cmlist.clear();
				dlist.clear();
				clist.clear();

				getDetails();
				break;
			}
		}
	};

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.md_rl_phone:
			// With no "tel" extra the tap does nothing rather than dialing an empty number.
			if (phone != null) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			break;
		case R.id.md_rl_comm:
			Intent intent = new Intent(this, MdCommentActivity.class);
			// The comment list is passed to the next screen through a static field instead of the
			// intent, so that screen sees the same list object held here.
			Constants.list = cmlist;
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.merchantdetail_activity);
	}

	@Override
	protected void onDestroy() {
		// Stops the self-rescheduling carousel loop; without this it would keep posting messages
		// after the screen is gone.
		mMyHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void findAllViewById() {
		md_discount_list = (ListView) findViewById(R.id.md_discount_list);
		md_coupon_list = (ListView) findViewById(R.id.md_coupon_list);
		md_rl_coupon_ck = (RelativeLayout) findViewById(R.id.md_rl_coupon_ck);
		md_project_list = (ListView) findViewById(R.id.md_project_list);
		md_user_photo = (CircularImage) findViewById(R.id.md_user_photo);
		md_rl_exhibition = (RelativeLayout) findViewById(R.id.md_rl_exhibition);
		md_tv_name = (TextView) findViewById(R.id.md_tv_name);
		md_ratingBar_zh = (RatingBar) findViewById(R.id.md_ratingBar_zh);
		md_tv_level = (TextView) findViewById(R.id.md_tv_level);
		md_tv_address = (TextView) findViewById(R.id.md_tv_address);
		md_rl_phone = (RelativeLayout) findViewById(R.id.md_rl_phone);
		md_tv_coupon = (TextView) findViewById(R.id.md_tv_coupon);
		md_rl_project_ck = (RelativeLayout) findViewById(R.id.md_rl_project_ck);
		md_tv_cnumber = (TextView) findViewById(R.id.md_tv_cnumber);
		md_tv_pnumber = (TextView) findViewById(R.id.md_tv_pnumber);
		md_ratingBar_comment = (RatingBar) findViewById(R.id.md_ratingBar_comment);
		md_tv_level2 = (TextView) findViewById(R.id.md_tv_level2);
		md_comment_number = (TextView) findViewById(R.id.md_comment_number);
		md_comment_ll = (LinearLayout) findViewById(R.id.md_comment_ll);
		md_tv_comm_number = (TextView) findViewById(R.id.md_tv_comm_number);

		me_tv_name = (TextView) findViewById(R.id.me_tv_name);
		md_rb_comment = (RatingBar) findViewById(R.id.md_rb_comment);
		md_comm_time = (TextView) findViewById(R.id.md_comm_time);

		md_comm_count = (TextView) findViewById(R.id.md_comm_count);

		md_rl_comm = (RelativeLayout) findViewById(R.id.md_rl_comm);
		md_im_title = (ImageView) findViewById(R.id.md_im_title);

		md_tv_area=(TextView) findViewById(R.id.md_tv_area);
		md_tv_tnumber=(TextView) findViewById(R.id.md_tv_tnumber);
		md_scrollview = (ScrollView) findViewById(R.id.md_scrollview);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);
	}

	@Override
	protected void initData() {
		setTitle("商家详情");
		setBackBtnVisibility(true);
		getIntentData();
		getDetails();
		clist = new ArrayList<MdCouponEntity>();
		plist = new ArrayList<MdProjectEntity>();
		dlist = new ArrayList<MdActivitiesEntity>();
		cmlist = new ArrayList<MdCommentEntity>();

		mImageLoader = new ImageLoader(this);

		md_user_photo.setImageResource(R.drawable.load);// 设置头像
		
		initDat();
	}

	/**
	 * Reads the values passed by the caller; "starlevel", "address" and "shopimgurl" are used
	 * without a null check, and starlevel must parse as a float for the rating bars.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		md_tv_name.setText(intent.getStringExtra("shopname"));// 商家名称
		String starlevel = intent.getStringExtra("starlevel");
		md_ratingBar_zh.setRating(Float.valueOf(starlevel));
		md_ratingBar_comment.setRating(Float.valueOf(starlevel));
		md_tv_level.setText(starlevel + "分");
		md_tv_level2.setText(starlevel + "分");
		// The address arrives comma-separated and is shown with the commas removed, e.g.
		// "Street,No.5" becomes "Street No.5" without the space: "StreetNo.5".
		String[] address = intent.getStringExtra("address").split(",");
		StringBuilder sb = new StringBuilder();
		for (String s : address) {
			sb.append(s);
		}
		md_tv_address.setText(sb.toString());// 地址
		phone = intent.getStringExtra("tel");// 电话
		shopid = intent.getStringExtra("shopid");// id

		String shopimgurl = intent.getStringExtra("shopimgurl");// 图片列表
		
		String acreage = intent.getStringExtra("acreage");// 面积
		md_tv_area.setText(acreage);
		String countjs = intent.getStringExtra("countjs");
		md_tv_tnumber.setText(countjs);
		
		String shoptopurl = intent.getStringExtra("shoptopurl");// 商户详情页顶部图片
		// Each semicolon-separated part becomes one carousel page, e.g. "a.jpg;b.jpg" gives two
		// images; an empty part still counts as a page.
		String data[]=shopimgurl.split(";");
		for(String x:data){
			imlist.add(x);
		}
		ImageLoader im = new ImageLoader(this);
		// The top image path is relative and is appended to the fixed host prefix.
		im.DisplayImage("http://www.merchant-portal.example"+shoptopurl, md_im_title, false);
	}

	@Override
	protected void setListener() {
		md_rl_phone.setOnClickListener(this);
		md_rl_comm.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.e("Activity", "position: "+position);
		        // Keeps the dot row in step with both swipes and the automatic paging.
		        updateIntroAndDot();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// 点击服务项目查看其他
		md_rl_project_ck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看服务项目
				pAdapter.shownCount = plist.size();
				pAdapter.notifyDataSetChanged();
				setListViewHeight(md_project_list);
				md_rl_project_ck.setVisibility(View.GONE);

			}
		});
		// 点击优惠劵查看其他
		md_rl_coupon_ck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看优惠劵
				cAdapter.shownCount = clist.size();
				cAdapter.notifyDataSetChanged();
				setListViewHeight(md_coupon_list);
				md_rl_coupon_ck.setVisibility(View.GONE);

			}
		});
		// 点击查看展会详情
		md_rl_exhibition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转展会列表
				Intent intent = new Intent(MerchantDetailActivity.this,
						BusinessDisplayActivity.class);
				// Name and id are read again from the launching intent and forwarded under the
				// keys "sname" and "sid".
				String sname = getIntent().getStringExtra("shopname");// 店家名称
				String sid = getIntent().getStringExtra("shopid");// 店家id
				intent.putExtra("sname", sname);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void processLogic() {

	}

	// 动态设置listview高度
	private void setListViewHeight(ListView listView) {
		// 获取listview对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Measures every row the adapter reports with unspecified size and adds the dividers
		// between them; e.g. three rows of 60 px with a 2 px divider give 60*3 + 2*2 = 184 px.
		int totalHeight = 0;
		int itemCount = listAdapter.getCount();
		// Each row is built fresh with no recycled view, so the cost grows with the row count.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		// Asks for a new layout pass so the new height takes effect.
		listView.requestLayout();
	}

	/**
	 * 获取优惠劵项目评论等信息
	 */
	private void getDetails() {
		// The dialog stays up until one of the three exits below dismisses it: success, a
		// JSONException, or onFailure.
		loadingDialog.show();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("shopid", shopid));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest(
				"/UpAction/shop_getCCPByShopId", pairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String result) {
						try {

							JSONObject obj = new JSONObject(result);

							String couponSize = obj.getString("couponSize");

							// The coupon header shows the server's count, which can differ from
							// the number of coupons in listCoupon.
							md_tv_coupon.setText("优惠劵(" + couponSize + ")");

							obj.getString("projectSize");
							String commentSize = obj.getString("commentSize");

							// 获取店家活动
							String listShopFavourable = obj
									.getString("listShopFavourable");
							// Each list field is itself a JSON string, read with getString and
							// then parsed a second time by Gson into typed entities.
							Type acticities = new TypeToken<List<MdActivitiesEntity>>() {
							}.getType();
							List<MdActivitiesEntity> activityList = new Gson()
									.fromJson(listShopFavourable, acticities);
							// Appended to the existing list, which is why a reload must clear it
							// first.
							dlist.addAll(activityList);

							dAdapter = new DiscountAdapter(dlist,
									MerchantDetailActivity.this);
							md_discount_list.setAdapter(dAdapter);

							setListViewHeight(md_discount_list);

							// 获取优惠列表
							String listCoupon = obj.getString("listCoupon");
							Type coupon = new TypeToken<List<MdCouponEntity>>() {
							}.getType();
							List<MdCouponEntity> couponList = new Gson().fromJson(
									listCoupon, coupon);
							clist.addAll(couponList);
							cAdapter = new MdCouponAdapter(clist,
									MerchantDetailActivity.this);

							// Only the first two coupons are shown at first. Setting shownCount to the full
							// size after the "view others" tap shows the rest.
							if (clist.size() > 2) {
								cAdapter.shownCount = 2;
							} else {
								cAdapter.shownCount = clist.size();
							}
							md_coupon_list.setAdapter(cAdapter);

							setListViewHeight(md_coupon_list);
							// The count excludes the two coupons already shown, e.g. 5 coupons
							// give "3"; with two or fewer the text would be zero or negative, but
							// the row holding it is hidden just below.
							md_tv_cnumber.setText("查看其它"
									+ (clist.size() - 2) + "张优惠劵");

							if (clist.size() <= 2) {
								md_rl_coupon_ck.setVisibility(View.GONE);
							} else {
								md_rl_coupon_ck.setVisibility(View.VISIBLE);
							}

							// 获取项目列表
							String listProject = obj.getString("listProject");
							Type project = new TypeToken<List<MdProjectEntity>>() {
							}.getType();
							List<MdProjectEntity> projectList = new Gson().fromJson(
									listProject, project);
							plist.addAll(projectList);
							pAdapter = new MdProjectAdapter(plist,
									MerchantDetailActivity.this);
							// Same two-row limit as coupons: 7 projects show 2 rows and offer "5"
							// more.
							if (plist.size() > 2) {
								pAdapter.shownCount = 2;
							} else {
								pAdapter.shownCount = plist.size();
							}

							md_project_list.setAdapter(pAdapter);
							setListViewHeight(md_project_list);

							md_tv_pnumber.setText("查看其它" + (plist.size() - 2)
									+ "项服务");

							if (plist.size() <= 2) {
								md_rl_project_ck.setVisibility(View.GONE);
							} else {
								md_rl_project_ck.setVisibility(View.VISIBLE);
							}

							// 设置评论个数
							if (Integer.valueOf(commentSize) < 1) {
								md_comment_ll.setVisibility(View.GONE);
							}
							md_comment_number
									.setText(commentSize + "人评论");
							md_tv_comm_number
									.setText("查看全部" + commentSize + "条评论");
							// 获取商家评论
							String listComment = obj.getString("listComment");
							Type com = new TypeToken<List<MdCommentEntity>>() {
							}.getType();
							List<MdCommentEntity> cs = new Gson().fromJson(
									listComment, com);
							cmlist.addAll(cs);

							// Only the first comment is previewed on this screen: its attitude
							// score as the rating, its date, text, the author's nickname and, when
							// present, the avatar.
							if (cmlist.size() > 0) {
								md_rb_comment.setRating(Float
										.valueOf(cmlist.get(0)
												.getAttitudescore()));
								md_comm_time.setText(cmlist.get(0)
										.getCommentdateStr());
								md_comm_count
										.setText(cmlist.get(0).getComment());

								// A comment without a user leaves the name and the placeholder
								// avatar from initData unchanged.
								if (cmlist.get(0).getUser() != null) {
									String headimgurl = cmlist.get(0)
											.getUser().getHeadimgurl();
									String nickname = cmlist.get(0)
											.getUser().getNickname();

									me_tv_name.setText(nickname);

									if (headimgurl != null) {
										ImageLoader avatarLoader = new ImageLoader(
												MerchantDetailActivity.this);
										avatarLoader.DisplayImage(
												"http://www.merchant-portal.example"
														+ headimgurl,
												md_user_photo, false);
									}
								}

							}

							// The loading dialog is dismissed here on success, and in the catch below
							// on a JSONException.
							loadingDialog.dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
						}

					}

					@Override
					public void onFailure() {
						// Dismisses before delegating to the default failure handling so the
						// dialog never stays open.
						loadingDialog.dismiss();
						super.onFailure();
					}
				});
	}
	private void initDat() {
        initDots();
        
        mViewPagerAdapter = new ViewPagerAdapter(imlist, this);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Starts near the middle of the int range at a multiple of the image count, leaving many
        // indices on both sides; e.g. with 4 images 1073741823 - 3 = 1073741820, which is 0 mod 4,
        // so the first dot is selected.
        mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % imlist.size());
        // Starts the automatic paging loop of mMyHandler.
        mMyHandler.sendEmptyMessageDelayed(0, 3000);
        
        // Marks the initial dot, since setting the current item here is not relied on to reach the
        // page listener.
        updateIntroAndDot();
    }

    private void initDots() {
        for (int i = 0; i < imlist.size(); i++) {
            View view = new View(this);
            // Sizes and margin are raw pixels, not density-independent units: 8x8 dots with 5 px
            // between them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            if (i != 0) {
                params.leftMargin = 5;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.point_background);
            mDotLayout.addView(view);
        }
    }

    private void updateIntroAndDot() {
        int currentItem = mViewPager.getCurrentItem();
        // Maps the large pager index back to an image, e.g. item 1073741822 with 4 images is dot
        // 2; only that dot is enabled so its drawable can show the selected state.
        int position = currentItem % imlist.size();
        
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            mDotLayout.getChildAt(i).setEnabled(i == position);
        }
    }

}
