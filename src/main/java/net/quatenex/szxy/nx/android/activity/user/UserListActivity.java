/*
 * Shows the members of a chat group in a grid, read from the local member and user tables, and
 * lets the user open any member's details or, for groups that are not system class groups, add
 * members through the address book. A head teacher viewing their own class group also gets a
 * switch that sends a mute or unmute message and records the group's mute state locally. The clear
 * button deletes this conversation's messages, image files and voice files on a background thread.
 * Leaving by the return button or the back key returns RESULT_OK carrying isMuzzled and
 * isClearChats, so the caller can refresh its chat view.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.enums.SystemGroupEnums;
import net.quatenex.szxy.nx.android.helper.ChatActivityHelper;
import net.quatenex.szxy.nx.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.nx.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 用户列表展示
 */
public class UserListActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.userGroup)  
    private GridView gridview; 
    @InjectView(R.id.totalGagBtn)
    private SlipButton totalGagBtn;
    @InjectView(R.id.totalGagLayout)
    private RelativeLayout totalGagLayout;
    
    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    private final MsgDetailDaoAdapter msgDetailDaoAdapter=new MsgDetailDaoAdapter();
    private final MsgListDaoAdapter msgListDaoAdapter=new MsgListDaoAdapter();
    private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private final Handler handler=new Handler();
    
    /**
     * Set from the stored group's type in initWidgits; when true the add tile is left out, which
     * also changes how grid positions are read on click.
     */
    private boolean isSystemGroup=false;
    /**
     * Starts from the caller's PARAM_IS_MUZZLED extra and changes only after a mute or unmute
     * message is sent successfully; it is returned to the caller on exit.
     */
    private boolean isMuzzled=false;
    
    /**
     * Set as soon as the user confirms clearing, before the background deletion runs, and returned
     * to the caller on exit.
     */
    private boolean isClearChats = false;//是否删除了聊天记录 
    
    public static final String PARAM_IS_MUZZLED = "is.muzzled";
    public static final String PARAM_IS_CLEAR_CHATS = "is.clear.chats";
    
    /**
     * Filled on the clearing thread before the database rows are removed, because the file paths
     * for images and voice come from these records.
     */
    private List<MsgDetail> msgDetailList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group);
        initWidgits();
    }
    
    @SuppressWarnings("unchecked")
	private void initWidgits() {
    	title.setText("群组成员");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Same result as the back-key path in onKeyDown, so both exits report the current
            	// mute and clear flags.
            	Intent intent = new Intent();
            	intent.putExtra(PARAM_IS_MUZZLED, isMuzzled);
            	intent.putExtra(PARAM_IS_CLEAR_CHATS, isClearChats);
            	setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // Without a "toType" extra the screen treats the target as a group.
        final int toTypeNum=getIntent().getIntExtra("toType", ToType.GROUP.getValue());
		final String toId = getIntent().getStringExtra("groupId"); 
		isMuzzled=getIntent().getBooleanExtra(PARAM_IS_MUZZLED, false);
		MsgGroup mg=msgGroupDaoAdapter.getGroup(toId);
		if(mg.getType()==SystemGroupEnums.CLASSGROUP.getValue()){  //系统班级群组
			isSystemGroup=true;
		} 
		
		// 群组中人
		Set<String> userSet = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
		final List<String> accountIds = new ArrayList<String>();
		accountIds.addAll(userSet);
		
		LogUtils.debug("群组用户：" + accountIds.size() + ";" + accountIds.toString());
		final Map<String, EtohUser> userMap = etohUserDaoAdapter.getEtohUsers(accountIds.toArray(new String[accountIds
		                .size()]));
		// Keeps only members that have a local EtohUser record, so every index of accountIds
		// matches a grid tile of the same position and the add tile sits at accountIds.size().
		accountIds.retainAll(userMap.keySet());
			
        List<HashMap<String, Object>> userDatas = new ArrayList<HashMap<String, Object>>();
		for (String accountId : accountIds) {
			EtohUser user = userMap.get(accountId);
			HashMap<String, Object> item = new HashMap<String, Object>();
			if (user == null) {
				continue;
			} else if (getLoginedUser().getAccountId().equals(user.getAccountId())) {
				user.setHeadIconUrl(getLoginedUser().getHeadIcon());
				// An EtohUser value makes the ViewBinder below load the icon from its URL, while
				// an Integer value is a drawable id that SimpleAdapter sets itself.
				item.put("userImage", user);
			} else if (!Validators.isEmpty(user.getHeadIconUrl())) {
				item.put("userImage", user);
			} else {
				item.put("userImage", R.drawable.photo_default_imassgelist);
			}
			// Names longer than 8 are cut by StringUtils.cutOut with ".." appended.
			item.put("userName", StringUtils.cutOut(user.getName(), 8 , ".."));
			userDatas.add(item);
		}
		//不是系统班级群时显示添加按钮
		if(!isSystemGroup){
			// 添加按钮
			HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("userImage", R.drawable.roominfo_add_btn_normal);
	        map.put("userName", "添加用户"); 
	        userDatas.add(map);
		}
 
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter adapter = new SimpleAdapter(this, userDatas, R.layout.user_item, new String[] { "userImage", "userName" }, new int[] { R.id.userImage, R.id.userName });
		gridview.setAdapter(adapter);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			// Handles only ImageView plus EtohUser pairs; returning false for everything else
			// leaves text and drawable ids to SimpleAdapter's default binding.
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof EtohUser)) {
					EtohUser user = (EtohUser) data;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default_imassgelist);
					AnBitmapUtilsFace.display((ImageView) view, user.getHeadIconUrl(), bitmap, bitmap, true);
					return true;
				}
				return false;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { //点击添加按钮或者用户详细信息
				Intent intent = new Intent();
				// This position can only be the add tile, since that tile is appended after all
				// member tiles. This activity finishes before AddressBookActivity starts, and the
				// "is_selected" extra is passed with the group id.
				if(!isSystemGroup && arg2 == accountIds.size()){
					//点击添加按钮
					intent.putExtra("groupId", toId);
					intent.putExtra("is_selected", true);
					intent.setClass(UserListActivity.this, AddressBookActivity.class);
					UserListActivity.this.finish();
				}else{
					Bundle bundle = new Bundle(); 
					// Passes the member under the key UserDetailActivity reads as PARAM_USER.
					bundle.putSerializable(UserDetailActivity.PARAM_USER, userMap.get(accountIds.get(arg2)));
					intent.putExtras(bundle);
					intent.setClass(UserListActivity.this, UserDetailActivity.class);
				}
				startActivity(intent);
	            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left); 
			} 
		});
		//班主任在班级群里面能设置总禁言
		if (toTypeNum == ToType.GROUP.getValue() && SystemGroupModel.getSystemGroup(this, loginedUser.getAccountId()).containsKey(toId) && getLoginedUser().isClassChargeTeacher() && !TextUtils.isEmpty(getLoginedUser().getChargeClassId()) && getLoginedUser().getChargeClassId().contains(toId)) {
			totalGagLayout.setVisibility(View.VISIBLE);
			if(isMuzzled){
				totalGagBtn.setChecked(true);
			}else{
				totalGagBtn.setChecked(false);
			}
			totalGagBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(boolean checkState) {
					// Checking the switch sends an OPENMUZZLE message and unchecking sends
					// CLOSEMUZZLE. Only on a successful send is the group stored with state 1
					// (muted) or 0 and isMuzzled updated; on failure the message is marked as no
					// longer sending.
					if(checkState) {
						final MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),"",ToType.GROUP.getValue(),toId,
								true,MsgType.OPENMUZZLE.getValue(),"班级讨论已关闭",
								new Date(new Date().getTime()),true,false,"");
						if(ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser, msgListDaoAdapter)){
							MsgGroup mg=new MsgGroup(msgDetail.getToId(),1);
							msgGroupDaoAdapter.addOrModifyGroup(mg);
							isMuzzled = true;
						}else{
							msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(),false);
						}
					} else {
						final MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(),loginedUser.getAccountId(),"",ToType.GROUP.getValue(),toId,
								true,MsgType.CLOSEMUZZLE.getValue(),"班级讨论已开启",
								new Date(new Date().getTime()),true,false,"");
						if(ChatActivityHelper.sendMessage(msgDetail,msgDetailDaoAdapter, loginedUser, msgListDaoAdapter)){
							MsgGroup mg = new MsgGroup(msgDetail.getToId(), 0);
							msgGroupDaoAdapter.addOrModifyGroup(mg);
							isMuzzled = false;
						}else{
							msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(),false);
						}
					}
				}
			});
		} else {
			totalGagLayout.setVisibility(View.GONE);
		}
		clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	AlertDialogUtils.displayAlert4Choice(UserListActivity.this, "提示", "清空当前聊天记录？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	isClearChats = true;
                    	// The progress dialog is dismissed in finally through the UI-thread
                    	// handler, so it closes even if a step below throws.
                    	final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(UserListActivity.this, "正在删除请稍后");
                    	new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									// The records are read before removal because the files are
									// found from them: image paths from the content, voice paths
									// from the content object.
									msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toTypeNum, toId);
									//删除数据库中的聊天记录
									MsgDetailModel.instance(UserListActivity.this).removeMsgsByToIdAndAccountId(getLoginedUser().getAccountId(), toTypeNum, toId);
									//删除SD卡中的照片或者录音
									for (MsgDetail md : msgDetailList) {
										if(MsgType.IMAGE.getValue() == md.getMsgType()) {
											FileUtils.deleteDrawable(md.getContent());
										} else if(MsgType.VOICE.getValue() == md.getMsgType()) {
											FileUtils.deleteVoice((String) md.getContentObj());
										}
									}
								} catch (Exception e) {
									LogUtils.error(e);
								} finally {
									ProgressDialogUtil.dismis(progressDialog, handler);
								}
							}
                    	}).start();
                    }
                }, "取消", null);
            }
        });
	}
    
    /**
     * The back key finishes with the same result as the return button; other keys return false and
     * are left unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(PARAM_IS_MUZZLED, isMuzzled);
			intent.putExtra(PARAM_IS_CLEAR_CHATS, isClearChats);
			setResult(Activity.RESULT_OK, intent);
        	finish(); 
        	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            return true;
        }
        return false;
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
