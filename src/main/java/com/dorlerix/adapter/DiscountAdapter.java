/*
 * A read-only list of store activities. Each row shows a buy/give amount pair and a period made of
 * start and end weekday strings plus start and end times in parentheses. No listeners are
 * attached.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerix.entity.MdActivitiesEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {
	private List<MdActivitiesEntity> list;
	private Context context;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHoleder viewHoleder;

	public DiscountAdapter(List<MdActivitiesEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			viewHoleder = new ViewHoleder();
			view = LayoutInflater.from(context).inflate(R.layout.md_mdiscount_item,
					parent, false);
			viewHoleder.discount_name = (TextView) view.findViewById(R.id.discount_name);
			viewHoleder.discount_time = (TextView) view.findViewById(R.id.discount_time);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		// Example: money 100 and fmoney 20 give the "buy" prefix, 100, the "give" prefix, then 20,
		// with no spaces.
		viewHoleder.discount_name.setText("买"+list.get(position).getMoney()+"送"+list.get(position).getFmoney());
		// Result shape: "(" + startWeek + separator + endWeek + " " + startTime + "-" + endTime +
		// ")". Every field is concatenated as returned, so a null shows as "null".
		viewHoleder.discount_time.setText("("+list.get(position).getStartweekStr()+"至"+list.get(position).getEndweekStr()+" "+list.get(position).getStarttime()+"-"+list.get(position).getEndtime()+")");
		return view;
	}

	public class ViewHoleder {
		private TextView discount_name;
		private TextView discount_time;
	}

}
