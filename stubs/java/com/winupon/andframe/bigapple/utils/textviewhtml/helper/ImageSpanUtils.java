// Replacement for the bigapple framework's ImageSpanUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils.textviewhtml.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public abstract class ImageSpanUtils {

	/** The text, shown as the bitmap of the drawable resId (the text stays as the span's source). */
	public static SpannableString getSpannableStringByTextReplaceBitmap(Context context, String text, int resId) {
		SpannableString spannable = new SpannableString(text);
		ImageSpan span = new ImageSpan(context, BitmapFactory.decodeResource(context.getResources(), resId));
		spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
