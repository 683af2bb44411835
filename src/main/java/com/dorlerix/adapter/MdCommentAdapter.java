/*
 * Lists store comments. Each row shows the commenter's nickname and an avatar that ImageLoader
 * loads from a fixed base address plus the user's image path. It also shows the attitude score as
 * a rating, the preformatted comment date and the comment text. Entities without a user get an
 * empty name and a placeholder drawable. Unlike the other adapters here, it keeps the holder in a
 * local variable per call.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.MdCommentEntity;
import com.dorlerix.view.CircularImage;
import com.dorlerix.ylsz.R;

import java.util.List;

public class MdCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<MdCommentEntity> list;
	/**
	 * Created once in the constructor from the same Context and shared by every row.
	 */
	private ImageLoader mImageLoader;

	public MdCommentAdapter(Context mContext, List<MdCommentEntity> list) {
		this.mContext = mContext;
		this.list = list;
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the root element's layout_ attributes in the XML
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mdcomment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.com_user_photo = (CircularImage) convertView
					.findViewById(R.id.com_user_photo);
			viewHolder.com_tv_name = (TextView) convertView
					.findViewById(R.id.com_tv_name);
			viewHolder.com_rb_comment = (RatingBar) convertView
					.findViewById(R.id.com_rb_comment);

			viewHolder.com_comm_time = (TextView) convertView
					.findViewById(R.id.com_comm_time);
			viewHolder.com_comm_count = (TextView) convertView
					.findViewById(R.id.com_comm_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the name and the photo, so a recycled view never keeps the previous
		// row's nickname or image.
		if (list.get(position).getUser() != null) {
			String url = list.get(position).getUser().getHeadimgurl();
			String name = list.get(position).getUser().getNickname();
			viewHolder.com_tv_name.setText(name);
			mImageLoader.DisplayImage("http://www.service.example" + url,
					viewHolder.com_user_photo, false);
		} else {
			viewHolder.com_tv_name.setText("");
			viewHolder.com_user_photo.setImageResource(R.drawable.load);
		}
		// The score is a string parsed by Float.valueOf, which throws NumberFormatException if it
		// is not numeric.
		viewHolder.com_rb_comment.setRating(Float.valueOf(list.get(position)
				.getAttitudescore()));
		viewHolder.com_comm_time.setText(list.get(position).getCommentdateStr());
		viewHolder.com_comm_count.setText(list.get(position).getComment());

		return convertView;
	}

	static class ViewHolder {
		private CircularImage com_user_photo;
		private TextView com_tv_name;
		private RatingBar com_rb_comment;

		private TextView com_comm_time;
		private TextView com_comm_count;
	}
}
