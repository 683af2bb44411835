// Stand-in for ShareSDK (share service): nothing to set up, see OnekeyShare.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
