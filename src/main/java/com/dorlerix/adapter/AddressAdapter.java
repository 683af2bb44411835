/*
 * Shows each AddressEntity as one row of text: the comma-separated parts of its region string
 * joined by spaces, followed by the street address. Tapping a row stores its position in
 * selectedPosition and sends message 1 to the handler of the hosting AddressActivity. The adapter
 * therefore only works when its Context is that activity.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlerix.activity.AddressActivity;
import com.dorlerix.activity.MyTextView;
import com.dorlerix.entity.AddressEntity;
import com.dorlerix.ylsz.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private List<AddressEntity> list;
	private Context context;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it before
	 * using it.
	 */
	private ViewHoleder viewHoleder;

	// position of the last clicked item
	public int selectedPosition;

	public AddressAdapter(List<AddressEntity> list, Context context) {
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
			view = LayoutInflater.from(context).inflate(R.layout.address_item,
					parent, false);
			viewHoleder.address_save = (MyTextView) view
					.findViewById(R.id.address_save);
			view.setTag(viewHoleder);
		} else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		// Example: a region string "A,B,C" with address "X" becomes "A B C X", since each part is
		// followed by one space.
		String str = list.get(position).getAddressScq();
		String[] array = convertStrToArray(str);
		String addr = "";
		if(array != null){
			for (String temp : array) {  
				addr = addr + temp + " ";
			}  
		}
		addr = addr + list.get(position).getAddress();
		viewHoleder.address_save.setText(addr);
		// The listener is set again on every bind, so a recycled view reports the position of the
		// row it now shows and not the one it was created for.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The handler reads selectedPosition to learn which row was tapped, so it must be set
				// before the message is sent.
				selectedPosition = position;
				((AddressActivity) context).mHandler.sendEmptyMessage(1);
			}
		});
		return view;
	}

	/**
	 * String.split drops trailing empty parts, so "A,B," yields two parts. A null region string
	 * throws here.
	 */
	public String[] convertStrToArray(String str) {
		return str.split(",");
	}

	public class ViewHoleder {
		private MyTextView address_save;
	}

}
