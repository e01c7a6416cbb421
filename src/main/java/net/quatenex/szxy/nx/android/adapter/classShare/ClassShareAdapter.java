/*
 * Feeds a class-circle feed list: row 0 is a header with the signed-in user's photo, name and
 * unread-message count, and every later row draws one ClassShare from allShareList. Each share row
 * can show text, a video cover, one image or an image grid, a voice clip, a link, likes and
 * comments, and the row's listeners start the like, comment, delete and voice tasks in the
 * background. drawItem rebuilds every row from its share on each call, so recycled views get all
 * of their visibility and listeners set again. Voice playback runs through one MediaPlayer shared
 * by all rows, and three fields track which row is playing. Callers replace the data or the unread
 * count through the notifyDataSetChanged overloads.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.NewClassMsgListActivity;
import net.quatenex.szxy.nx.android.activity.classShare.PersonalClassShareListActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.DownLoadFiles;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.CommentDialog;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;
import net.quatenex.szxy.nx.android.view.MyListView;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;

/**
 * Uses two view types, header and share row, so ListView only hands back a recycled view that
 * matches the layout getView is about to fill.
 */
public class ClassShareAdapter extends BaseAdapter {

	/**
	 * The MediaPlayer is passed in and used by every row; this adapter resets it and sets its
	 * listeners but never releases it.
	 */
	public ClassShareAdapter(Activity context, LoginedUser loginedUser,
			List<ClassShare> allShareList, List<ClassShare> shareList,
			MediaPlayer mediaPlayer, int newNumCount) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.allShareList = allShareList;
		this.shareList = shareList;
		this.mediaPlayer = mediaPlayer;
		this.newNumCount = newNumCount;
	}

	private final Activity context;
	/**
	 * Shares that are drawn; list index i is shown at position i + 1, after the header. The
	 * notifyDataSetChanged overloads replace it.
	 */
	private List<ClassShare> allShareList;
	/**
	 * Kept only for getItem; drawing and counting use allShareList.
	 */
	private final List<ClassShare> shareList;
	/**
	 * Shared player: starting one row's voice clip replaces whatever another row had loaded.
	 */
	private final MediaPlayer mediaPlayer;
	private final LoginedUser loginedUser;

	/**
	 * Unread-message count for the header; the header shows it only when it is above zero, and
	 * tapping it sets the count back to 0.
	 */
	private int newNumCount;

	/**
	 * Always counts the header, so a null or empty list still gives 1 row, and a list of 3 shares
	 * gives 4 rows.
	 */
	@Override
	public int getCount() {
		// 只有顶部布局
		if (allShareList == null || allShareList.size() == 0) {
			return 1;
		}
		Log.d("classShareList--count", "count" + allShareList.size());
		return allShareList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawItem(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Position 0 is the header type (0) and every other position is a share row type (1); drawItem
	 * branches on this value.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0 顶部布局，1 内容布局
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	/**
	 * Must match the number of distinct values getItemViewType returns, or recycled views of the
	 * wrong layout could be passed back.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Builds the header for position 0 and a share row for any other position; position is final
	 * so the click listeners created here can capture it.
	 */
	private View drawItem(final int position, View view, ViewGroup parent) {

		if (getItemViewType(position) == 0) {
			// For the header, a recycled view can only be another header, since the view types
			// keep header and share layouts apart.
			View convertView = getViewMayCache(view, R.layout.class_circle_top);
			ImageView profilePhoto = (ImageView) convertView
					.findViewById(R.id.profilePhoto);
			TextView usernameText = (TextView) convertView
					.findViewById(R.id.usernameTextView);

			final TextView newsNumText = (TextView) convertView
					.findViewById(R.id.newsNumText);
			// A photo URL cached under the account id plus "*headIcon" wins over the one stored on
			// the login, so a changed photo shows before the login data is refreshed.
			String headIconUrl = loginedUser.getHeadIcon();
			Object modifyHeadIcon = CacheUtils.getObjectFromCache(loginedUser
					.getAccountId() + "*headIcon");
			String headIcon = (String) modifyHeadIcon;
			if (!Validators.isEmpty(headIcon)) {
				headIconUrl = headIcon;
			}

			if (Validators.isEmpty(headIconUrl)) {
				profilePhoto.setImageResource(R.drawable.img_photo);
			} else {

				// Swaps the size suffix so a URL ending "a_60.jpg" loads "a_160.jpg" instead; URLs
				// without that ending are used as they are.
				if (headIconUrl.endsWith("_60.jpg")) {
					headIconUrl = headIconUrl.replace("_60.jpg", "_160.jpg");
				}

				// The same default bitmap serves as both the loading and the failure image for the
				// rounded photo.
				Bitmap headBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.img_photo);
				AnBitmapUtilsFace.displayRound(profilePhoto, headIconUrl,
						headBitmap, headBitmap, true);
			}
			// Opens the personal share list with no share extra, unlike the row header taps below,
			// which pass the tapped share.
			profilePhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			usernameText.setText(loginedUser.getName());
			// With a zero count the text view's visibility is left as the layout or a recycled
			// header had it.
			if (newNumCount > 0) {
				newsNumText.setVisibility(View.VISIBLE);
				newsNumText.setText(newNumCount + "条未读消息");
				newsNumText.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(context, NewClassMsgListActivity.class);
						intent.putExtra(NewClassMsgListActivity.SHARE_MSG_ISNEW,
								"1");
						context.startActivity(intent);
						newsNumText.setVisibility(View.GONE);
						// Clearing the field as well as hiding the text keeps the badge hidden
						// when the header is drawn again, until a notifyDataSetChanged overload
						// sets a new count.
						newNumCount = 0;
						context.overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				});
			}
			return convertView;

		}

		// Share rows recycle only share-row views, and every widget below gets its state set again
		// for the share at this position.
		View convertView = getViewMayCache(view,
				R.layout.listview_clazzshare_item);

		final ImageView headImage = (ImageView) convertView
				.findViewById(R.id.beforeImageView);
		final TextView userName = (TextView) convertView
				.findViewById(R.id.beforeNameText);
		final TextView timeText = (TextView) convertView
				.findViewById(R.id.beforeTimeText);
		final TextView deleteText = (TextView) convertView
				.findViewById(R.id.deleteText);

		final TextView contentText = (TextView) convertView
				.findViewById(R.id.conterContentText);
		ImageButton btnPraise = (ImageButton) convertView
				.findViewById(R.id.btnPraise);
		ImageButton btnComment;
		btnComment = (ImageButton) convertView.findViewById(R.id.btnComment);

		final ImageView praiseImageView = (ImageView) convertView
				.findViewById(R.id.praiseImageView);
		final TextView praiseTextView = (TextView) convertView
				.findViewById(R.id.praiseTextView);

		final LinearLayout praiseLayout = (LinearLayout) convertView
				.findViewById(R.id.praiseLayout);
		final MyListView commentList = (MyListView) convertView
				.findViewById(R.id.commentList);
		MyGridView shareImagesGrid = (MyGridView) convertView
				.findViewById(R.id.imageGridView);

		final AdaptImageView singleImage = (AdaptImageView) convertView
				.findViewById(R.id.singleImage);
		final ImageView startPlay = (ImageView) convertView
				.findViewById(R.id.playImg);

		final RelativeLayout r = (RelativeLayout) convertView
				.findViewById(R.id.r1);
		final ImageView palyBut = (ImageView) convertView
				.findViewById(R.id.palyImg);
		final TextView voiceTimeText = (TextView) convertView
				.findViewById(R.id.voiceTimeText);

		final ImageView imgLine = (ImageView) convertView
				.findViewById(R.id.imgLine);
		// The last share sits at position allShareList.size(), because position 0 is the header.
		if (position == allShareList.size()) {
			// 最后一条不显示分隔线
			imgLine.setVisibility(View.GONE);

		}

		final RelativeLayout linksLayout = (RelativeLayout) convertView
				.findViewById(R.id.linksLayout);
		final TextView linksText = (TextView) convertView
				.findViewById(R.id.linksText);

		// Maps the list position back to the data index: with 3 shares, positions 1 to 3 read
		// indices 0 to 2.
		final ClassShare share = allShareList.get(position - 1);
		// Both ids are trimmed before comparing, so stray spaces in either id still count as the
		// same user; isSelf controls the delete link and the delete option on long press.
		final boolean isSelf = share.getUserId().trim()
				.equals(loginedUser.getUserId().trim());

		String name = share.getRealName();
		Bitmap headBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.img_photo01);
		// For the user's own shares the login's head icon is used instead of the URL stored on the
		// share, but only when the share itself has a URL.
		if (!Validators.isEmpty(share.getHeadIconUrl())) {
			if (share.getUserId().equals(loginedUser.getUserId())) {
				AnBitmapUtilsFace.display(headImage, loginedUser.getHeadIcon(),
						headBitmap, headBitmap, false);
			} else {
				AnBitmapUtilsFace.display(headImage, share.getHeadIconUrl(),
						headBitmap, headBitmap, false);

			}
		} else {
			headImage.setImageResource(R.drawable.img_photo01);
		}
		// Asks for confirmation, then deletes on the server; the share is removed from the local
		// store and the list only after the task reports success.
		deleteText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				LogUtils.debug("删除：" + position);

				CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context,
						R.style.dialog, "确定删除此条分享？", "确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Params params = new Params(share.getId(),
										loginedUser);
								DeletePersonalShareTask doTask = new DeletePersonalShareTask(
										context, true, ShareTypeEnum.SHARE);
								doTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									public void successCallback(Result result) {
										// 添加删除动态时的缓存处理
										ClassShareModel
												.instance(context)
												.deleteClassShareById(
														share.getId());
										// Uses the position captured when the row was drawn, so it
										// removes the share that sat at that position at draw
										// time.
										allShareList.remove(position - 1);
										notifyDataSetChanged(allShareList);
										ToastUtils.displayTextShort(context,
												"删除成功");
									}
								});
								doTask.execute(params);

							}
						}, "取消", null);
				dialog.show();
			}
		});

		// Both the photo and the name open the personal share list, passing the tapped share under
		// PERSONAL_USER_SHARE.
		headImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE,
						share);
				intent.setClass(context, PersonalClassShareListActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});
		userName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE,
						share);
				intent.setClass(context, PersonalClassShareListActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		userName.setText(name);
		timeText.setText(DateUtils.getClassShareTime(share.getCreationTime()));

		// The text is rendered through TextViewHtmlUtil with the sizes given, and a long press
		// offers copy, plus delete for the user's own share.
		if (!Validators.isEmpty(share.getWords())) {
			contentText.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextByBqImg(context, contentText,
					share.getWords(), 35, 35);

			contentText
					.setOnLongClickListener(new View.OnLongClickListener() {

						public boolean onLongClick(View view) {
							copyOrDelete(share, isSelf);
							return true;
						}
					});
		} else {
			contentText.setVisibility(View.GONE);
		}

		if (share.getIslocal() != null && "true".equals(share.getIslocal())) {
			if (!Validators.isEmpty(share.getVideos())) {
				// 视频
				singleImage.setVisibility(View.VISIBLE);
				shareImagesGrid.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
				startPlay.setVisibility(View.VISIBLE);
				// For a video share the pics value is shown as the cover image, and tapping it
				// plays the video.
				ImageLoader.getInstance().displayImage("file://" + share.getPics(),
						singleImage);
				singleImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("vedio.url", "file://" + share.getVideos());
						intent.setClass(context, VideoActivity.class);
						context.startActivity(intent);
					}
				});
			} else {
				startPlay.setVisibility(View.GONE);
				if (!Validators.isEmpty(share.getPics())) {
					shareImagesGrid.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					// Pics is a comma-separated list: "a.jpg" gives one entry and the single-image
					// view, while "a.jpg,b.jpg" gives two and the grid.
					final String[] imagePath = share.getPics().split(",");
					if (imagePath.length == 1) {

						singleImage.setVisibility(View.VISIBLE);
						shareImagesGrid.setVisibility(View.GONE);
						AnBitmapUtilsFace.displayLimit100dp(singleImage,
								imagePath[0]);

						singleImage.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, ViewImageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("image_urls", new String[] {
										imagePath[0] });
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 3);
								intent.putExtra("param.logined_user", loginedUser);
								context.startActivity(intent);

							}
						});
					} else {
						// 多图片
						singleImage.setVisibility(View.GONE);
						shareImagesGrid.setVisibility(View.VISIBLE);

						shareImagesGrid.setAdapter(new GridImageAdapter(context,
								imagePath, loginedUser));
						int imgSize = (int) (context.getResources()
								.getDimension(R.dimen.classShareImages));

						// Four images get a 2 by 2 grid and any other count gets 3 columns; with
						// imgSize 100 px the grid is 210 px square for four images, otherwise 315
						// px.
						if (imagePath.length == 4) {
							shareImagesGrid.setNumColumns(2);
							LinearLayout.LayoutParams gridlp = (LinearLayout.LayoutParams) shareImagesGrid
									.getLayoutParams();
							gridlp.width = (int) (imgSize * 2 + 10);
							gridlp.height = (int) (imgSize * 2 + 10);
							shareImagesGrid.setLayoutParams(gridlp);

						} else {
							shareImagesGrid.setNumColumns(3);
							LinearLayout.LayoutParams gridlp = (LinearLayout.LayoutParams) shareImagesGrid
									.getLayoutParams();
							gridlp.width = (int) (imgSize * 3 + 15);
							gridlp.height = (int) (imgSize * 3 + 15);
							shareImagesGrid.setLayoutParams(gridlp);

						}
					}
				} else {
					// 图片为空
					singleImage.setVisibility(View.GONE);
					shareImagesGrid.setVisibility(View.GONE);

				}
			}
		} else {
			// 从服务器接收的
			if (!Validators.isEmpty(share.getVideos())) {
				// 视频

				singleImage.setVisibility(View.VISIBLE);
				shareImagesGrid.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
				startPlay.setVisibility(View.VISIBLE);
				// Same layout as the local video case, but the cover and the video are loaded from
				// the server values as given.
				ImageLoader.getInstance().displayImage(share.getPics(),
						singleImage);

				singleImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("vedio.url", share.getVideos());
						intent.setClass(context, VideoActivity.class);
						context.startActivity(intent);
					}
				});
			} else {
				// 图片

				startPlay.setVisibility(View.GONE);
				if (!Validators.isEmpty(share.getPics())) {
					shareImagesGrid.setVisibility(View.VISIBLE);

					// Mirrors the local image branch, using the server paths as given and the same
					// 1, 4 or other-count rules.
					final String[] imagePath = share.getPics().split(",");
					if (imagePath.length == 1) {

						singleImage.setVisibility(View.VISIBLE);
						shareImagesGrid.setVisibility(View.GONE);
						AnBitmapUtilsFace.displayLimit100dp(singleImage,
								imagePath[0]);
						singleImage.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, ViewImageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("image_urls", new String[] {
										imagePath[0] });
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 3);
								intent.putExtra("param.logined_user", loginedUser);
								context.startActivity(intent);
							}
						});
					} else {
						// 多图片
						singleImage.setVisibility(View.GONE);
						shareImagesGrid.setVisibility(View.VISIBLE);

						shareImagesGrid.setAdapter(new GridImageAdapter(context,
								imagePath, loginedUser));
						int imgSize = (int) (context.getResources()
								.getDimension(R.dimen.classShareImages));

						if (imagePath.length == 4) {
							shareImagesGrid.setNumColumns(2);
							LinearLayout.LayoutParams gridlp = (LinearLayout.LayoutParams) shareImagesGrid
									.getLayoutParams();
							gridlp.width = (int) (imgSize * 2 + 10);
							gridlp.height = (int) (imgSize * 2 + 10);
							shareImagesGrid.setLayoutParams(gridlp);

						} else {
							shareImagesGrid.setNumColumns(3);
							LinearLayout.LayoutParams gridlp = (LinearLayout.LayoutParams) shareImagesGrid
									.getLayoutParams();
							gridlp.width = (int) (imgSize * 3 + 15);
							gridlp.height = (int) (imgSize * 3 + 15);
							shareImagesGrid.setLayoutParams(gridlp);

						}

					}

				} else {
					// 图片为空
					singleImage.setVisibility(View.GONE);
					shareImagesGrid.setVisibility(View.GONE);
				}

			}
		}
		// 语音
		if (!Validators.isEmpty(share.getSounds())
				&& share.getTimeLength() != 0) {
			// The voice bar shows only when there is a sound and a non-zero length; the idle icon
			// is set first, so a recycled row does not keep another clip's animation.
			r.setVisibility(View.VISIBLE);
			palyBut.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			// The row's layout is handed to playVoice so it can tell a tap on the playing row from
			// a tap on another row.
			final RelativeLayout nowLayout = r;

			r.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					playVoice(share, palyBut, nowLayout);
				}
			});
			voiceTimeText.setVisibility(View.VISIBLE);
			if (share.getTimeLength() != 0) {
				// Shows the stored length followed by a double-quote mark, so 12 shows as 12".
				voiceTimeText.setText(share.getTimeLength() + "\"");
			}
		} else {
			r.setVisibility(View.GONE);
		}
		// A link share hides the voice bar and the images even if they were set up above, and
		// shows only the link text, which opens the link in a web view.
		if (!Validators.isEmpty(share.getLinks())) {
			r.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			shareImagesGrid.setVisibility(View.GONE);
			linksLayout.setVisibility(View.VISIBLE);

			linksText.setText(share.getLinkTexts());
			linksText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					WebViewActivity.actionStart(context, "和教育-资讯",
							share.getLinks(),false);
				}
			});
		} else {
			linksLayout.setVisibility(View.GONE);
		}
		// 删除分享
		if (isSelf) {
			// Decides the final state of the delete link, overriding the VISIBLE set in the media
			// branches above.
			deleteText.setVisibility(View.VISIBLE);
		} else {
			deleteText.setVisibility(View.GONE);
		}
		// 赞
		List<ClassSharePraise> praiseList = share.getPraiseList();
		// The like button shows as selected only if the user's id is in the list; ids from the
		// list are trimmed, the user's id is not.
		if (!Validators.isEmpty(praiseList)) {
			// 绑定赞的数据
			praiseLayout.setVisibility(View.VISIBLE);
			// 判断登录人是否赞过
			List<String> userIds = new ArrayList<String>();
			userIds.clear();
			for (ClassSharePraise pr : praiseList) {
				userIds.add(pr.getUserId().trim());
			}

			if (userIds.contains(loginedUser.getUserId())) {
				btnPraise.setBackgroundResource(R.drawable.btn_class_zan_sel);
			} else {
				btnPraise
						.setBackgroundResource(R.drawable.btn_class_zan_normal);
			}
			// 赞数据
			StringBuffer praiseString = new StringBuffer();
			// Joins the names with a full-width comma: "A", "B", "C" becomes "A，B，C".
			int praiseListSize = praiseList.size();
			for (int i = 0; i < praiseListSize; i++) {
				ClassSharePraise praise = praiseList.get(i);
				praiseString.append(praise.getRealName());
				if (praiseListSize - 1 != i) {
					praiseString.append("，");
				}
			}
			praiseTextView.setText(praiseString);

		} else {
			// 不显示点赞面板
			btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
			praiseLayout.setVisibility(View.GONE);
		}

		// An adapter is set in both branches so a recycled row never keeps the comments of a share
		// it showed before.
		final ShareCommentListAdapter shareCommentListAdapter = new ShareCommentListAdapter(
				context, share.getCommentList(), commentList, loginedUser,
				false);
		if (!Validators.isEmpty(share.getCommentList())) {
			commentList.setVisibility(View.VISIBLE);
			commentList.setDividerHeight(0);
			commentList.setAdapter(shareCommentListAdapter);
		} else {
			commentList.setVisibility(View.GONE);
			commentList.setDividerHeight(0);
			commentList.setAdapter(shareCommentListAdapter);
		}

		// Sends one like request for this share; the server reply decides whether it became a like
		// or an undo.
		btnPraise.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// 赞
				boolean net = ContextUtils.hasNetwork(context);
				// Without a network connection it shows a toast and returns before any task is
				// created.
				if (!net) {
					ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
					return;
				}
				AddClassPraiseTask task = new AddClassPraiseTask(context, false);

				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					public void successCallback(Result result) {
						// The result is read as a space-separated string of the names of everyone
						// who now likes the share.
						String obj = (String) result.getObject();
						if (obj.length() != 0) {
							praiseLayout.setVisibility(View.VISIBLE);
						}
						// For the display, "A B" becomes "A，B"; an empty reply gives one empty
						// name and so an empty text.
						String[] praises = obj.trim().split(" ");
						int praisesLength = praises.length;
						StringBuffer prails = new StringBuffer();
						for (int i = 0; i < praisesLength; i++) {
							prails.append(praises[i]);
							if (praisesLength - 1 != i) {
								prails.append("，");
							}
						}
						v.setBackgroundResource(R.drawable.btn_class_zan_sel);
						praiseTextView.setText(prails);
						// If the user's name is in the reply the tap added a like, otherwise it
						// removed one; this is a name match, not an id match.
						String[] praisesMe = obj.split(" ");
						int praisesLe = praisesMe.length;
						boolean praisesFlag = false;
						for (int i = 0; i < praisesLe; i++) {
							if (praisesMe[i].equals(loginedUser.getName())) {
								praisesFlag = true;
								break;
							}
						}
						// Adds a local record of the like, saves it through ClassShareModel and
						// requests the like's points for this class.
						if (praisesFlag) {
							// 赞 - 点赞图片
							praiseImageView
									.setBackgroundResource(R.drawable.icon_class_zan);
							// 页面数据添加
							List<ClassSharePraise> praiseList = share
									.getPraiseList();
							// A share with no likes yet gets a new list attached, so the added
							// like is kept when the row is drawn again.
							if (praiseList == null) {
								praiseList = new ArrayList<ClassSharePraise>();
								share.setPraiseList(praiseList);
							}
							ClassSharePraise praise = new ClassSharePraise();
							praise.setUserId(loginedUser.getUserId());
							praise.setRealName(loginedUser.getName());
							praise.setClassId(share.getClassId());
							praise.setTopId(share.getId());
							praise.setTopUserId(share.getUserId());
							praise.setIsNew(1);
							praise.setCreationTime(new Date().getTime());
							praise.setLoginedUserId(loginedUser.getUserId());
							praiseList.add(praise);
							// 添加点赞
							ClassShareModel.instance(context).addPraise(
									loginedUser, praise);

							//赞添加积分
							AddScoreForAllTeacherTask addScoreForTeacher = new AddScoreForAllTeacherTask(
									context, false);
							Params paramsAdd = new Params(loginedUser);
							Params typeParam = new Params(
									IntegralActivityEnum.CLIENT_CLASS_GROUP_PRAISE
											.getValue());
							Params classIdparam = new Params(praise.getClassId());
							addScoreForTeacher	.execute(paramsAdd,typeParam,classIdparam);
						} else {
							// 取消赞
							if (obj.length() == 0) {
								// 不显示点赞面板
								praiseLayout.setVisibility(View.GONE);
							}
							List<ClassSharePraise> praiseList = share
									.getPraiseList();
							// With an undo, the user's entry is dropped from the share's list and
							// from the store, and the button goes back to normal.
							if (praiseList != null) {
								for (ClassSharePraise praise : praiseList) {
									if (loginedUser.getUserId().equals(
											praise.getUserId().trim())) {
										// 页面数据删除
										praiseList.remove(praise);
										v.setBackgroundResource(R.drawable.btn_class_zan_normal);
										// 取消赞
										ClassShareModel.instance(context)
												.cancelPraise(loginedUser,
														praise.getTopId());
										// Returns straight after the removal, so the loop does not
										// go on over the list it has just changed.
										return;
									}
								}
							}
						}

					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					public void failCallback(Result result) {
						ToastUtils.displayTextLong(context,
								"发送失败：" + result.getMessage());
					}
				});
				// The request carries only the share id and praise type 0; the signed-in user is
				// not added here.
				ClassSharePraise p = new ClassSharePraise();
				p.setTopId(share.getId());
				p.setPraiseType(0);
				Params params = new Params(p);
				task.execute(params);
			}
		});

		// Falls back to a new list when the share has none; the first comment attaches that list
		// to the share.
		final List<ClassComment> usedCommentList = share.getCommentList() == null ? new ArrayList<ClassComment>()
				: share.getCommentList();
		final MyListView commMyListView = commentList;
		btnComment.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CommentDialog dialog = new CommentDialog(context,
						R.style.dialog, share.getId(), null, new Callback2() {
							public void callback(Object... params) {
								// The dialog passes back the new comment as its first parameter;
								// it is shown, saved through ClassShareModel, and the comment's
								// points are requested.
								ClassComment comment = (ClassComment) params[0];
								usedCommentList.add(comment);
								share.setCommentList(usedCommentList);

								commMyListView.setVisibility(View.VISIBLE);

								// 持久化comment
								ClassShareModel
										.instance(context)
										.addComment(loginedUser.getUserId(),
												comment);

								// A new adapter over the updated list redraws the comments in
								// place without redrawing the whole feed row.
								ShareCommentListAdapter shareCommentListAdapter = new ShareCommentListAdapter(
										context, usedCommentList,
										commMyListView, loginedUser, false);
								commMyListView
										.setAdapter(shareCommentListAdapter);

								ToastUtils.displayTextLong(context, "评论成功");
								
								//评论添加积分
								
								Params[] addScoreParam = new Params[3];
								// The three parameters are user, activity type and class id, the
								// same order used for the like points above.
								AddScoreForAllTeacherTask addScoreForT = new AddScoreForAllTeacherTask(
										context, false);		
								addScoreParam[0]=new Params(loginedUser);
								addScoreParam[1]=new Params(IntegralActivityEnum.CLIENT_CLASS_GROUP_COMMENT.getValue());
								addScoreParam[2]=new Params(share.getClassId());
								
								addScoreForT.execute(addScoreParam);           
								
							}
						});

				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Builds a menu of "copy", plus "delete" only for the user's own share, so the item index
	 * matches the switch cases below.
	 */
	private void copyOrDelete(final ClassShare share, boolean isSelf) {
		List<String> items = new ArrayList<String>();
		items.add("复制");
		if (isSelf) {
			items.add("删除");
		}
		ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 copies the share text to the clipboard; index 1 can only exist when
				// isSelf was true.
				switch (which) {
				case 0:// 复制
					ClipboardManager clipboardManager = (ClipboardManager) context
							.getSystemService(context.CLIPBOARD_SERVICE);
					clipboardManager.setText(share.getWords());
					ToastUtils.displayTextShort(context, "复制成功");
					break;
				case 1:// 删除
					// Unlike the delete link, this removes the share from the list before the
					// server call, and the local store is cleared only once the task succeeds.
					allShareList.remove(share);
					notifyDataSetChanged(allShareList);
					Params params = new Params(share.getId(), loginedUser);
					DeletePersonalShareTask doTask = new DeletePersonalShareTask(
							context, false, ShareTypeEnum.SHARE);
					doTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						public void successCallback(Result result) {
							// 添加删除动态时的缓存处理
							ClassShareModel.instance(context)
									.deleteClassShareById(share.getId());
							ToastUtils.displayTextShort(context, "删除成功");
						}
					});
					doTask.execute(params);
					break;
				default:
					break;
				}
			}
		});
		// The width is changed after show(), once the dialog's window exists, and is converted
		// with DisplayUtils.getRealPx.
		Dialog d = builder.create();
		d.show();
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		d.getWindow().setAttributes(lp);

	}

	/**
	 * Playback state shared by all rows: the icon and layout of the row now playing, and whether
	 * the player is running.
	 */
	private ImageView lastPlayVoiceImage;
	private RelativeLayout playingLayout;
	private boolean isPlaying;

	/**
	 * Toggles voice playback for one row: a tap on the playing row stops it, any other tap starts
	 * this row's clip, from disk if the file is there or after a download.
	 */
	private void playVoice(ClassShare share, final ImageView palyImg,
			final RelativeLayout nowLayout) {
		palyImg.setBackgroundResource(R.drawable.from_voice_playing);
		final AnimationDrawable currentDrawable = (AnimationDrawable) palyImg
				.getBackground();
		// Local shares name the file after their sounds value and server shares after their id,
		// both as .amr files under VOICE_PATH.
		final File voiceFile = share.getIslocal() != null
				&& share.getIslocal().equals("true") ? new File(
				Constants.VOICE_PATH + share.getSounds() + ".amr") : new File(
				Constants.VOICE_PATH + share.getId() + ".amr");

		// 停止不是当前layout播放事件
		if (nowLayout != null && nowLayout != playingLayout) {
			// A tap on a row other than the playing one clears isPlaying, so the code below starts
			// the new clip instead of only stopping the old one.
			isPlaying = false;
			if (lastPlayVoiceImage != null) {
				currentDrawable.stop();
				lastPlayVoiceImage
						.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			}
		}
		// Reached as true only for a second tap on the row that is playing; this stops and resets
		// the player.
		if (isPlaying) {
			// 如果当前正在播放，则停止正在使用播放器资源
			mediaPlayer.stop();
			mediaPlayer.reset();
			if (lastPlayVoiceImage != null) {
				currentDrawable.stop();
				palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			}
			isPlaying = false;
		} else {
			// 直接播放
			if (voiceFile.exists()) {
				// The player is reset before the new source is set, so a clip already loaded from
				// another row does not block it.
				try {
					// 如果当前空闲，则使用播放器播放语音
					mediaPlayer.reset();
					FileInputStream inputStream = new FileInputStream(voiceFile);
					mediaPlayer.setDataSource(inputStream.getFD());
					// The stream is closed once setDataSource has taken the file descriptor.
					inputStream.close();
					mediaPlayer.prepareAsync();
					// Playback, the animation and the playing-row state only begin once
					// preparation finishes.
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mp) {
									if (mp == mediaPlayer) {

										mediaPlayer.start();
										// 显示动画图片
										palyImg.setBackgroundResource(R.drawable.from_voice_playing);
										currentDrawable.start();

										lastPlayVoiceImage = palyImg;
										playingLayout = nowLayout;
										isPlaying = true;
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the clip ends the player is reset and all three state fields are cleared,
				// so the next tap on any row starts playback.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								currentDrawable.stop();
								// 设置播放结束标识
								isPlaying = false;
								playingLayout = null;
								lastPlayVoiceImage = null;
								palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
							}
						});
			} else {
				// With no local file the clip is downloaded to voiceFile first; success plays it
				// and failure shows a toast.
				Params params = new Params();
				DownLoadFiles downVoieceFile = new DownLoadFiles(context,
						share.getSounds(), voiceFile, false);
				downVoieceFile
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							// The animation and playing state are set at once here, while the
							// player itself starts only when preparation is done.
							public void successCallback(Result result) {
								try {
									FileInputStream input = new FileInputStream(
											voiceFile);
									mediaPlayer.reset();
									mediaPlayer.setDataSource(input.getFD());
									mediaPlayer.prepareAsync();
									mediaPlayer
											.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												public void onPrepared(
														MediaPlayer mp) {
													mediaPlayer.start();
												}
											});
									// 显示动画图片
									palyImg.setBackgroundResource(R.drawable.from_voice_playing);
									currentDrawable.start();

									lastPlayVoiceImage = palyImg;
									isPlaying = true;
									playingLayout = nowLayout;

									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												public void onCompletion(
														MediaPlayer mp) {
													mp.reset();
													// 设置播放结束标识
													isPlaying = false;
													playingLayout = null;
													currentDrawable.stop();
													palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
												}
											});
								} catch (Exception e) {
									isPlaying = false;
									playingLayout = null;
									LogUtils.error("", e);
								}
							}
						});
				// A failed download clears the playing state and restores the idle icon.
				downVoieceFile
						.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							public void failCallback(Result result) {
								isPlaying = false;
								playingLayout = null;
								palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
								ToastUtils
										.displayTextShort(context,
												"没有找到语音文件，请稍后再试！");
							}
						});
				downVoieceFile.execute(params);
			}

		}
	}

	/**
	 * Reuses the recycled view when ListView provides one; the view types make sure it already has
	 * layoutId's layout.
	 */
	private View getViewMayCache(View convertView, int layoutId) {
		if (convertView != null) {
			return convertView;
		}

		return LayoutInflater.from(context).inflate(layoutId, null);
	}
	
	/**
	 * Replaces only the unread count and redraws, keeping the current share list.
	 */
	public void notifyDataSetChanged(int newNumCount) {
		this.newNumCount = newNumCount;
		super.notifyDataSetChanged();
	}
	
	/**
	 * 刷新适配器数据
	 * 
	 * @param allShareList
	 */
	public void notifyDataSetChanged(List<ClassShare> allShareList) {
		// Replaces the list reference and redraws; the header count is unchanged.
		this.allShareList = allShareList;
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces both the count and the list, then redraws once.
	 */
	public void notifyDataSetChanged(int newNumCount,
			List<ClassShare> allShareList) {
		this.newNumCount = newNumCount;
		this.allShareList = allShareList;

		super.notifyDataSetChanged();
 
	}
	  
}
