/*
 * Bottom-anchored, full-width two-button dialog whose button captions come from the constructor.
 * Click handlers are read only while onCreate binds the widgets, so setChooseBtnListener and
 * setCancelBtnListener must be called before the first show().
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.quatenex.szxy.nx.android.R;

public class ChoiceDialog extends Dialog {
	private final Activity activity;
	private String chooseText;
	private String cancelText;
	private Button chooseBtn;
	private Button cancelBtn;
	private View.OnClickListener chooseBtnListener;
	private View.OnClickListener cancelBtnListener;

	public ChoiceDialog(Context context, String chooseText, String cancelText) {
		super(context, R.style.dialog);
		this.activity = (Activity) context;
		this.chooseText = chooseText;
		this.cancelText = cancelText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choice_dialog);
		initWidgits();
	}

	private void initWidgits() {
		chooseBtn = (Button) this.findViewById(R.id.chooseBtn);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		chooseBtn.setText(chooseText);
		cancelBtn.setText(cancelText);
		// With no choose listener at creation the button gets no handler, and a tap does nothing,
		// not even dismiss. The wrapper reads the field at click time, so later replacing a
		// non-null listener still takes effect.
		if (chooseBtnListener != null) {
			chooseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chooseBtnListener.onClick(v);
				}
			});
		}

		if (cancelBtnListener != null) {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelBtnListener.onClick(v);
				}
			});
		} else {
			// Without a cancel listener, cancel just closes the dialog; a supplied listener
			// replaces this and must dismiss itself if closing is wanted.
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void show() {
		// Window width, gravity and animation are set after super.show() so they apply to the
		// created window.
		super.show();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		this.getWindow().setAttributes(p);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.voiceDialog);

		super.setCanceledOnTouchOutside(true);
	}

	public void setChooseBtnListener(View.OnClickListener chooseBtnListener) {
		this.chooseBtnListener = chooseBtnListener;
	}

	public void setCancelBtnListener(View.OnClickListener cancelBtnListener) {
		this.cancelBtnListener = cancelBtnListener;
	}
}
