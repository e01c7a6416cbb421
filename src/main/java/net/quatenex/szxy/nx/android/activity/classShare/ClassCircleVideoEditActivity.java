/*
 * Lets the user add text, with optional emoticon images, to a recorded video and post it as a
 * class share. onCreate reads the video id, file path and length from the launching intent, and
 * initWidgets wires every control. The preview opens VideoActivity, the emoticon grid inserts
 * image spans at the cursor, and the keyboard and emoticon panel swap with each other. The send
 * button checks the input, builds a local ClassShare and runs AddClassShareVideoTask. On success
 * it awards points, then after a delay opens ClassCircleActivity with that share and finishes;
 * both the return button and onBackPress ask before discarding input.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.util.Date;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassShareVideoTask;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageCacheUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

public class ClassCircleVideoEditActivity extends
		BaseActivity {
	
	@InjectView(R.id.bqLayout)
	private RelativeLayout bqLayout;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.writeBtn)
	private Button writeBtn;

	@InjectView(R.id.shareContentText)
	private EditText shareContentText;
	@InjectView(R.id.videoImg)
	private ImageView videoImg;
	@InjectView(R.id.playImg)
	private ImageView playImg;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.imageBtn)
	private Button imageBtn;

	@InjectView(R.id.imageTool)
	private LinearLayout imageTool;
	@InjectView(R.id.imageGridView)
	private MyGridView imageGridView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/**
	 * Taken from the "videoId" extra; it locates the preview jpg, gives the video and drawable
	 * file names, and is sent as the video argument of the task. When it is empty, no video is
	 * attached to the share.
	 */
	private String videoFileId;
	private String videoPath;// 视频文件
	/**
	 * Created once in initWidgets, so a retry after a failed send reuses the same id on the local
	 * ClassShare and in the task parameters.
	 */
	private String shareId;
	/**
	 * Created while the activity is constructed on the UI thread, so the delayed navigation after
	 * a successful send runs there too.
	 */
	private final Handler handler = new Handler();
	/**
	 * Falls back to 0 when the "videoLength" extra is missing; any value above 10 blocks sending.
	 */
	private int timeLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle_video_edit);
		videoFileId = getIntent().getStringExtra("videoId");
		videoPath = getIntent().getStringExtra("filePath");
		timeLength = getIntent().getIntExtra("videoLength", 0);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("分享这一刻");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		shareId = UUIDUtils.createId();
		returnBtn.setVisibility(View.VISIBLE);

		// 设置视频预览
		if (!Validators.isEmpty(videoFileId)) {
			String imagePath = Constants.IMAGE_PATH + videoFileId + ".jpg";
			ImageLoader.getInstance().displayImage("file://" + imagePath, videoImg);
		}
		videoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback starts only when the file at videoPath exists; otherwise the tap does
				// nothing.
				File file = new File(videoPath);
				if (file.exists()) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("vedio.url", videoPath);
					intent.setClass(ClassCircleVideoEditActivity.this,
							VideoActivity.class);
					startActivity(intent);
				}
			}
		});

		// 以下是添加表情相关代码
		imageGridView.setAdapter(new WeixinImageAdapter(this, BqImagesResource
				.getBgImages()));
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell's tag is cast to the drawable resource id; the map turns it into a key,
				// getImgTag wraps it, and the span shows the bitmap in place of that text at the
				// cursor.
				int resId = (Integer) view.getTag();
				String key = (String) BqImagesResource.getResid2KeyMap().get(resId);
				key = StringUtil.getImgTag(key);
				SpannableString ss = ImageSpanUtils
						.getSpannableStringByTextReplaceBitmap(
								ClassCircleVideoEditActivity.this, key, resId);
				shareContentText.getEditableText().insert(
						shareContentText.getSelectionStart(), ss);
			}
		});

		// Shared by the emoticon, write and touch listeners below to hide or show the keyboard.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(shareContentText.getWindowToken(),
						0);// 隐藏键盘
				// imageBtn and writeBtn swap visibility, so only one of them shows at a time: this
				// one opens the emoticon panel and the other brings the keyboard back.
				imageBtn.setVisibility(View.INVISIBLE);
				writeBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.VISIBLE);
				imageTool.setBackgroundColor(Color.WHITE);
				shareContentText.requestFocus();
			}
		});

		writeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTool.setVisibility(View.GONE);
				imm.showSoftInput(shareContentText, 0);// 显示键盘
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
			}
		});

		// Touching the text always closes the emoticon panel and forces the keyboard; returning
		// false lets the EditText still handle the touch, for example to place the cursor.
		shareContentText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bqLayout.setVisibility(View.VISIBLE);
				imm.showSoftInput(shareContentText,
						InputMethodManager.SHOW_FORCED);
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.GONE);
				return false;
			}
		});
		
		shareContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// setFilters replaces any filters already on the field, so EmojiFilter becomes its only
		// input filter.
		shareContentText.setFilters(new InputFilter[] { new EmojiFilter() });
		// Shows the same confirmation as onBackPress: confirm finishes with a slide animation,
		// cancel just closes the dialog.
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommonTwoBtnDialog) new CommonTwoBtnDialog(
						ClassCircleVideoEditActivity.this, R.style.dialog,
						"退出会清空已输入的内容", "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
									finish();
									overridePendingTransition(R.anim.pull_in_left,
											R.anim.push_out_right);
							}
						}, "取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})).show();
			}
		});

		// Text passed in by the caller is restored, and the cursor moves to its end.
		String words = getIntent().getStringExtra("words");// 获取分享内容
		if (!Validators.isEmpty(words)) {
			shareContentText.setText(words);
			shareContentText.setSelection(shareContentText.getText().length());
		}
		
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				final ClassShare localShare = new ClassShare();
				
				// The button is disabled at once and re-enabled on each validation failure and on
				// task failure; after success it stays disabled until the delayed navigation runs,
				// so a second send can't start.
				rightBtn.setEnabled(false);
				String words = shareContentText.getText().toString();// 文字内容
				String videos = videoFileId;// 视频ID
				int shareType = ShareTypeEnum.SHARE.getValue();
				String video = FileUtils.getVideoFileName(videoFileId, "mp4");// 原视频的名称
				
				// If the drawable file exists, inJustDecodeBounds reads only its width and height
				// for the log, without loading the pixels.
				String pics = FileUtils.getDrawableFileName(videoFileId);
				if(!Validators.isEmpty(pics) && FileUtils.isFileExists(pics)){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(pics, options);
					Log.d("picsTip", options.outWidth + "," + options.outHeight);
				}
				// Counts the trimmed text with StringUtil.getRealLength and rejects any result
				// above 300.
				if(StringUtil.getRealLength(words.trim())>300){
					ToastUtils.displayTextLong(ClassCircleVideoEditActivity.this, "亲，文字不能超过150字哦");
					rightBtn.setEnabled(true);
					return;
				}
				if(timeLength>10){
					ToastUtils.displayTextLong(ClassCircleVideoEditActivity.this, "亲，视频长度不能超过10秒钟，请重新输入哦");
					rightBtn.setEnabled(true);
					return;
				}
				// Rejects only when text, picture name and video id are all empty.
				if (Validators.isEmpty(words) && Validators.isEmpty(pics)
						&& Validators.isEmpty(videos)) {
					ToastUtils.displayTextLong(ClassCircleVideoEditActivity.this,
							"亲，写点啥呗~");
					rightBtn.setEnabled(true);
					return;
				}
				
				// localShare mirrors the post so ClassCircleActivity can show it right away;
				// islocal is set to "true" on it.
				localShare.setClassId("11111111111111111111111111111111");
				localShare.setUserId(loginedUser.getUserId());
				localShare.setTopId("00000000000000000000000000000000");
				localShare.setCreationTime(new Date().getTime());
				if (!Validators.isEmpty(pics)) {
					localShare.setPics(pics);
				}
				if (!Validators.isEmpty(videos)) {
					// The local copy stores the mp4 file name from FileUtils, while the task below
					// gets the raw video id.
					localShare.setVideos(video);
					localShare.setVideoTimeLength(timeLength);
				}
				localShare.setId(shareId);
				if (!Validators.isEmpty(words)) {
					localShare.setWords(words);
				}
				localShare.setTimeLength(timeLength);

				localShare.setShareType(shareType);

				localShare.setLoginedUserId(loginedUser.getUserId());
				localShare.setRealName(loginedUser.getName());
				localShare.setHeadIconUrl(loginedUser.getHeadIcon());
				localShare.setIslocal("true");

				AddClassShareVideoTask task = new AddClassShareVideoTask(
						ClassCircleVideoEditActivity.this);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
					
					@Override
					public void successCallback(Result<Object> result) {

						ToastUtils.displayTextShort(
								ClassCircleVideoEditActivity.this,
								result.getMessage());
						// After success the shared album list and the text box are cleared, and a
						// point award is started for the user.
						ImageCacheUtils.mAlbumList.clear();
						shareContentText.setText("");//发送完成之后清空输入框文字
						
						AddScoreForAllTeacherTask scoreTask = new AddScoreForAllTeacherTask(ClassCircleVideoEditActivity.this, false);
						scoreTask.execute(new Params(getLoginedUser()), new Params(Integer.valueOf(IntegralActivityEnum.CLIENT_CLASS_GROUP_SCORE.getValue())));
						
						// Navigation waits 800 ms; the keyboard is hidden straight away, before
						// the delayed block runs.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								rightBtn.setEnabled(true);
								Intent intent = new Intent();

								intent.putExtra("fromWhere", "from_edit");

								Bundle bundle = new Bundle();
								// The local share goes to ClassCircleActivity as a Serializable
								// extra, along with fromWhere set to "from_edit".
								bundle.putSerializable("localShare", localShare);
								intent.putExtras(bundle);

								intent.setClass(
										ClassCircleVideoEditActivity.this,
										ClassCircleActivity.class);
								startActivity(intent);

								finish();
							}
						}, 800l);
						
						imm.hideSoftInputFromWindow(shareContentText.getWindowToken(), 0);// 隐藏键盘
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {

					@Override
					public void failCallback(Result<Object> result) {
						rightBtn.setEnabled(true);
						ToastUtils.displayTextLong(
								ClassCircleVideoEditActivity.this,
								result.getMessage());
					}
				});

				// Argument order: words, share type, video id, picture name, length, top id, share
				// id.
				task.execute(words, Integer.valueOf(shareType), videos, pics, Integer.valueOf(timeLength), "00000000000000000000000000000000", shareId);
			}
		});
	}

	/**
	 * Runs on back navigation and shows the same discard dialog as the return button.
	 */
	@Override
	public void onBackPress() {
		((CommonTwoBtnDialog) new CommonTwoBtnDialog(ClassCircleVideoEditActivity.this, R.style.dialog,
				"退出会清空已输入的内容", "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})).show();
	}
}
