/*
 * Builds the logged-in home screen that subclasses fill in. On creation it asks the server to
 * count this user unless a saved flag says that already succeeded, loads the user's stored class
 * album shares, connects the chat socket client on a worker thread, registers broadcast receivers
 * and starts the local service. The receivers turn broadcasts about new message counts, likes and
 * comments, and new shares into calls to the abstract refresh methods and into a status-bar
 * notification that always uses one fixed id. The static newMsgCount and runInBackground fields,
 * set by the message receiver and by onUserLeaveHint, decide whether that notification is shown or
 * cancelled. onDestroy unregisters the receivers, stops the service and closes the client.
 */
package net.quatenex.szxy.nx.android.activity.frame;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.SecurityUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.nx.android.activity.SettingActivity;
import net.quatenex.szxy.nx.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.LocalizationHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.service.LocalService;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.NetworkBroadcastReceiver;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;

/**
 * 登陆后的首页
 */
public abstract class BaseFrameMainActivity extends BaseActivity {
    /**首页显示收件箱*/
    public static final String PARAM_SHOW_INBOX = "showInbox"; 
    protected ContentAreaAdapter contentAreaAdapter;
    /**
     * Unread inbox count kept by subclasses; delMsgReally lowers it and showNotification adds it
     * to the chat count.
     */
    protected int unreadInboxNum;
    
    /**
     * Starts as an empty list so the adapter and removals have a non-null list before subclasses
     * load data.
     */
    protected List<MsgList> msgLists = Collections.emptyList();

    /**
     * Static, so the last broadcast count lives across activity instances; the receiver compares
     * each new broadcast against it to avoid showing the same notification twice.
     */
    protected static volatile int newMsgCount;
    /**
     * Set when the user leaves the app or a new-message notification is shown; while true, a zero
     * count does not cancel the notification.
     */
    protected static volatile boolean runInBackground = false;
    /**
     * Lets onUserLeaveHint tell leaving for the local photo picker apart from really going to the
     * background; it is cleared after each use.
     */
    protected static boolean runInPhoto = false ; //是否是打开本地相册结束的时候调用的暂停
    protected SystemConfigModel systemConfig;
    /** new msg receiver */
    protected ReceiverHelper helper = null;
    protected NewNumReceiver newNumReceiver = null;
    int newNumCount = 0;
    //班级相册new share receiver
    protected NewShareReceiver newShareReceiver = null;
    protected BroadcastReceiver newMessageReceiver;
    protected BroadcastReceiver networkReceiver;
    /**本地班级相册数据*/
    public List<ClassShare> localShareList;

    /** is back pressed before */
    protected volatile boolean backPressed;
    
    /**
     * Created with the activity, so posted runnables run on the UI thread. Both delMsgReally's
     * list update and the back-press reset timer rely on that.
     */
    protected final Handler handler = new Handler();
    
    //数据库适配
    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    protected MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    
    /**
     * Starts empty rather than null.
     */
    public String lastShareId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initService; initService calls it again, and the saved flag stops repeat
        // requests only after a reply of "1" has been stored.
        notifyRemoteToAddUserNum();
        // 通过账号在数据库得到本地班级相册数据
        localShareList=ClassShareModel.instance(this).getClassShare(getLoginedUser().getUserId());

        initService();
    }
    /**
     * 初始化服务
     * 
     * <br>
     * Function: initService<br>
     */
    private void initService() {
        // 启动消息监听线程
        systemConfig = SystemConfigModel.instance(this);
        // The address is expected as "host:port". It is split on the colon, the first part is used
        // as host and the second is parsed as the port number.
        final String url = getLoginedUser().getWebsiteConfig().getWeixinServerUrl();
        if (!Validators.isEmpty(url)) {
            final String[] strs = StringUtils.split(url, ":");
            // Socket setup runs off the UI thread. The shared client is closed first so a client
            // left from an earlier login is replaced by this user's session.
            new Thread() {
                public void run() {
                    MsgClient msgClient = MsgClient.getInstance();
                    msgClient.close();
                    msgClient.setLoginedUser(getLoginedUser());
                    msgClient.setContext(BaseFrameMainActivity.this);
                    // The account id is sent both as is and as its MD5 hash.
                    msgClient.init(strs[0], Integer.valueOf(strs[1]), getLoginedUser().getAccountId(), SecurityUtils.encodeByMD5(getLoginedUser().getAccountId()),false);
                }
            }.start();
            
            // 新消息监听
            newMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 微信消息列表刷新
                    refreshWeiXinMsgList();
                    refreshUnreadNum(false);
                }
            };
            // Only registered when a chat server url exists, so newMessageReceiver and
            // networkReceiver stay null otherwise.
            registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));
            // 网络监听
            networkReceiver = new NetworkBroadcastReceiver();
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } 
        // registerReceiver
        helper = new ReceiverHelper();
        registerReceiver(helper, new IntentFilter(
                "broadcast_new_msg"));
        // new num receiver
        newNumReceiver = new NewNumReceiver();
        registerReceiver(newNumReceiver, new IntentFilter(
                "broadcast_new_num"));
        
        //班级相册new share
        newShareReceiver = new NewShareReceiver();
        registerReceiver(newShareReceiver,new IntentFilter(
                "broadcast_new_share"));
        
        // The logged-in user goes to the local service as an intent extra, and onDestroy stops the
        // service again.
        Intent serviceIntent = new Intent(this, LocalService.class);
        serviceIntent.putExtra("loginedUser", getLoginedUser());
        startService(serviceIntent);
        notifyRemoteToAddUserNum();
    }

    /***
     * 删除指定消息
     * 
     * @param m
     */
    public void delMsg(final MsgList m) {

        // A one-to-one conversation is deleted at once; a group one first asks for confirmation
        // because deleting also leaves the group. Any other type is ignored.
        if (m.getToType() == ToType.USER.getValue()) {
            delMsgReally(m);
        } else if (m.getToType() == ToType.GROUP.getValue()) {
            AlertDialog dlg = new AlertDialog.Builder(BaseFrameMainActivity.this)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            delMsgReally(m);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(m.getName()).setMessage("确定要删除所有消息并退出该群组？").setCancelable(true).create();// 创建
            dlg.show();
        }
    }

    private void delMsgReally(final MsgList m) {
        // The in-memory list, the adapter and the unread count change on the UI thread, while the
        // database and file cleanup below runs on a worker thread.
        handler.post(new Runnable() {
            public void run() {
                // 首先删除内存记录
                msgLists.remove(m);
                // 通知适配器我数据改变了，你要刷新一下
                contentAreaAdapter.notifyDataSetChanged();

                // 设置未读信息数目
                unreadInboxNum -= m.getUnreadedNum();
            }
        });

        // The details are read before their rows are deleted because the file paths they hold are
        // needed afterwards to remove images and voice files.
        new Thread(new Runnable() {
            public void run() {
                // 删除表记录
                msgListDaoAdapter.removeMsgListIfExists(m.getToId(), m.getToType(), m.getAccountId());
                List<MsgDetail> msgDetailList = msgDetailDaoAdapter.getMsgDetails(m.getAccountId(), m.getToType(), m.getToId());
                // 删除详情记录
                msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(m.getAccountId(), m.getToType(), m.getToId());

                // 删除本地文件记录
                for (MsgDetail msgDetail : msgDetailList) {
                    // 图片类型
                    if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                        // 删除图片
                        FileUtils.deleteDrawable(msgDetail.getContent());
                    } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                        FileUtils.deleteVoice((String) msgDetail.getContentObj());
                    }
                }
                // Only group conversations tell the server; the exit message carries the group id
                // and the current account.
                if (ToType.GROUP.getValue() == m.getToType()) {
                	// 通知服务器我退出该群组
                	MsgClient.getInstance()
                    		.sendMessage(null, new GroupExitMessage(m.getToId(), getLoginedUser().getAccountId()));    
                }
            }
        }).start();
    }


    /**
     * 显示状态栏的提示
     * 
     * <br>
     * Function: showNotification<br>
     */
    private void showNotification(int count) {
        refreshWeiXinMsgList(); // 显示新的微信消息
        
        // The title shows chat and inbox unread together, for example 2 new chat messages and 3
        // inbox items give "有5条", while the badge number only counts the 2.
        int allUnReadNum = count + unreadInboxNum;
        // 显示状态栏的提示
        Notification notification = new Notification(systemConfig
                .getApplicationIcon(), "有" + allUnReadNum + "条未读信息", System
                .currentTimeMillis());
        notification.number = count;

        PreferenceModel preferenceModel = PreferenceModel.instance(this);

        // 是否开启提示音
        Boolean open = (Boolean) preferenceModel.getSystemProperties("new_msg_sound", true, Types.BOOLEAN);
        // Sound defaults to on and vibration to off when no preference is saved; lights are always
        // added.
        if (open) {
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        }

        // 是否设置震动
        Boolean shake = (Boolean) preferenceModel.getSystemProperties("new_msg_shake", false, Types.BOOLEAN);
        if (shake) {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        }
        
        // 是否开启LED等
        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        // Tapping the notification opens FrameMainActivity with the inbox flag and the count;
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        Intent intent = new Intent(BaseFrameMainActivity.this, FrameMainActivity.class);
        intent.putExtra("new_msg_count", count);
        intent.putExtra("showInbox", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(
                BaseFrameMainActivity.this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(getApplicationContext(),
                LocalizationHelper.getAppName(), "您有" + allUnReadNum + "条未读信息，请点击此处进入"
                        + LocalizationHelper.getAppName(), contentIntent);

        // Uses the same notification id as onUserLeaveHint and the receiver's cancel, so each
        // replaces the other.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        notificationMgr
                .notify(1314312972, notification);
    }
    
    abstract public void refreshUnreadNum(boolean refreshUnread);

    @Override
    protected void notifyRemoteToAddUserNum() {
        final PreferenceModel preferenceModel = PreferenceModel.instance(this);
        // Reads a saved flag (default false) so the count request is only sent until it has once
        // succeeded.
        boolean userNumAdded = (Boolean) preferenceModel.getSystemProperties("user.num.added", false, Types.BOOLEAN);

        // 用户数还没有+1
        if (!userNumAdded) {
            new Thread() {
                public void run() {
                    try {
                        String result = HttpUtils
                                .requestURL(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/addAndroidUserNum.htm?key=YOUR_API_KEY", 5000, 5000);
                        LogUtils.debug("[" + result + "]");

                        // Only an exact "1" from the server sets the flag; any other reply or an
                        // IOException leaves it false, so the next onCreate tries again.
                        if ("1".equals(result)) {
                            preferenceModel.saveSystemProperties("user.num.added", true, Types.BOOLEAN);
                            LogUtils.debug("通知服务器使用本程序的用户数+1成功");
                        } else {
                            LogUtils.error("通知服务器使用本程序的用户数+1失败");
                        }
                    } catch (IOException e) {
                        LogUtils.error("通知服务器使用本程序的用户数+1失败", e);
                    }
                }
            }.start();
        }
    }
    
    abstract public void getLatestMsgList() ;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids run from Menu.FIRST to Menu.FIRST+3 and match the cases in
        // onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST, 0, "切换账号");
        menu.add(Menu.NONE, Menu.FIRST + 1, 0, "设置");
        menu.add(Menu.NONE, Menu.FIRST + 2, 0, "关于");
        menu.add(Menu.NONE, Menu.FIRST + 3, 0, "退出程序");

        return super.onCreateOptionsMenu(menu);
    }

  //菜单选择事件
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		// Each case builds its own action. Super is still called at the end, so the base class
  		// also sees every selection.
  		int id = item.getItemId();
  		Intent intent = new Intent();
  		switch (id) {
  		case Menu.FIRST:
  			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
  			intent.setClass(this, ChangeAccountActivity.class);
  			startActivity(intent);
  			overridePendingTransition(R.anim.pull_in_right,
  					R.anim.push_out_left);
  			break;
  		case Menu.FIRST + 1:
  			intent.setClass(this, SettingActivity.class);
  			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
  			startActivity(intent);
  			overridePendingTransition(R.anim.pull_in_right,
  					R.anim.push_out_left);
  			break;
  		case Menu.FIRST + 2:
  			AlertDialog.Builder builder = new AlertDialog.Builder(this);
  			builder.setTitle("关于");
  			builder.setMessage(LocalizationHelper.getAppName()+"Android版V"
  					+ systemConfig.getVersionName()
  					+ "\n\n2014-2016 (c) 示例科技版权所有");
  			builder.setPositiveButton("确定",
  					new DialogInterface.OnClickListener() {
  						@Override
  						public void onClick(DialogInterface dialog, int which) {
  							dialog.dismiss();
  						}
  					});
  			AlertDialog aboutDialog = builder.create();
  			aboutDialog.show();
  			break;
  		case Menu.FIRST + 3:
  			// Logging out is the "退出程序" action; it is also what a double back-press does.
  			LoginHelper.instance(this).logout(getLoginedUser());
  			break;
  		default:
  			break;
  		}

  		return super.onOptionsItemSelected(item);
  	}

    @Override
    public void onBackPress() {
        // A second press within 2000 ms logs out. The first press shows a toast, sets the flag and
        // schedules a reset on the UI handler.
        if(backPressed) {
            LoginHelper.instance(BaseFrameMainActivity.this).logout(loginedUser);
        } else {
            ToastUtils.displayTextShort(getApplicationContext(), "再按一次退出程序!");
            
            backPressed = true;
            //两秒重置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
        LogUtils.debug("onUserLeaveHint");
        super.onUserLeaveHint();
        // Shows a "running" notification with the user's name under the shared id, replacing any
        // unread notice, and the badge keeps the last known message count.
        Notification notification = new Notification(
                systemConfig.getApplicationIcon(),
                LocalizationHelper.getAppName()+"正在运行...",
                System.currentTimeMillis());
        notification.number = newMsgCount;

        Intent intent = new Intent(BaseFrameMainActivity.this,
                FrameMainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.setLatestEventInfo(getApplicationContext(),
                LocalizationHelper.getAppName(), getLoginedUser().getUsername()
                        + ",您好,请点击此处进入"+LocalizationHelper.getAppName(),
                PendingIntent.getActivity(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_ONE_SHOT));

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationMgr
                .notify(1314312972, notification);
        
        
        // Leaving to pick a local photo does not count as going to the background. The photo flag
        // is cleared either way so it affects only one departure.
        if (runInPhoto) {
            runInBackground = false ;
        } else {
            runInBackground = true ;
            
        }
        runInPhoto = false ;

    }

    abstract public void refreshWeiXinMsgList();

    abstract public void refreshClassShareList(int newNum);
    
    abstract public void showRedPoint();
    
    @Override
    protected void onDestroy() {
        // Every receiver field is passed to ReceiverUtils, including the two that initService
        // leaves null when no chat url exists.
        ReceiverUtils.unregisterReceiver(this, networkReceiver);
        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, helper);
        ReceiverUtils.unregisterReceiver(this, newNumReceiver);
        ReceiverUtils.unregisterReceiver(this, newShareReceiver);
        
        // 关闭消息监听后台线程
        stopService(new Intent(this, LocalService.class));
        // 退出聊天服务器
        MsgClient.getInstance().close();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the new intent's extras, such as showInbox or new_msg_count, into the current
        // intent so later getIntent() reads see them.
        getIntent().putExtras(intent);
    }
    
    /**
     * 首页广播
     */
    class ReceiverHelper extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A new count is only acted on when it is positive and differs from the stored one.
            // For example, stored 3 and received 5 shows a notification for 5 and loads the latest
            // list, while receiving 3 again does neither.
            if (intent.getAction().equals("broadcast_new_msg")) {
                int newMsgCountTemp = intent.getExtras().getInt("new_msg_count");
                //更新新消息数
                if (newMsgCountTemp > 0 && newMsgCountTemp != newMsgCount) {
                    showNotification(newMsgCountTemp);
                    runInBackground = true;

                    getLatestMsgList() ;
                } else {
                    // The notification is cancelled only when the count is zero or less and the
                    // app is not marked as running in the background; otherwise it is left as it
                    // is.
                    if (!runInBackground && newMsgCountTemp<=0) {
                        notificationMgr.cancel(1314312972);
                    }
                }
                // The stored count is updated and unread numbers refreshed for every broadcast,
                // whichever branch ran.
                newMsgCount = newMsgCountTemp;
                refreshUnreadNum(true);
            }
        }

    }
    
    /**
     * 班级相册
     */
    class NewNumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //点赞、评论
            if (intent.getAction().equals("broadcast_new_num")) {
                // The like and comment count is passed straight to the subclass, which decides how
                // to show it.
                int newNumCount = intent.getExtras().getInt("new_num_count");
                refreshClassShareList(newNumCount);
            }
        }
    }
    
    /**
     * 班级相册new share
     */
    class NewShareReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_new_share")) {
                int isNeedPoint = intent.getExtras().getInt("is_need_point");
                // Only the value 1 triggers the red point; a missing or other value does nothing.
                if(1==isNeedPoint){
                    showRedPoint();
                }
            }
        }

    }

}
