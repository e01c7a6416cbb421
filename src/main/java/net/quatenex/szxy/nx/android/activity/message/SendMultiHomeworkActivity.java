/*
 * Lets a teacher compose homework and send it either to several classes of one grade or to chosen
 * students of one class, with an optional voice clip and images from the album or camera. The
 * homeworkType intent extra fixes the mode in onCreate. initWidgits then wires cascading subject,
 * grade, class and student pickers whose choices live in selectedSubject, selectedGrade,
 * selectedClassList and selectedId. Recording, album, camera and student-picker results come back
 * through listeners and onActivityResult into fileId, selectedImageUrlList and image2SmallBig. The
 * title bar's send action checks the form and posts everything in one HTTP request; on success it
 * can mirror the homework into each class's group chat over the socket client, then resets the
 * form.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.dazzle.bigappleui.view.SlipButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.contact.StudentSelectActivity;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.adapter.message.ClazzPopupAdapter;
import net.quatenex.szxy.nx.android.adapter.message.MsgAlbumAdapter;
import net.quatenex.szxy.nx.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.SubjectClassListTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.dialog.VoiceDialog;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.MediaRecorderModel.OnRecordStopedListener;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发多班级作业
 *
 */
public class SendMultiHomeworkActivity extends TitleBaseActivity {

    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// private field ////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    private static final int LOAD_IMAGE_FROM_ALBUM = 1; //表示从图库中选择图片
    private static final int LOAD_IMAGE_FROM_CAMERA = 2; //表示从相机进行拍照
    /**
     * Request code for StudentSelectActivity; onActivityResult reads the chosen student names and
     * ids back under this code.
     */
    private static final int SELECT_STUDENT = 3;

    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;
    @InjectView(R.id.subjectText)
    private TextView subjectText;
    @InjectView(R.id.gradeSelect)
    private ImageButton gradeSelect;
    @InjectView(R.id.gradeText)
    private TextView gradeText;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.signInput)
    private EditText signInput;
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;
    @InjectView(R.id.gradeInput)
    private TextView gradeInput;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.studentInput)
    private TextView studentInput;
    @InjectView(R.id.studentSelect)
    private ImageButton studentSelect;
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;
    @InjectView(R.id.addVoiceText)
    private TextView addVoiceText;
    /**
     * Row shown only while a recorded clip exists; tapping it plays the clip. addVoiceLayout below
     * is the row that starts a new recording.
     */
    @InjectView(R.id.r1)
    private RelativeLayout existVoiceLayout;
    @InjectView(R.id.addVoiceLayout)
    private RelativeLayout addVoiceLayout;
    /**
     * If this is checked when a send succeeds, the homework is also pushed into each selected
     * class's group chat. The post-send reset unchecks it again.
     */
    @InjectView(R.id.sendGroupBtn)
    private SlipButton sendGroupBtn;

    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;

    /**
     * Original paths of the images picked from the album or camera, in pick order. It is shared
     * with MsgAlbumAdapter, which shows them, and its entries are the keys of image2SmallBig. Its
     * size limits further album picks to 5 minus the current count.
     */
    List<String> selectedImageUrlList = new ArrayList<String>();

    @InjectView(R.id.playImg)
    private ImageView playImg; // 语音播放时的图标
    @InjectView(R.id.rightArrow)
    private ImageView rightArrow; // 添加语音时的图标
    @InjectView(R.id.deletebtn)
    private ImageView deleteBtn; // 删除语音时的图标
    /**
     * Banner that reports the send result with the flag icon and text below it; a runnable posted
     * on handler hides it again 3000 ms later.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.text)
    private TextView text;
    /**
     * The grade row and its divider are visible only in class mode, and the student row and its
     * divider only when homeworkType is 0; initWidgits sets this.
     */
    @InjectView(R.id.gradeView)
    private RelativeLayout gradeView;
    @InjectView(R.id.gradeLine)
    private View gradeLine;
    @InjectView(R.id.studentView)
    private RelativeLayout studentView;
    @InjectView(R.id.studentLine)
    private View studentLine;

    /**
     * Length of the recorded clip as returned by VoiceManager.getVoiceLength. It is sent as the
     * voiceLength parameter and shown with a trailing double quote, e.g. 12 is shown as 12".
     */
    private int voiceLength;
    /**
     * Student ids returned by StudentSelectActivity. They are handed back to that screen when it
     * reopens and sent as studentIds. The field is null until students are chosen and is reset to
     * null when the subject or class changes.
     */
    private String selectedId;

    /**
     * 语音控制器
     */
    private VoiceManager voiceManager;
    /**
     * 弹出框的列表
     */
    private ListView subjectsListView;
    private ListView gradeListView;
    private ListView classListView;
    /**
     * 已选学生姓名
     */
    private String selectedName;
    /**
     * 科目
     */
    private Subject selectedSubject;
    /**
     * Subjects with their nested grades and classes, taken from the per-account cache or set by
     * the success callback of getSubjectClassList. It stays null until one of those supplies it.
     */
    private List<Subject> subjectList;
    /**
     * 年级
     */
    private Grade selectedGrade;
    /**
     * Grades of the chosen subject, filled only in class mode when a subject is tapped; the grade
     * picker iterates it, which is why gradeSelect demands a subject first.
     */
    private List<Grade> gradeList;
    /**
     * 班级
     */
    private List<Clazz> classList = new ArrayList<Clazz>();
    /**
     * classList, declared above, is what the class popup lists; selectedClassList is what has been
     * chosen. In individual mode classList is replaced by the chosen subject's own class list. In
     * class mode it keeps its first instance and is cleared and refilled from the chosen grade.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();

    /**
     * Each adapter is rebuilt every time its popup opens, from a name list built at that moment,
     * so it reflects the lists as they are then.
     */
    private PopupListAdapter subjectListAdapter;
    private PopupListAdapter gradeListAdapter;
    private PopupListAdapter classListAdapter;

    /**
     * initPopupWindow creates a new window on every picker tap, so these fields point at the most
     * recent one; the item listeners dismiss through them.
     */
    private PopupWindow subjectSelectWindow;
    private PopupWindow gradeSelectWindow;
    private PopupWindow classSelectWindow;

    /**
     * 录音存放缓存id
     */
    private String fileId;

    /**
     * Shows selectedImageUrlList in the grid; it must be notified after every change to that list,
     * which onActivityResult and the post-send reset do.
     */
    private MsgAlbumAdapter msgAlbumAdapter;

    /**
     * Shared socket client, used only after a successful send to mirror the homework into class
     * group chats.
     */
    private MsgClient msgClient;

    /***************************** network ************************************/

    private File[] fileItems;

    /**
     * Local stores touched while mirroring: the detail store gets one record per class message,
     * and the list store has the class conversation's modify time updated when the socket send
     * succeeds.
     */
    private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; both result banners are hidden through it.
     */
    private final Handler handler = new Handler();
    /**
     * Message from a failed subject load. It is shown when the subject picker is tapped with no
     * subjects and is set only by the failure callback in getSubjectClassList.
     */
    private String errorMessage;
    /**
     * Rebuilt on every send from image2SmallBig: for each selected image, its small and then its
     * big compressed path.
     */
    final List<String> imageList = new ArrayList<String>();
    /**
     * Maps an original image path to a two-element list [small path, big path] written by dealPic.
     * The send step looks up every entry of selectedImageUrlList here, so each picked path needs a
     * matching dealPic call.
     */
    Map<String, List<String>> image2SmallBig = new HashMap<String, List<String>>();
    /**
     * Holder returned by ImageContextUtils.getImageFromCamera; its value is the Uri the camera
     * writes to. It lives only in memory, so onSaveInstanceState copies that Uri into the bundle.
     */
    private Result<Uri> result;
    /**
     * Camera output Uri restored from saved state; onActivityResult falls back to it only when
     * result is null.
     */
    private Uri cameraUri;
    /**
     * Width and height of the last processed image's small copy as "w,h", each side capped at
     * 2000. Every dealPic call overwrites it, so with several images it describes the last one
     * processed.
     */
    String picTip = "";

    /**
     * 0 selects individual homework to chosen students of one class; other values select class
     * mode. The class picker listener is installed only for 0 and 1. onCreate reads the value from
     * the intent, defaulting to 1.
     */
    private int homeworkType = 0;
    /**
     * Horizontal offset passed to showAsDropDown by all three pickers; computed once in onCreate.
     */
    private int popupWindowX = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera output Uri when the activity is recreated while the camera app is
        // open, because the in-memory result holder does not survive that.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        // One layout serves both modes; initWidgits hides the rows that the current mode does not
        // use.
        setContentView(R.layout.send_homework);
        // The mode must be read before initWidgits, which chooses the title, visible rows and
        // class-picker behaviour from it.
        homeworkType = getIntent().getIntExtra("homeworkType", 1);
        // 实例化socket客户端
        msgClient = MsgClient.getInstance();
        // 语音
        voiceManager = new VoiceManager();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The offset is the screen width minus 226 pixels, e.g. a screen 1080 pixels wide gives
        // 854, so each dropdown is shifted that far right of its anchor text.
        popupWindowX = displayMetrics.widthPixels-226;


        // Runs last because it reads homeworkType, popupWindowX, the voice manager and the
        // logged-in user, all set above.
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // The left title button only leaves the screen through onBackPress.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPress();
            }
        };

        // The send action. Its onNoDoubleClick validates the form, builds the request, posts it
        // and handles the reply, all inside this listener.
        final NoDoubleClickListener rightOnClickListener = new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so the result banner and toasts are not covered by
                // it.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // A new id for each send attempt, sent as the messageId parameter.
                final String messageId = UUIDUtils.createId();

                String _smsSign = "";

                // An empty signature falls back to the logged-in user's name, which initWidgits
                // also shows as the field's hint.
                if (StringUtils.isEmpty(signInput.getText().toString())) {
                    _smsSign = getLoginedUser().getName();
                } else {
                    _smsSign = signInput.getText().toString();
                }
                final String smsSign = _smsSign;
                final String content = contentInput.getText().toString();

                // Validation goes in form order and stops at the first gap with a toast: subject,
                // grade (class mode only), class, signature, content, then students (individual
                // mode only). The request is built only when every check passes.
                if (StringUtils.isEmpty(subjectInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                        "请选择科目");
                } else if (homeworkType != 0 && StringUtils.isEmpty(gradeInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请选择年级");
                } else if (StringUtils.isEmpty(classInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                        "请选择班级");
                } else if (Validators.isEmpty(smsSign)) {
                    ToastUtils.displayTextLong(SendMultiHomeworkActivity.this,
                        "签名不能为空");
                } else if (Validators.isEmpty(content)) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                        "发送内容不能为空");
                } else if (homeworkType == 0 && Validators.isEmpty(studentInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请选择学生");
                } else {

                    // The same account id is sent as a parameter and used below for signing.
                    final String accountId = getLoginedUser().getAccountId();

                    RequestParams params = new RequestParams();
                    params.put("accountId", accountId);
                    params.put("messageId", messageId);
                    // subjectInput and selectedSubject are set in the same item click, so a
                    // non-empty subjectInput means selectedSubject is set. The same pairing holds
                    // for gradeInput and selectedGrade in class mode.
                    params.put("subjectId", selectedSubject.getId());
                    if (homeworkType != 0) {
                        params.put("gradeId", selectedGrade.getId());
                    }

                    // Joins the ids of the chosen classes and skips the select-all entry, which
                    // sits in selectedClassList under its toggled name after select-all. E.g. ids
                    // c1 and c2 build "c1,c2," and the trailing comma is cut to give "c1,c2". With
                    // nothing chosen the result is an empty string.
                    String classIdArrayStr = "";
                    for (Clazz _clazz : selectedClassList) {
                        if (!"取消全选".equals(_clazz.getName())) {
                            classIdArrayStr += _clazz.getId() + ",";
                        }
                    }
                    String _classIdArrayStr = "";
                    if (StringUtils.isEmpty(classIdArrayStr)) {
                        _classIdArrayStr = "";
                    } else {
                        _classIdArrayStr = classIdArrayStr.substring(0,
                            classIdArrayStr.length() - 1);
                    }
                    params.put("classId", _classIdArrayStr);
                    params.put("smsSign", smsSign);
                    params.put("content", content);
                    // voiceLength is sent even when no clip is attached. platformType is always
                    // the string 4 and noMMs is always true.
                    params.put("voiceLength", voiceLength + "");
                    params.put("picTip", picTip);
                    params.put("platformType", "4");
                    params.put("studentIds", selectedId);
                    params.put("noMMs", true);

                    /********************** 参数签名start ***************************/
                    // 参数签名字段
                    Map<String, String> securyParams = new HashMap<String, String>();
                    securyParams.put("accountId", accountId);
                    if (!Validators.isEmpty(accountId))
                        params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(
                            securyParams, accountId));
                    /********************** 参数签名end ***************************/

                    final String classIds = _classIdArrayStr;

                    // Attachments are gathered in a fixed order: the voice file first if a clip
                    // exists, then the small and big copy of each selected image. E.g. a clip plus
                    // two images gives five files.
                    final List<File> fileList = new ArrayList<File>();

                    // 获取发送的语音
                    if (!Validators.isEmpty(fileId)) {
                        String path = FileUtils.getVoiceFilePath(fileId);
                        fileList.add(new File(path));
                    }
                    // 获取图片
                    if (!Validators.isEmpty(selectedImageUrlList)) {
                        imageList.clear();
                        for (String url : selectedImageUrlList) {
                            // Each original path needs its entry from dealPic; both compressed
                            // copies of every image are uploaded, not the original.
                            imageList.addAll(image2SmallBig.get(url));
                        }
                        for (String smallUrl : imageList) {
                            fileList.add(new File(smallUrl));
                        }

                    }

                    // A FileNotFoundException from RequestParams is only printed, and the request
                    // is still posted afterwards.
                    if (!Validators.isEmpty(fileList)) {
                        fileItems = fileList.toArray(new File[fileList.size()]);
                        try {
                            params.put("fileItems", fileItems);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network is checked only after all parameters are built. With no network
                    // nothing is sent and the form keeps its content.
                    if (!ContextUtils.hasNetwork(SendMultiHomeworkActivity.this)) {
                        ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请确认网络");
                    } else {

                        // Both onSuccess and onFailure dismiss this dialog before doing anything
                        // else.
                        final ProgressDialog progressDialog = ProgressDialogUtil
                            .createAndShow(SendMultiHomeworkActivity.this,
                                "正在发送...");

                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        // Posts to the sendMultiHomework endpoint under the user's configured base
                        // URL. The text handler passes the response body as a string to onSuccess
                        // or onFailure.
                        asyncHttpClient
                            .post(
                                getLoginedUser().getWebsiteConfig()
                                    .getEtohUrl()
                                    + "/message/sendMultiHomework.htm",
                                params, new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, String responseString) {
                                        progressDialog.dismiss();
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(
                                                responseString);
                                            LogUtils.debug(responseString);
                                            // A success field equal to the string "1" means the
                                            // send was accepted; otherwise the message field is
                                            // toasted. A missing field or a body that is not JSON
                                            // throws JSONException, which is caught below and
                                            // toasted as a parse error.
                                            if ("1".equals(jsonObject
                                                .getString("success"))) {
                                                // 提示发送成功
                                                msgFlagLayout
                                                    .setVisibility(View.VISIBLE);
                                                flag
                                                    .setBackgroundResource(R.drawable.icon_success);
                                                text.setText("发送成功");
                                                // objectList pairs each class id (cId) with the
                                                // server message id created for that class. The map
                                                // lets mirroring give each class its own message id.
                                                JSONArray objectList = jsonObject
                                                    .getJSONArray("objectList");
                                                JSONObject object;
                                                Map<String, String> cid2messageId = new HashMap<String, String>();
                                                for (int i = 0; i < objectList
                                                    .length(); i++) {
                                                    object = objectList
                                                        .getJSONObject(i);
                                                    cid2messageId.put(
                                                        object.getString("cId"),
                                                        object.getString("messageId"));
                                                }

                                                // 隐藏提示
                                                handler.postDelayed(
                                                    new Runnable() {
                                                        // Hides the success banner 3000 ms after it was
                                                        // shown.
                                                        public void run() {
                                                            msgFlagLayout
                                                                .setVisibility(View.INVISIBLE);
                                                        }
                                                    }, 3000);

                                                // Mirroring needs the socket client to be logged in.
                                                // If it is not, one toast is shown and no local
                                                // records are written for any class.
                                                if (sendGroupBtn.isChecked()) {

                                                    if (!MsgClient.getInstance()
                                                        .isLogined()) {
                                                        ToastUtils
                                                            .displayTextShort(
                                                                SendMultiHomeworkActivity.this,
                                                                "同步微信群聊失败,微信服务器连接异常");
                                                    } else {
                                                        // One group-chat message per class id. Each
                                                        // MsgDetail is built with that class's server
                                                        // message id in two argument slots and the class as
                                                        // the group target. The socket message carries the
                                                        // same id as UTF-8 bytes.
                                                        for (String classId : classIds.split(",")) {
                                                            final MsgDetail details = new MsgDetail(
                                                                cid2messageId.get(classId),
                                                                loginedUser.getAccountId(),
                                                                "",
                                                                ToType.GROUP.getValue(),
                                                                classId, true,
                                                                MsgType.HOMEWORK.getValue(),
                                                                cid2messageId.get(classId),
                                                                new Date(), true, false, "");

                                                            // 记录数据库
                                                            msgDetailDaoAdapter
                                                                .addDetails(details);

                                                            // 发送消息
                                                            FromClientMsgExtMessage msg = new FromClientMsgExtMessage(
                                                                details.getId(),
                                                                loginedUser.getAccountId(),
                                                                ToType.GROUP, classId,
                                                                MsgType.HOMEWORK,
                                                                StringUtil.getBytes(
                                                                    cid2messageId.get(classId),
                                                                    "utf-8"), "");

                                                            // The detail is already stored by addDetails before
                                                            // this call. A true return marks it sent and moves
                                                            // the class conversation's modify time to the
                                                            // detail's receive time. A false return only shows a
                                                            // toast, once for each class that fails.
                                                            boolean s = msgClient
                                                                .sendMessage(
                                                                    null,
                                                                    null,
                                                                    msg);
                                                            if (s) {
                                                                msgDetailDaoAdapter
                                                                    .modifyMsgSent(details
                                                                        .getId());
                                                                msgListDaoAdapter
                                                                    .modifyModifyTime(
                                                                        details
                                                                            .getToId(),
                                                                        details
                                                                            .getToType(),
                                                                        loginedUser
                                                                            .getAccountId(),
                                                                        details
                                                                            .getReceiveTime());
                                                            } else {
                                                                ToastUtils
                                                                    .displayTextShort(
                                                                        SendMultiHomeworkActivity.this,
                                                                        "同步微信群聊失败");
                                                            }
                                                        }
                                                    }
                                                }

                                                // 重置所有控件
                                                subjectInput.setText("");
                                                // After any accepted send, with or without
                                                // mirroring, the form is cleared for new homework.
                                                // This covers the pickers, the signature (back to
                                                // the user's name), the content, the images with
                                                // their compressed-path map, the students, the group
                                                // toggle and the voice row.
                                                gradeInput.setText("");
                                                selectedClassList.clear();
                                                classInput.setText("");
                                                signInput.setText(getLoginedUser().getName());
                                                contentInput.setText("");
                                                selectedImageUrlList.clear();
                                                studentInput.setText("");
                                                selectedName="";
                                                selectedId=null;
                                                image2SmallBig.clear();
                                                imageList.clear();
                                                sendGroupBtn.setChecked(false);
                                                // An empty fileId makes the next send skip the voice
                                                // file; the recorded file on disk is left as is
                                                // here.
                                                fileId = "";
                                                addVoiceText.setVisibility(View.VISIBLE);
                                                existVoiceLayout.setVisibility(View.GONE);
                                                rightArrow.setVisibility(View.VISIBLE);
                                                deleteBtn.setVisibility(View.GONE);
                                                voiceTimeText.setVisibility(View.GONE);
                                                // The grid reads selectedImageUrlList directly, so
                                                // it has to be refreshed after that list is cleared.
                                                msgAlbumAdapter.notifyDataSetChanged();
                                            } else {
                                                // A rejected send keeps the form untouched and shows
                                                // the server's message text.
                                                ToastUtils
                                                    .displayTextShort(
                                                        SendMultiHomeworkActivity.this,
                                                        jsonObject
                                                            .getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtils
                                                .displayTextShort(
                                                    SendMultiHomeworkActivity.this,
                                                    "解析json异常");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, String responseString, Throwable e) {
                                        // If the body is JSON, its message field is shown;
                                        // otherwise the timeout text is used. A non-empty body
                                        // that is not JSON ends in the parse-error toast with no
                                        // banner. The form is never reset on failure, so the user
                                        // can send again.
                                        progressDialog.dismiss();
                                        JSONObject jsonObject;
                                        try {
                                            // 无响应内容时按超时提示
                                            jsonObject = new JSONObject(
                                                responseString == null ? "{}" : responseString);
                                            // 提示发送失败
                                            msgFlagLayout
                                                .setVisibility(View.VISIBLE);
                                            flag.setBackgroundResource(R.drawable.icon_failure);
                                            String text2 = null;
                                            if (jsonObject.has("message")) {
                                                text2 = jsonObject
                                                    .getString("message");
                                            } else {
                                                text2 = "发送超时，请注意查看发件箱";
                                            }
                                            text.setText(text2);

                                            // 隐藏提示
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    msgFlagLayout
                                                        .setVisibility(View.INVISIBLE);
                                                }
                                            }, 3000);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            ToastUtils
                                                .displayTextShort(
                                                    SendMultiHomeworkActivity.this,
                                                    "解析json异常");
                                        }

                                    }
                                });
                    }
                }

            }
        };
        // The title text is empty here because initWidgits sets it from homeworkType; the right
        // action is labelled 发送.
        return new TitleBarWraper("", onClickListener, "发送", rightOnClickListener);
    }

    /**
     * Sets up the screen for the current mode and attaches every listener; called once from
     * onCreate. The subject list comes from the cache when present; otherwise a background load
     * starts, and the subject picker shows errorMessage until the load fills subjectList.
     */
    private void initWidgits() {

        // Individual mode shows the student row and hides the grade row; class mode does the
        // reverse. The title changes to match.
        if (homeworkType == 0) {
            title.setText("发个人作业");
            gradeView.setVisibility(View.GONE);
            gradeLine.setVisibility(View.GONE);
            studentView.setVisibility(View.VISIBLE);
            studentLine.setVisibility(View.VISIBLE);
        } else {
            title.setText("发班级作业");
            studentView.setVisibility(View.GONE);
            studentLine.setVisibility(View.GONE);
            gradeView.setVisibility(View.VISIBLE);
            gradeLine.setVisibility(View.VISIBLE);
        }
        // The user's name is the hint because an empty signature is replaced by it when sending.
        signInput.setHint(getLoginedUser().getName());
        // Group-chat mirroring starts switched off for every new screen.
        sendGroupBtn.setChecked(false);




        // The cache key is per account, so one teacher's subjects are not shown to another user.
        // Cached data is used as it is, with no refresh.
        Object obj = CacheUtils.getObjectFromCache("teacher.homework.subject"
                + getLoginedUser().getAccountId());
        if (obj != null) {
            subjectList = (List<Subject>) obj;

        } else {
            // 查询科目列表数据
            getSubjectClassList();
        }

        subjectSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing list means the load has not finished or has failed; the
                // toast shows errorMessage, which only the failure callback fills.
                if (Validators.isEmpty(subjectList)) {
                    ToastUtils.displayTextLong(SendMultiHomeworkActivity.this,errorMessage);
                }else {

                    // Each tap inflates a new popup window and looks up its list view before
                    // filling it.
                    subjectSelectWindow = initPopupWindow();
                    subjectsListView = (ListView) subjectSelectWindow
                            .getContentView().findViewById(R.id.listView);
                    if (subjectSelectWindow.isShowing()) {
                        subjectSelectWindow.dismiss();
                        return;
                    } else {
                        // 修改背景
                        subjectSelect.setBackgroundResource(R.drawable.btn_icon_up);
                        // The popup is anchored under subjectText and shifted right by
                        // popupWindowX. The dismiss listener set below puts the down arrow back.
                        subjectSelectWindow.showAsDropDown(subjectText, popupWindowX, 0);
                        // 填充数据
                        final List<String> subjectNameList = new ArrayList<String>();
                        // Names follow subjectList order, so the tapped position gives the name
                        // and the name gives the Subject in the item listener.
                        for (Subject subject : subjectList) {
                            subjectNameList.add(subject.getName());
                        }
                        subjectListAdapter = new PopupListAdapter(
                                SendMultiHomeworkActivity.this, subjectNameList);
                        subjectsListView.setAdapter(subjectListAdapter);
                        // 点击事件监听
                        subjectsListView
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0,
                                                            View arg1, int arg2, long arg3) {
                                        // Choosing a subject makes everything below it stale, so
                                        // the grade, class and student choices are cleared before
                                        // the new subject's data is taken.
                                        String subjectName = subjectNameList.get(arg2);
                                        subjectInput.setText(subjectName);
                                        subjectSelectWindow.dismiss();

                                        // 重置子级
                                        gradeInput.setText("");
                                        classInput.setText("");
                                        selectedClassList.clear();
                                        studentInput.setText("");
                                        selectedName = "";
                                        selectedId = null;

                                        // Matching is by name, so if two subjects share a name the
                                        // later one wins. Individual mode takes the subject's
                                        // class list directly; class mode takes its grade list.
                                        for (Subject subject : subjectList) {
                                            if (subjectName.equals(subject.getName())) {
                                                selectedSubject = subject;
                                                if (homeworkType == 0) {
                                                    classList = subject.getClassList();
                                                } else if (homeworkType == 1) {
                                                    gradeList = subject.getGradeList();
                                                }

                                            }
                                        }
                                    }
                                });
                        subjectSelectWindow
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        subjectSelect
                                                .setBackgroundResource(R.drawable.btn_icon_down);
                                    }
                                });
                    }
                }
            }
        });

        gradeSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grades come from the subject chosen earlier, so a subject must be picked before
                // this popup opens.
                if (StringUtils.isEmpty(subjectInput.getText()
                        .toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请选择科目");
                } else {
                    // Like the subject picker, each tap builds a new popup window and list.
                    gradeSelectWindow = initPopupWindow();
                    gradeListView = (ListView) gradeSelectWindow
                            .getContentView().findViewById(R.id.listView);
                    if (gradeSelectWindow.isShowing()) {
                        gradeSelectWindow.dismiss();
                        return;
                    } else {
                        // 修改背景
                        gradeSelect.setBackgroundResource(R.drawable.btn_icon_up);
                        gradeSelectWindow.showAsDropDown(gradeText, popupWindowX, 0);
                        // 填充数据
                        final List<String> gradeNameList = new ArrayList<String>();
                        // Names follow gradeList order so the tapped position gives back the grade
                        // name.
                        for (Grade grade : gradeList) {
                            gradeNameList.add(grade.getName());
                        }

                        gradeListAdapter = new PopupListAdapter(
                                SendMultiHomeworkActivity.this, gradeNameList);
                        gradeListView.setAdapter(gradeListAdapter);
                        // 点击事件监听
                        gradeListView
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0,
                                                            View arg1, int arg2, long arg3) {
                                        // A new grade clears the class choice, because the class
                                        // popup will now list this grade's classes.
                                        String gradeName = gradeNameList.get(arg2);
                                        gradeInput.setText(gradeName);
                                        gradeSelectWindow.dismiss();

                                        // 重置
                                        classInput.setText("");
                                        selectedClassList.clear();

                                        for (Grade grade : gradeList) {
                                            if (gradeName.equals(grade.getName())) {
                                                selectedGrade = grade;

                                                // classList keeps its instance and is refilled. If
                                                // the grade has more than one class, a Clazz named
                                                // 全选 is put at index 0 as a select-all row, e.g.
                                                // three classes give four rows; a grade with one
                                                // class gets no such row.
                                                classList.clear();
                                                classList.addAll(grade.getClassList());

                                                if (classList.size() > 1) {
                                                    Clazz _class = new Clazz(
                                                            "全选");
                                                    classList.add(0, _class);
                                                }

                                            }
                                        }
                                    }
                                });
                        gradeSelectWindow
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        gradeSelect
                                                .setBackgroundResource(R.drawable.btn_icon_down);
                                    }
                                });
                    }
                }

            }
        });

        // In individual mode the class picker allows one choice, and each choice clears the chosen
        // students, since students belong to one class.
        if (homeworkType == 0) {
            classSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmpty(subjectInput.getText()
                            .toString())) {
                        ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                                "请选择科目");
                    } else {
                        // A new popup window is built per tap, as in the other pickers.
                        classSelectWindow = initPopupWindow();
                        classListView = (ListView) classSelectWindow
                                .getContentView().findViewById(R.id.listView);
                        if (classSelectWindow.isShowing()) {
                            classSelectWindow.dismiss();
                            return;
                        } else {
                            // 修改背景
                            classSelect.setBackgroundResource(R.drawable.btn_icon_up);
                            classSelectWindow.showAsDropDown(classText, popupWindowX, 0);
                            // 填充数据

                            final List<String> classNameList = new ArrayList<String>();
                            // Names follow classList order so the position gives back the name.
                            for (Clazz clazz : classList) {
                                classNameList.add(clazz.getName());
                            }
                            classListAdapter = new PopupListAdapter(
                                    SendMultiHomeworkActivity.this, classNameList);
                            classListView.setAdapter(classListAdapter);
                            // 点击事件监听
                            classListView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0,
                                                                View arg1, int arg2, long arg3) {
                                            String className = classNameList.get(arg2);
                                            classInput.setText(className);
                                            classSelectWindow.dismiss();

                                            // 重置
                                            studentInput.setText("");
                                            selectedName = "";
                                            selectedId = null;

                                            // The list is cleared and refilled for each class
                                            // whose name matches, so it ends up holding one class,
                                            // the last match. The student picker reads the first
                                            // entry for its class id.
                                            for (Clazz clazz : classList) {
                                                if (className.equals(clazz.getName())) {
                                                    selectedClassList.clear();
                                                    selectedClassList.add(clazz);
                                                }
                                            }
                                        }
                                    });
                            classSelectWindow
                                    .setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            classSelect
                                                    .setBackgroundResource(R.drawable.btn_icon_down);
                                        }
                                    });
                        }
                    }
                }
            });
        } else if (homeworkType == 1) {
            // In class mode the picker allows several choices. The chosen state is kept on each
            // Clazz and mirrored in selectedClassList.
            classSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmpty(gradeInput.getText()
                            .toString())) {
                        ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                                "请选择年级");
                    } else {
                        // Requires a grade, because classList is filled only when a grade is
                        // chosen.
                        classSelectWindow = initPopupWindow();
                        classListView = (ListView) classSelectWindow
                                .getContentView().findViewById(R.id.listView);
                        if (classSelectWindow.isShowing()) {
                            classSelectWindow.dismiss();
                            return;
                        } else {
                            // 修改背景
                            classSelect.setBackgroundResource(R.drawable.btn_icon_up);
                            classSelectWindow.showAsDropDown(classText, popupWindowX, 0);
                            // 填充数据

                            for (Clazz clazz : classList) {
                                // Before the popup shows, each row's selected flag is reset from
                                // selectedClassList, since flags can be out of date after a grade
                                // change or the post-send clear.
                                if (selectedClassList.contains(clazz)) {
                                    clazz.setSelected(true);
                                } else {
                                    clazz.setSelected(false);
                                }
                            }
                            // This adapter draws rows from classList together with their selected
                            // flags; it is notified after every tap below.
                            final ClazzPopupAdapter clazzPopupAdapter = new ClazzPopupAdapter(
                                    SendMultiHomeworkActivity.this, classList);
                            classListView.setAdapter(clazzPopupAdapter);
                            // 点击事件监听
                            classListView
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0,
                                                                View arg1, int arg2, long arg3) {
                                            // Row 0 acts as the select-all toggle only while its
                                            // name is 全选 or 取消全选; any other row toggles one class.
                                            // Select-all renames the row to 取消全选 and adds every
                                            // row, itself included, to selectedClassList. Tapping
                                            // it again restores the name 全选 and clears all
                                            // choices.
                                            Clazz clazz = classList.get(arg2);

                                            // 如果包含全选选项并且全选还未打勾
                                            if ((arg2 == 0) && "全选".equals(clazz.getName())) {
                                                clazz.setName("取消全选");
                                                // 重新记录所有选中的班级
                                                selectedClassList.clear();
                                                selectedClassList.addAll(classList);
                                                for (Clazz _clazz : classList) {
                                                    _clazz.setSelected(true);
                                                }
                                            } else if ((arg2 == 0)
                                                    && "取消全选".equals(clazz.getName())) {
                                                // Deselecting all also clears every row's selected
                                                // flag, so the adapter shows no ticks after the
                                                // refresh below.
                                                clazz.setName("全选");
                                                // 重新记录所有选中的班级
                                                selectedClassList.clear();
                                                for (Clazz _clazz : classList) {
                                                    _clazz.setSelected(false);
                                                }

                                            } else {
                                                // Toggling one class adds or removes only that
                                                // entry; the select-all row keeps its current name
                                                // and place in the list.
                                                if (clazz.isSelected()) {
                                                    // 反选
                                                    clazz.setSelected(false);
                                                    // 在已选数组中移除
                                                    selectedClassList.remove(clazz);
                                                } else {
                                                    // 正选
                                                    clazz.setSelected(true);
                                                    // 在已选数组中添加
                                                    selectedClassList.add(clazz);
                                                }
                                            }
                                            clazzPopupAdapter.notifyDataSetChanged();

                                            // 已选班级显示在输入框
                                            String classStr = "";
                                            // The input shows each chosen class name followed by
                                            // "; " and skips the renamed select-all row, e.g.
                                            // Class 1 and Class 2 give "Class 1; Class 2; ". If
                                            // the text is empty, send validation asks for a class.
                                            if (!Validators.isEmpty(selectedClassList)) {
                                                for (Clazz _clazz : selectedClassList) {
                                                    if (!"取消全选".equals(_clazz.getName())) {
                                                        classStr += _clazz.getName() + "; ";
                                                    }
                                                }
                                            }
                                            classInput.setText(classStr);
                                        }
                                    });
                            classSelectWindow
                                    .setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            classSelect
                                                    .setBackgroundResource(R.drawable.btn_icon_down);
                                        }
                                    });
                        }
                    }
                }
            });
        }


        // Students can be chosen only after a subject and a class, because the student screen is
        // opened for the first selected class.
        studentSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(subjectInput.getText()
                        .toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请先选择科目");
                } else if (StringUtils.isEmpty(classInput.getText()
                        .toString())) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请先选择班级");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SendMultiHomeworkActivity.this,
                            StudentSelectActivity.class);
                    // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering
                    // onUserLeaveHint on the current activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The current choice is passed in so the picker can show it; the new choice
                    // comes back under SELECT_STUDENT.
                    intent.putExtra("selectedName", selectedName);
                    intent.putExtra("selectedId", selectedId);
                    // In individual mode a non-empty classInput comes with exactly one entry in
                    // selectedClassList, because both are set in the same item click and cleared
                    // together.
                    intent.putExtra("classId", selectedClassList.get(0).getId());
                    startActivityForResult(intent, SELECT_STUDENT);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            }
        });

        addVoiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs network, external storage and the microphone permission, checked
                // in that order. A missing permission is requested with code 8, and
                // onRequestPermissionsResult then tells the user to tap again.
                if (!ContextUtils.hasNetwork(SendMultiHomeworkActivity.this)) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请先连接Wifi或蜂窝网络");
                } else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                } else if (!PermissionUtils.checkPermission(SendMultiHomeworkActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请按照提示允许权限后重试");
                    PermissionUtils.requestPermission(SendMultiHomeworkActivity.this, Manifest.permission.RECORD_AUDIO, 8);
                } else {
                    // Any playing clip is stopped before a new recording can replace it.
                    voiceManager
                            .stopVoicePlaying(playImg);
                    final VoiceDialog voiceDialog = new VoiceDialog(
                            SendMultiHomeworkActivity.this, R.style.dialog);
                    // A recording that is too short only closes the dialog, and any earlier clip
                    // stays attached.
                    voiceDialog.setOnRecordStopedListener(new OnRecordStopedListener() {
                        @Override
                        public void onTooShort() {
                            voiceDialog.dismiss();
                        }

                        @Override
                        public void onRecordStoped(boolean isSuccess, String fileId) {
                            voiceDialog.dismiss();
                            // On success the add-voice row is swapped for the clip row with a
                            // delete button, and fileId now names the clip that send will attach.
                            if (isSuccess) {
                                addVoiceText.setVisibility(View.GONE);
                                existVoiceLayout.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.GONE);
                                deleteBtn.setVisibility(View.VISIBLE);
                                SendMultiHomeworkActivity.this.fileId = fileId;
                                // Reads the clip's bytes by id and writes them back through
                                // saveVoice, then measures the clip for the label and the
                                // voiceLength parameter.
                                byte[] voiceBytes = FileUtils.getVoiceBytes(SendMultiHomeworkActivity.this.fileId);
                                FileUtils.saveVoice(
                                    SendMultiHomeworkActivity.this.fileId,
                                    voiceBytes);
                                voiceTimeText.setVisibility(View.VISIBLE);
                                voiceLength = voiceManager
                                        .getVoiceLength(SendMultiHomeworkActivity.this.fileId);
                                voiceTimeText.setText(voiceLength
                                        + "\"");
                            }
                        }
                    });
                    if (!voiceDialog.isShowing()) {
                        voiceDialog.show();
                    }
                }
            }
        });

        existVoiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing icon is set before playback starts; VoiceManager gets the same
                // ImageView, and stopVoicePlaying takes that view as well.
                playImg
                        .setBackgroundResource(R.drawable.bjq_voice_playing_f3);

                voiceManager.playRecordVoice(
                    fileId,
                    playImg);
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the recorded file and clears fileId so the next send has no voice
                // attachment. Playback is stopped because the clip no longer exists.
                FileUtils.deleteVoice(fileId);
                fileId = "";
                addVoiceText.setVisibility(View.VISIBLE);
                existVoiceLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                // 停止语音播放
                voiceManager
                        .stopVoicePlaying(playImg);
            }
        });

        // One photo-source dialog serves both buttons below and is also handed to MsgAlbumAdapter.
        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
                this, false);

        selectPhotoDialog.setChooseAlbumBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album may return at most 5 minus the images already chosen, e.g. with 2
                // chosen it allows 3 more. Results arrive under LOAD_IMAGE_FROM_ALBUM.
                AlbumUtils.gotoAlbumForMulti(SendMultiHomeworkActivity.this, 5 - selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM, false);
                selectPhotoDialog.dismiss();
            }
        });

        selectPhotoDialog.setTakePhotoBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing camera permission is requested with code 4. Otherwise the camera is
                // launched and the returned holder is kept in result for onActivityResult and
                // onSaveInstanceState.
                if (!PermissionUtils.checkPermission(SendMultiHomeworkActivity.this, Manifest.permission.CAMERA)) {
                    ToastUtils.displayTextShort(SendMultiHomeworkActivity.this,
                            "请打开设置中的相机权限");
                    PermissionUtils.requestPermission(SendMultiHomeworkActivity.this, Manifest.permission.CAMERA, 4);
                } else {
                    result = ImageContextUtils.getImageFromCamera(SendMultiHomeworkActivity.this, LOAD_IMAGE_FROM_CAMERA);
                }
                selectPhotoDialog.dismiss();
            }
        });

        // The adapter receives the shared selectedImageUrlList, the dialog and the screen width in
        // pixels.
        msgAlbumAdapter = new MsgAlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList,
            DisplayUtils.getDisplayMetrics(this).widthPixels);
        albumDisplayView.setAdapter(msgAlbumAdapter);

        // Every edit to the content text passes through EmojiFilter.
        contentInput.setFilters(new InputFilter[]{new EmojiFilter()});

    }

    /**
     * Builds an empty focusable popup sized to its content from the shared list layout; callers
     * look up R.id.listView in it and fill it. A focusable popup with a background drawable takes
     * key and touch focus and closes on a touch outside it.
     */
    private PopupWindow initPopupWindow() {
        final View contentView = getLayoutInflater().inflate(
                R.layout.popupwindow_list_nx, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // 设置弹出框背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_class_pop));
        return popupWindow;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is examined, and an empty array, as when the request is
        // interrupted, is ignored. Codes 4 and 8 match the camera and microphone requests made in
        // initWidgits.
        if (grantResults.length > 0) {
            if (requestCode == 4) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial with no rationale to show means the user chose not to be asked
                    // again, so the app's settings page is opened. Any other denial asks again. A
                    // grant only asks the user to repeat the tap, because the original action is
                    // not resumed.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else {
                        ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
                        PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 4);
                    }
                } else {
                    ToastUtils.displayTextShort(this, "权限已获取，请重试");
                }
            }
            // The microphone request is handled the same way as the camera one above.
            if (requestCode == 8) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else {
                        ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
                        PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 8);
                    }
                } else {
                    ToastUtils.displayTextShort(this, "权限已获取，请重试");
                }
            }
        }
        // The superclass call runs after this class's handling for both codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 查询科目、班级数据
     *
     */
    private void getSubjectClassList() {
        // 查询科目列表
        SubjectClassListTask subjectsTask = new SubjectClassListTask(
                this, true);
        // On success the list is cached under the same per-account key initWidgits reads and
        // becomes subjectList. The subject picker uses whatever has arrived by the time it is
        // tapped.
        subjectsTask
                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                        List<Subject> resp = (List<Subject>) result
                                .getObject();

                        CacheUtils.setObjectToCache("teacher.homework.subject"
                                + getLoginedUser().getAccountId(), resp);

                        subjectList = resp;
                    }
                });
        subjectsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                // Kept for the toast the subject picker shows while subjectList is empty.
                errorMessage = result.getMessage();
            }
        });
        // The logged-in user is the only input to the load.
        subjectsTask.execute(new Params(getLoginedUser()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, photos and student choices leave all state unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case LOAD_IMAGE_FROM_ALBUM:
                // Takes the album selection and clears it at the source, so the same picks are not
                // added again next time. Each picked image is passed to dealPic with 50; camera
                // photos use 30.
                List<ImageItem> imageItems = AlbumConfig.getSelListAndClear();
                for (ImageItem imageItem : imageItems) {
                    selectedImageUrlList.add(imageItem.imagePath);
                    dealPic(imageItem.imagePath, 50);
                }
                msgAlbumAdapter.notifyDataSetChanged();
                break;
            case LOAD_IMAGE_FROM_CAMERA:
                // result was stored when the camera was launched, and it holds the output Uri for
                // the photo. After recreation the Uri comes from the saved state instead.
                Uri uri = result != null ? result.getValue() : cameraUri;
                // The photo's Uri is resolved to a file path, and the photo is also added to
                // TempAlbumResource's selection list before being processed like an album image.
                String path = UriUtils.getFilePathFromURI(this, uri);
                net.quatenex.szxy.nx.android.entity.ImageItem imageItem = new net.quatenex.szxy.nx.android.entity.ImageItem();
                imageItem.imagePath = path;
                TempAlbumResource.mSelectedAlbumList.add(imageItem);
                selectedImageUrlList.add(path);
                if (!Validators.isEmpty(selectedImageUrlList)) {
                    dealPic(path, 30);
                    msgAlbumAdapter.notifyDataSetChanged();
                }
                break;
            case SELECT_STUDENT:
                if (data != null) {
                    // Replaces the earlier student choice with the returned names and ids; without
                    // data the old choice stays.
                    selectedName = data.getStringExtra("selectedName");
                    selectedId = data.getStringExtra("selectedId");
                    studentInput.setText(selectedName);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Writes two resized copies of the image into Constants.IMAGE_PATH, both named from one new
     * id: id_big.jpg bounded by 1000 by 1000 and id.jpg bounded by 500 by 500, both with svalue.
     * It then maps the original path to [small, big] in image2SmallBig for the send step.
     */
    private void dealPic(String path, int svalue) {
        String id = UUIDUtils.createId();
        String samllPath = Constants.IMAGE_PATH + id + ".jpg";
        String bigPath = Constants.IMAGE_PATH + id + "_big.jpg";
        ImageUtils.changeOppositeSizeCompress(this, path, bigPath, 1000, 1000, svalue);
        ImageUtils.changeOppositeSizeCompress(this, path, samllPath, 500, 500, svalue);
        List<String> list = new ArrayList<String>();
        list.add(samllPath);
        list.add(bigPath);
        image2SmallBig.put(path, list);
        // Decodes only the bounds of the small copy, so no bitmap is allocated, and keeps its size
        // as picTip after capping each side at 2000. E.g. 500 by 375 gives "500,375"; a file that
        // cannot be decoded leaves both bounds at -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(samllPath, options);
        Log.d("picsTip", options.outWidth + "," + options.outHeight);
        options.outWidth = options.outWidth > 2000 ? 2000 : options.outWidth;
        options.outHeight = options.outHeight > 2000 ? 2000 : options.outHeight;
        picTip = options.outWidth + "," + options.outHeight;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output Uri so the photo can still be found if the activity is recreated
        // while the camera is open. When result is null, as after an earlier recreation, the
        // restored cameraUri is saved again.
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases voice playback so it does not go on after the screen is destroyed.
        voiceManager.onDestroyPlaying();
    }

}
