/*
 * Builds the rows of a settings list from EtohShowModule entries, each with an icon and a label,
 * and picks each row's click action from the entry's weight. Weights 1, 3 and 4 open the feedback
 * screen, the edition screen and an in-app web page for the privacy policy. Weight 2 asks for
 * confirmation and then, on a background thread, deletes the signed-in account's chat lists,
 * message details and stored image and voice files. The Handler given to the constructor is used
 * only to dismiss the progress dialog once that deletion ends.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.meset.EditionActivity;
import net.quatenex.szxy.nx.android.activity.meset.FeedbackActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.db.DBManager;
import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.enums.SystemGroupEnums;
import net.quatenex.szxy.nx.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.nx.android.model.weixin.MsgListModel;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public class SetListViewAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Rows in display order; getCount and getView read it directly, so it must be non-null when
	 * the list is shown.
	 */
	private List<EtohShowModule> setItemList;
	/**
	 * Supplies the account id that scopes both the chat list query and the message detail
	 * deletion.
	 */
	private LoginedUser loginedUser;
	private Handler handler;

	public SetListViewAdapter(Activity activity, List<EtohShowModule> setItemList, LoginedUser loginedUser, Handler handler) {
		this.activity = activity;
		this.setItemList = setItemList;
		this.loginedUser = loginedUser;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return setItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; rows are built only by getView from setItemList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so each visibility and listener below has to be set
		// again for every position.
		View itemView = getViewMayCache(convertView, R.layout.fragment_4_me_item);

		ImageView splitBar = (ImageView)itemView.findViewById(R.id.splitBar);
		ImageView splitLine = (ImageView)itemView.findViewById(R.id.splitLine);

		ImageView itemImage = (ImageView)itemView.findViewById(R.id.itemImage);
		TextView itemName = (TextView)itemView.findViewById(R.id.itemName);
		EtohShowModule appItem = setItemList.get(position);
		itemImage.setImageResource(appItem.getAppItemImageRes());
		itemName.setText(appItem.getAppItemText());

		// Both dividers are hidden first so a recycled row does not keep the divider of the entry
		// it showed before; weight 1 then shows the bar, weights 2 to 4 the thin line.
		splitBar.setVisibility(View.GONE);
		splitLine.setVisibility(View.GONE);
		switch (appItem.getWeight()) {
		case 1:
			//反馈
			splitBar.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {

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
		case 2:
			//清空聊天记录
			splitLine.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirm callback runs the deletion; the cancel button gets a null
					// listener, so it only closes the dialog.
					new CommonTwoBtnDialog(activity, R.style.dialog, "清空你手机上所有单人和群聊的聊天记录", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(activity, "正在删除请稍候...");

									// Database and file deletion runs off the UI thread, while the
									// progress dialog stays up until the finally block below.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												List<MsgList> msgLists = MsgListModel.instance(activity)
														.getMsgLists(loginedUser.getAccountId());
												List<MsgList> groupLists = new ArrayList<MsgList>();
												MsgGroupDaoAdapter msgGroupDaoAdapter = DBManager.getMsgGroupDaoAdapter();

												// Collects conversations that are not one-to-one and
												// whose group has the class group type; with three
												// lists of which one is a class group chat, that one
												// is collected and the other two are deleted.
												for (MsgList msgList : msgLists) {
													if (ToType.valueOf(msgList.getToType()) != ToType.USER) {
														// 行政班
														if (msgGroupDaoAdapter.getGroup(msgList.getToId()).getType() == SystemGroupEnums.CLASSGROUP
																.getValue()) {
															groupLists.add(msgList);
														}
													}
												}
												//删除非班组群聊
												msgLists.removeAll(groupLists);
												// The collected class group lists were taken out of
												// msgLists just before, so they are kept and only
												// the remaining lists are removed.
												MsgListModel.instance(activity).removeAllMsgList(msgLists);

												// 删除消息详情
												List<MsgDetail> msgDetails = MsgDetailModel.instance(activity).getMsgDetailsByAccountId(
														loginedUser.getAccountId());
												// Details are removed only after the query above has
												// captured them, because their content still gives
												// the image and voice files to delete next.
												MsgDetailModel.instance(activity).removeAllMsgDetailByAccountId(loginedUser.getAccountId());
												for (MsgDetail msgDetail : msgDetails) {
													// Image messages give their file through getContent,
													// voice messages through getContentObj cast to
													// String; other message types have no file removed.
													if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
														FileUtils.deleteDrawable(msgDetail.getContent());
													} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
														FileUtils.deleteVoice((String)msgDetail.getContentObj());
													}
												}

											} catch (Exception e) {
												// A failure is only logged; the steps after it are
												// skipped and nothing already deleted is restored.
												LogUtils.error(e);
											} finally {
												// Runs on success or failure, so dismissal of the
												// progress dialog is always requested, with the
												// handler passed along.
												ProgressDialogUtil.dismis(progressDialog, handler);
											}

										}
									}).start();

								}
							}, "取消", null).show();
				}
			});
			break;
		case 3:
			//版本更新
			splitLine.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {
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
		case 4:
			splitLine.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(activity, WebViewActivity.class);
					intent.putExtra("titileName", "隐私权政策");
					// 隐私政策的网页地址
					intent.putExtra("webUrl", "http://files.example/html/privacy.html");
					intent.putExtra("isNeedToken", false);
					intent.putExtra("isHideRight", true);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;

		// Any other weight leaves both dividers hidden and sets no listener here.
		default:
			break;
		}
		return itemView;
	}

	/**
	 * 若view缓存中没有，则用LayoutInflater加载进来
	 */
	private View getViewMayCache(View view, int resId) {
		// Inflating with a null parent means the row root's layout params are not resolved against
		// the list.
		if (null != view) {
			return view;
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			return inflater.inflate(resId, null);
		}
	}
}
