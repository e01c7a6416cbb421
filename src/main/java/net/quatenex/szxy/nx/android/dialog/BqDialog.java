/*
 * Shows a bottom-anchored, full-width panel of picture icons that edits an EditText owned by the
 * caller rather than one from its own layout. Tapping a grid cell turns the cell's tagged resource
 * id into a tag string and inserts it, drawn as an image, at the field's cursor. The image and
 * write buttons swap visibility with each other and with the icon panel. Tapping the field returns
 * to typing. onCreate must run before any handler or later show() step, because it binds imm and
 * the widgets.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.util.StringUtil;

public class BqDialog extends Dialog {
	private final Activity activity;
	private GridView imageGridView;
	private Button writeBtn;
	private Button imageBtn;
	private InputMethodManager imm;
	private LinearLayout imageTool;
	private EditText content;
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * the EditText is kept and later focused and written into.
	 */
	public BqDialog(Context context, EditText editTextContent) {
		super(context);
		this.activity = (Activity) context;
		this.content = editTextContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bq_dialog);
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initWidgets();
	}

	private void initWidgets() {
		writeBtn = (Button) this.findViewById(R.id.writeBtn);
		imageBtn = (Button) this.findViewById(R.id.imageBtn);
		imageTool = (LinearLayout) this.findViewById(R.id.imageTool);
		imageGridView = (GridView) this.findViewById(R.id.imageGridView);

		this.imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
		imageGridView.setAdapter(new WeixinImageAdapter(activity, BqImagesResource.getBgImages()));
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell's view tag must be an Integer resource id. The id is mapped to its key
				// and wrapped by getImgTag, and that text is replaced by the bitmap, so the field
				// holds the tag text under an image span.
				int resId = (Integer) view.getTag();
				
				String resStrTag = StringUtil.getImgTag(BqImagesResource.getResid2KeyMap().get(resId));
				
                SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(activity, resStrTag, (Integer)resId);
               
                // 编辑框设置数据
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
			}
		});

		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				FrameHelper.showSoftInput(activity, content, false);
				
				// Picture mode: the image button hides but keeps its space (INVISIBLE) while the
				// write button and icon panel appear.
				imageBtn.setVisibility(View.INVISIBLE);
				writeBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.VISIBLE);
				imageTool.setBackgroundColor(Color.WHITE);
				content.requestFocus();
			}
		});

		writeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back to typing: the panel is removed from layout (GONE) and the keyboard is
				// requested for the field.
				imageTool.setVisibility(View.GONE);
				imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
			}
		});

		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageTool.setVisibility(View.GONE);
				imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void show() {
		// super.show() comes first because the first call runs onCreate, which sets the imm used
		// below; the window is then widened to the display width and pinned to the bottom.
		super.show();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		this.getWindow().setAttributes(p);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.voiceDialog);

		content.requestFocus();
		imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
		// Goes through the override below, so refocusing and the FrameHelper call run as part of
		// every show.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		content.requestFocus();
		FrameHelper.showSoftInput(activity, content, false);
	}

}
