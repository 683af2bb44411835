/*
 * Lists FailureEntity coupons with the amount after a currency sign, the name, whether the coupon
 * can be combined with others, and the end of validity with "T" replaced by a space. Tapping a row
 * stores its position and sends message 1 to the handler of FailureActivity, so the Context must
 * be that activity.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerix.activity.FailureActivity;
import com.dorlerix.entity.FailureEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

public class FailureAdapter extends BaseAdapter {
	private List<FailureEntity> list;
	private Context context;
	private ViewHoleder viewHoleder;
	public boolean state = false;

	// position of the last clicked item
	public int selectedPosition;

	public FailureAdapter(List<FailureEntity> list, Context context) {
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
			view = LayoutInflater.from(context).inflate(R.layout.failure_item,
					parent, false);
			viewHoleder.failure_money = (TextView) view
					.findViewById(R.id.failure_money);
			viewHoleder.failure_name = (TextView) view
					.findViewById(R.id.failure_name);
			viewHoleder.failure_time = (TextView) view
					.findViewById(R.id.failure_time);
			viewHoleder.failure_require = (TextView) view
					.findViewById(R.id.failure_require);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		viewHoleder.failure_money
				.setText("￥" + list.get(position).getMoney());
		viewHoleder.failure_name.setText(list.get(position).getName());
		// Only the exact value "Composition" counts as combinable. Any other value, including a
		// different letter case, shows the other text, and a null usemode throws.
		if (list.get(position).getUsemode().equals("Composition")) {
			viewHoleder.failure_require.setText("可叠加使用");
		} else {
			viewHoleder.failure_require.setText("不可叠加使用");
		}
		// Same split as in the comment list: "<date>T<time>" becomes "<date> <time> ", with a
		// trailing space.
		String str = list.get(position).getUseendtime();
		String[] array = convertStrToArray(str);
		String time = "";
		if (array != null) {
			for (String temp : array) {
				time = time + temp + " ";
			}
		}
		viewHoleder.failure_time.setText("有效时间：" + time);
		// Rebound on every bind so a recycled row reports its current position.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Assigned before the message is sent so the handler reads this row's index.
				selectedPosition = position;
				((FailureActivity) context).mHandler.sendEmptyMessage(1);
			}
		});
		return view;
	}

	public String[] convertStrToArray(String str) {
		return str.split("T"); // 拆分日期和时间
	}

	public class ViewHoleder {
		private TextView failure_money;
		private TextView failure_name;
		private TextView failure_require;
		private TextView failure_time;
	}

}
