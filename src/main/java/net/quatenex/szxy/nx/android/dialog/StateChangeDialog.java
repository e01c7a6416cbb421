/*
 * Shows a full-width sheet pinned to the bottom of the screen, where three tappable rows each
 * report a status code through a Callback2 and close the dialog. The rows map to 1, 2 and 3,
 * stored in status and then sent at once. The cancel button closes the sheet without calling the
 * callback, so the caller hears nothing in that case. show() adjusts the window only after the
 * base class has shown it.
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
import android.widget.RelativeLayout;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class StateChangeDialog extends Dialog {
	private final Activity activity;
	private RelativeLayout rightLayout;
	private RelativeLayout holidayLayout;
	private RelativeLayout outLayout;
	private Button cancelBtn;
	/**
	 * Stays 0 until a row is clicked; only the row handlers send it, so the callback receives 1, 2
	 * or 3 and never 0.
	 */
	private int status = 0;
	private Callback2 onSendListener;

	public StateChangeDialog(Context context) {
		super(context);
		activity = (Activity) context;
	}
	
	public StateChangeDialog(Context context, int theme, Callback2 onSendListener) {
		super(context, theme);
		// The cast requires an Activity context, because show() uses its window manager to read
		// the display width.
		activity = (Activity) context;
		this.onSendListener = onSendListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_chang_dialog);
		
		initWidgets();
	}


	private void initWidgets() {
		
		rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
		holidayLayout = (RelativeLayout) findViewById(R.id.holidayLayout);
		outLayout = (RelativeLayout) findViewById(R.id.outLayout);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		
		// Dismissing here skips onSendListener entirely, unlike the three row handlers below.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: tapping rightLayout sets status to 1, calls onSendListener.callback(1),
				// then closes the dialog.
				status = 1;
				onSendListener.callback(status);
				dismiss();
			}
		});
		
		holidayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 2;
				onSendListener.callback(status);
				dismiss();
			}
		});
		
		outLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 3;
				onSendListener.callback(status);
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// After the base show, the window takes the full default display width, sits at the
		// bottom, uses the voiceDialog animation, and closes on an outside tap.
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams woindowParams = getWindow().getAttributes();
		woindowParams.width = display.getWidth();

		getWindow().setAttributes(woindowParams);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.voiceDialog);
		setCanceledOnTouchOutside(true);
	}
	
}
