/*
 * Stand-in for the ShareSDK share service: there is nothing to set up, as the share sheet
 * (OnekeyShare) only shows what it would share.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

}
