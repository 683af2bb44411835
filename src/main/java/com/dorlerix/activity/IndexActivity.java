/*
 * Hosts two tabs, projects and packages, each showing its own activity, and switches between them
 * from a radio group in the title bar. The position button opens CityListActivity, and onResume
 * shows the static CityListActivity.city, so a city chosen there appears on return.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerix.ylsz.R;

/**套餐和项目
 *
 */
public class IndexActivity extends UpdateActivity {



    public TabHost mth;
    public RadioGroup radioGroup;
    private TextView title_tv_position;

    @Override
    protected void onResume() {
        // Only a non-null city replaces the title text.
        if (null != CityListActivity.city) {
            title_tv_position.setText(CityListActivity.city);
        }
        super.onResume();
    }

    @Override
    protected void onClick(final int id) {
        switch (id) {
            case R.id.title_ll_position:
                Intent it = new Intent(this, CityListActivity.class);
                // Passes the current city and uses request code 1; the label is refreshed from the
                // static field in onResume.
                it.putExtra("city", CityListActivity.city);
                startActivityForResult(it, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.indexs_activity);

    }

    @Override
    protected void findAllViewById() {
        title_tv_position = (TextView) findViewById(R.id.title_tv_position);

    }

    @Override
    protected void initData() {

        setRadioGroup(true);
        setMsgBtnVisibility(true);
        // 标题栏左边显示城市按钮
        ll_position.setVisibility(View.VISIBLE);
        // init must run before clickevent, since the radio listener switches tabs on mth.
        init();
        clickevent();

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    private void init() {
        // Each tab's tag is the string that clickevent later passes to setCurrentTabByTag.
        mth = getTabHost();
        // 添加选项卡
        // 明确指定活动旧用的标识
        TabHost.TabSpec ts1 = mth.newTabSpec("项目").setIndicator("项目");
        // 只有title的TabHost
        ts1.setContent(new Intent(this, ProjectActivity.class));
        // 以Intent形势打开,标题为项目的TAB
        mth.addTab(ts1);

        TabHost.TabSpec ts2 = mth.newTabSpec("套餐").setIndicator("套餐");
        ts2.setContent(new Intent(this, PackageActivity.class));
        mth.addTab(ts2);

    }

    private void clickevent() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_title);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio ids map to tab tags; these strings must match those given to newTabSpec in
                // init for the switch to land on a tab.
                switch (checkedId) {
                    case R.id.rtn_btn_p: // 项目
                        mth.setCurrentTabByTag("项目");
                        break;
                    case R.id.rtn_btn_t: // 套餐
                        mth.setCurrentTabByTag("套餐");
                        break;

                    default:
                        break;
                }
            }
        });
    }

}
