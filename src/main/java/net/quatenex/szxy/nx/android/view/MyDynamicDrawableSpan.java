/*
 * Adds one free-form tag to DynamicDrawableSpan so that a span found in text can carry the object
 * it stands for. Subclasses still supply getDrawable.
 */
package net.quatenex.szxy.nx.android.view;

import android.text.style.DynamicDrawableSpan;

/**
 * 带标记的图片Span，聊天输入框中 @某人 的名字图片用它，标记保存被@用户的帐号id
 */
public abstract class MyDynamicDrawableSpan extends DynamicDrawableSpan {

	private Object tag;

	public MyDynamicDrawableSpan(int verticalAlignment) {
		super(verticalAlignment);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
