/*
 * Runs a scratch-card flow: a card is fetched from the server, its name is drawn on the
 * XCGuaguakaView, and when scratching completes a dialog asks for a phone number to claim the
 * prize. getProjectList stores the card's scresultid, complete copies it into the dialog's second
 * field, and getProjectList2 posts both dialog fields to the reward endpoint. The ch button swaps
 * in a new scratch view and fetches another card. exchangeDialogState lets the claim dialog open
 * once per card.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.view.XCGuaguakaView;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaGuaKaActivity extends BaseActivity implements
XCGuaguakaView.OnCompleteListener {
	private XCGuaguakaView xcGuaguakaView;
	private EditText ed1, ed2;
	String scresultid;
	String userTel;
	View layout;
	RelativeLayout m_layout;
	private Button ch;
	@Override
	protected void onClick(int id) {
		switch (id) {
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.guaguaka_activity);
		// Inflates the dialog views along with the content layout, so ed1 and ed2 exist once the
		// layout is loaded; initData writes into ed1.
		initDialogViews();
	}

	@Override
	protected void findAllViewById() {
		m_layout = (RelativeLayout) findViewById(R.id.my_layout);
		xcGuaguakaView = (XCGuaguakaView) findViewById(R.id.ggk);
		ch = (Button) findViewById(R.id.ch);

	}

	@Override
	protected void initData() {
		getProjectList();
		// The dialog's phone field is prefilled with the stored user phone.
		userTel = MyApp.getInstance().getUserTel();
		ed1.setText(userTel);

	}

	@Override
	protected void setListener() {
		xcGuaguakaView.setOnCompleteListener(this);
		ch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replaces the scratched view with a fresh one, attaches this activity as its
				// completion listener, re-arms the dialog and fetches a new card; the new view
				// gets its text in getProjectList's onSuccess.
				m_layout.removeAllViews();
				xcGuaguakaView = new XCGuaguakaView(GuaGuaKaActivity.this);
				xcGuaguakaView.setOnCompleteListener(GuaGuaKaActivity.this);
				m_layout.addView(xcGuaguakaView);
				exchangeDialogState = 1;
				getProjectList();
			}
		});
	}

	@Override
	protected void processLogic() {

	}
	private void getProjectList() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Posts with no parameters; the reply must hold scresultid and cardname.
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/JsonAction/JsonUserJsonAction!getScratchCardByScratch.action",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// A missing key throws JSONException, which is only printed, so the
							// view can be left without card text.
							scresultid = obj.getString("scresultid");
							String cardname = obj.getString("cardname");
							
							xcGuaguakaView.setText(cardname);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					
					}

					@Override
					public void onFailure() {
						super.onFailure();
					}

				});

	}

	private void getProjectList2() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Sends the phone and card id as they currently stand in the dialog fields, so edits made
		// there are what the server receives.
		nameValuePairs.add(new BasicNameValuePair("tel", ed1.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("scresultid", ed2.getText()
				.toString()));

		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/JsonAction/JsonUserJsonAction!getScratchCardReward.action",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						// The raw response body is shown as the toast text.
						ToastUtil.TextToast(GuaGuaKaActivity.this, data);
					
					}

					@Override
					public void onFalse() {
						// onFalse is treated as today's tries being used up, and that message is
						// shown.
						ToastUtil.TextToast(GuaGuaKaActivity.this, "今天的次数已经用完");
						super.onFalse();
					}
					@Override
					public void onFailure() {
						super.onFailure();
					}

				});

	}
	/**
	 * 1 means the claim dialog may open; complete raises it to 2 after showing, and the ch button
	 * sets it back to 1. A second complete call on the same card therefore shows no dialog.
	 */
	int exchangeDialogState=1;
	@Override
	public void complete() {
		// ed2 is refreshed on every completion, even when the dialog is not shown.
		ed2.setText(scresultid);
		if (exchangeDialogState == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GuaGuaKaActivity.this);
			builder.setTitle("兑换奖品");
			// The same inflated layout is reused for each dialog, so it leaves the last dialog first.
			if (layout.getParent() != null) {
				((ViewGroup) layout.getParent()).removeView(layout);
			}
			builder.setView(layout);
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// Submits before dismissing; the reply arrives later as a toast.
							getProjectList2();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
			builder.show();
			exchangeDialogState++;
		}

	}

	private void initDialogViews() {
		LayoutInflater inflater = getLayoutInflater();

		layout = inflater.inflate(R.layout.guagua_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		// ed1 and ed2 belong to the inflated dialog layout, not the activity's content view, so
		// they are looked up on layout.
		ed1 = (EditText) layout.findViewById(R.id.ed1);
		ed2 = (EditText) layout.findViewById(R.id.ed2);
	}


}
