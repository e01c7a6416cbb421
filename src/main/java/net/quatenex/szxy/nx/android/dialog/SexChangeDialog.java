/*
 * Shows a full-width sheet pinned to the bottom of the screen with three choices, and reports the
 * picked value through a Callback2. Each button writes its value into sex, hands it to the
 * callback and dismisses the dialog, so one click sends one value; show() sizes and places the
 * window after the base class has displayed it.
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
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class SexChangeDialog extends Dialog {
	private final Activity activity;
	private Button maleBtn;
	private Button femaleBtn;
	private Button noBtn;
	/**
	 * Holds the first choice's value until a button is clicked; each click overwrites it and sends
	 * it in the same step.
	 */
	private String sex = "男";
	private Callback2 onSendListener;

	public SexChangeDialog(Context context) {
		super(context);
		// The cast requires an Activity context, because show() later reads the window manager
		// from it.
		activity = (Activity) context;
	}
	
	public SexChangeDialog(Context context, int theme, Callback2 onSendListener) {
		super(context, theme);
		activity = (Activity) context;
		this.onSendListener = onSendListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex);
		
		// Views are looked up only after setContentView, because findViewById searches the layout
		// that call inflated.
		initWidgets();
	}


	private void initWidgets() {
		maleBtn = (Button) findViewById(R.id.maleBtn);
		femaleBtn = (Button) findViewById(R.id.femaleBtn);
		noBtn = (Button) findViewById(R.id.noBtn);
		
		maleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "男";
				onSendListener.callback(sex);
				dismiss();
			}
		});
		
		femaleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "女";
				onSendListener.callback(sex);
				dismiss();
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "未知";
				onSendListener.callback(sex);
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// The window is stretched to the default display's width, pinned to the bottom, given the
		// voiceDialog animation, and set to close on an outside tap.
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams woindowParams = getWindow().getAttributes();
		woindowParams.width = display.getWidth();

		getWindow().setAttributes(woindowParams);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.voiceDialog);
		setCanceledOnTouchOutside(true);
	}
	
}
