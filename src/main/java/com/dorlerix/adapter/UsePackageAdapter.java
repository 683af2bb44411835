/*
 * Shows package rows, each with a name, a title image loaded through ImageLoader and a radio, and
 * keeps single selection in the public index field. Tapping a row or checking its radio stores the
 * position and calls notifyDataSetChanged, and every bind checks the radio only where index equals
 * the position, so at most one row appears checked.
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
import com.dorlerix.entity.UsePackageEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

public class UsePackageAdapter extends BaseAdapter {

	private List<UsePackageEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	private ImageLoader mImageLoader;
	/**
	 * -1 means no package is selected; other code reads this to get the chosen row.
	 */
	public int index = -1;
	private int mCount;

	public UsePackageAdapter(List<UsePackageEntity> list, Context context) {
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before data arrives;
		// mCount keeps the last result.
		if (list == null)
			mCount = 0;
		else
			mCount = list.size();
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
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.usepackge_item, parent, false);
			viewHoleder.up_name = (TextView) convertView
					.findViewById(R.id.up_name);
			viewHoleder.up_iv_tc = (ImageView) convertView
					.findViewById(R.id.up_iv_tc);
			viewHoleder.up_iv_addr_xz = (RadioButton) convertView
					.findViewById(R.id.up_iv_addr_xz);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		// Name and image are set on every bind, including recycled rows, so a reused view never
		// shows an earlier row's data.
		viewHoleder.up_name.setText(list.get(position).getSetmealname());
		mImageLoader.DisplayImage(list.get(position).getTitleImage(), viewHoleder.up_iv_tc, false);

		// 单选点击事件
		viewHoleder.up_iv_addr_xz
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							index = position;
							notifyDataSetChanged();
						}
					}
				});
		// Tapping anywhere on the row selects it the same way as checking its radio.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHoleder.up_iv_addr_xz.setChecked(true);
				index = position;
				notifyDataSetChanged();
			}
		});

		// 根据选中位置设置单选状态
		if (index == position) {
			viewHoleder.up_iv_addr_xz.setChecked(true);
		} else {
			viewHoleder.up_iv_addr_xz.setChecked(false);
		}

		return convertView;
	}

	public class ViewHoleder {
		private TextView up_name;
		private ImageView up_iv_tc;
		private RadioButton up_iv_addr_xz;
	}

}
