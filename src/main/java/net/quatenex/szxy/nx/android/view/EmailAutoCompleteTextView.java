/*
 * Rebuilds the suggestion list on every filter pass: the text before the '@' is joined to each
 * entry of DOMAINS, and a new ArrayAdapter is set before the parent filters it against the typed
 * text.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：输入时在下拉中补全常用邮箱后缀，如 "abc" 或 "abc@q" 给出 "abc@qq.com"。
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] DOMAINS = { "qq.com", "163.com", "126.com", "139.com", "sina.com", "sohu.com", "gmail.com",
			"hotmail.com" };

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Threshold 1 starts suggesting after the first typed character.
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String name = text.toString();
		// Only the first '@' counts, so "a@b@c" keeps "a".
		if (name.indexOf('@') >= 0) {
			name = name.substring(0, name.indexOf('@'));
		}
		List<String> emails = new ArrayList<String>();
		for (String domain : DOMAINS) {
			emails.add(name + "@" + domain);
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, emails));
		// The parent filter then keeps only the suggestions that start with what was typed.
		super.performFiltering(text, keyCode);
	}
}
