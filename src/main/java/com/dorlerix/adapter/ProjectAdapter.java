/*
 * Fills main_list_item rows, the same layout the package list uses, with ProjectEntity data:
 * suitability text, image, name, price, and duration with minimum order size. The order button
 * opens LoginActivity when MyApp has no user number and OrderActivity otherwise, both carrying the
 * whole entity as the "item" extra. Tapping the row body opens DetailActivity with the entity in a
 * Bundle plus separate string fields.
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

import com.dorlerix.activity.DetailActivity;
import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.OrderActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.ProjectEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
import com.dorlerix.ylsz.R;

import java.util.List;

public class ProjectAdapter extends BaseAdapter{

	private Context mContext;
	private int mCount;
	private boolean mBusy = false;
	private ImageLoader mImageLoader;
	private List<ProjectEntity> projectList;
	
	
	public ProjectAdapter(Context context,List<ProjectEntity> projectList)
	{
		mContext = context;
		this.projectList=projectList;
		mImageLoader=new ImageLoader(context);
	}
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}
	
	@Override
	public int getCount() {
		if(projectList==null)
		{
			mCount=0;
		}
		else {
			mCount = projectList.size();
		}
		
		
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the ProjectEntity, so callers of getItem
		// receive the index back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder, fetched from the tag or newly built, so nothing carries over between
		// calls.
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item, null);
			viewHolder=new ViewHolder();
			viewHolder.main_list_iv_image=(ImageView)convertView.findViewById(R.id.main_list_iv);
			viewHolder.main_list_content_name=(TextView)convertView.findViewById(R.id.main_list_tv_name);
			viewHolder.main_list_content_price=(TextView)convertView.findViewById(R.id.main_list_tv_price);
			viewHolder.main_list_content_time=(TextView)convertView.findViewById(R.id.main_list_tv_time);
			viewHolder.main_list_content_btn = (Button)convertView.findViewById(R.id.main_list_btn_order);
			viewHolder.main_list_content = (RelativeLayout)convertView.findViewById(R.id.main_list_content);
			viewHolder.main_list_tv_desc=(TextView)convertView.findViewById(R.id.main_list_tv_desc);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		//判断是否为空
		if(StringUtil.isNullOrEmpty(projectList.get(position).getPdsuitable()))
		{
			viewHolder.main_list_tv_desc.setText("无");
		}
		else {
			viewHolder.main_list_tv_desc.setText(projectList.get(position).getPdsuitable());
		}
		
		
		
		// An empty URL also gets the bundled placeholder, so the loader only sees non-empty
		// strings.
		if(StringUtil.isNullOrEmpty(projectList.get(position).getPdimgurl()))
		{
			viewHolder.main_list_iv_image.setImageResource(R.drawable.wo);
		}
		else
		{
			mImageLoader.DisplayImage(projectList.get(position).getPdimgurl(), viewHolder.main_list_iv_image, false);
		}
		
		
		viewHolder.main_list_content_name.setText(projectList.get(position).getName());
		viewHolder.main_list_content_price.setText(String.valueOf(projectList.get(position).getMoney()));
		
		// For a time of 60 and a quantity of 2 this yields "60分钟（2人起订）".
		String time= projectList.get(position).getTime() + "分钟（"+ projectList.get(position).getQuantity() +"人起订）";
		viewHolder.main_list_content_time.setText(time);
		
		final int index=position;
		viewHolder.main_list_content_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String no = MyApp.getInstance().getUserNo();
				// The entity is read when the button is clicked, using the index captured at bind
				// time.
				ProjectEntity item = projectList.get(index);
				if (StringUtil.isNullOrEmpty(no)) {
					Intent it = new Intent(mContext, LoginActivity.class);			
					it.putExtra("count", item.getQuantity());
					it.putExtra("activity", "Pr");
					it.putExtra("name", projectList.get(index).getName());
					// Time is sent as a string, while "count" keeps whatever type getQuantity
					// returns.
					it.putExtra("time", String.valueOf(projectList.get(index).getTime()));
					it.putExtra("item", item);
					it.putExtra("mark", "1");
					mContext.startActivity(it);
				}
				else {
					Intent it = new Intent(mContext, OrderActivity.class);			
					it.putExtra("count", item.getQuantity());
					it.putExtra("name", projectList.get(index).getName());
					it.putExtra("time", String.valueOf(projectList.get(index).getTime()));
					it.putExtra("item", item);
					mContext.startActivity(it);
				}
					
			}
		});
		
		viewHolder.main_list_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ProjectEntity item = projectList.get(index);
				Intent it = new Intent(mContext, DetailActivity.class);
				Bundle mBundle = new Bundle();
				// putSerializable takes the entity directly, so ProjectEntity is Serializable; the
				// same object travels as "item" in the order intents.
				mBundle.putSerializable("item", item);  
		        it.putExtras(mBundle);
				// DetailActivity 及其后的下单页读取的字段,与 MdProjectAdapter 相同
				it.putExtra("pid", item.getId());
				it.putExtra("shopid", item.getShopid());
				it.putExtra("ptime", String.valueOf(item.getTime()));
				it.putExtra("mininumber", String.valueOf(item.getQuantity()));
				it.putExtra("scrollimageurl", item.getScrollimageurl());
				// 列表给的是完整地址,下单页在图片路径前加主机
				it.putExtra("pdimgurl", Uri.parse(item.getPdimgurl()).getPath());
				mContext.startActivity(it);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * One holder per inflated row, kept as the row's tag; static, so it holds no adapter
	 * reference.
	 */
	static class ViewHolder{
		TextView main_list_content_name, main_list_content_price,main_list_content_time,main_list_tv_desc;
		ImageView main_list_iv_image;
		Button main_list_content_btn;
		RelativeLayout main_list_content;
	}

}
