// Replacement for the bigapple framework's TextViewHtmlUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils.textviewhtml;

import android.text.Html;
import android.widget.TextView;

public abstract class TextViewHtmlUtils {

	public static void setTextByHtml(TextView textView, String html) {
		textView.setText(Html.fromHtml(html == null ? "" : html));
	}

	/** As above; the getter supplies the drawables of <img> tags. */
	public static void setTextByHtml(TextView textView, String html, Html.ImageGetter imageGetter) {
		textView.setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
	}
}
