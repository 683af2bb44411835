/*
 * Feeds a list view with one row per MerchantEntity, showing name, distance, monthly order count,
 * star rating, address, description, a head image and up to four activity icons. getCount reports
 * zero rows for a null list, so getView and getItem are then not asked for an item. Rows are
 * recycled through a ViewHoleder tag, and every bind sets each icon's visibility, so a reused row
 * never keeps the previous merchant's icons. A tap on a row opens MerchantDetailActivity with the
 * merchant's details as intent extras.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlerix.activity.MerchantDetailActivity;
import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.MerchantEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * 
 * @Description 商家页面listview的适配器
 */
public class MerchantAdapter extends BaseAdapter {

	private List<MerchantEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	private ImageLoader mImageLoader;

	public MerchantAdapter(List<MerchantEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * Only a record of the last count; getCount recomputes it from list on every call.
	 */
	private int mCount;

	@Override
	public int getCount() {
		if (list == null) {
			mCount = 0;
		} else {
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
		// With no view to reuse, the layout is inflated once and its eleven child views are stored
		// in the tag; a reused row reads them back from getTag.
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merchant_item, parent, false);
			viewHoleder.mh_tv_name = (TextView) convertView
					.findViewById(R.id.mh_tv_name);
			viewHoleder.mh_tv_distance = (TextView) convertView
					.findViewById(R.id.mh_tv_distance);
			viewHoleder.mh_tv_count = (TextView) convertView
					.findViewById(R.id.mh_tv_count);
			viewHoleder.mh_ratingBar_zh = (RatingBar) convertView
					.findViewById(R.id.mh_ratingBar_zh);
			viewHoleder.mh_tv_where = (TextView) convertView
					.findViewById(R.id.mh_tv_where);
			viewHoleder.mh_tv_Introduction = (TextView) convertView
					.findViewById(R.id.mh_tv_Introduction);
			viewHoleder.mh_iv_image = (ImageView) convertView
					.findViewById(R.id.mh_iv_image);
			viewHoleder.mh_im_h = (ImageView) convertView
					.findViewById(R.id.mh_im_h);
			viewHoleder.mh_im_s = (ImageView) convertView
					.findViewById(R.id.mh_im_s);
			viewHoleder.mh_im_p = (ImageView) convertView
					.findViewById(R.id.mh_im_p);
			viewHoleder.mh_im_w = (ImageView) convertView
					.findViewById(R.id.mh_im_w);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		viewHoleder.mh_tv_name.setText(list.get(position).getShopname());
		// The distance goes through Double.valueOf, so it must be numeric. Below 10000 it is shown
		// as given with 公里; otherwise it is divided by 10000 and passed to MyApp.roundDouble with
		// 2, so 25000 becomes 2.5 before rounding and is shown with 万公里.
		if (Double.valueOf(list.get(position).getDistance()) < 10000) {
			viewHoleder.mh_tv_distance.setText(list.get(position).getDistance()
					+ "公里");
		} else {
			double round = MyApp.roundDouble(Double.valueOf(list.get(position)
					.getDistance()) / 10000, 2);
			viewHoleder.mh_tv_distance.setText(String.valueOf(round) + "万公里");
		}

		// 根据四位活动标记决定各活动图标是否显示
		if (list.get(position).getActivitystr() != null
				&& !list.get(position).getActivitystr().equals("")
				&& list.get(position).getActivitystr().length() == 4) {
			// Each of the four characters drives one icon: positions 0 to 3 control mh_im_p,
			// mh_im_s, mh_im_h and mh_im_w. A "0" hides the icon and any other character shows it,
			// so "1010" shows the first and third icons and hides the second and fourth.
			String activitystr = list.get(position).getActivitystr();
			if (activitystr.substring(0, 1) != null
					&& activitystr.substring(0, 1).equals("0")) {
				viewHoleder.mh_im_p.setVisibility(View.GONE);
			} else {
				viewHoleder.mh_im_p.setVisibility(View.VISIBLE);
			}

			if (activitystr.substring(1, 2) != null
					&& activitystr.substring(1, 2).equals("0")) {
				viewHoleder.mh_im_s.setVisibility(View.GONE);
			} else {
				viewHoleder.mh_im_s.setVisibility(View.VISIBLE);
			}

			if (activitystr.substring(2, 3) != null
					&& activitystr.substring(2, 3).equals("0")) {
				viewHoleder.mh_im_h.setVisibility(View.GONE);
			} else {
				viewHoleder.mh_im_h.setVisibility(View.VISIBLE);
			}

			if (activitystr.substring(3, 4) != null
					&& activitystr.substring(3, 4).equals("0")) {
				viewHoleder.mh_im_w.setVisibility(View.GONE);
			} else {
				viewHoleder.mh_im_w.setVisibility(View.VISIBLE);
			}
		} else {
			// A null, empty or not four-character string, such as "101", hides all four icons.
			viewHoleder.mh_im_w.setVisibility(View.GONE);
			viewHoleder.mh_im_h.setVisibility(View.GONE);
			viewHoleder.mh_im_s.setVisibility(View.GONE);
			viewHoleder.mh_im_p.setVisibility(View.GONE);
		}

		viewHoleder.mh_tv_count.setText("月售"
				+ list.get(position).getCountOrderNumber() + "单");
		// The star level goes through Float.valueOf before it reaches the rating bar, so it must
		// hold a number.
		viewHoleder.mh_ratingBar_zh.setRating(Float.valueOf(list.get(position)
				.getStarlevel()));
		viewHoleder.mh_tv_where.setText("位置："
				+ removeCommas(list.get(position).getAddress()));
		viewHoleder.mh_tv_Introduction.setText(list.get(position).getShopdesc());
		mImageLoader.DisplayImage("http://www.shopserver.example"
				+ list.get(position).getShopheadimgurl(),
				viewHoleder.mh_iv_image, false);

		// The nine extras are read from list when the tap happens, not when the row was drawn, so
		// they reflect whatever entity sits at position at that moment.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MerchantDetailActivity.class);
				intent.putExtra("shopname", list.get(position).getShopname());
				intent.putExtra("starlevel", list.get(position).getStarlevel());
				intent.putExtra("shopid", list.get(position).getShopid());
				intent.putExtra("address", list.get(position).getAddress());
				intent.putExtra("tel", list.get(position).getTel());
				intent.putExtra("shopimgurl", list.get(position).getShopimgurl());
				intent.putExtra("shoptopurl", list.get(position).getShoptopurl());
				intent.putExtra("acreage", list.get(position).getAcreage());
				intent.putExtra("countjs", list.get(position).getCountjs());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHoleder {
		private TextView mh_tv_name;
		private TextView mh_tv_distance;
		private TextView mh_tv_count;
		private RatingBar mh_ratingBar_zh;
		private TextView mh_tv_where;
		private TextView mh_tv_Introduction;
		private ImageView mh_iv_image;
		private ImageView mh_im_h;
		private ImageView mh_im_s;
		private ImageView mh_im_p;
		private ImageView mh_im_w;
	}

	/**
	 * 去除字符串中的逗号
	 */
	public String removeCommas(String str) {
		// split drops trailing empty pieces and the rest are joined with no separator, so "a,b,,c"
		// becomes "abc"; a null str throws a NullPointerException.
		String[] strArray = str.split(",");
		StringBuilder sb = new StringBuilder();
		for (String s : strArray) {
			sb.append(s);
		}
		return sb.toString();
	}
}
