/*
 * Adapter for Baidu map PoiInfo results: each row shows a point's name above its address, and rows
 * are reused through a ViewHolder kept as the view tag.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * 添加地址页的附近地点列表:名称和地址
 */
public class BaiDuAdapter extends BaseAdapter {
	private List<PoiInfo> list;
	private Context context;

	public BaiDuAdapter(List<PoiInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when the ListView has no recycled row to offer; otherwise the cached
		// holder's TextViews are reused and only their text is rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baidu_item, parent, false);
			holder = new ViewHolder();
			holder.baiddu_address = (TextView) convertView.findViewById(R.id.baiddu_address);
			holder.baiddu_detailed = (TextView) convertView.findViewById(R.id.baiddu_detailed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.baiddu_address.setText(list.get(position).name);
		holder.baiddu_detailed.setText(list.get(position).address);
		return convertView;
	}

	static class ViewHolder {
		TextView baiddu_address, baiddu_detailed;
	}
}
