/*
 * Also shows service_fragment with every BaseActivity hook left empty: no views are bound, no data
 * is loaded and no clicks are handled.
 */
package com.dorlerix.activity;

import com.dorlerix.ylsz.R;

public class MdTechniciansActivity extends BaseActivity {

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
