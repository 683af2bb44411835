// Stand-in for the Baidu location SDK (the phone's location device): receives location fixes.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
