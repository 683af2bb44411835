/*
 * Renders CommentListEntity rows: the commenter name, the comment text, a fixed app icon as the
 * avatar, the quality score as a rating, and the comment date with its "T" separators replaced by
 * spaces. Rows have no click handling.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlerix.entity.CommentListEntity;
import com.dorlerix.view.CircularImage;
import com.dorlerix.ylsz.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private List<CommentListEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	public boolean state = false;

	public CommentListAdapter(List<CommentListEntity> list, Context context) {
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
			view = LayoutInflater.from(context).inflate(R.layout.commentlist_item,
					parent, false);
			viewHoleder.cl_name = (TextView) view
					.findViewById(R.id.cl_name);
			viewHoleder.cl_time = (TextView) view
					.findViewById(R.id.cl_time);
			viewHoleder.cl_comment = (TextView) view
					.findViewById(R.id.cl_comment);
			viewHoleder.ratingBar_zh = (RatingBar) view
					.findViewById(R.id.ratingBar_zh);
			viewHoleder.cm_im_user = (CircularImage) view.findViewById(R.id.cm_im_user);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		viewHoleder.cl_name.setText(list.get(position).getCommentname());
		viewHoleder.cl_comment.setText(list.get(position).getComment());
		// Every row gets the same launcher icon, whatever the commenter.
		viewHoleder.cm_im_user.setImageResource(R.drawable.ic_launcher);
		// The score arrives as a string. Float.valueOf throws NumberFormatException if it is not
		// numeric.
		viewHoleder.ratingBar_zh.setRating(Float.valueOf(list.get(position).getQualityscore()));
		// Example: "<date>T<time>" is shown as "<date> <time> ", with a trailing space left by the
		// loop.
		String str = list.get(position).getCommentdate();
		String[] array = convertStrToArray(str);
		String time = "";
		if(array != null){
			for (String temp : array) {  
				time = time + temp + " ";
			}  
		}
		viewHoleder.cl_time.setText(time);
		return view;
	}
	/**
	 * Splits on every 'T', not only the first one, and drops trailing empty parts.
	 */
	public String[] convertStrToArray(String str) {  
        return str.split("T");  // 拆分日期和时间
    }  
	public class ViewHoleder {
		private TextView cl_name;
		private TextView cl_time;
		private TextView cl_comment;
		private RatingBar ratingBar_zh;
		private CircularImage cm_im_user;
	}

}
