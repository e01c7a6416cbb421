/*
 * Draws each row of a contact list from a mixed list of menu entries and connects the row's
 * controls to chat, phone-call and text-message actions. drawItem inflates a fresh row and
 * branches on the entry's runtime type: contact rows that also open an activity, selectable
 * contact rows whose check box edits a shared selected-user list, plain section headers, and
 * invite rows that fetch a short link and send an invitation text through background tasks. The
 * constructors differ only in which optional fields they fill, and flags such as isForward,
 * isInvite and isCollege then decide which icons show and what a tap does. Before a chat opens or
 * a message is forwarded, the tap handlers save the contact and make sure a conversation entry
 * exists in local storage.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.asynctask.message.GetHomeworkDetailTask;
import net.quatenex.szxy.nx.android.asynctask.personShare.SendInventSmsTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetShortTask;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.ActivityMenuDto;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgHomework;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.ChatActivityHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class AddressAdapter extends BaseAdapter{

	/**
	 * Host activity. It is used to inflate rows, start activities, play the slide transition after
	 * each launch, and finish the screen after a forward or an invite.
	 */
	private final Activity context;
	/**
	 * Rows to draw, in display order. getCount reports its size, so it must be non-null whenever
	 * the list asks for rows. The notifyDataSetChanged overloads replace it.
	 */
	private List<BaseMenuDto> baseMenuDtoList;
	/**
	 * Shared with the caller by reference. Check box taps add and remove users here directly, and
	 * selection rows call contains on it to decide their checked state. Constructors that leave it
	 * null suit only lists without selection rows.
	 */
	private List<EtohUser> selectedUserList;
	/**
	 * Optional. It is told about every check box tap, with the row's user and the box's new
	 * checked state.
	 */
	private AddressAdapter.SelectedUsersNumChangeListener selectedUserNumChangeListener;
	private AddressAdapter.IsAllSelectedChangeListener isAllSelectedChangeListener;
	private LoginedUser loginedUser;
	/**
	 * Used only by selection rows, to show or hide their check box.
	 */
	private boolean isShowSelect = false;
	/**
	 * When this is false and the logged-in user is a parent, the call and SMS icons become
	 * INVISIBLE. They keep their space in the row but cannot be seen.
	 */
	private boolean isShowSendSmsIcon = true;
	/**
	 * On selection rows, this hides the chat, SMS and call icons and leaves those tap handlers
	 * unset. Portrait and name taps then do nothing.
	 */
	private boolean isCollege;
	/**
	 * Changes how ActivityMenuDto rows are drawn: they become invite rows instead of contact rows.
	 */
	private boolean isInvite;
	/**
	 * After an invite SMS succeeds, this also sends a fire-and-forget request to the server.
	 */
	private boolean isFromSpringFest;
	/**
	 * Forward mode. A chat tap on a selection row sends the stored message msgDetailId instead of
	 * opening the chat, and an SMS tap pre-fills that message. forwardAlert clears the flag after
	 * one send.
	 */
	private boolean isForward;
	private String forwardType;
	private String msgDetailId;
	private String msgDetailToId;
	/**
	 * Local storage helpers created once per adapter. The chat and forward handlers write through
	 * them before ChatActivity starts.
	 */
	private final EtohUserDaoAdapter etohUserDaoAdapter=new EtohUserDaoAdapter();
	private final MsgListDaoAdapter msgListDaoAdapter=new MsgListDaoAdapter();
	private final MsgDetailDaoAdapter msgDetailDaoAdapter=new MsgDetailDaoAdapter();
	/**
	 * When set, selection rows whose user is already selected are drawn with a disabled check box,
	 * so those users cannot be unchecked from the list.
	 */
	private boolean isInitSelected;
		/**
		 * Leaves loginedUser, selectedUserList and the listeners null, and keeps every flag at its
		 * default.
		 */
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList){
			this.context =context;
			this.baseMenuDtoList = baseMenuDtoList;
		}
		
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList){
			this.context =context;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
		}

		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
				SelectedUsersNumChangeListener selectedUserNumChangeListener){
			this.context =context;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		}
		
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, 
				SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener){
			this.context =context;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
			this.isAllSelectedChangeListener = isAllSelectedChangeListener;
		}
		
		/**
		 * Fills the display flags and both listeners. isCollege, isInvite and isForward stay
		 * false.
		 */
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList,
				LoginedUser loginedUser,
				List<EtohUser> selectedUserList, 
				SelectedUsersNumChangeListener selectedUserNumChangeListener, 
				IsAllSelectedChangeListener isAllSelectedChangeListener,
				boolean isShowSelect,
				boolean isShowSendSmsIcon){
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
			this.isAllSelectedChangeListener = isAllSelectedChangeListener;
			this.isShowSelect = isShowSelect;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
		}
		
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList,
				LoginedUser loginedUser,
				List<EtohUser> selectedUserList, 
				SelectedUsersNumChangeListener selectedUserNumChangeListener, 
				IsAllSelectedChangeListener isAllSelectedChangeListener,
				boolean isShowSelect,
				boolean isShowSendSmsIcon,
				boolean isCollege){
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
			this.isAllSelectedChangeListener = isAllSelectedChangeListener;
			this.isShowSelect = isShowSelect;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
			this.isCollege = isCollege;
		}
		
		/**
		 * Invite-list constructor. With isInvite true, ActivityMenuDto rows take the invite
		 * branch, which dereferences loginedUser.
		 */
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList,
				LoginedUser loginedUser,
				boolean isInvite){
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.isInvite = isInvite;
		}
		
		/**
		 * Same as the invite constructor, and also turns on the server request that follows a
		 * successful invite SMS.
		 */
		public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList,
				LoginedUser loginedUser,
				boolean isInvite, 
				boolean isFromSpringFest){
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.isInvite = isInvite;
			this.isFromSpringFest = isFromSpringFest;
		}
		
		
		public AddressAdapter(
				Activity context,
				LoginedUser loginedUser, 
				List<BaseMenuDto> baseMenuDtoList) {
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
		}
		
		public AddressAdapter(
				Activity context,
				LoginedUser loginedUser,
				List<BaseMenuDto> baseMenuDtoList, 
				List<EtohUser> selectedUserList, 
				SelectedUsersNumChangeListener selectedUserNumChangeListener, 
				boolean isShowSelect,
				boolean isShowSendSmsIcon,
				boolean isCollege) {
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
			this.isShowSelect = isShowSelect;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
			this.isCollege = isCollege;
		}
		
		/**
		 * Adds isInitSelected to the college-aware constructor, so users already selected appear
		 * locked.
		 */
		public AddressAdapter(
				Activity context,
				LoginedUser loginedUser,
				List<BaseMenuDto> baseMenuDtoList, 
				List<EtohUser> selectedUserList, 
				SelectedUsersNumChangeListener selectedUserNumChangeListener, 
				boolean isShowSelect,
				boolean isShowSendSmsIcon,
				boolean isCollege,
				boolean isInitSelected) {
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.selectedUserNumChangeListener = selectedUserNumChangeListener;
			this.isShowSelect = isShowSelect;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
			this.isCollege = isCollege;
			this.isInitSelected = isInitSelected;
		}
		
		public AddressAdapter(
				Activity context,
				LoginedUser loginedUser,
				List<BaseMenuDto> baseMenuDtoList, 
				List<EtohUser> selectedUserList, 
				boolean isShowSelect) {
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.isShowSelect = isShowSelect;
		}
		
		public AddressAdapter(
				Activity context,
				LoginedUser loginedUser,
				List<BaseMenuDto> baseMenuDtoList, 
				List<EtohUser> selectedUserList, 
				boolean isShowSelect,
				boolean isShowSendSmsIcon) {
			this.context =context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.isShowSelect = isShowSelect;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
		}

		
		
		/**
		 * Forward-mode constructor. It keeps the message id and forward type for the chat and SMS
		 * handlers. isShowSendSmsIcon keeps its default of true, and isCollege stays false, so the
		 * chat and SMS icons are wired on selection rows.
		 */
		public AddressAdapter(Activity context, LoginedUser loginedUser,
				List<BaseMenuDto> baseMenuDtoList,
				List<EtohUser> selectedUserList, boolean isShowSelect,boolean isForward,String msgDetailId,String msgDetailToId,String forwardType) {
			this.context = context;
			this.loginedUser = loginedUser;
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			this.isShowSelect = isShowSelect;
			this.forwardType = forwardType;
			this.isForward = isForward;
			this.msgDetailId=msgDetailId;
		}

		/**
		 * 当前数据集的记录数
		 */
		public int getCount() {
			// One row per entry. Headers count as rows too, because drawItem returns a view for
			// them.
			return baseMenuDtoList.size();
		}

		public Object getItem(int position) {
			// Rows are read directly from baseMenuDtoList by position, not through this method.
			return null;
		}
		/**
		 * 返回项目的ID
		 */
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		/**
		 * 重绘视图
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// drawItem ignores convertView and inflates a new row on each call, so no listener or
			// visibility state carries over from a recycled row.
			View view = drawItem(position, convertView, parent);
			return view;
		}

		/**
		 * 绘制条目 
		 */
		private View drawItem(int position, View convertView, ViewGroup parent) {
			
			
			// 自定义视图 
			View listItemView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item,  null);
			// Every control comes from the single row layout. Each branch below only sets
			// visibility, text and listeners on the controls it needs.
			final CheckBox selectCheckBox = (CheckBox)listItemView.findViewById(R.id.selectCheckBox);
			Button btn =  (Button)listItemView.findViewById(R.id.btn);
			
			ImageView portraitImageView =  (ImageView)listItemView.findViewById(R.id.portraitImageView);
			TextView nameText =  (TextView)listItemView.findViewById(R.id.nameText);
			TextView nameTextForOne =  (TextView)listItemView.findViewById(R.id.nameTextForOne);
			TextView phoneText =  (TextView)listItemView.findViewById(R.id.phoneText);
			ImageView phoneIcon =  (ImageView)listItemView.findViewById(R.id.phoneIcon);
			ImageView sendSmsIcon =  (ImageView)listItemView.findViewById(R.id.sendSmsIcon);
			ImageView weixinIcon =  (ImageView)listItemView.findViewById(R.id.weixinIcon);
			ImageView invitedWeixinIcon =  (ImageView)listItemView.findViewById(R.id.invitedWeixinIcon);
			Button  inviteBtn = (Button) listItemView.findViewById(R.id.inviteBtn);
			
			
			// 显示的数据集  
			final BaseMenuDto menuDto = baseMenuDtoList.get(position);
			if(menuDto instanceof ActivityMenuDto && !isInvite){
					
					selectCheckBox.setVisibility(View.GONE);
					
					final ActivityMenuDto dto = (ActivityMenuDto) menuDto;
					nameText.setText(dto.getUser().getName());
					
					// Parents viewing with the SMS icon turned off lose both the call and the SMS
					// icon. INVISIBLE keeps the row's layout stable.
					if(loginedUser != null && loginedUser.isParent() && !isShowSendSmsIcon){
						phoneIcon.setVisibility(View.INVISIBLE);
						sendSmsIcon.setVisibility(View.INVISIBLE);
					}
					
					// With no logged-in user, the second text line stays empty.
					if(loginedUser != null){
						if(loginedUser.isParent() || loginedUser.isStudent()){
							if(dto.getUser().getSubject() != null){
								phoneText.setText(dto.getUser().getSubject());
							}
						}else{
							// Staff see a masked phone number. For "13812345678", 11 characters,
							// the result is "138" + "*****" + "678", since substring(8) keeps
							// everything from index 8. A number of 8 characters or fewer is shown
							// in full, and a null number shows as "".
							String phone = dto.getUser().getPhone();
							if(phone != null && phone.length() > 8){
								// 隐藏手机号中间几位
								phoneText.setText(phone.substring(0, 3) + "*****" + phone.substring(8));
							}else{
								phoneText.setText(phone == null ? "" : phone);
							}
						}
					}
					
					// The default avatar is decoded once and passed as both the loading image and
					// the failure image while the round avatar downloads.
					if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())){
						Bitmap defaultBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);
						AnBitmapUtilsFace.displayRound(portraitImageView, dto.getUser().getHeadIconUrl(), defaultBm, defaultBm, true);
					}else{
						portraitImageView.setImageResource(R.drawable.photo_default_imassgelist);
					}
					
					// The row button opens whatever activity class the entry carries, with its
					// bundle when present.
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, dto.getActivityClass());
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							if(dto.getBundle() != null){
								intent.putExtras(dto.getBundle());
							}
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					});
					
					// ACTION_CALL dials straight away instead of opening the dialer, so the app
					// needs the CALL_PHONE permission.
					phoneIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent= new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + dto.getUser().getPhone()));
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					});
					
					// The name, the portrait and the chat icon all open a chat with this user
					// through setActivityWeixinIconClick.
					nameText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setActivityWeixinIconClick(dto);
						}
					});
					
					portraitImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setActivityWeixinIconClick(dto);
						}
					});
					
					weixinIcon.setVisibility(View.VISIBLE);
					weixinIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setActivityWeixinIconClick(dto);
						}
					});
					
					// The SMS icon first shows a confirmation dialog, and its cancel button has no
					// listener. On confirm, forward mode pre-fills the forwarded message, and
					// otherwise the messaging app opens with an empty body.
					sendSmsIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new CommonTwoBtnDialog(context, R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", "确定", 
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(isForward){
												sendPhoneAndSmsbody(dto.getUser().getPhone());
											}else{
												 gotoSms(dto.getUser().getPhone());
											}
											
										}
									}, "取消", null).show();
						}
					});
				
				
			}else if(menuDto instanceof SelectionMenuDto){
				
				final SelectionMenuDto dto = (SelectionMenuDto) menuDto;
				
				// The check box appears only in selection mode. Its state and listener below are
				// still set either way.
				if(isShowSelect){
					selectCheckBox.setVisibility(View.VISIBLE);
				}else{
					selectCheckBox.setVisibility(View.GONE);
				}
				
				// In college mode, the three action icons are hidden and none of the tap handlers
				// in the else branch are attached.
				if(isCollege){
					weixinIcon.setVisibility(View.GONE);
					sendSmsIcon.setVisibility(View.GONE);
					phoneIcon.setVisibility(View.GONE);
				}else{
					weixinIcon.setVisibility(View.VISIBLE);
					// Same parent rule as activity rows: call and SMS icons become invisible when
					// the SMS icon is turned off.
					if(loginedUser != null && loginedUser.isParent() && !isShowSendSmsIcon){
						sendSmsIcon.setVisibility(View.INVISIBLE);
						phoneIcon.setVisibility(View.INVISIBLE);
					}
					
					weixinIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setWeixinIconClick(dto);
						}
					});
					
					sendSmsIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new CommonTwoBtnDialog(context, R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", "确定", 
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(isForward){
												sendPhoneAndSmsbody(dto.getUser().getPhone());
											}else{
												gotoSms(dto.getUser().getPhone());
												
											}
										}
									}, "取消", null).show();
						}
					});
					
					phoneIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent= new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + dto.getUser().getPhone()));
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					});
					
					portraitImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setWeixinIconClick(dto);
						}
					});
					
					nameTextForOne.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setWeixinIconClick(dto);
						}
					});
				}
				
				
				// Parents and students see the name plus the subject when the user has one.
				// Everyone else, and users without a subject, get only the single-line name view.
				// With no logged-in user, neither name view is filled.
				if(loginedUser != null){
					
					if(loginedUser.isParent() || loginedUser.isStudent()){
						if(!Validators.isEmpty(dto.getUser().getSubject())){
							nameText.setText(dto.getUser().getName());
							nameTextForOne.setVisibility(View.GONE);
							phoneText.setText(dto.getUser().getSubject());
						}else{
							phoneText.setVisibility(View.GONE);
							nameText.setVisibility(View.GONE);
							nameTextForOne.setVisibility(View.VISIBLE);
							nameTextForOne.setText(dto.getUser().getName());
						}
					}else{
						phoneText.setVisibility(View.GONE);
						nameText.setVisibility(View.GONE);
						nameTextForOne.setVisibility(View.VISIBLE);
						nameTextForOne.setText(dto.getUser().getName());
					}
					
				}
				
				if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())){
					Bitmap defaultBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);
					AnBitmapUtilsFace.displayRound(portraitImageView, dto.getUser().getHeadIconUrl(), defaultBm, defaultBm, true);
				}else{
					portraitImageView.setImageResource(R.drawable.photo_default_imassgelist);
				}
				
				// The initial checked state depends on contains, which relies on how EtohUser
				// defines equality.
				if(selectedUserList.contains(dto.getUser())){
					selectCheckBox.setChecked(true);
					selectCheckBox.setButtonDrawable(R.drawable.icon_check_on2);
				}else{
					selectCheckBox.setChecked(false);
					selectCheckBox.setButtonDrawable(R.drawable.icon_check2);
				}
				// Android toggles the box before this click runs, so cb.isChecked() is already the
				// new state. The contains checks keep a user from being added twice or removed
				// when absent. Both listeners still fire even when the list did not change.
				selectCheckBox.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox cb = (CheckBox)v;
							if(cb.isChecked()){
								if(!selectedUserList.contains(dto.getUser())){
									selectedUserList.add(dto.getUser());
									selectCheckBox.setButtonDrawable(R.drawable.icon_check_on2);
								}
							}else{
								if(selectedUserList.contains(dto.getUser())){
									selectedUserList.remove(dto.getUser());
									selectCheckBox.setButtonDrawable(R.drawable.icon_check2);
								}
							}

							if(selectedUserNumChangeListener != null){
								selectedUserNumChangeListener.changeSelectedUserNum(dto.getUser(), cb.isChecked());
							}
							
							if(isAllSelectedChangeListener != null){
								isAllSelectedChangeListener.changeIsAllSelected(selectedUserList, cb.isChecked());
							}
						}
					});
				
				// A preselected row is locked by disabling it. This check runs after setChecked
				// above, so it sees the state taken from selectedUserList.
				if(isInitSelected && selectCheckBox.isChecked()){
					selectCheckBox.setOnCheckedChangeListener(null);
					selectCheckBox.setEnabled(false);
				}
			}else if(menuDto instanceof SplitMenuDto){
				// Headers return their own inflated TextView and discard the row inflated above.
				SplitMenuDto splitMenuDto = (SplitMenuDto) menuDto;
				TextView tv = (TextView)LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
				tv.setText(splitMenuDto.getName());
				return tv;
			}else if(menuDto instanceof ActivityMenuDto && isInvite){
				phoneIcon.setVisibility(View.GONE);
				weixinIcon.setVisibility(View.GONE);
				sendSmsIcon.setVisibility(View.GONE);
				selectCheckBox.setVisibility(View.GONE);
				phoneText.setVisibility(View.GONE);
				final ActivityMenuDto dto = (ActivityMenuDto) menuDto;
				if(dto.getUser().isInvited()){
					inviteBtn.setVisibility(View.GONE);
					invitedWeixinIcon.setVisibility(View.VISIBLE);
				}else{
					int color = this.context.getResources().getColor(R.color.bg1);
					btn.setBackgroundColor(color);
					inviteBtn.setVisibility(View.VISIBLE);
					invitedWeixinIcon.setVisibility(View.GONE);
				}
				// The chat icon for an invited user saves the contact and the conversation entry
				// first, then passes the forward extras on to ChatActivity.
				invitedWeixinIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
						msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(),
								ToType.USER.getValue(),loginedUser.getAccountId()));
						Intent intent = new Intent();
						intent.setClass(context, ChatActivity.class);
						intent.putExtra("isForward", isForward);
						intent.putExtra("msgDetailId", msgDetailId);
						intent.putExtra("msgDetailToId", msgDetailToId);
						intent.putExtra("forwardType", forwardType);
						intent.putExtra("toType", ToType.USER.getValue());
						intent.putExtra("toId", dto.getUser().getAccountId());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				// The message text is the sender's name, followed by the invite text cached under
				// "one.to.one.invent", followed by CRLF. baseLongUrl ends with "toAccountId=", and
				// the invitee's account id is appended when the button is tapped. Both values are
				// read once per row draw.
				final String sendContent =loginedUser.getName()+(String) CacheUtils.getObjectFromCache("one.to.one.invent")+"\r\n";
				final String baseLongUrl= loginedUser.getWebsiteConfig().getEtohUrl()+"/inventLogin/addInventReation.htm?accountId="+loginedUser.getAccountId()+"&toAccountId=";
				nameText.setText(dto.getUser().getName());
				// The placeholder avatar differs for invited and not-yet-invited users, both while
				// loading and when no URL exists.
				if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())){
					Resources r = context.getResources();
					Bitmap defaultBm=null;
					if(dto.getUser().isInvited()){
						defaultBm=	BitmapFactory.decodeResource(r, R.drawable.icon_touxiang_default);
					}else{
						defaultBm=	BitmapFactory.decodeResource(r, R.drawable.icon_touxiang_weiyaoqing_default);
					}
					AnBitmapUtilsFace.displayRound(portraitImageView, dto.getUser().getHeadIconUrl(), defaultBm, defaultBm, true);
				}else{
					if(dto.getUser().isInvited()){
						portraitImageView.setImageResource(R.drawable.icon_touxiang_default);
					}else{
						portraitImageView.setImageResource(R.drawable.icon_touxiang_weiyaoqing_default);
					}
				}
				// The invite flow runs in two stages. GetShortTask shortens the personal link,
				// then its success callback shows a dialog with the full text plus the short link.
				// Choosing send runs SendInventSmsTask with the logged-in user, the phone, that
				// text and the invitee's account id.
				inviteBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String accountLongUrl=baseLongUrl+dto.getUser().getAccountId();
						Params[] params = new Params[]{new Params(accountLongUrl)};
						GetShortTask task=new GetShortTask(context, false);
						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							
							@Override
							public void successCallback(Result result) {
								final String shortUrl = (String) result.getObject();
								new CommonTwoBtnDialog(context, R.style.dialog, sendContent+shortUrl, "发送", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SendInventSmsTask sendSmsTask =new SendInventSmsTask(context, false);
										sendSmsTask.setAsyncTaskSuccessCallback(new com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {

											@Override
											public void successCallback(
													com.winupon.andframe.bigapple.asynctask.helper.Result<String> result) {
												// The toast shows the message returned by the SMS
												// task.
												ToastUtils.displayTextShort(context, result.getMessage());
												if(isFromSpringFest){
													// The server request runs on a plain thread with
													// 5000 ms connect and read timeouts. A failure is
													// only logged, and the user sees nothing.
													new Thread(){ //异步请求服务器，告诉它发送邀请短信+1
														@Override
														public void run() {
															try{
																HttpUtils.requestURLGet(ApplicationConfigHelper.getEtohWebUrl()+"/app/addRenRenShareRedPacket.htm?userId="+loginedUser.getUserId(), 5000, 5000);
															}catch(Exception e){
																LogUtils.error("通知服务器红包数+1异常", e);
															}
														}
													}.start();
												}
											}
											
										});
										sendSmsTask.execute(loginedUser,dto.getUser().getPhone(),sendContent+shortUrl,dto.getUser().getAccountId());
										// The screen finishes right after the SMS task is started,
										// without waiting for it to succeed.
										context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
										context.finish();
									}
								}, "取消", null,"来自"+loginedUser.getName()+"的邀请").show();
							}
						});
						task.execute(params);
					}
				});
				
				
			}
			return listItemView;
		}
		
		/**
		 * The contact and its conversation entry are saved before either branch runs, so they
		 * exist even if a forward is later cancelled.
		 */
		protected void setWeixinIconClick(SelectionMenuDto dto) {
			
			etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
			msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(),
					ToType.USER.getValue(),loginedUser.getAccountId()));
			// The intent is used only when the chat opens directly. Forward mode sends from the
			// dialog instead.
			Intent intent = new Intent();
			if(isForward){
				forwardAlert(dto);
			}else{
				intent.setClass(context, ChatActivity.class);
				intent.putExtra("toType", ToType.USER.getValue());
				intent.putExtra("toId", dto.getUser().getAccountId());
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
			
		}
		
		/**
		 * The message to forward is loaded when the dialog is built, not when the user confirms.
		 * Confirming sends a new copy from the logged-in user to this contact with a fresh id and
		 * the current time. Both buttons finish the host activity.
		 */
		private void forwardAlert(final SelectionMenuDto dto) {
			String toName = dto.getUser().getName();
			final MsgDetail mg= msgDetailDaoAdapter.getMsgDetail(msgDetailId);
			new CommonTwoBtnDialog(context, R.style.dialog, "确定转发给:"+toName, "确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean b = false;
							// A message with no local record is forwarded as a homework message
							// whose content is msgDetailId itself.
							if(mg!=null){
								// Content longer than 1000 by StringUtil.getRealLength is not
								// sent, so b stays false and the failure toast also appears.
								if(StringUtil.getRealLength(mg.getContent())>1000){
									ToastUtils.displayTextShort(context, "发送字数最大为500字");
								}else if(mg.getMsgType()==MsgType.IMAGE.getValue()){
									MsgDetail msgDetail=new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),
											"",ToType.USER.getValue(),dto.getUser().getAccountId(),true,MsgType.IMAGE.getValue(),
											mg.getContent(),new Date(new Date().getTime()),true,false,"");
									// Image forwards also carry the drawable loaded from the
									// stored content path.
									msgDetail.setContentObj(FileUtils.getDrawableString(mg.getContent()));
									b = ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser,msgListDaoAdapter);
								}else if(mg.getMsgType()==MsgType.TEXT.getValue()){
									MsgDetail msgDetail=new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),
											"",ToType.USER.getValue(),dto.getUser().getAccountId(),true,MsgType.TEXT.getValue(),
											mg.getContent(),new Date(new Date().getTime()),true,false,"");
									b = ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser,msgListDaoAdapter);
								}else if(mg.getMsgType()==MsgType.HOMEWORK.getValue()){
									MsgDetail msgDetail=new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),
											"",ToType.USER.getValue(),dto.getUser().getAccountId(),true,MsgType.HOMEWORK.getValue(),
											msgDetailId,new Date(new Date().getTime()),true,false,"");
									b = ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser,msgListDaoAdapter);
								}
							}else{
								MsgDetail msgDetail=new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),
										"",ToType.USER.getValue(),dto.getUser().getAccountId(),true,MsgType.HOMEWORK.getValue(),
										msgDetailId,new Date(new Date().getTime()),true,false,"");
								b = ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser,msgListDaoAdapter);
							}
							// Any message type not handled above leaves b false, so it is reported
							// as a failed send.
							isForward = false;
							String resultText =b?"发送成功":"发送失败";
							ToastUtils.displayTextShort(context, resultText);
							context.finish();
							dialog.cancel();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.finish();
							dialog.cancel();
						}
					}).show();
		}

		/**
		 * Picks the SMS body for forward mode. With no message id, the body is empty. A stored
		 * text message is used as is. For a stored homework message, the homework detail is
		 * fetched first. Any other type gets an empty body.
		 */
		private void sendPhoneAndSmsbody(final String phone) {
			if(!StringUtils.isEmpty(msgDetailId)){
				MsgDetail msgDetail=msgDetailDaoAdapter.getMsgDetail(msgDetailId);
				if(msgDetail!=null){
					if(msgDetail.getMsgType()==MsgType.TEXT.getValue()){
						Intent intent= new Intent();
						intent.setAction(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("smsto:" + phone));
						intent.putExtra("sms_body",msgDetail.getContent());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}else if(msgDetail.getMsgType()==MsgType.HOMEWORK.getValue()){
						// The homework content arrives asynchronously. On success it becomes the
						// SMS body, and on failure the messaging app still opens with an empty
						// body.
						GetHomeworkDetailTask task=new  GetHomeworkDetailTask(context,true);
					        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					        	@Override
					        	public void successCallback(Result result) {
					        		Intent intent= new Intent();
									intent.setAction(Intent.ACTION_SENDTO);
									intent.setData(Uri.parse("smsto:" + phone));
									intent.putExtra("sms_body",((MsgHomework)result.getObject()).getContent());
									context.startActivity(intent);
									context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					        	}
					        });
					        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					        	@Override
					        	public void failCallback(Result result) {
					        		gotoSms(phone);
					        	}
					        });
					        // user is the same object as loginedUser, so setExtend changes the
					        // logged-in user that other handlers read. Here it carries the stored
					        // message content to the task.
					        LoginedUser user=loginedUser;
							user.setExtend(msgDetail.getContent());
					        task.execute(new Params(user));
					}else{
						gotoSms(phone);
					}
				}else{
					// When the id has no local record, it is passed to the homework fetch directly
					// as the extend value.
					GetHomeworkDetailTask task=new  GetHomeworkDetailTask(context,true);
				        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				        	@Override
				        	public void successCallback(Result result) {
				        		Intent intent= new Intent();
								intent.setAction(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("smsto:" + phone));
								intent.putExtra("sms_body",((MsgHomework)result.getObject()).getContent());
								context.startActivity(intent);
								context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				        	}
				        });
				        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				        	@Override
				        	public void failCallback(Result result) {
				        		gotoSms(phone);
				        	}
				        });
				        LoginedUser user=loginedUser;
						user.setExtend(msgDetailId);
				        task.execute(new Params(user));
				}
			}else{
				gotoSms(phone);
			}
		}
		
		/**
		 * Opens the default messaging app addressed to this phone with an empty body, so nothing
		 * is sent until the user types and sends.
		 */
		private void gotoSms(String phone){
			Intent intent= new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + phone));
			intent.putExtra("sms_body","");
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		
		/**
		 * Unlike setWeixinIconClick, this never shows the forward dialog. It passes isForward and
		 * msgDetailId to ChatActivity, and the chat screen receives the forward request.
		 */
		protected void setActivityWeixinIconClick(ActivityMenuDto dto) {
			
			etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
			msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(),
					ToType.USER.getValue(),loginedUser.getAccountId()));
			
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("isForward", isForward);
			intent.putExtra("msgDetailId", msgDetailId);
			intent.putExtra("toType", ToType.USER.getValue());
			intent.putExtra("toId", dto.getUser().getAccountId());
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		/**
		 * Swaps in a new row list and redraws every visible row. Selection and flags are left
		 * unchanged.
		 */
		public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList){
			this.baseMenuDtoList = baseMenuDtoList;
			super.notifyDataSetChanged();
		}
		
		/**
		 * Also updates the SMS-icon flag, which takes effect on the redraw.
		 */
		public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, boolean isShowSendSmsIcon){
			this.baseMenuDtoList = baseMenuDtoList;
			this.isShowSendSmsIcon = isShowSendSmsIcon;
			super.notifyDataSetChanged();
		}

		/**
		 * Also replaces the shared selection list. Later check box taps edit the new list.
		 */
		public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList,
				List<EtohUser> selectedUserList) {
			this.baseMenuDtoList = baseMenuDtoList;
			this.selectedUserList = selectedUserList;
			super.notifyDataSetChanged();
		}

		/**
		 * Called once per check box tap, after selectedUserList has been updated.
		 */
		public static interface SelectedUsersNumChangeListener{
			
			void changeSelectedUserNum(EtohUser etohUser, boolean check);
		}
		
		/**
		 * Receives the adapter's own selection list, not a copy, together with the tapped box's
		 * new checked state.
		 */
		public static interface IsAllSelectedChangeListener{
			
			void changeIsAllSelected(List<EtohUser> selectedUserList, boolean check);
		}

	}
