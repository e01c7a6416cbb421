/*
 * Runs a form for submitting a work entry. The user picks a category, a name, up to a fixed number
 * of images and an author statement. Picked images enter selectedImageUrlList through
 * onActivityResult, from either the album picker or the camera. The upload button compresses each
 * image into three sizes and posts them together under a fresh uuid kept in epEntryId; only a
 * success reply sets imageUploadFlag. The submit button then checks the image count and that flag
 * in validateEpTypeUpload, and runs AddEpEntryTask with the same epEntryId, so images must be
 * uploaded before the entry is submitted.
 */
package net.quatenex.szxy.nx.android.activity.action;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.AlbumUtils;
import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.VersionUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.AppApplication;
import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.adapter.EpAlbumAdapter;
import net.quatenex.szxy.nx.android.asynctask.action.AddEpEntryTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.EpEntryUploadDialog;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.EpEntryTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.DeviceUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonOneBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品上传页面
 */
public class ActionUploadActivity extends BaseActivity{

    private String eventName = "环保活动上传";
    private String eventTag = "hbhdsc";

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.nameLayout)
    private RelativeLayout nameLayout;//作品名称*

    @InjectView(R.id.nameCheckText)
    private TextView nameCheckText;

    @InjectView(R.id.typeLayout)
    private RelativeLayout typeLayout;//作品类别*

    @InjectView(R.id.typeCheckText)
    private TextView typeCheckText;

    @InjectView(R.id.picLayout)
    private RelativeLayout picLayout;//作品上传*

    @InjectView(R.id.wordLayout)
    private RelativeLayout wordLayout;//作者说

    @InjectView(R.id.wordCheckText)
    private TextView wordCheckText;

    @InjectView(R.id.uploadBtn)
    private Button uploadBtn;//提交

    /**
     * Set once in onCreate from getWordUploadMaxLength and passed to the author-statement editor
     * as its max_length extra.
     */
    private int wordMaxLength;
    private String actName;
    private String userId ;
    /**
     * Replaced with a new id on every press of the image upload button and sent as "uuid"; submit
     * reuses the latest value so the entry record refers to the last uploaded batch, and it stays
     * null until the first press.
     */
    private String epEntryId;
    private String entryName;
    /**
     * Stays 0 until the picture section is tapped or a category is chosen, both of which set it
     * from getImgUploadMaxNum; the adapter is built with this initial value.
     */
    private int imgMaxNum;
    private EpAlbumAdapter epAlbumAdapter;

    @InjectView(R.id.uploadImageBtn)
    private Button uploadImageBtn;
    @InjectView(R.id.uploadImageCancelBtn)
    private Button uploadImageCancelBtn;
    @InjectView(R.id.albumDisplayView)
    private MyGridView albumDisplayView;
    @InjectView(R.id.addImageIcon)
    private ImageView addImageIcon;
    /**
     * Request codes passed to startActivityForResult and the pickers; each must be distinct
     * because onActivityResult branches on them.
     */
    private final static int LOAD_IMAGE_FROM_ALBUM = 1;
    //拍照
    private final static int LOAD_IMAGE_FROM_CAMERA = 2;

    private final static int UPLOAD_TO_NAME = 3;
    private final static int UPLOAD_TO_WORD = 4;

    /**
     * Filled by ImageContextUtils.getImageFromCamera when the camera is opened; its value is the
     * Uri the photo will be written to, read back in onActivityResult and onSaveInstanceState.
     */
    private Result<Uri> result;

    /**
     * Photo location kept across recreation of the screen while the camera is open.
     */
    private Uri cameraUri;
    
    /**
     * Holds three files per selected image (full, 292 and 120 sizes) in that order, so size / 3 is
     * the image count; for example 6 files mean 2 images.
     */
    List<File> imageFileList = new ArrayList<File>();
    //用来存储上传的地址
    List<String> selectedImageUrlList = new ArrayList<String>();
    //上传文件是否成功
    private boolean imageUploadFlag = false;

    @InjectView(R.id.imageDisplayLayout)
    private RelativeLayout imageDisplayLayout;
    /**
     * Base URL chosen in onCreate; both the image upload post and AddEpEntryTask build their
     * requests on it.
     */
    private String preUrl = "";
    /**
     * Stays an empty string when the phone-state permission is denied, and is then sent empty in
     * the upload and submit parameters.
     */
    private String imei = "";//区分同一账号不同设备的参数




    /**
     * Restores the camera Uri before anything else so a photo taken while the screen was recreated
     * can still be found, then builds the form and starts the permission requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.action_upload);
        userId = getIntent().getStringExtra("userId");
        actName = getIntent().getStringExtra("actName");
        // Fixed at 150 by getWordUploadMaxLength.
        wordMaxLength = getWordUploadMaxLength();
        //拼接域名
        if(ApplicationConfigHelper.isLoginedEdition(this)) {
            // The logged-in edition posts to the user's website config address; otherwise the
            // app-wide mpweb address is used.
            preUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
        }else{
            preUrl = ApplicationConfigHelper.getMpwebUrl();
        }
        // Widgets are wired before permissions are requested, so the form works even if both
        // permissions are refused.
        initWidget();

        requestPermissions();
    }
    /**
     * requestEach emits one Permission per name, and only the phone-state result is handled here.
     * The camera result is ignored because requestCameraPermissions asks again right before a
     * photo is taken. On grant the IMEI is stored on the logged-in user and persisted, but only
     * when a user exists and the IMEI is non-empty and not made only of zeros; for example
     * "000000000000000" is skipped.
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach("android.permission.READ_PHONE_STATE","android.permission.CAMERA")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.name.equals("android.permission.READ_PHONE_STATE")) {
                            //READ_PHONE_STATE权限
                            if (permission.granted) {//如果获取权限
                                imei = DeviceUtils.getInstance(ActionUploadActivity.this).getImei();
                                if(getLoginedUser()== null || StringUtils.isEmpty(imei)){

                                }else {
                                    if(!imei.matches("[0]+")) {
                                        LoginedUser loginedUser = getLoginedUser();
                                        loginedUser.setImei(imei);
                                        ApplicationConfigHelper.setLastLoginUserInfo(ActionUploadActivity.this, loginedUser);
                                    }
                                }
                            }
                        }
                    }
                });
    }
    /**
     * On grant, opens the camera and keeps the returned holder in result so the photo location
     * survives until onActivityResult. A refusal shows one of two toasts, depending on whether the
     * system will still prompt next time.
     */
    private void requestCameraPermissions(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(android.Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {//如果获取权限
                            result = ImageContextUtils.getImageFromCamera(ActionUploadActivity.this, LOAD_IMAGE_FROM_CAMERA);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝  没有选择不再询问
                            ToastUtils.displayTextShort(ActionUploadActivity.this,"用户拒绝  没有选择不再询问");
                        } else {
                            // 用户拒绝，不再询问
                            ToastUtils.displayTextShort(ActionUploadActivity.this,"用户拒绝，不再询问");
                        }
                    }
                });
    }

    /**
     * Returns "act" in the non-logged-in edition or for a teacher, and "base" for any other
     * logged-in user. The same value goes into the upload parameters, the submit task and the My
     * Works URL.
     */
    public String getUserTarget() {
        String userTarget = "base";
            if(!ApplicationConfigHelper.isLoginedEdition(this)){
                userTarget = "act";
            }else{
                if(loginedUser.isTeacher()){
                    userTarget = "act";
                }else{
                    userTarget = "base";
                }
            }
        return userTarget;
    }

    /**
     * Attaches every click handler on the form. The upload and submit handlers share epEntryId,
     * imageFileList and imageUploadFlag, so the upload must finish before submit passes
     * validation.
     */
    private void initWidget() {
        rightBtn.setVisibility(View.GONE);
        title.setText("作品上传");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        //点击跳转至作品名称编辑页面
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActionUploadActivity.this, EpEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("upload_word", nameCheckText.getText().toString());
                // The name editor is bounded to 5 to 10 characters through extras; the edited text
                // comes back under UPLOAD_TO_NAME.
                intent.putExtra("max_length",10);
                intent.putExtra("min_length",5);
                intent.putExtra("is_name",true);
                startActivityForResult(intent, UPLOAD_TO_NAME);
            }
        });
        //选取作品
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpEntryUploadDialog dialog = new EpEntryUploadDialog(ActionUploadActivity.this, "作品类别", new Callback2() {
                    @Override
                    public void callback(Object... result) {
                        // result[0] is the chosen category description. A non-empty choice empties
                        // both the selection and the generated files, so submit fails the count
                        // check in validateEpTypeUpload until images are uploaded again under the
                        // new category.
                        if (!StringUtils.isEmpty(result[0].toString())) {
                            typeCheckText.setText(result[0].toString());
                            selectedImageUrlList.clear();
                            imageFileList.clear();
                            addImageIcon.setVisibility(View.GONE);
                            uploadImageCancelBtn.setVisibility(View.GONE);
                            uploadImageBtn.setVisibility(View.VISIBLE);
                            imageDisplayLayout.setVisibility(View.VISIBLE);
                            imgMaxNum = getImgUploadMaxNum();
                            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,false);
                        }
                    }
                }
                );
                dialog.show();
            }
        });
        //显示添加图片按钮
        addImageIcon.setVisibility(View.VISIBLE);
        //设置选择图片来源:拍照或照片
        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this,false);

        /*选取照片*/
        //调用相册
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker may add only the free slots; with imgMaxNum 2 and one image already
                // selected it allows one more.
                AlbumUtils.gotoAlbumForMulti(ActionUploadActivity.this, imgMaxNum-selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM);
                selectPhotoDialog.dismiss();
            }
        });
        // Whenever the adapter fires this callback, the images count as not uploaded: the upload
        // button returns, and the picLayout handler is removed so later taps on the section no
        // longer reset it.
        epAlbumAdapter = new EpAlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList, DisplayUtils.getDisplayMetrics(this).widthPixels,imgMaxNum, false ,new Callback2() {
            @Override
            public void callback(Object... result) {
                imageUploadFlag = false;
                uploadImageBtn.setVisibility(View.VISIBLE);
                uploadImageCancelBtn.setVisibility(View.GONE);
                picLayout.setOnClickListener(null);//置空
            }
        });
        albumDisplayView.setAdapter(epAlbumAdapter);
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                requestCameraPermissions();
                selectPhotoDialog.dismiss();
            }
        });
        //点击跳转至作品图片上传页面
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the image area and sets the image limit, so the album picker and adapter
                // get a non-zero maximum.
                addImageIcon.setVisibility(View.GONE);
                uploadImageCancelBtn.setVisibility(View.GONE);
                uploadImageBtn.setVisibility(View.VISIBLE);
                imageDisplayLayout.setVisibility(View.VISIBLE);
                imgMaxNum = getImgUploadMaxNum();
                epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,false);
            }
        });
        //取消/重新上传图片
        uploadImageCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中数据清除
                imageUploadFlag = false;
                // Clearing the selection and imageUploadFlag forces a fresh upload. imageFileList
                // is left as it is, but submit still fails because the flag is false.
                selectedImageUrlList.clear();
                epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,false);
                uploadImageCancelBtn.setVisibility(View.GONE);
                uploadImageBtn.setVisibility(View.VISIBLE);
                picLayout.setOnClickListener(null);//置空
            }
        });

        uploadImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category is required because its description is mapped to the groupType sent
                // with the images.
                if(!StringUtils.isEmpty(typeCheckText.getText().toString())) {
                    RequestParams params = new RequestParams();
                    // A new id on each press means a repeated upload is stored under a different
                    // uuid, and submit always uses the latest one.
                    epEntryId=UUIDUtils.createId();
                    // Maps the displayed category text back to its enum; its value is sent as
                    // groupType.
                    EpEntryTypeEnum epEntryTypeEnum =EpEntryTypeEnum.getEnumByDesc(typeCheckText.getText().toString());
                    int upladType = epEntryTypeEnum.getValue();
                    params.put("accountId", userId);
                    params.put("uuid", epEntryId);
                    params.put("userTarget", getUserTarget());
                    params.put("appPlatform", "4");
                    params.put("appVersion", VersionUtils.getVersionName(AppApplication.getApplication())+"");
                    params.put("imei",imei);
                    params.put("groupType", upladType);
                    // The security key is computed from a map holding only accountId, with userId
                    // as the second argument; the other parameters are not part of it.
                    Map<String, String> securyParams = new HashMap<String, String>();
                    securyParams.put("accountId", userId);
                    params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(securyParams, userId));
                    //图片批量上传
                    try {
                        if (Validators.isEmpty(selectedImageUrlList)) {
                            ToastUtils.displayTextShort(ActionUploadActivity.this, "请先选择图片");
                        }else{
                            //上传前先清理已存在的图片文件
                            imageFileList.clear();
                            for (int i = 0; i < selectedImageUrlList.size(); i++) {
                                // Names use i + 1, so the first image gives IMAGE_PATH + "1.jpg",
                                // "1_292.jpg" and "1_120.jpg"; the same paths are overwritten on
                                // every press.
                                String originalWebPath =Constants.IMAGE_PATH+ (i+1) + ".jpg";
                                String largeWebPath = Constants.IMAGE_PATH+ (i+1)+ "_292" + ".jpg";
                                String smallWebPath = Constants.IMAGE_PATH+ (i+1)+ "_120" + ".jpg";

                                String filePath = selectedImageUrlList.get(i);
                                //生成新的缩略图
                                ImageUtils.changeOppositeSizeCompress(ActionUploadActivity.this, filePath, originalWebPath, 1000, 1000,
                                        100);
                                ImageUtils.changeOppositeSizeCompress(ActionUploadActivity.this, filePath, largeWebPath, 292, 292,
                                        100);
                                ImageUtils.changeOppositeSizeCompress(ActionUploadActivity.this, filePath, smallWebPath, 120, 120,
                                        100);
                                imageFileList.add(new File(originalWebPath));
                                imageFileList.add(new File(largeWebPath));
                                imageFileList.add(new File(smallWebPath));
                            }
                            // Putting the File array can throw FileNotFoundException, which the
                            // catch below turns into a toast with no request sent.
                            params.put("fileItems", imageFileList.toArray(new File[imageFileList.size()]));
                            // The progress dialog is dismissed in every callback path: success,
                            // JSON error and failure.
                            final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(ActionUploadActivity.this, "正在上传，请稍候...");
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(preUrl + "/act/uploadeEpEntryFile.htm", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    try {
                                        progressDialog.dismiss();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // Success is the string "1" in the success field; the
                                        // server message is shown in both cases.
                                        if (!"1".equals(jsonObject.getString("success"))) {
                                            ToastUtils.displayTextShort(ActionUploadActivity.this, jsonObject.getString("message"));
                                        } else {
                                            //图片上传成功
                                            imageUploadFlag = true;
                                            ToastUtils.displayTextShort(ActionUploadActivity.this, jsonObject.getString("message"));
                                            // After a successful upload, the cancel button
                                            // replaces the upload button, and the adapter is
                                            // refreshed with true to show the uploaded state.
                                            uploadImageBtn.setVisibility(View.GONE);
                                            uploadImageCancelBtn.setVisibility(View.VISIBLE);
                                            picLayout.setOnClickListener(null);//置空
                                            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,true);
                                        }
                                    } catch (JSONException e) {
                                        // An unparsable reply leaves imageUploadFlag unchanged and
                                        // only reports the parse error.
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                        ToastUtils.displayTextShort(ActionUploadActivity.this, "解析json异常");
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // An HTTP failure also leaves imageUploadFlag unchanged, so
                                    // submit keeps rejecting until an upload succeeds.
                                    progressDialog.dismiss();
                                    ToastUtils.displayTextShort(ActionUploadActivity.this, "上传失败");
                                }
                            });
                        }
                    } catch (FileNotFoundException e) {
                        Log.e("文件不存在", e.getMessage());
                        ToastUtils.displayTextShort(ActionUploadActivity.this, "文件不存在");
                    }
                }else{
                    ToastUtils.displayTextShort(ActionUploadActivity.this,"请先选择作品类别");
                }
            }
        });

        //点击跳转至作者说页面
        wordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActionUploadActivity.this, EpEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("upload_word", wordCheckText.getText().toString());
                // Unlike the name editor, the author statement gets only a maximum length of 150,
                // with no minimum.
                intent.putExtra("max_length",wordMaxLength);
                intent.putExtra("is_name",false);
                startActivityForResult(intent, UPLOAD_TO_WORD);
            }
        });

        //提交信息
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is checked before validation because its enum value is a task
                // argument.
                if(!StringUtils.isEmpty(typeCheckText.getText().toString())) {
                    EpEntryTypeEnum epEntryTypeEnum = EpEntryTypeEnum.getEnumByDesc(typeCheckText.getText().toString());
                    int upladType = epEntryTypeEnum.getValue();
                    //数据校验
                    boolean flag = validateEpTypeUpload();
                    if (flag) {
                        // Task arguments are positional: userId, type value, epEntryId, image
                        // count, base URL, userTarget and imei, in indices 0 through 6.
                        Params[] paramss = new Params[9];
                        paramss[0] = new Params(userId);
                        paramss[1] = new Params(upladType);
                        paramss[2] = new Params(epEntryId);
                        // Image count is files / 3; for example 6 files give 2.
                        paramss[3] = new Params(imageFileList.size() / 3);
                        paramss[4] = new Params(preUrl);
                        paramss[5] = new Params(getUserTarget());
                        paramss[6] = new Params(imei);
                        AddEpEntryTask task = new AddEpEntryTask(ActionUploadActivity.this, true);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                // The task result object is cast to Integer and shown to the user
                                // as the entry number.
                                String content = "作品已上传，作品编号为" + ((Integer) result.getObject()).intValue() + "，请耐心等待审核。";
                                CommonOneBtnDialog dialog = new CommonOneBtnDialog(ActionUploadActivity.this, R.style.dialog,
                                        content, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //跳转至我的作品页面
                                        String url = ApplicationConfigHelper.getEtohWebUrl() + ApplicationConfigHelper.getHBWebUrl(ActionUploadActivity.this) + "&userId=" + userId + "&userTarget="+getUserTarget();
                                        WebViewActivity.actionStart(ActionUploadActivity.this, "我的作品", url, false);
                                        finish();
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                                // A failed submit keeps the form and its uploaded state, so the
                                // user can retry without uploading again.
                                ToastUtils.displayTextShort(ActionUploadActivity.this,result.getMessage());
                            }
                        });
                        task.execute(paramss);
                    }
                }else{
                    ToastUtils.displayTextShort(ActionUploadActivity.this,"请先输入作品类别");
                    return ;
                }
            }
        });

    }
    /**
     * Passes only when the count is between 1 and getImgUploadMaxNum and the upload succeeded.
     * With the limit of 2, 9 files give 3 and are rejected; 0 files are rejected too. Each failure
     * shows its own toast.
     */
    private boolean validateEpTypeUpload() {
        boolean flag = false;
        int upladType = getImgUploadMaxNum();
        if(imageFileList.size() / 3 == 0 ||imageFileList.size() / 3 > upladType){
            ToastUtils.displayTextShort(this,"请上传图片,最多"+upladType+"张");
        } else if(!imageUploadFlag){//图片未上传成功
            ToastUtils.displayTextShort(this,"作品图片未上传，请上传");
        } else{
            flag = true;
        }
        return flag;
    }


    /**
     * Handles only request code 999, the code this class passes to
     * PermissionUtils.requestPermission for the phone-state permission. On Android M and later, a
     * granted result with a usable IMEI is saved and the method returns at once. Otherwise the
     * mode returned by checkOp decides: allowed saves the IMEI, ignored shows a toast asking the
     * user to enable it, and mode 4 asks again with code 999.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 999) {
            for (int i = 0; i < permissions.length; i++) {
                String promission = permissions[i];
                switch (promission) {
                    case "android.permission.READ_PHONE_STATE":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                //保存设备imei
                                String userName = DeviceUtils.getInstance(this).getImei();
                                // The same rule as in requestPermissions applies: an empty or
                                // all-zero IMEI is not saved.
                                if(!StringUtils.isEmpty(userName) && !userName.matches("[0]+")) {
                                    LoginedUser loginedUser = getLoginedUser();
                                    loginedUser.setImei(userName);
                                    ApplicationConfigHelper.setLastLoginUserInfo(this, loginedUser);
                                    return;
                                }
                            }
                            AppOpsManager mAppOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                            int op = mAppOpsManager.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, android.os.Process.myUid(), getPackageName());
                            switch (op) {
                                case AppOpsManager.MODE_ALLOWED:
                                    //有权限，执行接下来的逻辑
                                    String userName = DeviceUtils.getInstance(this).getImei();
                                    LoginedUser loginedUser = getLoginedUser();
                                    loginedUser.setImei(userName);
                                    ApplicationConfigHelper.setLastLoginUserInfo(this, loginedUser);
                                    break;
                                case AppOpsManager.MODE_IGNORED:
                                    ToastUtils.displayTextLong(this,"您拒绝了读取手机信息的权限,请手动开启权限");
                                    break;
                                case 4://AppOpsManager.MODE_FOREGROUND
                                    List<String> list = new ArrayList<>();
                                    list.add("android.permission.READ_PHONE_STATE");
                                    // Saves straight away only when requestPermission returns
                                    // true; otherwise the outcome arrives later through this
                                    // method with code 999.
                                    if(PermissionUtils.requestPermission(this,list,999)) {
                                        //动态申请后，有权限，执行接下来的逻辑
                                        String userName1 = DeviceUtils.getInstance(this).getImei();
                                        LoginedUser loginedUser1 = getLoginedUser();
                                        loginedUser1.setImei(userName1);
                                        ApplicationConfigHelper.setLastLoginUserInfo(this, loginedUser1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }



    /**
     * Saves the live camera Uri when result exists, and otherwise carries forward the one restored
     * in onCreate, so repeated recreation does not lose it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

    /**
     * Any result other than RESULT_OK returns before every branch, so a cancelled picker or editor
     * leaves the form unchanged. The name and statement branches need data, while the camera
     * branch does not because the photo location is known in advance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_OK){
            return;
        }
        if(UPLOAD_TO_NAME == requestCode && data != null){
            entryName = data.getStringExtra("upload_word");
            nameCheckText.setText(entryName);
        }
        if(UPLOAD_TO_WORD == requestCode&&data != null){
            String author_word = data.getStringExtra("upload_word");
            wordCheckText.setText(author_word);
        }
        if(LOAD_IMAGE_FROM_CAMERA == requestCode){
            // Uses result set when the camera was opened, or the location saved before recreation.
            Uri uri = result != null ? result.getValue() : cameraUri;
            if (uri == null) {
                return;
            }
            String imagePath = uri.getPath();
            ImageItem item = new ImageItem();
            item.imagePath = imagePath;
            // The raw camera path is also recorded in the shared temporary album list, while the
            // selection gets the path returned by rotateBitMap, bounded to 1000 by 1000.
            TempAlbumResource.mSelectedAlbumList.add(item);
            String fileUrl = ImageUtils.rotateBitMap(this,imagePath, 1000, 1000);
            selectedImageUrlList.add(fileUrl);
            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,false);
        }
        if(LOAD_IMAGE_FROM_ALBUM == requestCode){
            // getSelListAndClear empties the picker's shared selection, so the next album visit
            // starts fresh; each image is rotated and added, then the adapter is refreshed once.
            List<com.dazzle.bigappleui.album.entity.ImageItem> selected = AlbumConfig.getSelListAndClear();
            for (com.dazzle.bigappleui.album.entity.ImageItem albumGroupItem : selected) {
                String fileUrl = ImageUtils.rotateBitMap(this, albumGroupItem.imagePath, 1000, 1000);
                selectedImageUrlList.add(fileUrl);
            }
            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList,imgMaxNum,false);
        }
    }
    //限制上传图片数
    private int getImgUploadMaxNum(){
        // Fixed at 2; the album picker limit, the adapter and validateEpTypeUpload all read it.
        int maxNum = 2;
        return maxNum;
    }
    //限制上传字数
    private int getWordUploadMaxLength(){
        // Fixed at 150; only the author-statement editor uses it.
        int maxLength = 150;
        return maxLength;
    }
}
