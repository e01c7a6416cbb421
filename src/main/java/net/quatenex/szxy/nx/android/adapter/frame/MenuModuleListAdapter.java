/*
 * Backs the left sliding menu list. Row 0 is a header with the logged-in user's photo, name and
 * class, and each later row shows one module from the list, offset by one. The module's weight
 * picks the row's click action: most weights open another activity with the same slide-in
 * animation, one clears all chat history on a worker thread, one shares the client and one logs
 * out. The user is held in a field that notifyDataSetChanged(LoginedUser) replaces before
 * redrawing, so rows built after that read the new account. When chat deletion ends,
 * DelWeixinMsgListener is called on the handler's thread.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.slidingmenu.SlidingMenu;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.nx.android.activity.ClazzQRCodeActivity;
import net.quatenex.szxy.nx.android.activity.EditionActivity;
import net.quatenex.szxy.nx.android.activity.FeedbackActivity;
import net.quatenex.szxy.nx.android.activity.ProfileActivity;
import net.quatenex.szxy.nx.android.activity.TeaClazzListActivity;
import net.quatenex.szxy.nx.android.activity.WebViewActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.nx.android.model.weixin.MsgListModel;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 系统左侧列表
 * 
 */
public class MenuModuleListAdapter extends BaseAdapter {

	/**
	 * Called on the handler's thread once the history-deletion thread finishes, whether it
	 * succeeded or failed, so the host can refresh its message list.
	 */
	public interface DelWeixinMsgListener {
		void deleteWeixinMsgList();
	}

	private final Activity activity;

	/**
	 * Not final because notifyDataSetChanged(LoginedUser) replaces it; click handlers read the
	 * field when clicked, not when built.
	 */
	private LoginedUser loginedUser;

	private final List<EtohShowModule> menuModuleList;

	/**
	 * Used only by weight 5, to close the menu before switching accounts.
	 */
	private final SlidingMenu slidingMenu;
	/**
	 * The deletion thread posts the dialog dismissal and the listener call through this handler,
	 * so it needs to belong to the thread that owns the UI.
	 */
	private final Handler handler;
	private final DelWeixinMsgListener delWeixinMsgListener;

	public MenuModuleListAdapter(Activity activity, LoginedUser loginedUser, List<EtohShowModule> menuModuleList,
			SlidingMenu slidingMenu, Handler handler, DelWeixinMsgListener delWeixinMsgListener) {
		this.activity = activity;
		this.loginedUser = loginedUser;
		this.menuModuleList = menuModuleList;
		this.slidingMenu = slidingMenu;
		this.handler = handler;
		this.delWeixinMsgListener = delWeixinMsgListener;
	}

	@Override
	public int getCount() {
		// One extra row for the header at position 0, so an empty module list still gives a count
		// of 1.
		return menuModuleList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row layout is inflated on every call and convertView is not reused; for position 0
		// it is replaced by the header layout below.
		View view = LayoutInflater.from(activity).inflate(R.layout.listview_setting_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		if (position == 0) {
			view = LayoutInflater.from(activity).inflate(R.layout.listview_setting_head_item, null);
			ImageView leftIcon = (ImageView) view.findViewById(R.id.photoIcon);
			TextView t1 = (TextView) view.findViewById(R.id.t1);
			TextView t2 = (TextView) view.findViewById(R.id.t2);

			String headIcon = loginedUser.getHeadIcon();
			// An empty head icon path skips loading, which leaves the header layout's own image in
			// place.
			if (!Validators.isEmpty(headIcon)) {
				String headIconShow;
				// A thumbnail path ending in _60.jpg is rewritten to its _160.jpg form, so
				// a/b_60.jpg becomes a/b_160.jpg; any other path is shown unchanged.
				if (headIcon.endsWith("_60.jpg"))
					// 左侧显示较大图片
					headIconShow = headIcon.replace("_60.jpg", "_160.jpg");
				else
					headIconShow = headIcon;
				Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.photo_default_imassgelist);
				AnBitmapUtilsFace.displayRound(leftIcon, headIconShow, bmp, bmp, true);
			}
			t1.setText(loginedUser.getName());
			t2.setText(loginedUser.getClassName());
		} else {
			// Position 1 maps to module index 0, which matches the extra header row counted in
			// getCount.
			EtohShowModule etohShowModule = menuModuleList.get(position - 1);
			icon.setImageResource(etohShowModule.getAppItemImageRes());
			text.setText(etohShowModule.getAppItemText());
			// A weight outside 1 to 9 leaves the row with its icon and text but no click listener.
			switch (etohShowModule.getWeight()) {
			case 1:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, ProfileActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 2:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, EditionActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 3:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing is deleted until the confirm button is pressed; the cancel
						// button is given no listener.
						CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(activity, R.style.dialog,
								"清空你手机上所有单人和群聊的聊天记录", "确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										final ProgressDialog progressDialog = ProgressDialogUtil
												.createAndShow(activity, "正在删除请稍候...");
										// Database and file deletion run off the UI thread, and
										// the progress dialog stays up until the finally block
										// dismisses it.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													MsgListModel.instance(activity).removeAllMsgListByAcccountId(
															loginedUser.getAccountId());
													// 删除消息记录
													List<MsgDetail> msgDetailList = MsgDetailModel.instance(activity)
															.getMsgDetailsByAccountId(loginedUser.getAccountId());
													MsgDetailModel.instance(activity)
															.removeAllMsgDetailByAccountId(loginedUser.getAccountId());

													for (MsgDetail msgDetail : msgDetailList) {
														// Image messages hold their file reference in
														// getContent and voice messages in getContentObj;
														// other message types have no file to remove.
														if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
															FileUtils.deleteDrawable(msgDetail.getContent());
														} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
															FileUtils.deleteVoice((String) msgDetail.getContentObj());
														}
													}
													// 系统群首次登陆标识
													PreferenceModel.instance(activity).saveSystemProperties(
															"init.systemgroup.first.sign" + loginedUser.getAccountId(),
															false, Types.BOOLEAN);
												} catch (Exception e) {
													// Any failure skips the remaining steps but still
													// reaches finally, so the dialog closes and the
													// listener fires even after a partial delete.
													LogUtils.error(e.getMessage(), e);
												} finally {
													ProgressDialogUtil.dismis(progressDialog, handler);
													// The listener is posted to the handler, so the host
													// updates its UI on the handler's thread and not on
													// the worker thread.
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
						commonTwoBtnDialog.show();
					}
				});
				break;
			case 4:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, FeedbackActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 5:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the menu without animation before the account-switch screen
						// opens.
						if (slidingMenu.isMenuShowing()) {
							slidingMenu.showContent(false);
						}
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(activity, ChangeAccountActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 6:
				// This weight replaces the module's own icon and text with fixed ones.
				icon.setImageResource(R.drawable.icon_menu_yyfx);
				text.setText("客户端分享");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On the first click the bundled drawable is written out as the share
						// image; later clicks reuse the file at the image path.
						File file = new File(Constants.IMAGE_PATH + "icon_jxhl.jpg");
						if (!file.exists()) {
							BitmapUtils.saveBitmap2FileName(
									BitmapUtils.convertDrawable2BitmapSimple(
											activity.getResources().getDrawable(R.drawable.icon_jxhl)),
									Constants.IMAGE_PATH + "icon_jxhl.jpg");
						}
						FrameHelper.showShare(activity, "http://download.app.example/QYshareH5",
								"和教育全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！http://download.app.example/QYshareH5",
								Constants.IMAGE_PATH + "icon_jxhl.jpg", "快来下载吧~");
					}
				});
				break;
			case 7:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logs out the user held in the field at click time.
						LoginHelper.instance(activity).logoutForLogin(loginedUser);
					}
				});
				break;
			case 8:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Class ids and class names are comma-separated and read in parallel by
						// index. One class opens that class's QR code screen directly with its id,
						// name and school id; two or more classes open the class list instead.
						String[] classIdArr = loginedUser.getClassId().split(",");
						String[] classNameArr = loginedUser.getClassName().split(",");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						if (classIdArr.length == 1) {
							intent.setClass(activity, ClazzQRCodeActivity.class);
							intent.putExtra("class_id", classIdArr[0]);
							intent.putExtra("class_name", classNameArr[0]);
							intent.putExtra("school_id", loginedUser.getSchoolId());
						} else {
							intent.setClass(activity, TeaClazzListActivity.class);
						}
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			case 9:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens an in-app web page at the configured base URL plus the invite
						// page, with the user id appended as a query parameter; the title passed
						// is empty.
						WebViewActivity.actionStart(activity, "",
								ApplicationConfigHelper.getEtohWebUrl() + "/app/inviteRelatives.htm?userId="
										+ loginedUser.getUserId(),
								false);
					}
				});
				break;
			}
		}

		return view;
	}

	/**
	 * 刷新头像
	 * 
	 * @param loginedUser
	 */
	public void notifyDataSetChanged(LoginedUser loginedUser) {
		// The user is replaced before super.notifyDataSetChanged so the rebuilt header and the new
		// click listeners read the updated account.
		this.loginedUser = loginedUser;
		super.notifyDataSetChanged();
	}
}
