/*
 * Lets the user type a personal signature and hands it back to the calling activity. Tapping the
 * title bar's OK image packs the edit box text into a result intent and closes the screen; nothing
 * is saved here.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlerix.ylsz.R;

public class SignatureActivity extends BaseActivity{
	
	private EditText signature_edit_content;
	private ImageView title_iv_ok;
	
	
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_iv_ok:
			Intent intent = new Intent();
			// The text is sent as typed, even when empty; no length or content check happens here.
			intent.putExtra("signature", signature_edit_content.getText().toString());
			// The caller reads the "signature" extra only on this RESULT_OK path; leaving via back
			// returns no intent.
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.signature_avtivity);
	}

	@Override
	protected void findAllViewById() {
		signature_edit_content = (EditText) findViewById(R.id.signature_edit_content);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);
	}

	@Override
	protected void initData() {
		setTitle("个性签名");
		setBackBtnVisibility(true);
		setOkBtnVisibility(true);
	}

	@Override
	protected void setListener() {
		// Only the OK image gets a listener here, so onClick only ever receives its id from this
		// screen's own views.
		title_iv_ok.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

}
