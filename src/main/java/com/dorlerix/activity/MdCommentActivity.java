/*
 * Shows the comment list held in the shared static Constants.list through MdCommentAdapter, under
 * a back button and title. The list is read once in initData, so it must be filled before this
 * activity starts.
 */
package com.dorlerix.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorlerix.adapter.MdCommentAdapter;
import com.dorlerix.tool.Constants;
import com.dorlerix.ylsz.R;

public class MdCommentActivity extends BaseActivity {

    private ListView com_lv_list;
    private RelativeLayout com_rl_nocontent;
    private MdCommentAdapter adapter;

    @Override
    protected void onClick(int id) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.mdcomment_activity);

    }

    @Override
    protected void findAllViewById() {
        com_lv_list = (ListView) findViewById(R.id.com_lv_list);
        com_rl_nocontent = (RelativeLayout) findViewById(R.id.com_rl_nocontent);
    }

    @Override
    protected void initData() {
        setBackBtnVisibility(true);
        setTitle("评论列表");
        adapter = new MdCommentAdapter(this, Constants.list);
        // An empty list hides the ListView and shows the no-content layout instead; the adapter is
        // built either way but attached only when there are items.
        if(Constants.list.size() > 0)
            com_lv_list.setAdapter(adapter);
        else {
            com_lv_list.setVisibility(View.GONE);
            com_rl_nocontent.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }
}
