/*
 * Personal-center screen whose actions depend on whether a user is logged in. The address and
 * user-info rows open their screens only when MyApp reports a login, and otherwise open
 * LoginActivity. The single button's label is reset in initData and on every onResume from the
 * stored user number. That label then decides whether a tap opens login or asks to log out.
 * Confirming logout clears the user number, deletes the saved user, deletes every row of the
 * Message table and closes the screen.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorlerix.entity.TableName;
import com.dorlerix.util.DBHelper;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.ylsz.R;

import java.util.ArrayList;

/***
 *
 * 个人中心
 *
 */
public class PersonalCenterActivity extends BaseActivity {
    private RelativeLayout pc_rl_adds,pc_rl_user;
    private Button ph_btn_cancellation;

    private Cursor cursor;
    private DBHelper db;

    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.pc_rl_adds://我的地址
                Intent intent2;
                // Login is checked with isLogin here, while the button label follows whether
                // getUserNo is empty.
                if (MyApp.getInstance().isLogin()) {
                    intent2=new Intent(PersonalCenterActivity.this,AddressActivity.class );
                    // Both target screens receive the same classname extra, "MeActivity".
                    intent2.putExtra("classname","MeActivity");
                }else {
                    intent2=new Intent(PersonalCenterActivity.this,LoginActivity.class );
                }

                startActivity(intent2);
                break;
            case R.id.pc_rl_user://用户信息
                Intent intent3;
                if (MyApp.getInstance().isLogin()) {
                    intent3=new Intent(PersonalCenterActivity.this,ContactActivity.class );
                    intent3.putExtra("classname","MeActivity");
                }else {
                    intent3=new Intent(PersonalCenterActivity.this,LoginActivity.class );
                }
                startActivity(intent3);
                break;
            case R.id.ph_btn_cancellation://注销
                // The label stands in for login state; it equals the login text only when the last
                // initData or onResume found an empty user number.
                if (ph_btn_cancellation.getText().equals("登录")){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    dialog();
                }

                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personalcenter_activity);
    }

    @Override
    protected void findAllViewById() {
        pc_rl_adds = (RelativeLayout) findViewById(R.id.pc_rl_adds);
        pc_rl_user= (RelativeLayout) findViewById(R.id.pc_rl_user);
        ph_btn_cancellation= (Button) findViewById(R.id.ph_btn_cancellation);
    }

    @Override
    protected void initData() {
        setTitle("个人中心");
        setBackBtnVisibility(true);
       //    是否登录
        if (MyApp.getInstance().getUserNo().equals("")){
           ph_btn_cancellation.setText("登录");

        }

    }

    @Override
    protected void setListener() {
        pc_rl_adds.setOnClickListener(this);
        pc_rl_user.setOnClickListener(this);
        ph_btn_cancellation.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen, so after logging in from LoginActivity the button
        // switches to the logout label.
        if (MyApp.getInstance().getUserNo().equals("")){
            ph_btn_cancellation.setText("登录");

        }
        else ph_btn_cancellation.setText("退出登录");
        super.onResume();
    }

    private  void  dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定注销当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Logout order: clear the in-memory user number, delete the saved user, wipe
                // messages, then dismiss and close the screen.
                MyApp.getInstance().setUserNo("");
                OperatorConfig op = new OperatorConfig(PersonalCenterActivity.this);
                op.deleteUser();
                getDataFromDB();
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * Deletes every Message row. It first collects the values of column 0 as ids, then deletes by
     * id after the cursor walk, so no row is removed while the cursor iterates.
     */
    private void getDataFromDB() {
        db = new DBHelper(this);
        cursor = db.query(TableName.Message);
        ArrayList<Integer> array_id = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                array_id.add(cursor.getInt(0));
            } while (cursor.moveToNext());
            if (array_id.size() > 0) {
                for (int id : array_id) {
                    db.del(TableName.Message, id);
                }
            }
        }
        cursor.close();
        // Closes the helper opened at the start of this method.
        db.colse();
    }

}
