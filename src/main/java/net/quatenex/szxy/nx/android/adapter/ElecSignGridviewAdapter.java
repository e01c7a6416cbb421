/*
 * Drives a sign-in grid in which each cell shows a student's name, a round head icon and a small
 * icon for the sign-in state. When isChargeTeacher is true, tapping a cell opens
 * StateChangeDialog. The chosen state swaps the icon at once and is sent to the server by
 * ModifyClassSignTask, whose success result map goes to numBack. Other users only see a toast.
 * notifyDataSetChanged(List, boolean) replaces both the list and the role flag before redrawing.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.extend.ModifyClassSignTask;
import net.quatenex.szxy.nx.android.dialog.StateChangeDialog;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.extend.ElecSignState;
import net.quatenex.szxy.nx.android.enums.SignStateType;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class ElecSignGridviewAdapter extends BaseAdapter{
	private Context context;
	private List<ElecSignState> elecSignList;
	private LoginedUser loginedUser;
	/**
	 * Receives the Map<String, String> returned by a successful state change, so the owner of this
	 * adapter can react to the new values.
	 */
	private Callback2 numBack;
	private boolean isChargeTeacher;

	public ElecSignGridviewAdapter(Context context,
			List<ElecSignState> elecSignList,LoginedUser loginedUser,Callback2 numBack,boolean isChargeTeacher) {
		super();
		this.context = context;
		this.elecSignList = elecSignList;
		this.loginedUser = loginedUser;
		this.numBack = numBack;
		this.isChargeTeacher = isChargeTeacher;
	}

	@Override
	public int getCount() {
		return elecSignList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		
		//第二个参数设置为null，则在使用setLayoutParams的时候，没有效果
		view = LayoutInflater.from(context).inflate(R.layout.elec_sign_gridview_item, null);
		
		ImageView itemImage = (ImageView) view.findViewById(R.id.headIcon);
		TextView itemText = (TextView) view.findViewById(R.id.name);
		final ImageView statePic = (ImageView) view.findViewById(R.id.statePic);
		RelativeLayout gridViewItemLayout = (RelativeLayout)view.findViewById(R.id.gridViewItemLayout);
		gridViewItemLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The field is read when the cell is tapped rather than when the cell is built, so
				// the role last passed to notifyDataSetChanged also applies to cells already on
				// screen.
				if(isChargeTeacher){
					//调出弹窗
					StateChangeDialog stateChangeDialog = new StateChangeDialog(context, R.style.dialog,new Callback2() {

						@Override
						public void callback(Object... params) {
							// The dialog has to pass the new state as an Integer in params[0]; any
							// other type throws ClassCastException here.
							int status = (Integer)params[0];
							// The three checks are independent, and a value that matches none of
							// NORMAL, LEAVE or ABSENT leaves the current icon in place.
							if(SignStateType.NORMAL.getValue() == status){
								statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_yqdsmall));
							}
							if(SignStateType.LEAVE.getValue() == status){
								statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qjsmall));
							}
							if(SignStateType.ABSENT.getValue() == status){
								statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qxsmall));
							}
							//异步提交服务器
							ModifyClassSignTask modifyClassSignTask = new ModifyClassSignTask(context);
							modifyClassSignTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Map<String, String>>() {
								@Override
								public void successCallback(Result<Map<String, String>> result) {
									Map<String,String> numMap = result.getValue();
									numBack.callback(numMap);
									ToastUtils.displayTextShort(context, "修改成功");
								}
							});
							
							modifyClassSignTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Map<String, String>>() {
								@Override
								public void failCallback(Result<Map<String, String>> result) {
									ToastUtils.displayTextShort(context, "修改失败");
								}
							});
							
							// classId and accountId are read from the list field when the dialog
							// answers, so they come from whichever list is current at that moment,
							// indexed by this cell's position.
							modifyClassSignTask.execute(status,
									loginedUser,elecSignList.get(position).getClassId(),elecSignList.get(position).getAccountId());
							
						}
					});
					stateChangeDialog.show();
				}
				else{
					ToastUtils.displayTextShort(context, "修改状态仅限班主任");
				}
			}
		
		});
		
		ElecSignState eSign = elecSignList.get(position);
		itemText.setText(eSign.getName());
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mrqd_touxiangdefault);//获取默认头像
		AnBitmapUtilsFace.displayRound(itemImage, eSign.getHeadIcon(), bmp, bmp,true);
		
		// A status that matches none of the three states leaves statePic with whatever image the
		// layout gives it.
		if(SignStateType.NORMAL.getValue() == eSign.getStatus()){
			statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_yqdsmall));
		}
		if(SignStateType.LEAVE.getValue() == eSign.getStatus()){
			statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qjsmall));
		}
		if(SignStateType.ABSENT.getValue() == eSign.getStatus()){
			statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qxsmall));
		}
		return view;
	}
	
	public void notifyDataSetChanged(List<ElecSignState> elecSignList, boolean isChargeTeacher) {
		this.elecSignList = elecSignList;
		this.isChargeTeacher = isChargeTeacher;
		super.notifyDataSetChanged();
	}
}
