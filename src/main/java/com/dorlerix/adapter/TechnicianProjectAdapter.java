/*
 * Shows a technician's service projects as a single-choice list, each row having a name, a price
 * rounded to two places by MyApp.roundDouble, an image and a radio button. The public field index
 * records the selected row. Checking a radio or tapping a row sets index and calls
 * notifyDataSetChanged, and the re-bind then checks only the row at index. Callers read index to
 * learn the choice.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.TechnicianProjectEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.ylsz.R;

import java.util.List;

public class TechnicianProjectAdapter extends BaseAdapter
{
	private List<TechnicianProjectEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	private ImageLoader mImageLoader;
	/**
	 * This holds only the last value computed by getCount.
	 */
	private int mCount;
	/**
	 * Starts at 0, so the first row shows as selected before any tap. It is not reset when the
	 * list changes, so it can point past the end of a shorter list.
	 */
	public int index = 0;
	
	public TechnicianProjectAdapter(List<TechnicianProjectEntity> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount()
	{
		// A null list yields a count of 0, so getItem and getView are not reached for it.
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(R.layout.technicianproject_item, parent,false);
			viewHoleder.tp_name = (TextView) convertView.findViewById(R.id.tp_name);
			viewHoleder.tp_money = (TextView) convertView.findViewById(R.id.tp_money);
			viewHoleder.tp_iv_tu = (ImageView) convertView.findViewById(R.id.tp_iv_tu);
			viewHoleder.tp_iv_rb = (RadioButton) convertView.findViewById(R.id.tp_iv_rb);
			convertView.setTag(viewHoleder);
		}
		else
		{
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		viewHoleder.tp_name.setText(list.get(position).getName());
		viewHoleder.tp_money.setText("￥"+MyApp.roundDouble(list.get(position).getMoney(), 2));
		mImageLoader.DisplayImage(list.get(position).getImage(), viewHoleder.tp_iv_tu, false);
		// The listener is registered before the checked state is restored below, so restoring true
		// on the selected row can fire it; it then sets index to the same position and asks for
		// another refresh.
		viewHoleder.tp_iv_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if(isChecked)
				{                  
					index = position;
					notifyDataSetChanged();
				}	
			}
		});
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The radio is checked through the viewHoleder field, the most recently bound
				// holder. The refresh that follows re-binds every visible row from index, which
				// sets the tapped row's radio.
				viewHoleder.tp_iv_rb.setChecked(true);
				index = position;
				notifyDataSetChanged();
			}
		});
		// Recycled views keep the radio state of the row they showed before, so the state is set
		// from index on every bind.
		if(index == position)
		{
			viewHoleder.tp_iv_rb.setChecked(true);
		}
		else
		{
			viewHoleder.tp_iv_rb.setChecked(false);
		}
		return convertView;
	}
	public class ViewHoleder
	{
		private RadioButton tp_iv_rb;
		private TextView tp_name;
		private TextView tp_money;
		private ImageView tp_iv_tu;
	}
}
