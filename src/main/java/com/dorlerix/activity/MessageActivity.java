/*
 * Shows the rows of the local message table in a list and lets the user delete the selected ones.
 * initData builds list and MessageAdapter, then getDataFromDB fills list from a fresh DBHelper
 * query. A what-1 message on mHandler shows the cancel/delete bar and sets state, which onRefresh
 * and the back key clear again. Delete collects the selected ids, asks for confirmation, deletes
 * row by row and reloads on success.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlerix.adapter.MessageAdapter;
import com.dorlerix.entity.MessageEntity;
import com.dorlerix.entity.TableName;
import com.dorlerix.util.DBHelper;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.ylsz.R;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

	private ListView listView;
	private Cursor cursor;
	private DBHelper db;
	private MessageEntity me;
	private ArrayList<MessageEntity> list;
	private MessageAdapter adapter;
	private RelativeLayout message_rl_nocontent;
	private LinearLayout m_ll_btn;
	private Button m_btn_cx;
	private Button m_btn_sc;
	/**
	 * Set by each db.del call in the delete loop, so after the loop it holds the outcome of the
	 * last id deleted, which picks the toast.
	 */
	private boolean result;
	private ArrayList<Integer> array_id;
	/**
	 * True while the button bar is shown; decides whether back leaves selection mode or closes the
	 * screen.
	 */
	private boolean state;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 is handled: it enters selection mode; other codes do nothing.
			switch (msg.what) {
			case 1:
				m_ll_btn.setVisibility(View.VISIBLE);
				state=true;
				break;
			default:
				break;
			}
		}
	};
	private String title_name = "消息";

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.m_btn_cx:
			onRefresh();
			break;
		case R.id.m_btn_sc:
			onUpdate();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.message_activity);
	}

	@Override
	protected void findAllViewById() {
		listView = (ListView) findViewById(R.id.list);
		message_rl_nocontent = (RelativeLayout) findViewById(R.id.message_rl_nocontent);
		m_ll_btn = (LinearLayout) findViewById(R.id.m_ll_btn);
		m_btn_cx = (Button) findViewById(R.id.m_btn_cx);
		m_btn_sc = (Button) findViewById(R.id.m_btn_sc);
	}

	@Override
	protected void initData() {
		setTitle(title_name);
		setBackBtnVisibility(true);
		m_ll_btn.setVisibility(View.GONE);
		list = new ArrayList<MessageEntity>();
		adapter = new MessageAdapter(list, this);
		listView.setAdapter(adapter);
		getDataFromDB();
	}

	private void getDataFromDB() {
		db = new DBHelper(this);
		cursor = db.query(TableName.Message);
		// moveToFirst is false for an empty table, so an empty result shows the no-content view
		// instead of the list.
		if (cursor != null && cursor.moveToFirst()) {
			listView.setVisibility(View.VISIBLE);
			message_rl_nocontent.setVisibility(View.GONE);
			do {
				me = new MessageEntity();
				// Columns are read by index: 0 id, 1 title, 2 news text, 3 time, so the query's
				// column order must stay this way.
				me.setNews(cursor.getString(2));
				me.setTime(cursor.getString(3));
				me.setTitle(cursor.getString(1));
				me.setId(cursor.getInt(0));
				list.add(me);
			} while (cursor.moveToNext());
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
			message_rl_nocontent.setVisibility(View.VISIBLE);
		}
		cursor.close();
		db.colse();
	}

	@Override
	protected void setListener() {
		m_btn_cx.setOnClickListener(this);
		m_btn_sc.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * 删除
	 */
	private void onUpdate() {
		// Ids are captured when the dialog opens, so selection changes made while it is shown are
		// not included.
		array_id = arrayList();

		db = new DBHelper(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除所选几项？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing selected no row is touched and only a hint is shown.
				if (array_id.size() > 0) {
					for (int id : array_id) {
						result = db.del(TableName.Message, id);
					}
					if (result) {
						ToastUtil.TextToast(MessageActivity.this, "删除成功");
						db.colse();
						initData();
					} else {
						ToastUtil.TextToast(MessageActivity.this, "删除失败");
					}
				} else {
					ToastUtil.TextToast(MessageActivity.this, "最少要选择一项删除");
				}
				db.colse();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				db.colse();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Leaves selection mode: hides the bar, clears state on both the activity and the adapter, and
	 * redraws the rows.
	 */
	private void onRefresh() {
		m_ll_btn.setVisibility(View.GONE);
		adapter.state = false;
		state = false;
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		if (state) {
			onRefresh();
			return true;
		} else {
			finish();
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the stored ids, not list positions, of entries marked selected, in list order; empty
	 * when none are.
	 */
	private ArrayList<Integer> arrayList() {
		ArrayList<Integer> array_id = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelected()) {// 选中id
				array_id.add(list.get(i).getId());
			}
		}
		return array_id;
	}

}
