/*
 * Feeds the message list view and supports a selection mode held in the public state flag. A long
 * press on any row turns state on, sends message 1 to MessageActivity's mHandler and redraws the
 * list so every row shows its check box. While state is off, each bind clears every message's
 * selected flag. Each message's selected flag follows its check box, so the selection lives in the
 * entities rather than in the recycled views.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlerix.activity.MessageActivity;
import com.dorlerix.entity.MessageEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

/**
 * 
 * @Description 消息页面listview的适配器
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	public boolean state = false;

	public MessageAdapter(List<MessageEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, parent, false);
			viewHoleder.m_tetie = (TextView) convertView
					.findViewById(R.id.m_tetie);
			viewHoleder.m_content = (TextView) convertView
					.findViewById(R.id.m_content);
			viewHoleder.m_time = (TextView) convertView
					.findViewById(R.id.m_time);
			viewHoleder.m_checkBox = (CheckBox) convertView
					.findViewById(R.id.m_checkBox);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		viewHoleder.m_tetie.setText(list.get(position).getTitle());
		viewHoleder.m_content.setText(list.get(position).getNews());
		viewHoleder.m_time.setText(list.get(position).getTime());
		// 根据编辑状态决定复选框的显示
		if (state) {
			viewHoleder.m_checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHoleder.m_checkBox.setVisibility(View.GONE);
			// Once state is back to false, the first row drawn wipes every selection in the list,
			// not only its own.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				state = true;
				// sendMessage casts the context, so this adapter must be built with a
				// MessageActivity or a long press throws ClassCastException.
				sendMessage();
				notifyDataSetChanged();
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag gives the tapped row's own holder, not the shared viewHoleder field,
				// which by now may belong to another row; taps only toggle the box while state is
				// on.
				ViewHoleder mHoleder = (ViewHoleder) v.getTag();
				if (state) {
					if (!mHoleder.m_checkBox.isChecked()) {
						mHoleder.m_checkBox.setChecked(true);
					} else {
						mHoleder.m_checkBox.setChecked(false);
					}
				}
			}
		});

		viewHoleder.m_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							list.get(position).setSelected(true);
						} else {
							list.get(position).setSelected(false);
						}
					}
				});

		// The new listener is attached before this call, so setChecked writes the stored value
		// back to the entity at this position instead of firing a recycled row's old listener
		// against the message it showed before.
		viewHoleder.m_checkBox.setChecked(list.get(position).isSelected());
		return convertView;
	}

	public class ViewHoleder {
		private TextView m_tetie;
		private TextView m_content;
		private TextView m_time;
		private CheckBox m_checkBox;
	}

	/**
	 * 长按进入编辑状态时，发送空消息给activity处理
	 */
	private void sendMessage() {
		((MessageActivity) context).mHandler.sendEmptyMessage(1);
	}
}
