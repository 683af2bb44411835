/*
 * Shows the service_fragment layout and leaves every BaseActivity hook empty, so no views are
 * bound, no data is loaded and no clicks are handled.
 */
package com.dorlerix.activity;

import com.dorlerix.ylsz.R;

public class MdServiceActivity extends BaseActivity {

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
