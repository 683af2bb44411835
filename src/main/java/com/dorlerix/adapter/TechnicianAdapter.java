/*
 * Lists technicians with name, goodat text, distance in kilometres, sex, order count and a head
 * image loaded through ImageLoader. A tap on the row stores the technician's spid in the static
 * TechnicianActivity.spid and opens TechnicianDetailActivity. The t_btn_yy button opens
 * TechnicianProjectActivity with the id under the key pid. Both listeners are rebuilt on every
 * bind and read the entity at that position when tapped.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerix.activity.TechnicianActivity;
import com.dorlerix.activity.TechnicianDetailActivity;
import com.dorlerix.activity.TechnicianProjectActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.TechnicianEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

public class TechnicianAdapter extends BaseAdapter
{
	private List<TechnicianEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	private ImageLoader mImageLoader;
	/**
	 * This holds only the last value computed by getCount.
	 */
	private int mCount;
	
	public TechnicianAdapter(List<TechnicianEntity> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount()
	{
		// A null list yields a count of 0, so no rows are requested and getItem and getView are
		// not reached.
		if (list == null) {
            mCount = 0;
        } else {
            mCount = list.size();
        }
        return mCount;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A fresh holder is built only when a new row is inflated, and recycled rows reuse the
			// one stored in the tag.
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(R.layout.technician_item, parent,false);
			viewHoleder.technician_name = (TextView) convertView.findViewById(R.id.technician_name);
			viewHoleder.technician_phone = (TextView) convertView.findViewById(R.id.technician_phone);
			viewHoleder.technician_sex = (TextView) convertView.findViewById(R.id.technician_sex);
			viewHoleder.technician_image = (ImageView) convertView.findViewById(R.id.technician_image);
			viewHoleder.t_number = (TextView) convertView.findViewById(R.id.t_number);
			viewHoleder.t_btn_yy = (Button) convertView.findViewById(R.id.t_btn_yy);
			viewHoleder.gps_tv_distance = (TextView) convertView.findViewById(R.id.gps_tv_distance);
			convertView.setTag(viewHoleder);
		}
		else
		{
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
		viewHoleder.technician_name.setText(list.get(position).getSpname());
		viewHoleder.technician_phone.setText(list.get(position).getGoodat());
		// The distance is shown as given, with a kilometre suffix and no rounding or unit
		// conversion.
		viewHoleder.gps_tv_distance.setText(list.get(position).getDistance()+"公里");
		String sex = null;
		// Only "0" maps to male; any other value, including null, shows female, because the
		// comparison is called on the constant.
		if("0".equals(list.get(position).getSex()))
		{
			sex = "男";
		}
		else
		{
			sex = "女";
		}
		viewHoleder.technician_sex.setText(sex);
		viewHoleder.t_number.setText(list.get(position).getOrderCount()+"单");
		// One ImageLoader instance, created in the constructor, serves every row.
		mImageLoader.DisplayImage(list.get(position).getHeadimgurl(), viewHoleder.technician_image, false);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				// 技师详情;评论标签从 TechnicianActivity.spid 取技师id
				TechnicianEntity t = list.get(position);
				// The static is set before startActivity, so it already holds this technician's id
				// when the detail screen starts.
				TechnicianActivity.spid = t.getSpid();
				Intent it = new Intent(context, TechnicianDetailActivity.class);
				it.putExtra("name", t.getSpname());
				it.putExtra("image", t.getHeadimgurl());
				it.putExtra("level", t.getLevel());
				// The detail screen gets the raw sex code, while the project screen below gets the
				// display label.
				it.putExtra("sex", t.getSex());
				it.putExtra("count", t.getOrderCount());
				context.startActivity(it);
			}
		});
		viewHoleder.t_btn_yy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				// 技师的服务项目,pid 是技师id
				TechnicianEntity t = list.get(position);
				Intent it = new Intent(context, TechnicianProjectActivity.class);
				it.putExtra("pid", t.getSpid());
				it.putExtra("name", t.getSpname());
				it.putExtra("sex", "0".equals(t.getSex()) ? "男" : "女");
				it.putExtra("level", t.getLevel());
				// The image URL is passed under the key "iamge", so the receiving screen must read
				// that exact key.
				it.putExtra("iamge", t.getHeadimgurl());
				context.startActivity(it);
			}
		});
		return convertView;
	}
	public class ViewHoleder
	{
		private TextView technician_name;
		private TextView technician_phone;
		private TextView technician_sex;
		private ImageView technician_image;
		private TextView gps_tv_distance;
		private TextView t_number;
		private Button t_btn_yy;
	}
}
