/*
 * Centered, full-width dialog that shows a title and a list of entry kinds built from the WORDS
 * and PAINTING descriptions. When the list adapter reports a pick, its arguments go to the
 * caller's Callback2, and then the dialog dismisses itself.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.UploadWorkDialogItemAdapter;
import net.quatenex.szxy.nx.android.enums.EpEntryTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class EpEntryUploadDialog extends Dialog {
	private String title;
	private TextView dialogTitle;
	private ListView checkListView;
	private Activity context;
	private UploadWorkDialogItemAdapter uploadWorkDialogItemAdapter;
	private Callback2 callback2;
	/**
	 * Filled in initWidgets, so it holds two entries after onCreate; entries are appended, not
	 * reset, each time initWidgets runs.
	 */
	List<String> kindStrList = new ArrayList<String>();

	public EpEntryUploadDialog(Activity context, String title, Callback2 callback2) {
		super(context, R.style.dialog);
		this.title = title;
		this.context = context;
		this.callback2 = callback2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_upload_dialog);
		initWidgets();
	}

	private void initWidgets() {
		dialogTitle = (TextView) this.findViewById(R.id.dialogTitle);
		checkListView = (ListView) this.findViewById(R.id.checkListView);
		dialogTitle.setText(title);

		kindStrList.add(EpEntryTypeEnum.WORDS.getDescription());
		kindStrList.add(EpEntryTypeEnum.PAINTING.getDescription());

		uploadWorkDialogItemAdapter = new UploadWorkDialogItemAdapter(context, kindStrList, new Callback2() {
			@Override
			public void callback(Object... objects) {
				// The caller's callback runs first with the adapter's arguments unchanged, and
				// then the dialog closes; an exception thrown by the callback skips the dismiss.
				callback2.callback(objects);
				EpEntryUploadDialog.this.dismiss();
			}
		});

		checkListView.setAdapter(uploadWorkDialogItemAdapter);
	}

	@Override
	public void show() {
		super.show();
		Display d = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		this.getWindow().setAttributes(p);
		// Centered rather than bottom-anchored, while the width still spans the whole display.
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setWindowAnimations(R.style.voiceDialog);
		super.setCanceledOnTouchOutside(true);
	}

}
