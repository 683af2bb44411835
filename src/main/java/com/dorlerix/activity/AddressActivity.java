/*
 * Lists the user's addresses from the server. It either returns the address the user picks to the
 * caller or, when opened with the "classname" extra "MeActivity", only shows the list and lets the
 * user add addresses. getProjectList posts the user id to userinfo_getContactInfo, parses the JSON
 * array into list and builds a new AddressAdapter each time. loadAnim, stopAnim and showReload
 * switch between the loading, list and reload views. A pick arrives as message 1 on mHandler,
 * which reads the row at adapter.selectedPosition. New addresses come back from AddAddressActivity
 * through onActivityResult.
 */
package com.dorlerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlerix.adapter.AddressAdapter;
import com.dorlerix.entity.AddressEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    private String                  title_address   = "地址";
    private ListView                address_listview;
    /**
     * Holds the rows from the last load and is cleared and refilled on every load. mHandler
     * indexes it with the adapter's selectedPosition, so list and adapter must come from the same
     * load.
     */
    private ArrayList<AddressEntity>list;
    private RelativeLayout          loadingLayout, project_rl_reload, address_rl_nocontent;
    private ImageView               loading, title_im_add;
    private AnimationDrawable       loadAnimation;
    private Button                  address_btn_reload;
    /**
     * Reassigned for each row during parsing, and each row still gets its own AddressEntity.
     */
    private AddressEntity           adde;
    private AddressAdapter          adapter;
    /**
     * Replaced in loadViewLayout by the "classname" extra. Only the value "MeActivity" changes
     * behaviour, in onActivityResult and mHandler.
     */
    String                          classname="";
    @Override
    protected void onClick(int id) {
        switch (id) {
        case R.id.title_im_add:
            Intent intent= new Intent(this, AddAddressActivity.class);
            // Request code 1 is the only case onActivityResult handles.
            startActivityForResult(intent, 1);
            break;
        case R.id.address_btn_reload:
            getProjectList();
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // Any non-null result from AddAddressActivity is passed on unchanged as this screen's
            // result, whatever its resultCode. Outside "MeActivity" the screen then finishes, so
            // the new address goes straight to the caller. From "MeActivity" it stays open and
            // reloads the list to show the new address.
            if (data != null) {
                setResult(RESULT_OK, data);
                if (!classname.equals("MeActivity")) {
                    finish();
                }else{
                    getProjectList();
                }
            }
            break;
        }
    }
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_activity);
        classname=getIntent().getStringExtra("classname");
    }

    @Override
    protected void findAllViewById() {
        address_listview    = (ListView)         findViewById(R.id.address_listview);
        loadingLayout       = (RelativeLayout)   findViewById(R.id.loading_layout);
        loading             = (ImageView)        findViewById(R.id.loading);
        // The loading ImageView's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadAnimation       = (AnimationDrawable)loading.getBackground();
        project_rl_reload   = (RelativeLayout)   findViewById(R.id.project_rl_reload);
        address_btn_reload  = (Button)           findViewById(R.id.address_btn_reload);
        title_im_add        = (ImageView)        findViewById(R.id.title_im_add);
        address_rl_nocontent= (RelativeLayout)    findViewById(R.id.address_rl_nocontent);
        title_im_add.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        setTitle(title_address);
        setBackBtnVisibility(true);
        getProjectList();
    }

    @Override
    protected void setListener() {
        title_im_add.setOnClickListener(this);
        address_btn_reload.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    private void getProjectList() {
        // The existing list object is cleared rather than replaced, so the previous adapter keeps
        // pointing at it until onSuccess installs a new adapter.
        if(list==null){
            list = new ArrayList<AddressEntity>();
        }else{
            list.clear();
        }
        String uid = MyApp.getInstance().getUserNo();

        // The list and reload views are hidden while the request runs, and stopAnim or showReload
        // restores them.
        loadAnim();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("readType", "address"));
        // The server takes the user id under the key "userInformation.uid" and the kind of record
        // under "readType".
        nameValuePairs.add(new BasicNameValuePair("userInformation.uid", uid));

        HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
        httpApi.sendServerHttpRequest("/UpAction/userinfo_getContactInfo", nameValuePairs,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        JSONArray js;
                        try {
                            js = new JSONArray(data);                           
                            // Every array element must carry all five keys, because getString
                            // throws on a missing one. That aborts the loop and jumps to the
                            // catch, which only prints the trace, so stopAnim is not reached.
                            for (int i = 0; i < js.length(); i++) {
                                adde = new AddressEntity();
                                JSONObject jo = (JSONObject) js.get(i);
                                String adss = jo.getString("addressScq");
                                String as = jo.getString("address");
                                String uid = jo.getString("uiaid");
                                String latitude = jo.getString("latitude");
                                String longitude = jo.getString("longitude");
                                adde.setLatitude(latitude);
                                adde.setLongitude(longitude);
                                adde.setAddressScq(adss);
                                adde.setAddress(as);
                                adde.setUiaid(uid);
                                list.add(adde);
                            }
                            adapter = new AddressAdapter(list, AddressActivity.this);
                            address_listview.setAdapter(adapter);
                            // An empty array still installs an empty adapter, and the no-content
                            // view is shown over it.
                            if(list.size()==0){
                                address_rl_nocontent.setVisibility(View.VISIBLE);
                            }else{
                                address_rl_nocontent.setVisibility(View.GONE);
                            }
                            
                            stopAnim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure() {
                        // On failure the no-content view is hidden and the reload view is shown;
                        // its button calls getProjectList again.
                        address_rl_nocontent.setVisibility(View.GONE);
                        showReload();
                        super.onFailure();
                    }
                });

    }

    // Message 1 returns the address selected in the adapter to the caller
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Sent by AddressAdapter, which sets selectedPosition to the selected row. This is ignored
        // when opened from "MeActivity", so that screen only manages addresses and does not pick one.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(!classname.equals("MeActivity")){
                switch (msg.what) {
                case 1:                 
                    Bundle bundle = new Bundle();
                    // adapter.selectedPosition must be a valid index into the current list. The
                    // extras use the same keys as the JSON fields parsed in getProjectList.
                    bundle.putString("addressScq", list.get(adapter.selectedPosition).getAddressScq());  
                    bundle.putString("address", list.get(adapter.selectedPosition).getAddress());  
                    bundle.putString("uiaid", list.get(adapter.selectedPosition).getUiaid());  
                    bundle.putString("latitude", list.get(adapter.selectedPosition).getLatitude());
                    bundle.putString("longitude",list.get(adapter.selectedPosition).getLongitude());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    AddressActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            } 

        }
    };

    /**
     * loadAnim, stopAnim and showReload each set the list, loading and reload views all together,
     * so whichever ran last fully decides what is visible.
     */
    private void loadAnim() {
        address_listview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        project_rl_reload.setVisibility(View.GONE);
        loadAnimation.start();
    }

    private void stopAnim() {
        loadAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        address_listview.setVisibility(View.VISIBLE);
        project_rl_reload.setVisibility(View.GONE);
    }

    /**
     * Used only from onFailure; the list is hidden too, so no rows from an earlier load stay on
     * screen.
     */
    private void showReload() {
        loadAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        address_listview.setVisibility(View.GONE);
        project_rl_reload.setVisibility(View.VISIBLE);
    }
}
