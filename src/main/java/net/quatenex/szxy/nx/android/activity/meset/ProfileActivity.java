/*
 * Shows the signed-in user's profile as a fixed seven-row list and lets the user change the
 * avatar, name, sex, phone number and WeChat binding. onCreate restores the camera output Uri and
 * calls initWidgits, which loads the Account from the cache or through GetAccountTask before
 * setAdapter builds the rows. The name and phone rows start other screens for a result, and the
 * avatar row opens a photo dialog. onActivityResult then chains each step: a pick or capture leads
 * to a crop, and the crop leads to decoding, resizing and uploadHead. The upload posts the cropped
 * file, updates the stored head icon, clears caches and sends a broadcast.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.pay.ChangePayPhoneActivity;
import net.quatenex.szxy.nx.android.activity.user.ModifyPswActivity;
import net.quatenex.szxy.nx.android.activity.user.NameChangeActivity;
import net.quatenex.szxy.nx.android.adapter.BaseListAdapter;
import net.quatenex.szxy.nx.android.asynctask.account.GetAccountTask;
import net.quatenex.szxy.nx.android.asynctask.login.BindWxTask;
import net.quatenex.szxy.nx.android.asynctask.user.ModifyProfileV3Task;
import net.quatenex.szxy.nx.android.asynctask.user.UnbindWxTask;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.dialog.SexChangeDialog;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.util.login.WXLogin;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Set to true only after the server confirms a head-icon upload in uploadHead. Nothing in this
     * class resets it, so once set it stays true for as long as the class stays loaded.
     */
    public static boolean updatePortraitFlag = false;
    //请求code
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    /**
     * onActivityResult dispatches on these codes, so each must stay distinct. An album pick (1) is
     * followed by a crop with code 2, and a camera shot (3) is followed by a crop with code 4.
     */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    /**
     * Used by the name row and the phone row, whose results are read back in onActivityResult as
     * the "name" and "payPhone" extras.
     */
    private static final int REQUEST_NAME = 13;
    private static final int REQUEST_PHONE = 14;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.btnPassword)
    private Button btnPassword;

    /**
     * Created once in initWidgits and reused; the avatar row shows it, and each of its buttons
     * dismisses it after starting the album or camera request.
     */
    private SelectPhotoDialog selectPhotoDialog;

    /**
     * Where the camera app writes the photo. It is saved in onSaveInstanceState and restored in
     * onCreate because the activity may be recreated while the camera app is in front.
     * onActivityResult later needs it to start the crop and to delete the raw photo.
     */
    private Uri captureResultUri;
    /**
     * Only the value of this result is read, right after the camera request is started.
     */
    private Result<Uri> captureResultUriResult;

    @InjectView(R.id.profileListView)
    private ListView profileListView;

    /**
     * Replaced by the cached or fetched account before setAdapter runs. The sex, name and phone
     * edits write into this object, and the sex edit sends the whole object to
     * ModifyProfileV3Task.
     */
    private Account account = new Account();


    /**
     * Stays null until setAdapter runs. onActivityResult and the upload callback call
     * notifyDataSetChanged on it to redraw the rows.
     */
    private BaseListAdapter profileAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera Uri so a crop can still start after the activity was
        // recreated during capture.
        if (savedInstanceState != null) {
            captureResultUri = savedInstanceState.getParcelable("captureResultUri");
        }
        // initWidgits uses title, returnBtn, btnPassword and profileListView, so the layout is set
        // first.
        setContentView(R.layout.profile);
        initWidgits();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captureResultUri", captureResultUri);
    }

    private void initWidgits() {

        title.setText("个人信息");
        returnBtn.setVisibility(View.VISIBLE);
        // Closes with a left-to-right slide, the reverse of the pull_in_right/push_out_left
        // animation used when this screen opens the password, name and phone screens.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.this.finish();
                ProfileActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });


        selectPhotoDialog = new SelectPhotoDialog(this, false);
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the gallery pick with code 1; the chosen image's Uri comes back in
                // onActivityResult as the intent data.
                ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
                selectPhotoDialog.dismiss();
            }
        });
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The output Uri is stored before the camera app returns, because the camera
                // result intent is not read for it; onActivityResult uses captureResultUri
                // instead.
                captureResultUriResult = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
                captureResultUri = captureResultUriResult.getValue();
                selectPhotoDialog.dismiss();
            }
        });

        // The cache key joins a fixed prefix with the account id, so with account id 42 it is
        // "profile.account42". A hit skips the network and builds the list at once.
        Object account_ob = CacheUtils.getObjectFromCache("profile.account" + getLoginedUser().getAccountId());
        if (account_ob != null) {
            account = (Account) account_ob;
            setAdapter(account);
        } else {
            // On success the fetched account is cached under the same key and shown; on failure
            // only the message is shown, and the list gets no adapter.
            GetAccountTask task = new GetAccountTask(this, true);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                    account = (Account) result.getObject();
                    CacheUtils.setObjectToCache("profile.account" + getLoginedUser().getAccountId(), account);
                    setAdapter(account);
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                    ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                }
            });
            task.execute(new Params(getLoginedUser()));
        }

        // Opens the password screen without waiting for a result, with the same forward slide as
        // the other sub-screens.
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ProfileActivity.this, ModifyPswActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                ProfileActivity.this.startActivity(intent);
                ProfileActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Builds the list adapter. Each position from 0 to 6 fills the shared row view (button, left
     * and right text, two right icons) and attaches its own click behavior. The inner listeners
     * capture this account parameter, which is the same object as the field when setAdapter is
     * called, so edits made through either reference are shared.
     */
    private void setAdapter(final Account account) {
        profileAdapter = new BaseListAdapter(this) {
            @Override
            public int getCount() {
                // The row count is fixed. Any position without a matching case below renders a
                // blank row, so adding a row needs both a new count and a new case.
                return 7;
            }

            @Override
            public void setupViewItem(int position, ViewItem vi) {
                final Button button = vi.getButton();
                final TextView leftTextView = vi.getLeftTextView();
                final TextView rightTextView = vi.getRightTextView();
                final ImageView rightIcon2 = vi.getRightIcon2();
                final ImageView rightIcon = vi.getRightIcon();
                switch (position) {
                    case 0:
                        leftTextView.setText("头像：");
                        rightTextView.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon2.setVisibility(View.VISIBLE);
                        // The cached value under accountId + "*headIcon" takes priority over the
                        // user's stored head icon whenever it is non-empty. uploadHead clears that
                        // key after a successful upload so the new icon is read instead.
                        String headIcon = getLoginedUser().getHeadIcon();
                        String head = (String) CacheUtils.getObjectFromCache(loginedUser.getAccountId() + "*headIcon");
                        if (!Validators.isEmpty(head)) {
                            headIcon = head;
                        }
                        // The row loads an image only when a head icon path or URL exists.
                        // img_photo01 is passed twice, as the bitmap to show while loading and the
                        // one to show if loading fails.
                        if (!StringUtils.isEmpty(headIcon)) {
                            final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
                            AnBitmapUtilsFace.display(rightIcon2, headIcon, defaultBitmap, defaultBitmap, false);
                        }
                        // Tapping the row checks for a network connection first and then for an SD
                        // card, stopping with a toast at the first check that fails. The photo
                        // dialog opens only when both pass.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                //检查是否已连接网络
                                if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
                                    return;
                                }
                                //检查设备上是否安装SD卡
                                if (!ContextUtils.hasSdCard()) {
                                    ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                                    return;
                                }
                                selectPhotoDialog.show();
                            }
                        });
                        // The tap-to-enlarge preview is attached only when the user's own head
                        // icon is non-empty; the cached override is not checked here.
                        if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
                            vi.getRightIcon2().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(ProfileActivity.this, ViewImageActivity.class);
                                    // A head icon that is not an http URL is treated as local, and
                                    // the viewer gets the big profile file path instead. For an
                                    // http URL every ".jpg" is replaced, so ".../face.jpg" becomes
                                    // ".../face_60.jpg".
                                    if (!getLoginedUser().getHeadIcon().startsWith("http")) {
                                        intent.putExtra("image_urls", new String[]{ImageUtils.getProfilePathBig(getLoginedUser().getAccountId())});
                                    } else {
                                        intent.putExtra("image_urls", new String[]{getLoginedUser().getHeadIcon().replace(".jpg", "_60.jpg")});
                                    }
                                    intent.putExtra("image_index", 1);
                                    intent.putExtra("param.loadtype", 6);
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                    // The account name (user name) is read-only, so the row button is disabled and
                    // the arrow icon hidden.
                    case 1:
                        leftTextView.setText("帐号：");
                        rightTextView.setText(account.getUsername());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        leftTextView.setText("姓名：");
                        rightTextView.setText(loginedUser.getName());
                        // Only parent users get a click handler and the arrow icon here. For other
                        // users the row shows the name but does nothing on tap.
                        if (loginedUser.isParent()) {

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(ProfileActivity.this, NameChangeActivity.class);
                                    // The name screen is given the student name as its starting
                                    // value, and its result returns through REQUEST_NAME.
                                    intent.putExtra("name", getLoginedUser().getStudentName());
                                    ProfileActivity.this.startActivityForResult(intent, REQUEST_NAME);
                                    ProfileActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            });
                            rightIcon.setVisibility(View.VISIBLE);
                        } else {
                            rightIcon.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        leftTextView.setText("性别：");
                        // The dialog callback receives one string. "男" maps to 1, "女" to 2 and
                        // "未知" to 3. Any other string leaves sex and the label unchanged, but the
                        // update task is still sent.
                        rightTextView.setText(account.getSexStr());


                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                SexChangeDialog dialog = new SexChangeDialog(ProfileActivity.this, R.style.dialog, new Callback2() {
                                    @Override
                                    public void callback(Object... objs) {
                                        String sex = (String) objs[0];
                                        if ("男".equals(sex)) {
                                            rightTextView.setText("男");
                                            account.setSex(1);
                                        }
                                        if ("女".equals(sex)) {
                                            rightTextView.setText("女");
                                            account.setSex(2);
                                        }
                                        if ("未知".equals(sex)) {
                                            rightTextView.setText("未知");
                                            account.setSex(3);
                                        }

                                        // Sends the login user and the whole account to the
                                        // server. Only success is handled with a toast; no failure
                                        // callback is set here.
                                        ModifyProfileV3Task task = new ModifyProfileV3Task(ProfileActivity.this, false);
                                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                            @Override
                                            public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                                ToastUtils.displayTextShort(ProfileActivity.this, "修改成功");
                                            }
                                        });
                                        task.execute(new Params(getLoginedUser()), new Params(account));
                                    }
                                });
                                // Hides the soft keyboard if an input method is active, so it does
                                // not cover the sex dialog.
                                InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (in.isActive()) {
                                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                }
                                dialog.show();
                            }
                        });

                        break;
                    case 4:
                        // The school comes from the logged-in user, not the account, and is
                        // read-only.
                        leftTextView.setText("学校：");
                        rightTextView.setText(getLoginedUser().getSchoolName());
                        button.setEnabled(false);
                        rightIcon.setVisibility(View.GONE);
                        break;
                    case 5:
                        leftTextView.setText("手机号码：");
                        rightTextView.setText(getLoginedUser().getPhone());
                        //申请状态下不允许修改手机号码
                        if (loginedUser.isApplyState()) {
                            rightIcon.setVisibility(View.GONE);
                            //设置点击事件不响应
                        } else {
                            rightIcon.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(ProfileActivity.this, ChangePayPhoneActivity.class);
                                    // The phone screen gets the current phone; on return,
                                    // onActivityResult reads the new number from the "payPhone"
                                    // extra.
                                    intent.putExtra("phone", getLoginedUser().getPhone());
                                    ProfileActivity.this.startActivityForResult(intent, REQUEST_PHONE);
                                    ProfileActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            });
                        }
                        break;
                    case 6:
                        leftTextView.setText("微信绑定");
                        rightTextView.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.VISIBLE);
                        // The icon shows the stored binding state, and each tap branches on that
                        // same state: a bound user is offered unbinding, an unbound one binding.
                        if (getLoginedUser().isHasBindWx()) {
                            rightIcon.setBackgroundResource(R.drawable.btn_wx_unbind_on);
                        } else {
                            rightIcon.setBackgroundResource(R.drawable.btn_wx_unbind_off);
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getLoginedUser().isHasBindWx()) {
                                    new CommonTwoBtnDialog(context, R.style.dialog, "确定要解除绑定吗？", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // 解除绑定task
                                            UnbindWxTask task = new UnbindWxTask(ProfileActivity.this, true, "wxLogin");
                                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                                @Override
                                                public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                                    ToastUtils.displayTextShort(ProfileActivity.this, "解绑成功");
                                                    rightIcon.setBackgroundResource(R.drawable.btn_wx_unbind_off);
                                                    // 更新loginuser信息，此微信为已解绑状态
                                                    LoginedUser loginedUser = getLoginedUser();
                                                    loginedUser.setHasBindWx(false);
                                                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
                                                    // 接口返回false时回到登录界面重新登录
                                                    Boolean handledByApi = (Boolean) result.getObject();
                                                    if (!handledByApi) {
                                                        LoginHelper.instance(ProfileActivity.this).logoutForLogin(getLoginedUser());
                                                    }
                                                }
                                            });
                                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                                @Override
                                                public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                                    ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                                                }
                                            });
                                            task.execute(new Params(getLoginedUser()));
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                                } else {
                                    new CommonTwoBtnDialog(context, R.style.dialog, "确定要绑定微信吗？", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // 是否已绑定手机号
                                            String phone = getLoginedUser().getPhone();
                                            // Binding needs a phone number on the user; without
                                            // one only a toast is shown and WeChat is not opened.
                                            if (Validators.isEmpty(phone)) {
                                                ToastUtils.displayTextShort(ProfileActivity.this, "请先维护手机号");
                                            } else {
                                                // 是否已安装微信 并用微信登录
                                                boolean installedWx = checkWx();

                                                if (installedWx) {
                                                    // WeChat login returns an auth code, which
                                                    // BindWxTask sends to the server together with the
                                                    // logged-in user.
                                                    WXLogin.getInstance().doLogin(new WXLogin.WXLoginResultCallBack() {
                                                        @Override
                                                        public void onSuccess(final String code) {
                                                            // 绑定微信task
                                                            BindWxTask task = new BindWxTask(ProfileActivity.this, true, code, getLoginedUser());
                                                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                                                @Override
                                                                public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                                                    // On success the icon turns to bound, the flag is
                                                                    // saved the same way as in unbinding, and the
                                                                    // server's message is shown.
                                                                    rightIcon.setBackgroundResource(R.drawable.btn_wx_unbind_on);
                                                                    // 更新loginuser信息，此微信为已绑定状态
                                                                    LoginedUser loginedUser = getLoginedUser();
                                                                    loginedUser.setHasBindWx(true);
                                                                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
                                                                    ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                                                                }
                                                            });
                                                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                                                @Override
                                                                public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                                                    com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                                                                }
                                                            });
                                                            // An empty Params is passed because the code and the
                                                            // user were already given to the task constructor.
                                                            task.execute(new Params());
                                                        }

                                                        @Override
                                                        public void onError(int code) {
                                                            // Only error codes 1 and 2 show a message; any other
                                                            // code is ignored.
                                                            switch (code) {
                                                                case 1:
                                                                    com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(ProfileActivity.this, "未安装微信或微信版本过低");
                                                                    break;
                                                                case 2:
                                                                    com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(ProfileActivity.this, "用户拒绝使用微信登录");
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(ProfileActivity.this, "登录取消");
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                                }
                            }
                        });
                }
            }
        };
        // Attaching the adapter makes the list call setupViewItem for each visible row.
        profileListView.setAdapter(profileAdapter);


    }

    public boolean checkWx() {
        // WXLogin is initialized with the application context and an app id on every call, right
        // before check reports whether WeChat can be used.
        WXLogin.init(getApplicationContext(), "YOUR_WX_APP_ID");
        return WXLogin.check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before any branch runs, so super.onActivityResult is
        // not called for them either.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 打开本地相册
        if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
            // The crop output is written to the big profile path for this account. Request code 2
            // then brings control back to the decode branch below.
            Uri url = data.getData();
            ImageContextUtils.getCutImage(this, url, REQUEST_CUT_IMAGE_4_ALBUM,
                    ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            return;
        } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
            // 打开摄像头
            ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,
                    ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            return;
        } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
            // 裁剪图片返回
            Bitmap bitmap = null;
            try {
                // Decodes the crop output from the big profile path. A null bitmap (no file, or a
                // file that cannot be decoded) skips both the resizing and the upload.
                bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
                if (bitmap != null) {
                    // Writes scaled copies to the small profile path, first at 160x160 and then at
                    // 60x60, using the same file name for both.
                    BitmapUtils.saveBitmap2FileName(bitmap, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 160, 160);
                    BitmapUtils.saveBitmap2FileName(bitmap, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 60, 60);
                }
            } catch (Exception e) {
                // The exception is only logged. If decoding succeeded but saving threw, bitmap is
                // still non-null, so the refresh and upload below still run.
                LogUtils.error(e);
            }
            if (bitmap != null) {
                profileAdapter.notifyDataSetChanged();
                //上传头像
                uploadHead();
            }

            // 删除掉打开摄像头生成的图片
            if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
                // After a camera crop the raw photo is deleted whether or not the upload happened;
                // the cropped file at the big profile path is kept.
                new File(UriUtils.getFilePathFromURI(ProfileActivity.this, captureResultUri)).delete();
            }
            return;
        } else if (requestCode == REQUEST_NAME && data != null) {
            String name = data.getStringExtra("name");
            account.setName(name);
            profileAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_PHONE && data != null) {
            // The new phone is written to both the account and the logged-in user, and the user is
            // saved, so row 5 and later WeChat binding checks see it.
            String payPhone = data.getStringExtra("payPhone");
            account.setPhone(payPhone);
            getLoginedUser().setPhone(payPhone);
            ApplicationConfigHelper.setLastLoginUserInfo(this, getLoginedUser());
            profileAdapter.notifyDataSetChanged();
        }
        // Only the name, phone and unmatched branches reach this call; the image branches return
        // earlier.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the cropped big profile image as a multipart request with the account id and a
     * security key, while a progress dialog is shown.
     */
    private void uploadHead() {
        String accountId = getLoginedUser().getAccountId();
        RequestParams params = new RequestParams();
        params.put("accountId", accountId);

        try {
            params.put("fileItem", new File(ImageUtils.getProfilePathBig(accountId)));
        } catch (FileNotFoundException e) {
            // If the file is missing, the error is logged and a toast is shown, but the request is
            // still built and posted without the fileItem part.
            LogUtils.error("文件不存在", e);
            ToastUtils.displayTextShort(ProfileActivity.this, "文件不存在");
        }
        // This map exists only as input to the security key, so the key is computed from accountId
        // alone, not from the file.
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("accountId", accountId);


        //添加安全码
        if (!Validators.isEmpty(accountId)) {
            // The key is added only for a non-empty account id; with an empty id the request is
            // sent without securyKey.
            params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(httpParams, accountId));
        }

        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(ProfileActivity.this, "正在发送...");
        // The endpoint is the user's etoh URL with /user/uploadHeadIcon.htm appended. The handler
        // below receives the response body as text.
        new AsyncHttpClient().post(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadHeadIcon.htm", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        // 头像上传失败
                        progressDialog.dismiss();
                        ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server's "success" field is compared as the string "1". A
                            // missing field makes getString throw, which falls to the JSON error
                            // toast below.
                            if ("1".equals(object.getString("success"))) {
                                updatePortraitFlag = true;
                                ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");
                                // The head icon is set to the local small path on both the current
                                // user and the last logged-in user object, so row 0 shows the new
                                // file.
                                getLoginedUser().setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
                                ApplicationConfigHelper.getLastLoginedUserInfo(ProfileActivity.this).setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
                                // The bitmap cache is cleared before the refresh so the row
                                // reloads the image instead of showing the old cached bitmap.
                                AnBitmapUtilsFace.clearCache();
                                profileAdapter.notifyDataSetChanged();
                                // Removes the cached head icon override read by row 0, so that row
                                // falls back to the path set just above.
                                CacheUtils.clearAll(getLoginedUser().getAccountId() + "*headIcon");

                                // Other screens can refresh their avatar by listening for this
                                // action string.
                                Intent broadCastIntent = new Intent("change_headicon_broadcast");
                                sendBroadcast(broadCastIntent);
                            } else {
                                ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.displayTextShort(ProfileActivity.this, "解析json异常");
                        }
                    }
                });
    }

}
