/*
 * Feeds the coupon list view with one row per NoUsedEntity showing amount, name, whether it can be
 * combined, and its validity text. When CouponsActivity.classname is "OrderActivity", rows also
 * show check boxes, and the drawn set limits the preselection from Constants.ids to each coupon's
 * first draw. Tapping a row toggles its box, and the box's listener writes the result back to the
 * entity's selected flag.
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

import com.dorlerix.activity.CouponsActivity;
import com.dorlerix.entity.NoUsedEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.ylsz.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotusedAdapter extends BaseAdapter {

	private List<NoUsedEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	public boolean state = false;
	// Coupons already drawn once; only their first draw takes the preselection from Constants.ids.
	private Set<NoUsedEntity> drawn = new HashSet<NoUsedEntity>();

	public NotusedAdapter(ArrayList<NoUsedEntity> list, Context context) {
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
					R.layout.notused_item, parent, false);
			viewHoleder.notused_money = (TextView) convertView
					.findViewById(R.id.notused_money);
			viewHoleder.notused_name = (TextView) convertView
					.findViewById(R.id.notused_name);
			viewHoleder.notused_require = (TextView) convertView
					.findViewById(R.id.notused_require);
			viewHoleder.notused_time = (TextView) convertView
					.findViewById(R.id.notused_time);
			viewHoleder.n_ck = (CheckBox) convertView.findViewById(R.id.n_ck);
			convertView.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) convertView.getTag();
		}

		viewHoleder.notused_money.setText("￥" + list.get(position).getMoney());
		viewHoleder.notused_name.setText(list.get(position).getName());
		// Only an exact "Composition" marks the coupon as stackable; any other usemode shows the
		// non-stackable text, and a null usemode throws here.
		if (list.get(position).getUsemode().equals("Composition")) {
			viewHoleder.notused_require.setText("可叠加使用");
		} else {
			viewHoleder.notused_require.setText("不可叠加使用");
		}

		String useEndTime = list.get(position).getUseendtime();
		// The end time is split on "T" and each piece is followed by a space, so "xTy" is shown as
		// "有效期：x y ".
		String[] times = convertStrToArray(useEndTime);
		String str = "";
		if (times != null) {
			for (String string : times) {
				str += (string + " ");
			}
		}

		viewHoleder.notused_time.setText("有效期：" + str);

		// Check boxes are shown only when CouponsActivity.classname is "OrderActivity". On its first
		// draw a coupon is pre-selected when its id matches one of the first two entries in
		// Constants.ids; later draws keep what the user ticked.
		if (CouponsActivity.classname != null
				&& CouponsActivity.classname.equals("OrderActivity")) {
			viewHoleder.n_ck.setVisibility(View.VISIBLE);
			// Checking drawn in the loop condition skips the whole test for a coupon already
			// drawn. With ids [a, b], a coupon whose id is b becomes selected. With three entries
			// only ids.get(0) is compared, because the second is checked only when the size is
			// exactly 2. An empty Constants.ids clears the selection.
			for (int i = 0; i < list.size() && !drawn.contains(list.get(position)); i++) {
				if (Constants.ids.size() > 0) {
					if (list.get(position).getCouponid()
							.equals(Constants.ids.get(0))) {
						list.get(position).setSelected(true);
					} else if (Constants.ids.size() == 2) {
						if (list.get(position).getCouponid()
								.equals(Constants.ids.get(1))) {
							list.get(position).setSelected(true);
						}
					}
				} else {
					list.get(position).setSelected(false);
				}
			}
			// The set recognizes the same coupon on later draws through NoUsedEntity's equals and
			// hashCode.
			drawn.add(list.get(position));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHoleder mHoleder = (ViewHoleder) v.getTag();
				if (!mHoleder.n_ck.isChecked()) {
					mHoleder.n_ck.setChecked(true);
				} else {
					mHoleder.n_ck.setChecked(false);
				}

			}
		});

		viewHoleder.n_ck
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

		// The listener for this position is attached just before, so this call updates the entity
		// now at position rather than the one a recycled row showed earlier.
		viewHoleder.n_ck.setChecked(list.get(position).isSelected());
		return convertView;
	}

	public class ViewHoleder {
		private TextView notused_money;
		private TextView notused_name;
		private TextView notused_require;
		private TextView notused_time;
		private CheckBox n_ck;
	}

	/**
	 * 按照T来分割字符串
	 */
	public String[] convertStrToArray(String str) {
		// String.split takes a regular expression in which "T" is a plain character, and trailing
		// empty pieces are dropped, so "aT" gives just ["a"].
		return str.split("T");// 字符串数组
	}
}
