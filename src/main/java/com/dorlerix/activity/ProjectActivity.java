package com.dorlerix.activity;

/**
 * 首页"项目"标签:项目列表,即 TdProjectActivity(含 CheckUpdateAsyncTask 查找的 mHandler)
 */
public class ProjectActivity extends TdProjectActivity {
}
