/*
 * Shows a list of Activate records as rows with the student name, a friendly submit time and a
 * state icon. Tapping a row opens ActivateDetailActivity with the record as an extra.
 * Long-pressing a row whose state is not "2" opens a one-item chooser, then a confirm dialog that
 * runs a DeleteActivateTask with the record's key id. On success the record is removed from the
 * list and the rows are redrawn; on failure only the result message is toasted. The list is held
 * by reference, so the removal is also seen by whoever passed it in.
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
import net.quatenex.szxy.nx.android.activity.message.ActivateDetailActivity;
import net.quatenex.szxy.nx.android.asynctask.openAccount.DeleteActivateTask;
import net.quatenex.szxy.nx.android.entity.Activate;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class ActivateListAdapter extends BaseAdapter{

	/**
	 * Kept as an Activity rather than a plain Context because the click handler calls
	 * overridePendingTransition, which only Activity has.
	 */
	private Activity context;
	/**
	 * Read by position in getView and changed by the delete success callback;
	 * notifyDataSetChanged(List) can swap it for another list.
	 */
	private List<Activate> activateList;
	/**
	 * Passed to the delete task through Params when it is executed.
	 */
	private LoginedUser loginedUser;
	
	public ActivateListAdapter(Activity context, List<Activate> activateList,LoginedUser loginedUser) {
		super();
		this.context = context;
		this.activateList = activateList;
		this.loginedUser=loginedUser;
	}

	@Override
	public int getCount() {
		return activateList.size();
	}

	/**
	 * Every row returns null here and 0 from getItemId, since the listeners below capture their
	 * record directly instead of asking the adapter for it.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView still holds the previous row's text, icon and listeners, so every
		// binding below must overwrite them.
		View view = getViewMayCache(convertView, R.layout.activate_list_item);
		TextView stuNameText = (TextView)view.findViewById(R.id.stuNameText);
		TextView timeText = (TextView)view.findViewById(R.id.timeText);
		ImageView activateImage=(ImageView)view.findViewById(R.id.activateImage);
		
		final Activate msg = activateList.get(position);
		stuNameText.setText(msg.getStudentName());
		timeText.setText(FriendlyTimeUtils.friendlyTimeForMsg(msg.getSumbitTime()));
		// equals is called on getState(), so a null state throws here; only the codes "0", "1" and
		// "2" set a background.
		if(msg.getState().equals("0")){ // 0 审核失败
			activateImage.setBackgroundResource(R.drawable.icon_sh_no);
		}
		if(msg.getState().equals("1")){
			activateImage.setBackgroundResource(R.drawable.icon_sh_ok);
		}
		if(msg.getState().equals("2")){
			activateImage.setBackgroundResource(R.drawable.icon_sh_wait);
		}
		// Replaced on every bind so the closure always holds the record now shown at this
		// position.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(context, ActivateDetailActivity.class);
				intent.putExtra("activate", msg);
				context.startActivity(intent);
				// Must follow startActivity, because overridePendingTransition applies to the
				// transition just started.
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		// records still waiting for review cannot be deleted
		if(!msg.getState().equals("2")){
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The list has one entry, so the only index the chooser can report is 0.
					List<String> datas = new ArrayList<String>();
					datas.add("删除");
					ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
					builder.setItems(datas, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								new CommonTwoBtnDialog(context, R.style.dialog, "确定删除这条审核记录吗？",
								 "确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The record is taken from the msg reference bound to
										// the row, not looked up again by position.
										Activate activate=msg;
										DeleteActivateTask deleteActivateTask=new DeleteActivateTask(context, activate.getKeyId());
										deleteActivateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
											
											@Override
											public void successCallback(Result result) {
												// remove(Object) drops the first element equal to
												// msg, so the right record goes even if positions
												// have shifted since the row was bound.
												activateList.remove(msg);
												ToastUtils.displayTextShort(context, result.getMessage());
												notifyDataSetChanged();
											}
										});
										deleteActivateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
											
											@Override
											public void failCallback(Result result) {
												ToastUtils.displayTextShort(context, result.getMessage());
											}
										});
										// The task runs asynchronously, so the list changes only
										// later, inside the success callback.
										deleteActivateTask.execute(new Params(loginedUser));
									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
							}
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow()
							.getAttributes();
					// Widens the chooser's window after show(), using DisplayUtils.getRealPx on
					// 600.
					lp.width = DisplayUtils.getRealPx(context, 600);
					dialog.getWindow().setAttributes(lp);
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
		} else {
			// Needed because a recycled view from a deletable row would otherwise keep that row's
			// long-press listener.
			view.setOnLongClickListener(null);
		}
		return view;
	}
	
	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}

		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(id, null);
		return v;
	}

	/**
	 * Replaces the list before redrawing, so later deletes act on the new list.
	 */
	public void notifyDataSetChanged(List<Activate> activateList) {
		this.activateList = activateList;
		super.notifyDataSetChanged();
	}
}
