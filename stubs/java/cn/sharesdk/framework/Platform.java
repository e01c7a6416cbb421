/*
 * Stand-in for ShareSDK's share target (a service): a platform by name, and the parameters a
 * share to it would carry. The stand-in shares to no platform, so the parameters are not kept.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setSite(String site) {
		}

		public void setImageUrl(String imageUrl) {
		}
	}

}
