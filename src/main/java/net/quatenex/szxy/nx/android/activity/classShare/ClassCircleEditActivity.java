/*
 * Lets a user compose a class-circle post from text with inline emoji, up to six images taken with
 * the camera or picked from the album, and one recorded voice clip, then submits it through
 * AddClassShareTask. initWidgets wires every view: the emoji grid and keyboard toggle, the photo
 * dialog that feeds selectedImageUrlList and the AlbumAdapter, the record, play and delete voice
 * row, and the send button that compresses images, validates and posts. One MediaPlayer is shared
 * by playVoice and the voice-length checks. Permission answers for request codes 4 (camera) and 8
 * (microphone) arrive in onRequestPermissionsResult, and photos arrive in onActivityResult. On
 * success the activity opens ClassCircleActivity with the locally built share and finishes.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.adapter.classShare.AlbumAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassShareTask;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.dialog.VoiceDialog;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.model.MediaRecorderModel.OnRecordStopedListener;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageCacheUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.MediaPlayerUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

public class ClassCircleEditActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.writeBtn)
	private Button writeBtn;
	@InjectView(R.id.r1)
	private RelativeLayout existVoiceLayout;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.shareContentText)
	private EditText shareContentText;// 发表内容框
	/**
	 * Generated once in initWidgets and used as both the share's id and a task argument, so a
	 * resend after a failed post reuses the same id.
	 */
	private String shareId;
	@InjectView(R.id.imageGridView)
	private GridView imageGridView;
	@InjectView(R.id.imageTool)
	private LinearLayout imageTool;
	@InjectView(R.id.bqLayout)
	private RelativeLayout bqLayout;
	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;// 图片选择框
	private AlbumAdapter albumAdapter;
	@InjectView(R.id.addVoiceLayout)
	private RelativeLayout addVoiceLayout;// 未加语音信息布局
	@InjectView(R.id.addVoiceText)
	private TextView addVoiceText;
	@InjectView(R.id.deletebtn)
	private ImageView deleteBtn;
	@InjectView(R.id.voiceTimeText)
	private TextView voiceTimeText;// 加入语音后显示时长
	@InjectView(R.id.palyImg)
	private ImageView palyImg;// 播放语音
	/**
	 * Created on the main thread, so the delayed runnable that switches to ClassCircleActivity
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	@InjectView(R.id.imageBtn)
	private Button imageBtn;

	private static final int LOAD_IMAGE_FROM_CAMERA = 3;// 拍照
	private static final int LOAD_IMAGE_FROM_ALBUM = 1;// 从相册选择
	/**
	 * Set only when a camera capture starts; its value is the Uri the photo is written to, which
	 * is read back in onActivityResult and onSaveInstanceState.
	 */
	private Result<Uri> result;
	private Uri cameraUri;// 拍照Uri，进程重建后恢复
	private String voiceFileId;// 录制的语音id

	/**
	 * Playback state kept by this activity, separate from mediaPlayer.isPlaying(), which stays
	 * false while prepareAsync has not finished; playVoice uses it as a play/stop toggle.
	 */
	private boolean isPlaying;
	private ImageView lastPlayVoiceImage;// 上次播放的语音的图片
	@InjectView(R.id.rightArrow)
	private ImageView rightArrow;
	/**
	 * Local paths of the chosen images, passed to AlbumAdapter; each change is followed by
	 * notifyDataSetChanged, and the send handler compresses each entry.
	 */
	List<String> selectedImageUrlList = new ArrayList<String>();
	/**
	 * Serves both playback and MediaPlayerUtils.getVoiceLenght, so recording and measuring stop
	 * any running playback first; it is released and set to null in onDestroy.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle_edit);
		if (savedInstanceState != null) {
			// Restores the camera Uri saved in onSaveInstanceState, so a photo taken after the
			// process was killed can still be found when the result comes back.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

		initWidgets();
	}

	@SuppressWarnings("deprecation")
	private void initWidgets() {
		title.setText("分享这一刻");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		shareId = UUIDUtils.createId();

		// 返回按钮
		returnBtn.setVisibility(View.VISIBLE);
		// 绑定适配器
		imageGridView.setAdapter(new WeixinImageAdapter(this,
				BqImagesResource.getBgImages()));
		// Inserts the tapped emoji at the cursor as an image span whose underlying text is the tag
		// built from that emoji's key.
		imageGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each grid cell's tag holds its drawable resource id, which is mapped to the
				// emoji key through BqImagesResource.
				int resId = (Integer) view.getTag();
				// 传入键值到编辑框中对应此表情的位置
				String emoji = StringUtil.getImgTag(BqImagesResource
						.getResid2KeyMap().get(resId));
				// The span shows the bitmap, but the editable keeps the tag text, so the text sent
				// later contains the tag and not the image.
				SpannableString ss = ImageSpanUtils
						.getSpannableStringByTextReplaceBitmap(
								ClassCircleEditActivity.this, emoji, resId);
				Editable etext = shareContentText.getEditableText();
				int index = shareContentText.getSelectionStart();
				etext.insert(index, ss);

			}

		});
		final InputMethodManager imm = (InputMethodManager) ClassCircleEditActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Switches from the keyboard to the emoji panel; writeBtn below does the reverse, and
		// exactly one of the two buttons is visible at a time.
		imageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭键盘，切换到表情框
				FrameHelper.showSoftInput(ClassCircleEditActivity.this,
						shareContentText, false);
				imageBtn.setVisibility(View.INVISIBLE);
				writeBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.VISIBLE);
				imageTool.setBackgroundColor(Color.WHITE);
				// Focus stays in the text box so an emoji tapped next goes in at the current
				// cursor.
				shareContentText.requestFocus();
			}
		});
		writeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageTool.setVisibility(View.GONE);
				imm.showSoftInput(shareContentText, 0);
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
			}
		});
		// Any touch on the text box brings the keyboard back and hides the emoji panel.
		shareContentText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bqLayout.setVisibility(View.VISIBLE);
				imm.showSoftInput(shareContentText, InputMethodManager.SHOW_FORCED);
				writeBtn.setVisibility(View.INVISIBLE);
				imageBtn.setVisibility(View.VISIBLE);
				imageTool.setVisibility(View.GONE);
				// Returning false leaves the touch for the EditText itself, so cursor placement
				// and scrolling still work.
				return false;
			}
		});
		shareContentText
				.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Typed input passes through EmojiFilter, while grid emoji are inserted with insert and so
		// go through the same filter.
		shareContentText.setFilters(new InputFilter[] { new EmojiFilter() });
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassCircleEditActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// 获取从上个页面传来的文字
		Intent intent = getIntent();
		// Text handed in by the caller under "words" prefills the box, with the cursor moved to
		// its end.
		String intentText = intent.getStringExtra("words");
		if (!Validators.isEmpty(intentText)) {
			shareContentText.setText(intentText);
			shareContentText.setSelection(shareContentText.getText().length());
		}

		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this,
				false);
		selectPhotoDialog.setChooseAlbumBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the album for only the remaining slots out of six: with 2 images already
				// chosen, up to 4 more can be picked.
				AlbumUtils.gotoAlbumForMulti(ClassCircleEditActivity.this,
						6 - selectedImageUrlList.size(),
						LOAD_IMAGE_FROM_ALBUM, false);
				selectPhotoDialog.dismiss();
			}
		});
		selectPhotoDialog.setTakePhotoBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission the request is made with code 4 and the capture is not
				// started; after a grant the user must tap again.
				if (!PermissionUtils.checkPermission(
						ClassCircleEditActivity.this,
						Manifest.permission.CAMERA)) {
					ToastUtils.displayTextShort(ClassCircleEditActivity.this,
							"请打开设置中的相机权限");
					PermissionUtils.requestPermission(
							ClassCircleEditActivity.this,
							Manifest.permission.CAMERA, 4);
				} else {
					// Keeps the capture Result so onActivityResult and onSaveInstanceState can
					// read its Uri.
					result = ImageContextUtils.getImageFromCamera(
							ClassCircleEditActivity.this,
							LOAD_IMAGE_FROM_CAMERA);
				}
				selectPhotoDialog.dismiss();
			}
		});
		// Given the screen width and the same limit of six; the select-photo dialog is passed in
		// so the adapter can open it.
		albumAdapter = new AlbumAdapter(ClassCircleEditActivity.this,
				albumDisplayView, selectPhotoDialog, selectedImageUrlList,
				DisplayUtils
						.getDisplayMetrics(ClassCircleEditActivity.this).widthPixels,
				6);
		albumDisplayView.setAdapter(albumAdapter);

		// Recording needs a network, an SD card and microphone permission, checked in that order;
		// a missing permission is requested with code 8 and recording is not started.
		addVoiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ContextUtils.hasNetwork(ClassCircleEditActivity.this)) {
					ToastUtils.displayTextShort(ClassCircleEditActivity.this,
							"请先连接Wifi或蜂窝网络");
				} else if (!ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(ClassCircleEditActivity.this,
							"没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");

				} else {
					if (!PermissionUtils.checkPermission(
							ClassCircleEditActivity.this,
							Manifest.permission.RECORD_AUDIO)) {
						ToastUtils.displayTextShort(
								ClassCircleEditActivity.this, "请按照提示允许权限后重试");
						PermissionUtils.requestPermission(
								ClassCircleEditActivity.this,
								Manifest.permission.RECORD_AUDIO, 8);
					} else {
						// Any playback in progress is stopped before recording starts, since the
						// same player is later used to measure the new clip.
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
						final VoiceDialog voiceDialog = new VoiceDialog(
								ClassCircleEditActivity.this, R.style.dialog);
						voiceDialog
								.setOnRecordStopedListener(new OnRecordStopedListener() {

									@Override
									public void onTooShort() {
										voiceDialog.dismiss();

									}

									@Override
									// 语音录制完成
									public void onRecordStoped(
											boolean success_init, String fileId) {
										voiceDialog.dismiss();
										// A failed recording only closes the dialog and leaves the
										// voice row unchanged.
										if (success_init) {
											addVoiceText.setVisibility(View.GONE);
											existVoiceLayout
													.setVisibility(View.VISIBLE);
											rightArrow.setVisibility(View.GONE);
											deleteBtn
													.setVisibility(View.VISIBLE);
 											voiceFileId = fileId;
 											// Disabling the add row keeps a post at one clip until
 											// the delete button turns it back on.
 											addVoiceLayout.setClickable(false);
											FileUtils.saveVoice(fileId,
													FileUtils.getVoiceBytes(fileId));
											voiceTimeText
													.setVisibility(View.VISIBLE);
											// The length comes from the shared player, and the
											// send handler later rejects clips over 60; a length
											// of 12 shows as 12".
											int vioceLenght = MediaPlayerUtils.getVoiceLenght(mediaPlayer,
													voiceFileId);
											String lenght = vioceLenght + "\"";
											voiceTimeText.setText(lenght);
 										}
									}
								});

						voiceDialog.show();
					}
				}
			}
		});
		// Any running playback is stopped before playVoice, but isPlaying is still true, so
		// playVoice takes its stop branch and a tap during playback stops it.
		existVoiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
				// 播放本地语音
				playVoice(voiceFileId, palyImg);
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.deleteVoice(voiceFileId);
				// An empty id is what the send handler treats as no voice, so the post goes out
				// without sounds and with length 0.
				voiceFileId = "";
				addVoiceLayout.setClickable(true);
				addVoiceText.setVisibility(View.VISIBLE);
				existVoiceLayout.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				// Playback of the deleted clip is stopped and its animation reset, otherwise the
				// player would keep playing the deleted file.
				if (isPlaying) {
					isPlaying = false;
					AnimationDrawable ad = (AnimationDrawable) palyImg
							.getBackground();
					ad.stop();
					mediaPlayer.stop();
					mediaPlayer.reset();
					palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);// 改变图标
				}
			}
		});

		// 发送
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
	
				final ClassShare localShare = new ClassShare();
				// Disabled until this send attempt ends: each validation failure, the fail
				// callback and the delayed success runnable enable it again.
				rightBtn.setEnabled(false);
				// 取得编辑框中的数据
				String shareContent = shareContentText.getText().toString();
				String voice = voiceFileId;
				int type = ShareTypeEnum.SHARE.getValue();
				// 主题图片列表
				final List<String> imageList = new ArrayList<String>();
				// Each selected image is compressed into a new file with a random name under
				// Constants.IMAGE_PATH (arguments 1000, 1000, 70), and the new paths are what get
				// posted; the originals are not changed.
				for (String path : selectedImageUrlList) {
					String imagePath = Constants.IMAGE_PATH
							+ UUIDUtils.createId() + ".jpg";
					ImageUtils.changeOppositeSizeCompress(
							ClassCircleEditActivity.this, path, imagePath,
							1000, 1000, 70);
					imageList.add(imagePath);
				}
				// For a single image only, the bounds are decoded without loading pixels and
				// logged.
				if (imageList.size() == 1 && !Validators.isEmpty(imageList)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageList.get(0), options);
					Log.d("picsTip", options.outWidth + "," + options.outHeight);
				}
				// Stays 0 when there is no clip, so the length check passes and the share records
				// length 0.
				int vioceLenght = 0;
				if (!Validators.isEmpty(voiceFileId)) {
					vioceLenght = MediaPlayerUtils.getVoiceLenght(mediaPlayer,
							voiceFileId);
				}
				// Joins the compressed paths with a trailing comma: two images give
				// "a.jpg,b.jpg,"; with no images the string is empty.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < imageList.size(); i++) {
					sb.append(imageList.get(i) + ",");
				}
				// Checks run in this order: text length, then voice length, then an entirely empty
				// post; the text length is measured with StringUtil.getRealLength on the trimmed
				// text, while the empty check uses the untrimmed text.
				if (StringUtil.getRealLength(shareContent.trim()) > 1000) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this,
							"亲，文字不能超过500字哦");
					rightBtn.setEnabled(true);
				} else if (vioceLenght > 60) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this,
							"亲，语音长度不能超过1分钟，请点击删除后重新输入哦");
					rightBtn.setEnabled(true);
				} else if (Validators.isEmpty(shareContent)
						&& Validators.isEmpty(sb.toString())
						&& Validators.isEmpty(voice)) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this,
							"亲，写点啥呗~");
					rightBtn.setEnabled(true);
				} else {
					// The local copy carries the logged-in user's name and avatar and is flagged
					// as local, so ClassCircleActivity can show it without reloading from the
					// server.
					localShare.setClassId("11111111111111111111111111111111");
					localShare.setUserId(loginedUser.getUserId());
					localShare.setTopId("00000000000000000000000000000000");
					localShare.setCreationTime(new Date().getTime());
					if (!Validators.isEmpty(sb.toString())) {
						localShare.setPics(sb.toString());
					}
					if (!Validators.isEmpty(voice)) {
						localShare.setSounds(voice);
					}
					localShare.setId(shareId);
					if (!Validators.isEmpty(shareContent)) {
						localShare.setWords(shareContent);
					}
					localShare.setTimeLength(vioceLenght);
					localShare.setShareType(type);
					localShare.setLoginedUserId(loginedUser.getUserId());
					localShare.setRealName(loginedUser.getName());
					localShare.setHeadIconUrl(loginedUser.getHeadIcon());
					localShare.setIslocal("true");
					AddClassShareTask task = new AddClassShareTask(
							ClassCircleEditActivity.this);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
						@Override
						public void successCallback(Result<Object> result) {
							ToastUtils.displayTextShort(
									ClassCircleEditActivity.this,
									result.getMessage());
							// 清空图片集合
							ImageCacheUtils.mAlbumList.clear();
							// The success path clears the image cache list and the text box.
							imageList.clear();
							shareContentText.setText("");
							// 教师班级圈积分
							AddScoreForAllTeacherTask scoreTask = new AddScoreForAllTeacherTask(
									ClassCircleEditActivity.this, false);
							scoreTask
									.execute(
											new Params(
													ClassCircleEditActivity.this
															.getLoginedUser()),
											new Params(
													IntegralActivityEnum.CLIENT_CLASS_GROUP_SCORE
															.getValue()));

							// The 800 ms delay lets the toast appear before this screen finishes
							// and ClassCircleActivity opens with fromWhere "from_edit" and the
							// local share.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									rightBtn.setEnabled(true);
									Intent intent = new Intent();
									intent.putExtra("fromWhere", "from_edit");
									Bundle bundle = new Bundle();
									bundle.putSerializable("localShare",
											localShare);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtras(bundle);
									intent.setClass(
											ClassCircleEditActivity.this,
											ClassCircleActivity.class);
									startActivity(intent);
									finish();
								}

							}, 800);
							// Hides the keyboard right away, before the delayed switch of screens.
							imm.hideSoftInputFromWindow(shareContentText
									.getWindowToken(), 0); // 隐藏软键盘
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
						@Override
						public void failCallback(Result<Object> result) {
							rightBtn.setEnabled(true);
							ToastUtils.displayTextLong(
									ClassCircleEditActivity.this,
									result.getMessage());
						}
					});
					// The task takes positional arguments: text, type, voice id, joined image
					// paths, voice length, a fixed id string and the share id, in that order.
					task.execute(shareContent, Integer.valueOf(type), voice,
							sb.toString(), Integer.valueOf(vioceLenght),
							"00000000000000000000000000000000", shareId);

				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array (a cancelled request) is ignored. Code 4 answers the camera
		// request and code 8 the microphone request, and both are handled the same way.
		if (grantResults.length>0) {
			if (requestCode == 4) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// No rationale after a denial means the user chose not to be asked again, so
					// the app's system settings page is opened; otherwise the permission is
					// requested again.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permissions[0])) {
						ToastUtils
								.displayTextShort(
										this,
										"该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
						Intent i = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.parse("package:" + this.getPackageName()));
						startActivity(i);
					} else {
						ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
						PermissionUtils.requestPermission(this,
								Manifest.permission.CAMERA, 4);
					}
				} else {
					// A grant does not resume the action that asked for it; the user is told to
					// try again.
					ToastUtils.displayTextShort(this, "权限已获取，请重试");
				}
			}
			if (requestCode == 8) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permissions[0])) {
						ToastUtils
								.displayTextShort(
										this,
										"该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
						Intent i = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.parse("package:" + this.getPackageName()));
						startActivity(i);
					} else {
						ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
						PermissionUtils.requestPermission(this,
								Manifest.permission.RECORD_AUDIO, 8);
					}
				} else {
					ToastUtils.displayTextShort(this, "权限已获取，请重试");
				}
			}
		}

	}

	// 播放录音
	private void playVoice(String fileId, final ImageView palyImg) {
		// 设置动画
		palyImg.setBackgroundResource(R.drawable.from_voice_playing);
		// Taken after the background is set to the playing animation, so every stop call below
		// stops this view's animation.
		final AnimationDrawable ad = (AnimationDrawable) palyImg
				.getBackground();
		// Stops the player if it is actually running and restores the idle icon on the view that
		// was playing before.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			if (lastPlayVoiceImage != null) {
				ad.stop();
				lastPlayVoiceImage
						.setBackgroundResource(R.drawable.bjq_voice_playing_f3);

			}

		}
		// With isPlaying set, the call works as a stop: the player is reset, the flag is cleared
		// and the idle icon is restored.
		if (isPlaying) {
			mediaPlayer.start();
			isPlaying = false;
			mediaPlayer.stop();
			mediaPlayer.reset();

			if (lastPlayVoiceImage != null) {
				ad.stop();
				palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			}
		} else {
			try {
				mediaPlayer.reset();
			  	// The clip is read from Constants.VOICE_PATH plus the id and ".amr", where the
			  	// record callback saved it.
			  	mediaPlayer.setDataSource(Constants.VOICE_PATH
  						 + fileId + ".amr");
 				// Preparation is asynchronous, and start happens in the prepared listener, so
 				// isPlaying becomes true before sound actually begins.
 				mediaPlayer.prepareAsync();
 
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();

					}
				});
				palyImg.setBackgroundResource(R.drawable.from_voice_playing);
 				ad.start();
				isPlaying = true;
				lastPlayVoiceImage = palyImg;
				// 监听播放是否完成
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					// Natural end of the clip resets the player and state so the next tap starts a
					// new playback.
					@Override
					public void onCompletion(MediaPlayer player) {
						player.reset();
						ad.stop();
						isPlaying = false;
						lastPlayVoiceImage = null;
						palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
					}
				});
			} catch (Exception e) {
				// Any setup error leaves the player not playing and is only logged, while the
				// animation started above is left running.
				isPlaying = false;
				LogUtils.error("", e);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current camera Uri, or the one restored earlier if no capture happened in this
		// instance, so it survives process death while the camera app is open.
		outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed pickers change nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
			// Falls back to the restored Uri when result was lost with the process.
			Uri originalUri = result != null ? result.getValue() : cameraUri;
			String path = UriUtils.getFilePathFromURI(
					ClassCircleEditActivity.this, originalUri);
			ImageItem item = new ImageItem();
			item.imagePath = path;
			// A camera photo goes into both the shared temp album list and this screen's list;
			// album picks go only into this screen's list.
			TempAlbumResource.mSelectedAlbumList.add(item);
			selectedImageUrlList.add(path);
			albumAdapter.notifyDataSetChanged();
		} else if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
			// Reading the album selection also clears it, so the same picks are not added again
			// later.
			List<com.dazzle.bigappleui.album.entity.ImageItem> selList = AlbumConfig
					.getSelListAndClear();
			for (com.dazzle.bigappleui.album.entity.ImageItem item : selList) {
				selectedImageUrlList.add(item.imagePath);
			}
			albumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static selection list so the next editor starts with no images.
		TempAlbumResource.mSelectedAlbumList.clear();
		if (mediaPlayer != null) {
			if (isPlaying) {
				isPlaying = false;
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			// Released whether or not anything played, and set to null so the null check above
			// holds if this runs again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
