/*
 * Synopsis screen that only inflates synopsis_activity. The remaining BaseActivity hooks are
 * empty, so no views are bound and no data is loaded.
 */
package com.dorlerix.activity;

import com.dorlerix.ylsz.R;

/**
 * 摘要
 */
public class SynopsisActivity extends BaseActivity{
	
	@Override
	protected void onClick(int id) {
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.synopsis_activity);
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
