/*
 * Shows the given text as a short toast on the given context.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(final Context context, final String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
