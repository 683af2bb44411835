/*
 * Feeds a list of PackageEntity items into main_list_item rows showing image, description, name,
 * price and course size. Each row has two click targets: the order button starts LoginActivity
 * when MyApp holds no user number and BuyPackgeActivity otherwise, passing package fields as
 * string extras, while a tap on the row body opens PackageDetailActivity with those fields in a
 * Bundle. One ImageLoader per adapter fetches row images. getCount and getView read the
 * constructor's list on every call, so rows follow that list's current contents.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.activity.BuyPackgeActivity;
import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.PackageDetailActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.PackageEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
import com.dorlerix.ylsz.R;

import java.util.List;

public class PackageAdapter extends BaseAdapter{

	private Context mContext;
	private int mCount;
	private boolean mBusy = false;
	private ImageLoader mImageLoader;
	/**
	 * Shared across getView calls, but each call reassigns it before use, so it only refers to the
	 * row being bound; the click listeners never read it.
	 */
	private ViewHolder viewHolder=null;
	private List<PackageEntity> list;
	
	
	public PackageAdapter(Context context,List<PackageEntity> list)
	{
		mContext = context;
		this.list=list;
		mImageLoader=new ImageLoader(context);
	}
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	/**
	 * Hands out the same loader instance getView uses to display images.
	 */
	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing on size(); mCount only keeps the last
		// value returned.
		if(list==null)
		{
			mCount=0;
		}
		else {
			mCount = list.size();
		}
		
		
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and view lookups happen only for a fresh row; the holder stored as its tag
		// lets recycled rows skip findViewById. Passing parent with false gives the row its
		// parent's layout params without attaching it.
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.main_list_iv_image=(ImageView)convertView.findViewById(R.id.main_list_iv);
			viewHolder.main_list_tv_desc=(TextView)convertView.findViewById(R.id.main_list_tv_desc);
			viewHolder.main_list_content_name=(TextView)convertView.findViewById(R.id.main_list_tv_name);
			viewHolder.main_list_content_price=(TextView)convertView.findViewById(R.id.main_list_tv_price);
			viewHolder.main_list_content_time=(TextView)convertView.findViewById(R.id.main_list_tv_time);
			viewHolder.main_list_content_btn = (Button)convertView.findViewById(R.id.main_list_btn_order);
			viewHolder.main_list_content = (RelativeLayout)convertView.findViewById(R.id.main_list_content);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.main_list_content_btn.setText("立即购买");
		// Only null selects the bundled placeholder; any other string, even an empty one, goes to
		// the loader.
		if(list.get(position).getTitleImage()==null)
		{
			viewHolder.main_list_iv_image.setImageResource(R.drawable.wo);
		}
		else
		{
			mImageLoader.DisplayImage(list.get(position).getTitleImage(), viewHolder.main_list_iv_image, false);
		}
		viewHolder.main_list_tv_desc.setText(list.get(position).getSetmealdesc());
		viewHolder.main_list_content_name.setText(list.get(position).getSetmealname());
		// The price string is parsed to a double and printed back, so "120" shows as "120.0"; a
		// null or non-numeric price makes Double.valueOf throw.
		viewHolder.main_list_content_price.setText(String.valueOf(Double.valueOf(list.get(position).getSetmealprice())));
	
		// A session count of "10" becomes "10次一疗程", and a null count becomes "null次一疗程".
		String time= list.get(position).getSetmealtimes() +"次一疗程";
		viewHolder.main_list_content_time.setText(time);
		
		// Listeners keep the index, not the entity, and look the item up when clicked. Each bind
		// installs new listeners, replacing those a recycled row carried for its earlier position.
		final int index=position;
		viewHolder.main_list_content_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty or missing user number sends the buyer to log in first; that intent
				// adds "activity" and "mark" to the purchase extras.
				String no = MyApp.getInstance().getUserNo();
				if (StringUtil.isNullOrEmpty(no)) {
					Intent it = new Intent(mContext, LoginActivity.class);		
					it.putExtra("unit_price", list.get(index).getSetmealprice());
					it.putExtra("smid", list.get(index).getSmid());
					it.putExtra("activity", "Pka");
					it.putExtra("iamge", list.get(index).getTitleImage());
					it.putExtra("name", list.get(index).getSetmealname());
					it.putExtra("setmealdesc", list.get(index).getSetmealdesc());
					it.putExtra("count", list.get(index).getSetmealstatus());
					it.putExtra("classname", "PackageDetailActivity");
					it.putExtra("mark", "1");
					// BuyPackgeActivity 读取的时长、数量和图片路径
					it.putExtra("ptime", list.get(index).getSetmealonetime());
					it.putExtra("number", "1");
					it.putExtra("pdimgurl", Uri.parse(list.get(index).getTitleImage()).getPath());
					mContext.startActivity(it);
				}
				else {
					Intent it = new Intent(mContext, BuyPackgeActivity.class);		
					it.putExtra("unit_price", list.get(index).getSetmealprice());
					it.putExtra("smid", list.get(index).getSmid());
					it.putExtra("iamge", list.get(index).getTitleImage());
					it.putExtra("name", list.get(index).getSetmealname());
					it.putExtra("setmealdesc", list.get(index).getSetmealdesc());
					it.putExtra("count", list.get(index).getSetmealstatus());
					it.putExtra("classname", "PackageDetailActivity");
					
					// BuyPackgeActivity 读取的时长、数量和图片路径
					it.putExtra("ptime", list.get(index).getSetmealonetime());
					it.putExtra("number", "1");
					it.putExtra("pdimgurl", Uri.parse(list.get(index).getTitleImage()).getPath());
					mContext.startActivity(it);
				}
			}
		});
		
		// Tapping the row body opens the detail page instead of buying; every value goes into the
		// Bundle as a string.
		viewHolder.main_list_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, PackageDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("smid",list.get(index).getSmid());
				bundle.putString("setmealname",list.get(index).getSetmealname());
				bundle.putString("setmealterm",list.get(index).getSetmealterm());
				bundle.putString("setmealtimes",list.get(index).getSetmealtimes());
				bundle.putString("setmealstatus", list.get(index).getSetmealstatus());
				bundle.putString("setmealprice", list.get(index).getSetmealprice());
				bundle.putString("setmealdesc",list.get(index).getSetmealdesc());
				bundle.putString("setmealonetime",list.get(index).getSetmealonetime());
				bundle.putString("titleImage",list.get(index).getTitleImage());
				bundle.putString("setmealname", list.get(index).getSetmealname());
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Static, so it keeps no adapter reference; one instance per inflated row, reached through the
	 * row's tag.
	 */
	static class ViewHolder{
		TextView main_list_content_name, main_list_content_price,main_list_content_time,main_list_tv_desc;
		ImageView main_list_iv_image;
		Button main_list_content_btn;
		RelativeLayout main_list_content;
	}

}
