/*
 * Watches a content URI through ContentObserver. On each change it reads the newest inbox SMS and
 * puts the first 4 to 6 digit code it finds into the given EditText. onChange runs on the
 * handler's thread, so a main-thread handler is needed for the EditText to be updated safely. The
 * caller registers and unregisters the observer.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到短信时，把最新一条短信里的验证码（4到6位数字）填入输入框
 */
public class SmsContent extends ContentObserver {

	/**
	 * The lookarounds reject digit runs inside longer numbers: "code 123456, call 13800001111"
	 * yields "123456".
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity activity;
	private final EditText codeEditText;

	public SmsContent(Handler handler, Activity activity, EditText codeEditText) {
		super(handler);
		this.activity = activity;
		this.codeEditText = codeEditText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Sorting by date descending puts the newest message first, so moveToFirst reads only
			// that one.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" },
					null, null, "date desc");
			// A null cursor or an empty inbox simply leaves the field unchanged.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String body = cursor.getString(cursor.getColumnIndex("body"));
			if (body == null) {
				return;
			}
			Matcher matcher = CODE_PATTERN.matcher(body);
			// Only the first matching code is used; a message with no code changes nothing.
			if (matcher.find()) {
				codeEditText.setText(matcher.group());
				// Moves the cursor after the filled code.
				codeEditText.setSelection(codeEditText.getText().length());
			}
		} catch (SecurityException e) {
			LogUtils.error("无权读取短信：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
