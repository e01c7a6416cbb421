/*
 * Lists MessageDto homework messages in one of two modes chosen at construction. When isShare is
 * false, a row shows send time and reply ratio, opens TeaHomeworkDetailActivity for a result and
 * records module use. When isShare is true, a row shows the share count and opens
 * SharedHwReplyListActivity. Teachers also get a long-press chooser. In the normal mode it offers
 * delete, through SzxyHttpUtils.removeSentboxMsg, or forward to AddressBookActivity; in share mode
 * it offers delete through RemoveShareTask. A deleted row leaves the list and the view redraws at
 * once, without waiting for the server call.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.activity.message.SharedHwReplyListActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveShareTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;

public class HomeworkInboxAdapter extends BaseAdapter {

	private Activity context;
	private List<MessageDto> messageList;
	private LoginedUser loginedUser;
	/**
	 * Fixed for the adapter's lifetime; getView branches on it for every row.
	 */
	private boolean isShare;

	public HomeworkInboxAdapter(Activity context, List<MessageDto> messageList,
			LoginedUser loginedUser,boolean isShare) {
		super();
		this.context = context;
		this.messageList = messageList;
		this.loginedUser = loginedUser;
		this.isShare=isShare;
	}

	@Override
	public int getCount() {
		return messageList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given, so each visibility below is set in both branches to reset
		// the recycled row.
		View view = getViewMayCache(convertView, R.layout.homework_outbox_item);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView shareNum=(TextView) view.findViewById(R.id.shareNum);
		TextView num = (TextView) view.findViewById(R.id.num);
		TextView msgContent = (TextView) view.findViewById(R.id.msgContent);
		ImageView line = (ImageView) view.findViewById(R.id.line);
		ImageView picImg = (ImageView) view.findViewById(R.id.picImg);
		ImageView voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
		final MessageDto msg = messageList.get(position);
		msgContent.setText(msg.getRealContent());
		name.setText(msg.getTitle());
		// Any nonzero flag shows the icon; 0 hides it with GONE, so it takes no space.
		if (msg.getHasVoice() != 0) {
			voiceImg.setVisibility(View.VISIBLE);
		} else {
			voiceImg.setVisibility(View.GONE);
		}
		if (msg.getHasPic() != 0) {
			picImg.setVisibility(View.VISIBLE);
		} else {
			picImg.setVisibility(View.GONE);
		}
		// Hides the divider only on the final row; with 5 messages only position 4 has no line.
		if (position == getCount() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		// Each mode hides the other mode's counters, since a recycled view may come from either.
		if(!isShare){
			shareNum.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);
			time.setText(FriendlyTimeUtils.friendlyTimeForMsg(msg.getSendTime()));
			num.setVisibility(View.VISIBLE);
			num.setText(msg.getReplyRatio());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TeaHomeworkDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("message_id", msg.getMessageId());
					// Request code 1 sends the result back to the hosting activity's
					// onActivityResult.
					context.startActivityForResult(intent, 1);
					context.overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					// The cached value must be an Integer, or the cast below throws; when nothing
					// is cached, no module use is recorded.
					if (null != CacheUtils.getObjectFromCache("家庭作业")) {
						int modId = (Integer) CacheUtils.getObjectFromCache("家庭作业");
						ModuleMiningModel.instance(context).addMpModuleMining(
								modId, loginedUser);
					}
				}
			});
			if(loginedUser.isTeacher()){
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						List<String> datas = new ArrayList<String>();
						datas.add("删除");
						datas.add("转发");
						ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
						builder.setItems(datas, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// The list entry is removed first and its id taken from the
									// removed element, using the position captured when the row
									// was bound.
									SzxyHttpUtils.removeSentboxMsg(messageList
											.remove(position).getMessageId(),
											loginedUser);
									// Redraws right away; the outcome of the HTTP call is not
									// awaited.
									notifyDataSetChanged();
									break;
								case 1:
									Intent intent = new Intent();
									intent.putExtra("msgDetailId",
											msg.getMessageId());
									intent.putExtra("isForward", true);
									// The enum value is sent as a String extra by appending an
									// empty string.
									intent.putExtra("forwardType", UserType.TEACHER.getValue()+"");
									intent.setClass(context,AddressBookActivity.class);
									context.startActivity(intent);
									break;
								}
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
						WindowManager.LayoutParams lp = dialog.getWindow()
								.getAttributes();
						lp.width = DisplayUtils.getRealPx(context, 600);
						dialog.getWindow().setAttributes(lp);
						return true;
					}
				});
			}
		}else{
			time.setVisibility(View.GONE);
			num.setVisibility(View.GONE);
			shareNum.setVisibility(View.VISIBLE);
			shareNum.setText(msg.getShareNum()+"");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, SharedHwReplyListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("homework_id", msg.getHomeworkId());
					intent.putExtra("homework_name", msg.getTitle());
					context.startActivity(intent);
				}
			});
			if(loginedUser.isTeacher()){
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						List<String> datas = new ArrayList<String>();
						datas.add("删除");
						ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
						builder.setItems(datas, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// This local msg shadows the row's msg and is the element just
									// removed at the bound position.
									MessageDto msg=messageList.remove(position);
									new RemoveShareTask(context, false, "", msg.getHomeworkId()).execute(new Params(
											loginedUser));
									notifyDataSetChanged();
									break;
								}
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
						WindowManager.LayoutParams lp = dialog.getWindow()
								.getAttributes();
						lp.width = DisplayUtils.getRealPx(context, 600);
						dialog.getWindow().setAttributes(lp);
						return true;
					}
				});
			}
		}
		return view;
	}

	/**
	 * Replaces the list before redrawing; later long-press removals act on the new list.
	 */
	public void notifyDataSetChanged(List<MessageDto> messageList) {
		this.messageList = messageList;
		super.notifyDataSetChanged();
	}

	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}

		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(id, null);
		return v;
	}

}
