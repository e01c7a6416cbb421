/*
 * Bottom-anchored comment box that sends a ClassComment for the item given by topId, optionally
 * addressed to replyUserId. Its keyboard and picture-panel switching matches the picture-insert
 * dialog, but its EditText comes from this dialog's own layout. The send button checks network,
 * emptiness and length, builds the comment with a locally generated id, and runs AddCommentTask.
 * Success clears the field, dismisses, and hands the returned ClassComment to onSendListener.
 * Failure only shows a toast and leaves the text for another try.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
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

import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddCommentTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class CommentDialog extends Dialog {
	private final Activity activity;
	private GridView imageGridView;
	private Button writeBtn;
	private Button imageBtn;
	private InputMethodManager imm;
	private Button sendBtn;
	private EditText content;
	private LinearLayout imageTool;
	/**
	 * topId and replyUserId are copied unchanged into every sent comment; with the one- and
	 * two-argument constructors they stay null.
	 */
	private String topId;
	private String replyUserId;
	private Callback2 onSendListener;
	/**
	 * Chooses both the length limit (200 or 100 characters) and the comment type that is sent.
	 */
	private boolean isClassPhotoComment;
	/**
	 * Only changes the field's hint, which is built from replyName; it does not alter what is
	 * sent.
	 */
	private boolean isReply;
	private String replyName;

	/**
	 * Every constructor casts the context to Activity, so a non-Activity context throws
	 * ClassCastException.
	 */
	public CommentDialog(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	public CommentDialog(Context context, int theme) {
		super(context, theme);
		this.activity = (Activity) context;
	}

	public CommentDialog(Context context, int theme, String topId, String replyUserId) {
		super(context, theme);
		this.activity = (Activity) context;
		this.topId = topId;
		this.replyUserId = replyUserId;
	}

	public CommentDialog(Context context, int theme, final String topId, final String replyUserId, Callback2 onSendListener) {
		super(context, theme);
		this.activity = (Activity) context;
		this.onSendListener = onSendListener;
		this.topId = topId;
		this.replyUserId = replyUserId;
	}

	public CommentDialog(Context context, int theme, final String topId, final String replyUserId, boolean isClassPhotoComment,
	        Callback2 onSendListener) {
		super(context, theme);
		this.activity = (Activity) context;
		this.isClassPhotoComment = isClassPhotoComment;
		this.onSendListener = onSendListener;
		this.topId = topId;
		this.replyUserId = replyUserId;
	}

	public CommentDialog(Context context, int theme, String topId, String replyUserId, boolean isReply, String replyName, Callback2 onSendListener) {
		super(context, theme);
		this.activity = (Activity) context;
		this.onSendListener = onSendListener;
		this.topId = topId;
		this.replyUserId = replyUserId;
		this.isReply = isReply;
		this.replyName = replyName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_dialog);
		initWidgets();
	}

	private void initWidgets() {
		writeBtn = (Button) this.findViewById(R.id.writeBtn);
		imageBtn = (Button) this.findViewById(R.id.imageBtn);
		sendBtn = (Button) this.findViewById(R.id.sendBtn);
		// content comes from the layout here, so it is null until onCreate runs; show() and
		// setCanceledOnTouchOutside must not be reached before that.
		content = (EditText) this.findViewById(R.id.content);
		imageTool = (LinearLayout) this.findViewById(R.id.imageTool);
		imageGridView = (GridView) this.findViewById(R.id.imageGridView);

		if (isReply) {
			content.setHint("回复" + replyName + "：");
		}
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
		imageGridView.setAdapter(new WeixinImageAdapter(activity, BqImagesResource.getBgImages()));
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each grid cell's tag being an Integer resource id. The inserted span
				// keeps the tag string as its text, so every picture adds that string's length to
				// the comment's character count.
				int resId = (Integer) view.getTag();

				String resStrTag = StringUtil.getImgTag(BqImagesResource.getResid2KeyMap().get(resId));

				SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(activity, resStrTag,
				        (Integer) resId);

				// 编辑框设置数据
				content.getEditableText().insert(content.getSelectionStart(), spannableString);
			}
		});

		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrameHelper.showSoftInput(activity, content, false);
				imageBtn.setVisibility(View.INVISIBLE);
				writeBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.VISIBLE);
				imageTool.setBackgroundColor(Color.WHITE);
				content.requestFocus();
			}
		});

		writeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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

		// setFilters replaces any filters already on the field, leaving EmojiFilter as the only
		// one.
		content.setFilters(new InputFilter[] { new EmojiFilter() });
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ContextUtils.hasNetwork(activity)) {
					ToastUtils.displayTextShort(activity, "请先连接Wifi或蜂窝网络");
					return;
				}
				// The keyboard is hidden before validation, so it stays hidden even when the empty
				// or too-long checks below return early.
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
				final String comment = content.getEditableText().toString();
				if (StringUtils.isEmpty(comment)) {
					ToastUtils.displayTextShort(activity, "还没评论呢");
					return;
				}

				// Length is counted in UTF-16 chars of the raw text. For example, a 150-char
				// comment passes for a class photo (limit 200) but is rejected otherwise (limit
				// 100).
				if (comment.length() > 200 && isClassPhotoComment) {
					ToastUtils.displayTextShort(activity, "评论字数不超过200字");
					return;
				}

				if (comment.length() > 100 && !isClassPhotoComment) {
					ToastUtils.displayTextShort(activity, "评论字数不超过100字");
					return;
				}
				AddCommentTask task = new AddCommentTask(activity);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						// Clears and closes the dialog before notifying onSendListener with the
						// ClassComment taken from the result object; an object of another type
						// throws ClassCastException.
						content.setText("");
						dismiss();
						ClassComment classComment = (ClassComment) result.getObject();
						if (onSendListener != null)
							onSendListener.callback(classComment);

					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Result result) {
						ToastUtils.displayTextLong(activity, "发送失败：" + result.getMessage());
					}
				});

				// The id is created on the device before the task runs, so each send attempt
				// builds a new comment with a fresh id.
				String commentId = UUIDUtils.createId();

				ClassComment classComment = new ClassComment();
				classComment.setWords(comment);
				classComment.setTopId(topId);
				classComment.setReplyUserId(replyUserId);
				classComment.setId(commentId);
				if (isClassPhotoComment) {
					classComment.setCommentType(ShareTypeEnum.CLASSPHOTO_COMMENT.getValue());
				} else {
					classComment.setCommentType(ShareTypeEnum.COMMENT.getValue());
				}
				task.execute(new Params(classComment));
			}

		});

	}

	@Override
	public void show() {
		// The first call runs onCreate, so content and imm exist before the focus and keyboard
		// calls that follow.
		super.show();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		this.getWindow().setAttributes(p);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.voiceDialog);

		content.requestFocus();
		imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		// Overridden so every call also refocuses the field and calls FrameHelper.showSoftInput;
		// show() relies on this through its own call.
		super.setCanceledOnTouchOutside(cancel);
		content.requestFocus();
		FrameHelper.showSoftInput(activity, content, false);
	}

}
