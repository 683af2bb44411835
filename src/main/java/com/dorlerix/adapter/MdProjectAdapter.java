/*
 * Feeds a list view with project rows, each built from one MdProjectEntity in list and held
 * through a ViewHoleder tag so recycled rows skip the layout lookups. getView fills the name,
 * description, price, image and time texts from the entity at position. It then attaches two click
 * handlers that both start DetailActivity with that entity's ids, times and image urls. The caller
 * decides how many rows appear by setting shownCount and notifying the adapter, and list itself is
 * only read here.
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

import com.dorlerix.activity.DetailActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.MdProjectEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * List adapter for project rows; only the first shownCount entries of list are shown, so shownCount
 * must stay at or below list.size() or getView will index past the end.
 */
public class MdProjectAdapter extends BaseAdapter {
	private List<MdProjectEntity> list;
	private Context context;
	/**
	 * Holder of the row being bound; it is reassigned at the start of every getView call, so it
	 * only refers to the current row during that call.
	 */
	private ViewHoleder viewHoleder;
	private ImageLoader imageLoader;
	// 当前显示的条目数，由外部设置
	public int shownCount;

	public MdProjectAdapter(List<MdProjectEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		imageLoader=new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// The count comes from shownCount, not from list, so a new list shows nothing until
		// shownCount is set and the view is told the data changed.
		return shownCount;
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
		// A null convertView means there is no row to reuse, so the layout is inflated and its six
		// child views are looked up once and stored in the tag; a reused row gets them back from
		// getTag.
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_list_item, parent, false);
			viewHoleder.main_list_tv_name = (TextView) convertView
					.findViewById(R.id.main_list_tv_name);
			viewHoleder.main_list_tv_desc = (TextView) convertView
					.findViewById(R.id.main_list_tv_desc);
			viewHoleder.main_list_tv_price = (TextView) convertView
					.findViewById(R.id.main_list_tv_price);
			viewHoleder.main_list_iv = (ImageView) convertView
					.findViewById(R.id.main_list_iv);
			viewHoleder.main_list_tv_time = (TextView) convertView
					.findViewById(R.id.main_list_tv_time);
			viewHoleder.main_list_btn_order = (Button) convertView
					.findViewById(R.id.main_list_btn_order);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		viewHoleder.main_list_tv_name.setText(list.get(position).getPdname());
		viewHoleder.main_list_tv_desc.setText(list.get(position).getPddesc());
		viewHoleder.main_list_tv_price.setText("￥"
				+ list.get(position).getMimoney());
		// The entity's image url is appended to the fixed host prefix, so it is expected to be a
		// path on that host.
		imageLoader.DisplayImage("http://www.shopserver.example"
				+ list.get(position).getPdimgurl(), viewHoleder.main_list_iv,
				false);
		// For a project time of 60 and a quantitative of 2 this shows "60分钟(2人起订)".
		viewHoleder.main_list_tv_time.setText(list.get(position)
				.getProjecttime()
				+ "分钟"
				+ "(" + list.get(position).getQuantitative() + "人起订)");

		// Listeners are set on every bind, not only on inflate, so a recycled row opens the entity
		// at its current position rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("pid", list.get(position).getPid());
				intent.putExtra("shopid", list.get(position).getShopid());
				intent.putExtra("ptime", list.get(position).getProjecttime());
				intent.putExtra("mininumber", list.get(position)
						.getQuantitative());
				intent.putExtra("scrollimageurl", list.get(position)
						.getScrollimageurl());
				intent.putExtra("pdimgurl", list.get(position).getPdimgurl());
				context.startActivity(intent);
			}
		});

		// The order button sends the same six extras under the same keys as a tap on the row, so a
		// change to one intent should be made to the other.
		viewHoleder.main_list_btn_order
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								DetailActivity.class);
						intent.putExtra("pid", list.get(position).getPid());
						intent.putExtra("shopid", list.get(position)
								.getShopid());
						intent.putExtra("ptime", list.get(position)
								.getProjecttime());
						intent.putExtra("mininumber", list.get(position)
								.getQuantitative());
						intent.putExtra("scrollimageurl", list.get(position)
								.getScrollimageurl());
						intent.putExtra("pdimgurl", list.get(position)
								.getPdimgurl());
						context.startActivity(intent);
					}
				});

		return convertView;
	}

	public class ViewHoleder {
		private TextView main_list_tv_name;
		private TextView main_list_tv_desc;
		private TextView main_list_tv_price;
		private ImageView main_list_iv;
		private TextView main_list_tv_time;
		private Button main_list_btn_order;
	}
}
