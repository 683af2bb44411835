/*
 * Binds ContactEntity rows to a contact list inside ContactActivity, showing name, phone and sex,
 * with a radio for the default contact plus delete and edit actions. The checked row is tracked in
 * the activity's index field, and each bind sets the radio from it, so changing index and calling
 * notifyDataSetChanged moves the check mark. Delete and set-default both go through one
 * confirmation dialog that picks the server call by its message text, and both success paths post
 * message 2 to the activity's handler. The context passed in must be a ContactActivity, since the
 * listeners cast it.
 */
package com.dorlerix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlerix.activity.AddUserActivity;
import com.dorlerix.activity.ContactActivity;
import com.dorlerix.activity.MyTextView;
import com.dorlerix.entity.ContactEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TelephoneAdapter extends BaseAdapter {

	/**
	 * Backing rows, held by reference; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<ContactEntity> list;
	private Context context;
	/**
	 * Holder of whichever row was bound last; getView reassigns it on every call.
	 */
	private ViewHoleder viewHoleder;

	public TelephoneAdapter(List<ContactEntity> list, Context context) {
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
		// Only new rows inflate the layout and look up child views; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			viewHoleder = new ViewHoleder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.telephone_item, parent, false);
			viewHoleder.telephone_number = (TextView) convertView
					.findViewById(R.id.telephone_number);
			viewHoleder.telephone_name = (MyTextView) convertView
					.findViewById(R.id.telephone_name);
			viewHoleder.telephone_sex = (TextView) convertView
					.findViewById(R.id.telephone_sex);
			viewHoleder.rtn_default_xz = (RadioButton) convertView
					.findViewById(R.id.rtn_default_xz);
			viewHoleder.rtn_ll_default = (LinearLayout) convertView
					.findViewById(R.id.rtn_ll_default);
			viewHoleder.delete_tv_user = (TextView) convertView
					.findViewById(R.id.delete_tv_user);
			viewHoleder.t_tv_edit = (TextView) convertView
					.findViewById(R.id.t_tv_edit);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}
		viewHoleder.telephone_name.setText(list.get(position).getContactname());
		viewHoleder.telephone_number.setText(list.get(position).getPhone());
		// Sex code "0" shows 男, and any other value, such as "1", shows 女.
		String sex = list.get(position).getSex().equals("0") ? "男" : "女";
		viewHoleder.telephone_sex.setText(sex);

		// 单选点击事件
		viewHoleder.rtn_default_xz
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							((ContactActivity) context).index = position;
							notifyDataSetChanged();
						}
					}
				});
		final RadioButton radio = viewHoleder.rtn_default_xz;
		// Tapping the default area checks the radio and records the row, then asks for
		// confirmation only when the contact is not already default: isdefault null or "0" opens
		// the dialog, while another value such as "1" only moves the check mark.
		viewHoleder.rtn_ll_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio.setChecked(true);
				((ContactActivity) context).index = position;
				notifyDataSetChanged();
				if (list.get(position).getIsdefault() != null) {
					if (list.get(position).getIsdefault().equals("0")) {
						dialog(list.get(position).getUsercontactid(),
								"确定设置为默认联系人?");
					}
				} else {
					dialog(list.get(position).getUsercontactid(),
							"确定设置为默认联系人?");
				}

			}
		});
		// A row shows checked only when its isdefault is set and it equals the activity's index; a
		// null isdefault always shows unchecked, even if index points at that row.
		if (list.get(position).getIsdefault() != null) {
			if (((ContactActivity) context).index == position) {
				viewHoleder.rtn_default_xz.setChecked(true);
			} else {
				viewHoleder.rtn_default_xz.setChecked(false);
			}
		} else {
			viewHoleder.rtn_default_xz.setChecked(false);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped position is stored in selectedPosition before message 1 is posted, so the
				// activity's handler can read which row was chosen.
				selectedPosition = position;
				((ContactActivity) context).mHandler.sendEmptyMessage(1);
			}
		});

		viewHoleder.delete_tv_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog(list.get(position).getUsercontactid(), "确定删除该联系人？");

			}
		});
		// Edit passes the row's fields to AddUserActivity in edit mode with request code 2, so the
		// result comes back to ContactActivity.
		viewHoleder.t_tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startIntent = new Intent(context, AddUserActivity.class);
				startIntent.putExtra("classname", "edit");
				startIntent.putExtra("name", list.get(position).getContactname());
				startIntent.putExtra("tel", list.get(position).getPhone());
				startIntent.putExtra("sex", list.get(position).getSex());
				startIntent.putExtra("tid", list.get(position).getUsercontactid());
				startIntent.putExtra("isdefault", list.get(position).getIsdefault());
				((ContactActivity) context).startActivityForResult(startIntent, 2);
			}
		});
		return convertView;
	}

	/**
	 * Posts the contact id to the delete endpoint; on success message 2 goes to the activity's
	 * handler, then a toast confirms.
	 */
	private void getDeleteUser(String tid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercontactid", tid));
		HttpServerApi httpApi = new HttpServerApi(context,
				HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/userinfo_deleteContactInfo",
				params, new HttpCallBack() {

					public void onSuccess(String msg) {
						((ContactActivity) context).mHandler
								.sendEmptyMessage(2);
						ToastUtil.TextToast(context, "删除成功");
					}

					public void onFailure() {

						super.onFailure();
					}

				});

	}

	/**
	 * Posts the contact id together with the current user number from MyApp to make it the
	 * default; success is reported the same way as delete.
	 */
	private void getDefault(String tid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercontactid", tid));
		params.add(new BasicNameValuePair("uid", MyApp.getInstance().getUserNo()));

		HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/userinfo_setDefaultContactInfo",
				params, new HttpCallBack() {

					public void onSuccess(String msg) {
						((ContactActivity) context).mHandler.sendEmptyMessage(2);
						ToastUtil.TextToast(context, "设置成功");
					}

					public void onFailure() {
						super.onFailure();
					}

				});

	}

	/**
	 * The positive button picks the action by comparing the message with the two prompt literals,
	 * so callers must pass exactly these strings; id is the usercontactid sent with the request.
	 */
	private void dialog(final String id, final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(name);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (name.equals("确定删除该联系人？")) {
					getDeleteUser(id);
				}
				if (name.equals("确定设置为默认联系人?")) {
					getDefault(id);
				}
			}
		});
		// Cancelling the default prompt redraws the rows so the radios are re-derived from index
		// and isdefault rather than left as the tap set them.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (name.equals("确定设置为默认联系人?")) {
					notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public class ViewHoleder {
		private TextView telephone_number;
		private MyTextView telephone_name;
		private TextView telephone_sex;
		private RadioButton rtn_default_xz;
		private LinearLayout rtn_ll_default;
		private TextView delete_tv_user;
		private TextView t_tv_edit;

	}

	/**
	 * Public so the activity can read it; it holds 0 until a row is first tapped.
	 */
	public int selectedPosition;
}
