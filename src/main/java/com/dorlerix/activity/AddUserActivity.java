/*
 * Creates or edits one contact (name, phone and a sex code) for the user from
 * MyApp.getInstance().getUserNo() and posts it to the server. initData reads the "classname"
 * extra. The value "edit" fills the fields from the extras, and the title OK button then calls
 * setEdit. Any other value starts with empty fields and adduser_btn_nan checked, and the OK button
 * calls setProjectList. The adduser_rl_tj row opens the system contact picker, and
 * onActivityResult copies the picked name and phone into the fields. Both save paths check the
 * same inputs, show loadingDialog during the request, and on success set RESULT_OK and finish.
 */
package com.dorlerix.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlerix.util.MyApp;
import com.dorlerix.util.StringUtil;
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

public class AddUserActivity extends BaseActivity {
    /**
     * Passed to setTitle in initData, so add and edit mode share the same title.
     */
    private String          title_address   = "添加联系人";
    /**
     * Copied from the "classname" extra in initData, which calls equals on it, so the extra must
     * be present. The value "edit" picks the edit path both there and in onClick.
     */
    private String          classname;
    private ImageView       title_iv_ok;
    private RelativeLayout  adduser_rl_tj;
    /**
     * The two rows and two buttons are kept mutually exclusive by onClick, which unchecks one
     * button and checks the other whether the row or the button was tapped. The checked button
     * decides the sex code sent: adduser_btn_nan gives "0" and adduser_btn_nv gives "1".
     */
    private LinearLayout    adduser_ll_nan, adduser_ll_nv;
    private RadioButton     adduser_btn_nan, adduser_btn_nv;
    private EditText        edit_phone, edit_user;

    
    @Override
    protected void onClick(int id) {
        switch (id) {
        case R.id.adduser_rl_tj:
            // ACTION_PICK on the contacts URI returns the chosen contact's URI. Request code 1 is
            // not checked in onActivityResult, which acts on any RESULT_OK.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
            break;
        case R.id.adduser_ll_nan:
            // The other button is unchecked first because these buttons are switched here by hand,
            // which leaves exactly one of them checked after each tap.
            adduser_btn_nv.setChecked(false);
            adduser_btn_nan.setChecked(true);
            break;
        case R.id.adduser_btn_nan:
            adduser_btn_nv.setChecked(false);
            adduser_btn_nan.setChecked(true);
            break;
        case R.id.adduser_ll_nv:
            adduser_btn_nan.setChecked(false);
            adduser_btn_nv.setChecked(true);
            break;
        case R.id.adduser_btn_nv:
            adduser_btn_nan.setChecked(false);
            adduser_btn_nv.setChecked(true);
            break;
        case R.id.title_iv_ok:
            // In edit mode the break inside the if ends the switch before setProjectList, so an
            // edit never also adds a new contact.
            if(classname.equals("edit")) {
                setEdit();
                break;
            }
            setProjectList();
            break;
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker, which returns RESULT_CANCELED, leaves
        // the fields as they were.
        if (resultCode == RESULT_OK) {
            // Fill name and phone number from the picked contact
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = this.managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            // The name comes from the contact row itself. The phone needs a second query on the
            // phone data table, keyed by the contact's _ID.
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            edit_user.setText(username);
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
            // Each phone number of the contact overwrites the field, so when there are several
            // numbers the last row returned wins. Spaces are stripped, so "123 456 789" becomes
            // "123456789". With no numbers the phone field keeps its earlier text.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                edit_phone.setText(usernumber.replaceAll(" ", ""));
            }
            phone.close();
        }
    }
    
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.adduser);
        toastStr = "添加中...";
    }


    @Override
    protected void findAllViewById() {
        edit_phone       = (EditText)       findViewById(R.id.edit_phone);
        edit_user        = (EditText)       findViewById(R.id.edit_user);
        adduser_ll_nan   = (LinearLayout)   findViewById(R.id.adduser_ll_nan);
        adduser_ll_nv    = (LinearLayout)   findViewById(R.id.adduser_ll_nv);
        adduser_btn_nan  = (RadioButton)    findViewById(R.id.adduser_btn_nan);
        adduser_btn_nv   = (RadioButton)    findViewById(R.id.adduser_btn_nv);
        title_iv_ok      = (ImageView)      findViewById(R.id.title_iv_ok);
        adduser_rl_tj    = (RelativeLayout) findViewById(R.id.adduser_rl_tj);
    }


    @Override
    protected void initData() {
        Intent intent=getIntent();
        classname = intent.getStringExtra("classname");
        setTitle(title_address);
        setBackBtnVisibility(true);
        setOkBtnVisibility(true);
        // Edit mode also calls equals on the "sex" extra, so it needs the "name", "tel" and "sex"
        // extras. Sex "0" checks adduser_btn_nan, and any other value checks adduser_btn_nv.
        if(classname.equals("edit")){
            edit_user.setText(intent.getStringExtra("name"));
            edit_phone.setText(intent.getStringExtra("tel"));
            if(intent.getStringExtra("sex").equals("0")){
                adduser_btn_nan.setChecked(true);
            }else{
                adduser_btn_nv.setChecked(true);
            }
        }else{
            adduser_btn_nan.setChecked(true);
        }       
    }


    @Override
    protected void setListener() {
        // Both the rows and the buttons are registered, since onClick reacts to each of the four
        // ids.
        adduser_ll_nan.setOnClickListener(this);
        adduser_ll_nv.setOnClickListener(this);
        adduser_btn_nan.setOnClickListener(this);
        adduser_btn_nv.setOnClickListener(this);
        title_iv_ok.setOnClickListener(this);
        adduser_rl_tj.setOnClickListener(this);
    }


    @Override
    protected void processLogic() {
        
    }
    
    
    
    private void setProjectList() {
        // Checks run in order: an empty name is reported first, then a phone number that
        // StringUtil.isMobileNO rejects. Either case shows a toast, moves focus to that field and
        // sends nothing.
        final String ulname=edit_user.getText().toString();
        final String ultel= edit_phone.getText().toString();
        final String uid= MyApp.getInstance().getUserNo();
        if(TextUtils.isEmpty(ulname)){
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            edit_user.requestFocus();
        }else if(!StringUtil.isMobileNO(ultel)){
            Toast.makeText(this, "请输入正确的电话格式", Toast.LENGTH_SHORT).show();
            edit_phone.requestFocus();
        }else{
            // "男" is sent only if neither button is checked. initData checks one in both modes and
            // onClick always checks one, so the code sent is "0" or "1" as things stand.
            String sex="男";
            if(adduser_btn_nan.isChecked())
                sex="0";
            else if (adduser_btn_nv.isChecked())
                sex="1";
            // The dialog is shown before the request and dismissed in every callback, including
            // the JSON error path.
            loadingDialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            nameValuePairs.add(new BasicNameValuePair("contactname", ulname));
            nameValuePairs.add(new BasicNameValuePair("phone", ultel));
            // A new contact is always sent with isdefault "0".
            nameValuePairs.add(new BasicNameValuePair("isdefault", "0"));
            nameValuePairs.add(new BasicNameValuePair("sex",sex));
            HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
            httpApi.sendServerHttpRequest("/UpAction/userinfo_addContactInfo", nameValuePairs, new HttpCallBack() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject js = new JSONObject(data);
                                // The server's "content" field is returned to the caller as
                                // "uiaid", together with the name and phone as they read in the
                                // fields now. A JSON error prints the trace and closes the
                                // dialog; the screen stays open.
                                String uiaid = js.getString("content");
                                Bundle bundle = new Bundle();
                                bundle.putString("uiaid", uiaid);
                                bundle.putString("ulname", edit_user.getText().toString());
                                bundle.putString("ulTel", edit_phone.getText().toString());
                                Intent it = new Intent();
                                it.putExtras(bundle);
        
                                // The result is set before finish so that the caller's
                                // onActivityResult receives these extras.
                                AddUserActivity.this.setResult(RESULT_OK, it);
                                loadingDialog.dismiss();
                                AddUserActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingDialog.dismiss();
                            }
                        }
        
                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                            // The dialog is closed first, and the rest of the failure handling is
                            // left to HttpCallBack's own onFailure.
                            super.onFailure();
                        }
        
                        @Override
                        public void onFalse() {
                            loadingDialog.dismiss();
                            // Same pattern for onFalse: dismiss the dialog, then defer to the base
                            // callback.
                            super.onFalse();
                        }
                    });
        }
    }
    
    /**
     * Same checks and fields as setProjectList, plus usercontactid taken from the "tid" extra. It
     * posts to the update endpoint, and the server response is not read.
     * isdefault is sent as the contact has it (the "isdefault" extra), so editing keeps the default.
     */
    private void setEdit() {
        final String ulname=edit_user.getText().toString();
        final String ultel= edit_phone.getText().toString();
        final String uid= MyApp.getInstance().getUserNo();
        if(TextUtils.isEmpty(ulname)){
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            edit_user.requestFocus();
        }else if(!StringUtil.isMobileNO(ultel)){
            Toast.makeText(this, "请输入正确的电话格式", Toast.LENGTH_SHORT).show();
            edit_phone.requestFocus();
        }else{
            String sex="男";
            if(adduser_btn_nan.isChecked())
                sex="0";
            else if (adduser_btn_nv.isChecked())
                sex="1";
            loadingDialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            nameValuePairs.add(new BasicNameValuePair("contactname", ulname));
            nameValuePairs.add(new BasicNameValuePair("phone", ultel));
            nameValuePairs.add(new BasicNameValuePair("isdefault", getIntent().getStringExtra("isdefault")));
            nameValuePairs.add(new BasicNameValuePair("usercontactid", getIntent().getStringExtra("tid")));
            nameValuePairs.add(new BasicNameValuePair("sex",sex));
            HttpServerApi httpApi = new HttpServerApi(context,HttpRequest.HttpMethod.POST);
            httpApi.sendServerHttpRequest("/UpAction/userinfo_updateContactInfo", nameValuePairs, new HttpCallBack() {
                        @Override
                        public void onSuccess(String data) {
                            loadingDialog.dismiss();
                            // No Intent is attached, so the caller receives RESULT_OK with null
                            // data and no copy of the edited fields.
                            AddUserActivity.this.setResult(RESULT_OK);
                            AddUserActivity.this.finish();
                        }
        
                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                            super.onFailure();
                        }
        
                        @Override
                        public void onFalse() {
                            loadingDialog.dismiss();
                            super.onFalse();
                        }
                    });
        }
    }
}
