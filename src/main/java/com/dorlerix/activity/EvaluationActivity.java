/*
 * Lets the user rate and comment on an order. The order id arrives as the poid extra, and the
 * title bar's ok button triggers setComment. setComment posts the comment text and star rating to
 * the server and closes the screen on success.
 */
package com.dorlerix.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EvaluationActivity extends BaseActivity {
    private EditText edit_evaluate;
    private RatingBar ratingBar_quality;
    private String poid;
    /**
     * Title-bar confirm button, made visible by setOkBtnVisibility and routed to onClick because
     * this activity is its listener.
     */
    private ImageView title_iv_ok;
    @Override
    protected void onClick(int id) {
        switch (id){
            case R.id.title_iv_ok:
                setComment();
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.evaluate_activity);
    }

    @Override
    protected void findAllViewById() {
        edit_evaluate=(EditText) findViewById(R.id.edit_evaluate);
        ratingBar_quality=(RatingBar) findViewById(R.id.ratingBar_quality);
        title_iv_ok=(ImageView) findViewById(R.id.title_iv_ok);

    }

    @Override
    protected void initData() {
        setTitle("评价");
        setBackBtnVisibility(true);
        setOkBtnVisibility(true);
        poid=getIntent().getStringExtra("poid");
    }

    @Override
    protected void setListener() {
        title_iv_ok.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    /**
     * Sends poid as orderid along with the entered text and rating; the text goes as typed, so an
     * empty field is sent as an empty string.
     */
    private void setComment() {
        String comment=edit_evaluate.getText().toString();
        // The rating is truncated to a whole number, e.g. 3.5 stars is sent as "3".
        String qualityscore=String.valueOf((int) ratingBar_quality.getRating());
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("orderid", poid));
        nameValuePairs.add(new BasicNameValuePair("comment", comment));
        nameValuePairs.add(new BasicNameValuePair("attitudescore", qualityscore));
        HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/technician_saveComment", nameValuePairs, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // Only success closes the screen; on failure or a false reply the user stays on it
                // with the entered text.
                finish();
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
