/*
 * Backs the "more" popup menu with a fixed set of eight rows. Row 0 is a header built from the
 * logged-in user. The other rows open the profile, version, feedback and account-switch screens,
 * clear the local chat history, share the client, and log out. Rows 1 to 5 dismiss the shared
 * popup window before acting through the host activity. The clear-history row deletes on a worker
 * thread and reports back through the handler and the delete listener given at construction.
 * logOutUpdate separately sends a logout record for the login log id stored in preferences.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.meset.EditionActivity;
import net.quatenex.szxy.nx.android.activity.meset.FeedbackActivity;
import net.quatenex.szxy.nx.android.activity.meset.ProfileActivity;
import net.quatenex.szxy.nx.android.activity.user.ChangeAccountActivity;
import net.quatenex.szxy.nx.android.asynctask.login.LogOutUpdateTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.nx.android.model.weixin.MsgListModel;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;

public class MorePopupListAdapter extends BaseAdapter {
	private final Activity context;
	private final LoginedUser loginedUser;
	private final PopupWindow morePopupWindow;
	/**
	 * Carries work from the clear-history worker thread back to the handler's own thread, and is
	 * also handed to ProgressDialogUtil to dismiss the progress dialog.
	 */
	private final Handler handler;
	/**
	 * Notified once the clear-history worker finishes, whether or not the deletions succeeded, so
	 * the host can refresh its message list.
	 */
	private final DelWeixinMsgListener delWeixinMsgListener;

	public MorePopupListAdapter(Activity context, LoginedUser loginedUser, PopupWindow morePopupWindow, Handler handler,
			DelWeixinMsgListener delWeixinMsgListener) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.morePopupWindow = morePopupWindow;
		this.handler = handler;
		this.delWeixinMsgListener = delWeixinMsgListener;
	}

	@Override
	public int getCount() {
		// Fixed row count that must match cases 0 to 7 in getView; any other position would fall
		// through to the default case and get an item with no icon, text or click action.
		return 8;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// A fresh item view is inflated on every call and convertView is not reused, so each row
		// and its click listener are rebuilt on each bind.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_more_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		switch (i) {
		case 0:// 头部
			// Row 0 swaps the standard item layout for a header layout, so the icon and text
			// looked up above go unused for this row.
			View view2 = LayoutInflater.from(context).inflate(R.layout.listview_more_head_item, null);
			ImageView headIcon = (ImageView) view2.findViewById(R.id.leftIcon);
			TextView t1 = (TextView) view2.findViewById(R.id.t1);
			TextView t2 = (TextView) view2.findViewById(R.id.t2);
			// No image is requested when the head icon is empty, so the header keeps whatever
			// image its layout supplies.
			if (!Validators.isEmpty(loginedUser.getHeadIcon())) {
				// Requests the larger avatar variant: a URL ending in _60.jpg, such as x/u_60.jpg,
				// becomes x/u_160.jpg, while other URLs load unchanged, both with the same
				// placeholder drawable.
				if (loginedUser.getHeadIcon().endsWith("_60.jpg")) {
					BitmapUtils.loadImg4Url(context, headIcon, loginedUser.getHeadIcon().replace("_60.jpg", "_160.jpg"),
							R.drawable.photo_default_imassgelist);
				} else {
					BitmapUtils.loadImg4Url(context, headIcon, loginedUser.getHeadIcon(), R.drawable.photo_default_imassgelist);
				}
			}
			t1.setText(loginedUser.getName());
			String templist = loginedUser.getGroupsStr();
			// Shows an empty string rather than null when the user has no groups text.
			t2.setText(Validators.isEmpty(templist) ? "" : templist);
			view = view2;
			break;
		case 1:
			icon.setImageResource(R.drawable.icon_index_user);
			text.setText("个人信息");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (morePopupWindow.isShowing()) {
						morePopupWindow.dismiss();
					}
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NO_USER_ACTION keeps the host activity from receiving
					// onUserLeaveHint for this switch, marking it as not user-initiated.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, ProfileActivity.class);
					context.startActivity(intent);
					// Slide-in-from-right transition, set right after startActivity as
					// overridePendingTransition requires.
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		case 2:
			icon.setImageResource(R.drawable.icon_index_version_inf);
			text.setText("版本信息");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (morePopupWindow.isShowing()) {
						morePopupWindow.dismiss();
					}
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, EditionActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		case 3:
			icon.setImageResource(R.drawable.icon_index_clear);
			text.setText("清理缓存");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (morePopupWindow.isShowing()) {
						morePopupWindow.dismiss();
					}
					// Clearing only starts after confirmation; the negative button is given no
					// listener.
					AlertDialogUtils.displayAlert4Choice(context, "提示", "清空你手机上所有单人和群聊的聊天记录", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Shown on the UI thread before the worker starts; only the worker's
							// finally block dismisses it.
							final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(context, "正在删除请稍候...");
							new Thread(new Runnable() {
								@Override
								public void run() {

									try {
										// Conversation list rows for the account are removed
										// before the message details.
										MsgListModel.instance(context).removeAllMsgListByAcccountId(loginedUser.getAccountId());
										// Details are read before they are removed because only
										// these rows hold the image and voice file references that
										// are deleted afterwards.
										List<MsgDetail> msgDetails = MsgDetailModel.instance(context).getMsgDetailsByAccountId(
												loginedUser.getAccountId());
										MsgDetailModel.instance(context).removeAllMsgDetailByAccountId(loginedUser.getAccountId());
										for (MsgDetail msgDetail2 : msgDetails) {
											// Image messages keep their file reference in content
											// and voice messages in contentObj; other message
											// types have no file to delete.
											if (MsgType.IMAGE.getValue() == msgDetail2.getMsgType()) {
												FileUtils.deleteDrawable(msgDetail2.getContent());
											} else if (MsgType.VOICE.getValue() == msgDetail2.getMsgType()) {
												FileUtils.deleteVoice((String) msgDetail2.getContentObj());
											}
										}
									} catch (Exception e) {
										// Any failure stops the remaining deletions and is only
										// logged; the user sees no error message.
										LogUtils.error(e.getMessage(), e);
									} finally {
										// Runs on success and failure alike: the dialog is
										// dismissed through the handler, then the listener call is
										// posted so it runs on the handler's thread, not the
										// worker thread.
										ProgressDialogUtil.dismis(progressDialog, handler);
										handler.post(new Runnable() {
											@Override
											public void run() {
												delWeixinMsgListener.deleteWeixinMsgList();
											}
										});
									}

								}
							}).start();

						}
					}, "取消", null);
				}
			});
			break;
        case 4:
            icon.setImageResource(R.drawable.icon_index_edit);
            text.setText("意见反馈");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, FeedbackActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            });
            break;
		case 5:
			icon.setImageResource(R.drawable.icon_index_switch);
			text.setText("切换账号");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (morePopupWindow.isShowing()) {
						morePopupWindow.dismiss();
					}
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, ChangeAccountActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		case 6://客户端分享
			icon.setImageResource(R.drawable.icon_menu_yyfx);
			text.setText("客户端分享");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The share icon is written to the image directory only when the file is
					// missing, so the drawable is converted and saved once and the file is reused
					// after that.
					String path=Constants.IMAGE_PATH+"icon_jxhl.jpg";
					if (!new File(path).exists()){
						BitmapUtils.saveBitmap2FileName(BitmapUtils.convertDrawable2BitmapSimple(context.getResources().getDrawable(R.drawable.icon_jxhl)), path);
					}
					// Unlike rows 1 to 5, this row leaves the popup open while sharing a fixed
					// link, title and text.
					FrameHelper.showShare(context,null,"http://share-host.example/QYshareH5/?v=1.0",null,"校讯通全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！","快来下载吧~");
				}
			});
			break;
		case 7:
			icon.setImageResource(R.drawable.icon_index_quit);
			text.setText("退出登录");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The whole logout for the current user is handed to LoginHelper.
					LoginHelper.instance(context).logoutForLogin(loginedUser);
				}
			});
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Implemented by the host to react after chat history is cleared; it is invoked on the adapter
	 * handler's thread.
	 */
	public interface DelWeixinMsgListener {
		public void deleteWeixinMsgList();
	}

	// 退出登录
	public void logOutUpdate() {
		PreferenceModel preferenceModel = PreferenceModel.instance(context);
		// Reads the log id saved at login; an empty value means there is no open login record, so
		// nothing is sent.
		String login_log_id_values = (String) preferenceModel.getSystemProperties("login_logId", "", Types.STRING);
		if (Validators.isEmpty(login_log_id_values)) {
			return;
		}
		loginedUser.setAccountId(loginedUser.getAccountId());
		// The stored log id goes into the user object so that Params carries it to
		// LogOutUpdateTask.
		loginedUser.setLogId(login_log_id_values);
		Params param = new Params(loginedUser);
		LogOutUpdateTask task = new LogOutUpdateTask(context, false);
		// Success needs no follow-up; only a failure is shown, as a short toast with the result
		// message.
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});
		// The stored id is cleared before the task runs, so a repeated call returns early at the
		// empty check and a record is sent at most once, even if the request then fails.
		preferenceModel.saveSystemProperties("login_logId", "", Types.STRING);
		task.execute(param);
	}

}
