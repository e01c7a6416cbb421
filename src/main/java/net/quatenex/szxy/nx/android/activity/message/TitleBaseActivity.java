/*
 * Base activity that wires up a shared title bar each time a layout is set. setContentView
 * inflates the layout, finds the return button, title, right button and header by id, then asks
 * initTitle for a TitleBarWraper and applies its text and listeners. Subclasses override
 * initTitle; the default returns null and leaves the bar untouched.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;

public class TitleBaseActivity extends BaseActivity {
	protected Button returnBtn;
	protected TextView title;
	protected Button rightBtn;
	protected RelativeLayout frameHead;

	@Override
	public void setContentView(int resId) {
		super.setContentView(resId);
		initTitleBaseActivity();
	}

	protected void initTitleBaseActivity() {
		returnBtn = (Button) findViewById(R.id.returnBtn);
		title = (TextView) findViewById(R.id.title);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		frameHead = (RelativeLayout) findViewById(R.id.frameHead);

		// This runs inside setContentView, so a subclass's initTitle runs before any code that
		// follows its own setContentView call.
		TitleBarWraper titleBarWraper = initTitle();

		if (titleBarWraper != null && titleBarWraper.isShowTitleBar) {
			if (titleBarWraper.titleTxt != null) {
				title.setText(titleBarWraper.titleTxt);
			}
			// The return button is made visible only when a listener is given. The right button
			// needs text, so a right listener given without text is never attached.
			if (titleBarWraper.returnBtnListener != null) {
				returnBtn.setVisibility(View.VISIBLE);
				returnBtn.setOnClickListener(titleBarWraper.returnBtnListener);
			}
			if (titleBarWraper.rightBtnTxt != null) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(titleBarWraper.rightBtnTxt);

				if (titleBarWraper.rightBtnListener != null) {
					rightBtn.setOnClickListener(titleBarWraper.rightBtnListener);
				}
			}
		}
	}

	protected TitleBarWraper initTitle() {
		return null;
	}

	/**
	 * An inner, non-static class, so it is created from within an activity instance, as initTitle
	 * does. isShowTitleBar defaults to true, and setting it to false skips all title setup. The
	 * shorter constructors pass null for the parts they omit.
	 */
	public class TitleBarWraper {
		public boolean isShowTitleBar = true;
		public String titleTxt = null;
		public View.OnClickListener returnBtnListener = null;
		public String rightBtnTxt = null;
		public View.OnClickListener rightBtnListener = null;

		public TitleBarWraper(String titleTxt) {
			this(titleTxt, null, null, null);
		}

		public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener) {
			this(titleTxt, returnBtnListener, null, null);
		}

		public TitleBarWraper(String titleTxt, String rightBtnTxt,
				View.OnClickListener rightBtnListener) {
			this(titleTxt, null, rightBtnTxt, rightBtnListener);
		}

		public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener,
				String rightBtnTxt, View.OnClickListener rightBtnListener) {
			this.titleTxt = titleTxt;
			this.returnBtnListener = returnBtnListener;
			this.rightBtnTxt = rightBtnTxt;
			this.rightBtnListener = rightBtnListener;
		}

	}

}
