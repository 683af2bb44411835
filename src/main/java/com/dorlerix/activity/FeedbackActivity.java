/*
 * Lets the user submit feedback: the title bar OK button posts the current user id and the content
 * field to the advice endpoint, and a success toast then closes the screen.
 */
package com.dorlerix.activity;

import android.widget.EditText;
import android.widget.ImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

/**意见反馈
 */

public class FeedbackActivity extends BaseActivity {
	private EditText feedback_edit_content,feedback_edit_phone;
	private ImageView title_iv_ok;
	@Override
	protected void onClick(int id) {
		switch(id){
		case R.id.title_iv_ok:
			setFeedback();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.feedback_activity);
	}

	@Override
	protected void findAllViewById() {
		feedback_edit_content = (EditText) findViewById(R.id.feedback_edit_content);
		feedback_edit_phone = (EditText) findViewById(R.id.feedback_edit_phone);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);
	}

	@Override
	protected void initData() {
		// The title bar shows the back and OK buttons; OK is the only click handled here.
		setTitle("意见反馈");
		setBackBtnVisibility(true);
		setOkBtnVisibility(true);
	}

	@Override
	protected void setListener() {
		title_iv_ok.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}
	private void setFeedback(){
		// The content is sent as typed, an empty string included; nothing is checked before the
		// request.
		String content = feedback_edit_content.getText().toString();
		String phone = feedback_edit_phone.getText().toString();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid",MyApp.getInstance().getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("content",content));
		HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_saveAdvice",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						JSONObject object;
						try {
							// The reply must parse as a JSON object; otherwise the stack trace is
							// printed and the screen stays open with no message.
							object = new JSONObject(data);
							ToastUtil.TextToast(FeedbackActivity.this, "提交成功");
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure() {
						super.onFailure();
					}

					@Override
					public void onFalse() {
						super.onFalse();
					}

				});
	}
}
