/*
 * Stand-in for ShareSDK's per-platform share hook (a service). The stand-in share sheet shares
 * to no platform, so it never calls this.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
