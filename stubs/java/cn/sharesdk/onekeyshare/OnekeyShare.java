/*
 * Stand-in for ShareSDK's share sheet (a service: it posts to WeChat, Weibo, SMS...). show()
 * opens a plain dialog listing the title, text and link that would be shared; nothing is sent,
 * so the values only a platform would use (image, site, comment, hidden platforms, the
 * per-platform callback) are not kept.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void addHiddenPlatform(String platform) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	/** Shows what would be shared. */
	public void show(Context context) {
		StringBuilder message = new StringBuilder();
		if (text != null) {
			message.append(text);
		}
		if (url != null) {
			message.append('\n').append(url);
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message.toString()).setPositiveButton("关闭", null).show();
	}

}
