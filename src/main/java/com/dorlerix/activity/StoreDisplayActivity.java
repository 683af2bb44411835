/*
 * Store display screen that only inflates the service_fragment layout. Every other BaseActivity
 * hook here is empty, so it wires no views, listeners or data.
 */
package com.dorlerix.activity;

import com.dorlerix.ylsz.R;

/**
 * 门店展示
 */
public class StoreDisplayActivity extends BaseActivity {
	@Override
	protected void onClick(int id) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.service_fragment);
	}

	@Override
	protected void findAllViewById() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}
	

}
