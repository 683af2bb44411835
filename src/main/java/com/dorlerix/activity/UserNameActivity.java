/*
 * Edits a nickname: the confirm button in the title bar returns the typed text to the caller under
 * the extra "name" with RESULT_OK and closes the screen.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlerix.ylsz.R;

public class UserNameActivity extends BaseActivity {

	private EditText username_edit_name;
	private ImageView title_iv_ok;
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_iv_ok:
			Intent intent = new Intent();
			// The typed text is returned as it stands, empty or not; no check is made.
			intent.putExtra("name", username_edit_name.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.username_activity);
	}

	@Override
	protected void findAllViewById() {
		username_edit_name = (EditText) findViewById(R.id.username_edit_name);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);
	}

	@Override
	protected void initData() {
		setTitle("昵称");
		setBackBtnVisibility(true);
		// Shows the title-bar confirm button that setListener wires to onClick.
		setOkBtnVisibility(true);
	}

	@Override
	protected void setListener() {
		title_iv_ok.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

}
