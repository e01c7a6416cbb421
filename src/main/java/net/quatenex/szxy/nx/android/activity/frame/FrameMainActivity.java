/*
 * Hosts five fragment tabs in a FragmentTabHost switched by a RadioGroup, and on logged-in
 * editions also starts the message socket client, a local service and several broadcast receivers
 * that onDestroy later tears down. onCreate runs in a set order: it asks for storage permission,
 * then (logged-in only) starts services, checks the account and sets up group chat, then shows the
 * first-install dialog and builds the tabs, opening on index 2. Message broadcasts become a system
 * notification under one fixed id, and also refresh tab fragments through callFragment using the
 * tab tag strings "0" to "4". onResume reads a "fromWhere" extra, which onNewIntent merges in, to
 * jump to a tab. Back must be pressed twice within 2000 ms to log out.
 */
package net.quatenex.szxy.nx.android.activity.frame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.SecurityUtils;

import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4App;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4Etoh;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4Interaction;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4Me;
import net.quatenex.szxy.nx.android.activity.frame.fragment.Fragment4Study;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForTeacherActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.clazz.SystemGroupTask;
import net.quatenex.szxy.nx.android.asynctask.login.ValidateUserInfoTask;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.nx.android.service.LocalService;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.AlertDialogUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UpgradeThread;
import net.quatenex.szxy.nx.android.view.FileTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.NetworkBroadcastReceiver;

/**
 * 5个模块的集合类
 */
public class FrameMainActivity extends BaseFragmentActivity {

    /**
     * These views are bound by id from R.layout.frame through InjectView and are first used in
     * initWigets, after setContentView.
     */
    @InjectView(R.id.contentLayout)
    private FrameLayout contentLayout;
    @InjectView(R.id.framLayout)
    private RelativeLayout framLayout;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.leftIcon)
    private ImageView leftIcon;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    /**
     * tabhost swaps fragments inside contentLayout, and its own tab widget is not used for
     * switching; the RadioGroup tabs is the visible bar that drives it from its checked-change
     * listener.
     */
    @InjectView(R.id.tabhost)
    private FragmentTabHost tabhost;
    @InjectView(R.id.tabs)
    private RadioGroup tabs;
    /**
     * Filled in initWigets; index i matches fragments[i] and the tab tag String.valueOf(i).
     */
    private RadioButton[] tabBtns;
    /**
     * Array order fixes the tab index: Fragment4Etoh is index 2 (the tab callEtohFragment
     * refreshes) and Fragment4Me is index 4 (the tab refreshed on a head icon change).
     */
    private final Class<?>[] fragments = new Class<?>[] { Fragment4Study.class, Fragment4Interaction.class,
        Fragment4Etoh.class, Fragment4App.class, Fragment4Me.class };
    public static final String CURRENT_TAB = "current.tab";

    /**
     * When true, a granted storage permission does not start the upgrade check.
     */
    private boolean fromWelcome;

    public static final int REQUEST_VIDEO_CAPTURE = 1;

    protected ReceiverHelper helper = null;
    protected BroadcastReceiver networkReceiver;
    protected BroadcastReceiver newMessageReceiver;
    protected BroadcastReceiver changeHeadIconReceiver;
    private BroadcastReceiver kickedOutByServerReceiver;

    public List<ClassShare> localShareList;
    protected SystemConfigModel systemConfig;
    private PreferenceModel preferenceModel;
    private String fromWhere;

    /**
     * Last count received on "broadcast_new_msg". It is static, so it outlives a recreated
     * activity, and it stops the same count from raising a second notification.
     */
    protected static volatile int newMsgCount;
    /**
     * Set true once a count notification is shown and cleared in onResume; while it is true, a
     * zero count leaves the notification in place.
     */
    protected static volatile boolean runInBackground;
    /**
     * Set by the first back press and cleared 2000 ms later by handler; a second press while it is
     * set logs out.
     */
    protected volatile boolean backPressed;
    protected int unreadInboxNum;
    protected static boolean runInPhoto;
    protected List<MsgList> msgLists = Collections.emptyList();

    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    /**
     * Created while the activity is built on the main thread, so posted runnables such as the
     * back-press reset run there too.
     */
    protected final Handler handler = new Handler();
    public String lastShareId = "";

    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    protected MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);

        // Read first because onRequestPermissionsResult uses it.
        fromWelcome = getIntent().getBooleanExtra("fromWelcome", false);

        // Needed later by UpgradeThread, which starts in the permission callback.
        systemConfig = SystemConfigModel.instance(this);

        // 统一注册6.0以上权限
        if (!PermissionUtils.checkPermission(FrameMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 9 must match the check in onRequestPermissionsResult, or the grant is
            // ignored.
            ActivityCompat.requestPermissions(FrameMainActivity.this, new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE,}, 9);
        }

        // Only logged-in editions create the receivers, the service and the socket client; on
        // other editions those fields stay null.
        if (ApplicationConfigHelper.isLoginedEdition(FrameMainActivity.this)) {
            initService();
            initValidateUser();
            initChat();
        }

        // Must be set before showSafetyTips reads it; showNotification also reads it.
        preferenceModel = PreferenceModel.instance(this);
        showSafetyTips();
        initWigets();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
        grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only index 0 is checked, because only one permission is ever requested under code 9.
        if (requestCode == 9 && grantResults.length > 0) {
            boolean isAllAgree = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (isAllAgree) {
                // The cached "update" value counts as false when it is absent. For example, a
                // grant with fromWelcome false and no cached value starts UpgradeThread.
                boolean isUpdate = CacheUtils.getObjectFromCache("update") != null ? (boolean) CacheUtils
                    .getObjectFromCache("update") : false;
                if (!fromWelcome && !isUpdate) {
                    new Thread(new UpgradeThread(FrameMainActivity.this, websiteConfigDaoAdapter, systemConfig))
                        .start();
                }
            } else {
                // A denial that returns false here means the user chose not to be asked again, so
                // the app details settings screen is opened; any other denial asks again, and this
                // repeats until a grant or that choice.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    ToastUtils.displayTextShort(FrameMainActivity.this, "该权限为必要权限,您选择了不再询问，请手" +
                        "动在设置界面允许权限");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                } else {
                    ToastUtils.displayTextShort(FrameMainActivity.this, "该权限为必要权限，请允许");
                    ActivityCompat.requestPermissions(FrameMainActivity.this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE,}, 9);
                }
            }

        }
    }

    private void initService() {
        // 启动长连接LongClient服务
        String weixinServerUrl = getLoginedUser().getWebsiteConfig().getWeixinServerUrl();
        // The URL is expected as "host:port"; for example "host:9000" splits into strs[0] "host"
        // and strs[1] "9000", which is parsed to port 9000. The client is skipped when the URL is
        // empty.
        if (!Validators.isEmpty(weixinServerUrl)) {
            final String[] strs = StringUtils.split(weixinServerUrl, ":");
            // Socket setup runs off the main thread. It closes the singleton's earlier connection
            // before setting the user, the context and the new host and port.
            new Thread() {
                @Override
                public void run() {
                    MsgClient mc = MsgClient.getInstance();
                    mc.close();
                    mc.setLoginedUser(getLoginedUser());
                    mc.setContext(FrameMainActivity.this);
                    mc.init(strs[0].trim(), Integer.valueOf(strs[1]), getLoginedUser().getAccountId(),
                        getLoginedUser().getImei(), 0, SecurityUtils.encodeByMD5(getLoginedUser().getAccountId()),
                        false, null, null);
                }
            }.start();
        }

        // LocalService receives the logged-in user as the "loginedUser" extra; onDestroy stops it.
        Intent intent = new Intent(FrameMainActivity.this, LocalService.class);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);
        notifyRemoteToAddUserNum();

        networkReceiver = new NetworkBroadcastReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A "action.new.weixin.message" broadcast posts the plain message notification with count
        // 0 and refreshes tab "2".
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showNotification(0, false);
                callEtohFragment();
            }
        };

        MsgClient msg = MsgClient.getInstance();
        msg.isLogined();

        registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));

        // local message receiver
        helper = new ReceiverHelper();
        registerReceiver(helper, new IntentFilter("broadcast_new_msg"));

        // Reached on "notice.to.kickedoutbyserver"; the user is logged out only after they dismiss
        // the alert.
        kickedOutByServerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AlertDialogUtils.showAlert(FrameMainActivity.this, "您的帐号已在其他设备上登录，您已被迫下线。",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginHelper.instance(FrameMainActivity.this).logoutForLogin(getLoginedUser());
                        }
                    });

            }
        };
        // This receiver is registered through ReceiverUtils, while the others use registerReceiver
        // directly; onDestroy releases all five through ReceiverUtils.
        ReceiverUtils.registerReceiver(this, kickedOutByServerReceiver, "notice.to.kickedoutbyserver");

        // On "change_headicon_broadcast", tab "4" is refreshed so it can redraw the head icon.
        changeHeadIconReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 刷新头像
                callFragment(String.valueOf(4), 4);
            }
        };
        registerReceiver(changeHeadIconReceiver, new IntentFilter("change_headicon_broadcast"));
    }

    /**
     * The flag key joins account id and class id, so each account and class pair runs this once.
     * The flag is saved only on success, so a failed task runs again at the next onCreate.
     */
    private void initChat() {
        // 初始化自己的系统群聊和班级群聊
        Object systemGroupSign = PreferenceModel.instance(FrameMainActivity.this).getSystemProperties
            ("init.systemgroup.first.sign" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), false,
                Types.BOOLEAN);
        if (!(boolean) systemGroupSign) {
            Params params = new Params(getLoginedUser());
            SystemGroupTask systemGroupTask = new SystemGroupTask(FrameMainActivity.this, false);
            systemGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    SystemGroupModel.initSystemGroup(FrameMainActivity.this, getLoginedUser().getAccountId());
                    PreferenceModel.instance(FrameMainActivity.this).saveSystemProperties(
                        "init.systemgroup.first.sign" + getLoginedUser().getAccountId() +
                            getLoginedUser().getClassId(), true, Types.BOOLEAN);
                }
            });
            systemGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(FrameMainActivity.this, "初始化班级群组失败");
                }
            });
            systemGroupTask.execute(params);
        }
    }

    /**
     * The success result carries a Boolean expired flag. If it is expired, the password is cleared
     * and stored as the last login user, the logged-in state is set false and the login screen
     * opens. If it is not expired but locked, only the state is reset before going to login. If it
     * is isYyt, a web page to complete user info opens.
     */
    private void initValidateUser() {
        // 验证有没有过期
        ValidateUserInfoTask task = new ValidateUserInfoTask(FrameMainActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                boolean isExpired = (Boolean) result.getObject();

                if (isExpired) {
                    AlertDialogUtils.displayAlert(FrameMainActivity.this, "温馨提示", result.getMessage() + "，请重新登录",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLoginedUser().setPassword("");
                                ApplicationConfigHelper.setLastLoginUserInfo(FrameMainActivity.this, loginedUser);
                                // 设置“已登录”的状态为“未登录”
                                PreferenceModel
                                    .instance(FrameMainActivity.this)
                                    .saveSystemProperties("has_logined.state", false,
                                        Types.BOOLEAN);
                                gotoLoginActivity();
                            }
                        });
                } else {
                    if (getLoginedUser().isLocked()) {
                        AlertDialogUtils.displayAlert(FrameMainActivity.this, "提示",
                            "选择的账号暂被锁定，无法使用，请选择其他账号重新登陆", "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 设置“已登录”的状态为“未登录”
                                    PreferenceModel.instance(FrameMainActivity.this).saveSystemProperties
                                        ("has_logined.state", false, Types.BOOLEAN);
                                    gotoLoginActivity();
                                }
                            });

                    } else if (getLoginedUser().isYyt()) {
                        String etohIndex = ApplicationConfigHelper.getEtohWebUrl();
                        WebViewActivity.actionStart(FrameMainActivity.this, "完善用户信息", etohIndex +
                            "/app/completeUserInfo.htm", true, loginedUser);
                    }
                }
            }
        });
        Params param = new Params(getLoginedUser());
        task.execute(param);
    }

    /**
     * Must run after the views are bound. It builds the tab bar, registers the tabs and then
     * selects the starting tab.
     */
    private void initWigets() {
        returnBtn.setVisibility(View.INVISIBLE);
        // Five buttons, one for each entry in fragments.
        tabBtns = new RadioButton[5];

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
            RadioGroup.LayoutParams.WRAP_CONTENT);

        tabs.setLayoutParams(layoutParams);

        tabBtns[0] = (RadioButton) findViewById(R.id.tabbtn0);
        tabBtns[1] = (RadioButton) findViewById(R.id.tabbtn1);
        tabBtns[2] = (RadioButton) findViewById(R.id.tabbtn2);
        tabBtns[3] = (RadioButton) findViewById(R.id.tabbtn3);
        tabBtns[4] = (RadioButton) findViewById(R.id.tabbtn4);

        // setup must come before addTab; contentLayout is the container for the fragments.
        tabhost.setup(this, getSupportFragmentManager(), R.id.contentLayout);

        for (int i = 0, len = fragments.length; i < len; i++) {
            // Tag and indicator are both the index string, so tags run "0" to "4", the same
            // strings passed to callFragment.
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i));
            tabhost.addTab(tabSpec, fragments[i], null);
        }

        // Maps each radio button to its tab index and sets the header for it; tabs 1 and 2 hide
        // frameHead, tabs 0, 3 and 4 show it, and tabs 1 and 4 also hide rightBtn.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tabbtn0:
                        frameHead.setVisibility(View.VISIBLE);
                        title.setText("学习");
                        tabhost.setCurrentTab(0);
                        break;
                    case R.id.tabbtn1:
                        frameHead.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.INVISIBLE);
                        framLayout.setBackgroundColor(Color.WHITE);
                        title.setText("资讯");
                        tabhost.setCurrentTab(1);
                        break;
                    case R.id.tabbtn2:
                        frameHead.setVisibility(View.GONE);
                        title.setText("宁夏和教育");
                        tabhost.setCurrentTab(2);
                        break;
                    case R.id.tabbtn3:
                        frameHead.setVisibility(View.VISIBLE);
                        title.setText("应用");
                        tabhost.setCurrentTab(3);
                        break;
                    case R.id.tabbtn4:
                        frameHead.setVisibility(View.VISIBLE);
                        title.setText("我");
                        rightBtn.setVisibility(View.INVISIBLE);
                        tabhost.setCurrentTab(4);
                        break;
                }
            }
        });

        // Checking this button after the listener is set fires it, so the app opens on tab 2 with
        // the header hidden.
        tabBtns[2].setChecked(true);
    }

    /**
     * 跳转到登录界面
     */
    private void gotoLoginActivity() {
        // finish below removes this screen, so Back from login does not return here.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(FrameMainActivity.this, LoginActivity.class);
        this.startActivity(intent);

        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        this.finish();
    }

    /**
     * 显示安全提示
     */
    private void showSafetyTips() {
        // The flag defaults to true and only "同意并继续" writes false, so the dialog reappears on each
        // launch until the user agrees; the other button exits the application.
        boolean isNewness = (boolean) preferenceModel.getSystemProperties("new_install_file", true, Types.BOOLEAN);
        if (isNewness) {
            FileTwoBtnDialog twoBtnDialog = new FileTwoBtnDialog(FrameMainActivity.this, R.style.dialog,
                "试一试", "不同意并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginHelper.instance(FrameMainActivity.this).exitApplication();
                }
            }, "同意并继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferenceModel.saveSystemProperties("new_install_file", false, Types.BOOLEAN);
                }
            }, "温馨提示");
            twoBtnDialog.show();
            // Stops a touch outside the dialog from closing it without a choice.
            twoBtnDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void callByFragment(int flag, Object... params) {
        // Only flag 3 is handled, with params[0] a Boolean: true shows the bar and pads the
        // content bottom by the bar's measured height so it is not covered; false hides the bar
        // and leaves 15 dp of padding.
        if (3 == flag) {
            boolean isShowTab = (boolean) params[0];
            if (isShowTab) {
                int tabHeight = tabs.getMeasuredHeight();
                contentLayout.setPadding(0, 0, 0, tabHeight);
                tabs.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setPadding(0, 0, 0, (int) DisplayUtils.getPxByDp(this, 15));
                tabs.setVisibility(View.GONE);
            }
        }
    }

    private void callEtohFragment() {
        callFragment(String.valueOf(2), 2);
    }

    @SuppressWarnings("deprecation")
    private void showNotification(int msgCount, boolean isLCppMsg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon_jxhl)).getBitmap();

        if (isLCppMsg) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            if (getLoginedUser().isTeacher()) {
                intent.setClass(this, TeaSaidForTeacherActivity.class);
            } else {
                intent.setClass(this, TeaSaidForParentActivity.class);
            }
            intent.putExtra("new_msg_count", msgCount);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.icon_logo_nx_notice)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle("宁夏和教育")
                .setContentText("您有未读家校信息，请到老师说查看")
                .setTicker("您有未读家校信息，请到老师说查看")
                .setContentIntent(pendingIntent);
        } else {
            Intent intent = new Intent(this, FrameMainActivity.class);
            intent.putExtra("new_msg_count", msgCount);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.icon_logo_nx_notice)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle("宁夏和教育")
                .setContentText("您有未读微消息")
                .setTicker("您有未读微消息")
                .setContentIntent(pendingIntent);

        }

        Notification n = builder.build();
        // The count is set on the built notification as its number.
        n.number = msgCount;
        // Sound defaults on and vibration defaults off; lights are always added.
        boolean sound = (boolean) preferenceModel.getSystemProperties("new_msg_sound", true, Types.BOOLEAN);
        boolean shake = (boolean) preferenceModel.getSystemProperties("new_msg_shake", false, Types.BOOLEAN);
        if (sound) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (shake) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }
        n.defaults |= Notification.DEFAULT_LIGHTS;

        // The same id is cancelled in ReceiverHelper, so each new notification replaces the
        // previous one instead of stacking.
        notificationMgr.notify(1314312972, n);
    }

    /**
     * 注销初始化的组件
     */
    @Override
    protected void onDestroy() {
        // Undoes what initService set up: it stops the service, releases every receiver and closes
        // the socket client.
        Intent intent = new Intent(this, LocalService.class);
        stopService(intent);

        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, networkReceiver);

        ReceiverUtils.unregisterReceiver(this, helper);
        ReceiverUtils.unregisterReceiver(this, changeHeadIconReceiver);
        ReceiverUtils.unregisterReceiver(this, kickedOutByServerReceiver);
        MsgClient.getInstance().close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPress() {
        // The first press shows a toast and opens a 2000 ms window; a press inside it logs out the
        // user.
        if (backPressed) {
            LoginHelper.instance(FrameMainActivity.this).logout(loginedUser);
        } else {
            ToastUtils.displayTextShort(getApplicationContext(), "再按一次退出程序!");

            backPressed = true;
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
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Merges the new extras into the activity's original intent so onResume, which reads
        // getIntent, sees "fromWhere".
        getIntent().putExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the front means a zero message count can cancel the notification again.
        runInBackground = false;
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("fromWhere");
        //设置焦点
        if ("from_change_class".equals(fromWhere)) {
            tabBtns[2].setChecked(true);
            intent.removeExtra("fromWhere");
        } else if ("from_cp".equals(fromWhere)) {
            tabBtns[3].setChecked(true);
            intent.removeExtra("fromWhere");
        }

    }

    @SuppressLint("ParcelCreator")
    public static class NoUnderLineSpan extends URLSpan {
        private String url;
        /**
         * The Activity supplies the text colour and launches the web page with its transition
         * animation.
         */
        private Activity context;
        private String title;

        public NoUnderLineSpan(String url, Activity context, String title) {
            super(url);
            this.url = url;
            this.context = context;
            this.title = title;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.setColor(context.getResources().getColor(R.color.file_text_color)); // 设置字体颜色
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(context, WebViewActivity.class);
            // Extra keys are passed exactly as WebViewActivity reads them.
            intent.putExtra("titileName", title);
            intent.putExtra("webUrl", this.url);
            intent.putExtra("isNeedToken", false);
            intent.putExtra("isHideRight", true);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * Turns "broadcast_new_msg" counts into the notification with the fixed id, or cancels it.
     */
    class ReceiverHelper extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_new_msg")) {
                Bundle msgBundle = intent.getExtras();
                int newMessageCount = msgBundle.getInt("new_msg_count");

                // A notification is raised only for a positive count that differs from the last
                // one. For example, counts 3 then 3 notify once, and 3 then 5 notify again with 5.
                if (newMessageCount > 0 && newMessageCount != newMsgCount) {
                    // 有新消息到达时才显示消息提醒
                    showNotification(newMessageCount, true);
                    runInBackground = true;
                } else {
                    // 无新消息到达
                    if (!runInBackground && newMessageCount <= 0) {
                        notificationMgr.cancel(1314312972);
                    }
                }
                // The count is stored every time, so the next broadcast is compared with it.
                newMsgCount = newMessageCount;
            }
        }
    }
}
