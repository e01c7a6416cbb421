/*
 * Edits an existing entry's category and images and then submits the change. The intent supplies
 * the user id, entry id, category number, a base URL for existing images and how many there are.
 * Those images are downloaded into local files first. The user can pick a category, choose up to
 * two images from the album or camera, and upload three resized copies of each as a multipart
 * POST. Only then can the entry be submitted through ModifyEpEntryTask, which opens the user's
 * works page on success. selectedImageUrlList holds the shown paths, imageFileList holds three
 * files per image, and imageUploadFlag records whether the current images have reached the server;
 * submission checks the last two.
 */
package net.quatenex.szxy.nx.android.activity.action;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.AlbumUtils;
import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.adapter.EpAlbumAdapter;
import net.quatenex.szxy.nx.android.asynctask.action.ModifyEpEntryTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.EpEntryUploadDialog;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.EpEntryTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑上传环保作品
 */
public class EpEditUploadActivity extends TitleBaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the album, camera and text editor results apart.
     */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    private static final int LOAD_IMAGE_FROM_CAMERA = 2;
    private static final int UPLOAD_TO_NAME = 3;
    private static final int UPLOAD_TO_WORD = 4;
    private String eventName = "环保活动编辑";
    private String eventTag = "hbhdbj";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.line1)
    private ImageView line1;
    @InjectView(R.id.line2)
    private ImageView line2;
    @InjectView(R.id.line3)
    private ImageView line3;
    @InjectView(R.id.line4)
    private ImageView line4;

    @InjectView(R.id.picLayout)
    private RelativeLayout picLayout;
    @InjectView(R.id.wordLayout)
    private RelativeLayout wordLayout;
    @InjectView(R.id.typeLayout)
    private RelativeLayout typeLayout;
    @InjectView(R.id.typeCheckText)
    private TextView typeCheckText;

    @InjectView(R.id.wordCheckText)
    private TextView wordCheckText;
    @InjectView(R.id.albumDisplayView)
    private MyGridView albumDisplayView;

    @InjectView(R.id.imageDisplayLayout)
    private RelativeLayout imageDisplayLayout;
    @InjectView(R.id.addImageIcon)
    private ImageView addImageIcon;
    @InjectView(R.id.uploadImageBtn)
    private Button uploadImageBtn;
    @InjectView(R.id.uploadImageCancelBtn)
    private Button uploadImageCancelBtn;
    @InjectView(R.id.uploadBtn)
    private Button uploadBtn;
    /**
     * Grid adapter over the selected paths; each notifyDataSetChanged call passes the list, the
     * image limit and a flag that is true only after a successful upload.
     */
    private EpAlbumAdapter epAlbumAdapter;

    /** 外网或者内网 */
    private String preUrl = "";
    /**
     * Holds three files per image (big, middle, small), so size() / 3 is the image count used by
     * validateEpTypeUpload and sent as the fourth task parameter.
     */
    List<File> imageFileList = new ArrayList<File>();
    /**
     * Local file paths of the images shown in the grid; the album limit is computed from its size.
     */
    List<String> selectedImageUrlList = new ArrayList<String>();
    /**
     * Taken from getImgUploadMaxNum, so it is always 2.
     */
    private int imgMaxNum;
    /** 文字上传 */
    private int wordMaxLength;

    // 相机
    private Result<android.net.Uri> result;
    /**
     * Camera output URI restored from the saved state; used when result is null, as after the
     * activity is recreated.
     */
    private Uri cameraUri;
    private String userId;

    /**
     * Intent extra "epId"; sent as "uuid" in the image upload and as the third task parameter.
     */
    private String epEntryId;

    /**
     * Intent extra "group", default -1; mapped through EpEntryTypeEnum to the category shown at
     * start.
     */
    private int group;

    /**
     * Base URL of the existing images; image i is fetched from httpPre + "/" + i + ".jpg".
     */
    private String httpPre;
    /**
     * Count of existing images, default -1; only a value above zero starts the download in
     * initWidget.
     */
    private int imgNum;
    /**
     * Set true after the existing images are loaded or an upload succeeds. It is cleared by a
     * category change, cancel, a grid deletion or the start of an upload. Submission needs it
     * true.
     */
    private boolean imageUploadFlag = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built on the main thread with the activity, so runnables posted from the download thread run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_upload);
        if (savedInstanceState != null) {
            // Restored before anything else so a camera capture started before recreation can
            // still be found in onActivityResult.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        userId = this.getIntent().getStringExtra("userId");
        epEntryId = this.getIntent().getStringExtra("epId");
        group = this.getIntent().getIntExtra("group", -1);
        httpPre = this.getIntent().getStringExtra("httpPre");
        imgNum = this.getIntent().getIntExtra("imgNum", -1);
        wordMaxLength = getWordUploadMaxLength();
        // The server base URL is the logged-in user's website config in the logged-in edition,
        // otherwise the configured mpweb URL; both requests are built on it.
        if (ApplicationConfigHelper.isLoginedEdition(this)) {
            preUrl = super.getLoginedUser().getWebsiteConfig().getEtohUrl();
        } else {
            preUrl = ApplicationConfigHelper.getMpwebUrl();
        }
        // With no user id the screen stays unwired: initWidget is skipped, so no button gets a
        // listener.
        if (Validators.isEmpty(userId)) {
            ToastUtils.displayTextShort(this, "数据不全");
            return;
        }
        initWidget();
    }

    /**
     * Returns "act" when not in the logged-in edition or when the user is a teacher, and "base"
     * otherwise. The value is sent with the upload, the submit task and the works page URL.
     */
    public String getUserTarget() {
        if (!ApplicationConfigHelper.isLoginedEdition(this)) {
            return "act";
        }
        if (loginedUser.isTeacher()) {
            return "act";
        }
        return "base";
    }

    /**
     * 初始化界面控件
     */
    private void initWidget() {
        rightBtn.setVisibility(View.GONE);
        title.setText("作品编辑");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });
        // Shows the category the entry already has; the submit paths later turn this text back
        // into a group value.
        String typeDesc = EpEntryTypeEnum.valueOf(group).getDescription();
        typeCheckText.setText(typeDesc);

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns the chosen description in ojs[0]. A non-empty choice resets
                // all image state: both lists are cleared, the flag is dropped and the grid is
                // emptied. The user must then pick and upload images again before submitting.
                new EpEntryUploadDialog(EpEditUploadActivity.this, "作品类别", new Callback2() {
                    @Override
                    public void callback(Object... ojs) {
                        // 上传类型点击确定
                        if (!StringUtils.isEmpty(ojs[0].toString())) {
                            typeCheckText.setText(ojs[0].toString());
                            selectedImageUrlList.clear();
                            imageFileList.clear();
                            imageUploadFlag = false;
                            addImageIcon.setVisibility(View.GONE);
                            uploadImageCancelBtn.setVisibility(View.GONE);
                            uploadImageBtn.setVisibility(View.VISIBLE);
                            imageDisplayLayout.setVisibility(View.VISIBLE);
                            imgMaxNum = getImgUploadMaxNum();
                            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, false);
                        }
                    }
                }).show();
            }
        });

        // 初始化上传图片
        addImageIcon.setVisibility(View.VISIBLE);
        // Must be set before the adapter is built and before the album button uses it as a limit.
        imgMaxNum = getImgUploadMaxNum();
        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(EpEditUploadActivity.this, false);
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the album only for the free slots. With a limit of 2 and one image already
                // selected, one more may be picked.
                AlbumUtils.gotoAlbumForMulti(EpEditUploadActivity.this, imgMaxNum - selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM);
                selectPhotoDialog.dismiss();
            }
        });
        // The adapter gets the screen width for sizing. Its callback runs after an image is
        // deleted: it drops the upload flag and shows the upload button again.
        epAlbumAdapter = new EpAlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList,
            DisplayUtils.getDisplayMetrics(this).widthPixels, imgMaxNum, false, new Callback2() {

                @Override
                public void callback(Object... ojs) {
                    imageUploadFlag = false;
                    // 点击上传图片删除后显示
                    uploadImageBtn.setVisibility(View.VISIBLE);
                    uploadImageCancelBtn.setVisibility(View.GONE);
                }
            });

        albumDisplayView.setAdapter(epAlbumAdapter);
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned Result keeps the camera output URI; onActivityResult and
                // onSaveInstanceState read it back.
                result = ImageContextUtils.getImageFromCamera(EpEditUploadActivity.this, LOAD_IMAGE_FROM_CAMERA);
                selectPhotoDialog.dismiss();
            }
        });
        // Loads the entry's existing images. For each i from 1 to imgNum it downloads
        // httpPre/i.jpg into a local file and adds that path to the selection. It also adds three
        // File entries, so with imgNum 2 the file list holds 6 and validation sees 2 images. The
        // flag is set so the entry can be submitted without uploading again.
        if (imgNum > 0) {
            imageUploadFlag = true;
            // A new list replaces the one the adapter was built with; the posted
            // notifyDataSetChanged hands the new list to the adapter.
            selectedImageUrlList = new ArrayList<String>();
            final ProgressDialog dialog = ProgressDialogUtil.createAndShow(EpEditUploadActivity.this, "正在获取数据，请稍候...");
            // Not cancelable, so the user cannot change the selection while the background thread
            // is still filling both lists.
            dialog.setCancelable(false);
            new Thread() {
                public void run() {
                    for (int i = 1; i <= imgNum; i++) {
                        String filePath = Constants.IMAGE_PATH + "http2local/" + i + ".jpg";
                        BitmapUtils.saveHttpBitmap2LocalFile(httpPre + "/" + i + ".jpg", filePath);
                        selectedImageUrlList.add(filePath);

                        String tFilePath1 = Constants.IMAGE_PATH + "/" + "http2local/" + i + "a.jpg";
                        String tFilePath2 = Constants.IMAGE_PATH + "/" + "http2local/" + i + "b.jpg";
                        imageFileList.add(new File(filePath));
                        imageFileList.add(new File(tFilePath1));
                        imageFileList.add(new File(tFilePath2));
                    }
                    // Grid and button changes must run on the main thread, so they are posted to
                    // the handler once all downloads finish.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            imgMaxNum = getImgUploadMaxNum();
                            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, false);
                            addImageIcon.setVisibility(View.GONE);
                            uploadImageCancelBtn.setVisibility(View.VISIBLE);
                            uploadImageBtn.setVisibility(View.GONE);
                            imageDisplayLayout.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });
                };
            }.start();
        }

        // 点击取消
        uploadImageCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection and the flag but not imageFileList; because the flag is
                // false, submission stays blocked until a new upload succeeds.
                imageUploadFlag = false;
                selectedImageUrlList.clear();
                epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, false);
                uploadImageCancelBtn.setVisibility(View.GONE);
                uploadImageBtn.setVisibility(View.VISIBLE);
            }
        });

        uploadImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The category text is required because the upload parameters turn it into
                // groupType.
                if (!StringUtils.isEmpty(typeCheckText.getText().toString())) {
                    new CommonTwoBtnDialog(EpEditUploadActivity.this, R.style.dialog, "确定要上传吗？将会修改你已经上传的图片资源", "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Turns the shown description back into the numeric category
                                    // sent as groupType.
                                    int groupType = EpEntryTypeEnum.getEnumByDesc(typeCheckText.getText().toString()).getValue();
                                    RequestParams params = new RequestParams();
                                    params.put("accountId", userId);
                                    params.put("uuid", epEntryId);
                                    params.put("userTarget", getUserTarget());
                                    params.put("groupType", groupType);
                                    Map<String, String> securyKeyMap = new HashMap<String, String>();
                                    securyKeyMap.put("accountId", userId);
                                    // The key is derived from a map holding only accountId, with
                                    // userId also as the second argument.
                                    String securyKey = SecurityUtils.getHttpParamsSecuryKey(securyKeyMap, userId);
                                    params.put("securyKey", securyKey);

                                    try {
                                        // Parameters are built before this check, but an empty
                                        // selection returns here before any file is written or any
                                        // request is sent.
                                        if (Validators.isEmpty(selectedImageUrlList)) {
                                            ToastUtils.displayTextShort(EpEditUploadActivity.this, "请先选择图片");
                                            return;
                                        }
                                        // Dropped before sending, so a failed or unparsable upload
                                        // leaves submission blocked.
                                        imageUploadFlag = false;
                                        imageFileList.clear();
                                        // Writes three compressed copies of each selected image
                                        // under Constants.IMAGE_PATH, named by 1-based position:
                                        // bounded at 1000, 292 and 120 pixels, quality 100. For
                                        // the second image the names are 2.jpg, 2_292.jpg and
                                        // 2_120.jpg. Earlier files with these names are
                                        // overwritten on the next upload.
                                        for (int i = 0; i < selectedImageUrlList.size(); i++) {
                                            String bigFilePath = Constants.IMAGE_PATH + (i + 1) + ".jpg";
                                            String middleFilePath = Constants.IMAGE_PATH + (i + 1) + "_292.jpg";
                                            String smallFilePath = Constants.IMAGE_PATH + (i + 1) + "_120.jpg";
                                            String selectPath = selectedImageUrlList.get(i);
                                            ImageUtils.changeOppositeSizeCompress(EpEditUploadActivity.this, selectPath, bigFilePath, 1000, 1000,
                                                    100);
                                            ImageUtils.changeOppositeSizeCompress(EpEditUploadActivity.this, selectPath, middleFilePath, 292, 292,
                                                    100);
                                            ImageUtils
                                                .changeOppositeSizeCompress(EpEditUploadActivity.this, selectPath, smallFilePath, 120, 120, 100);
                                            imageFileList.add(new File(bigFilePath));
                                            imageFileList.add(new File(middleFilePath));
                                            imageFileList.add(new File(smallFilePath));
                                        }

                                        // The file array is attached under one key; a missing file
                                        // raises FileNotFoundException, which the outer catch
                                        // turns into a toast.
                                        params.put("fileItems", imageFileList.toArray(new File[imageFileList.size()]));
                                        // 上传
                                        final ProgressDialog dialog = ProgressDialogUtil.createAndShow(EpEditUploadActivity.this, "正在上传，请稍候...");
                                        dialog.setCancelable(false);
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        // AsyncHttpClient calls the handler on the thread that
                                        // started the request, here the main thread, so views can
                                        // be changed directly in the callbacks.
                                        client.post(preUrl + "/act/uploadeEpEntryFile.htm", params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                try {
                                                    dialog.dismiss();
                                                    JSONObject json = new JSONObject(responseString);
                                                    // Only the string "1" in "success" counts as
                                                    // success; the server's message is shown in both
                                                    // cases.
                                                    if (!"1".equals(json.getString("success"))) {
                                                        ToastUtils.displayTextShort(EpEditUploadActivity.this, json.getString("message"));
                                                    } else {
                                                        // Marks the current images as uploaded so
                                                        // validateEpTypeUpload can pass, and shows the
                                                        // cancel button in place of the upload button.
                                                        imageUploadFlag = true;
                                                        ToastUtils.displayTextShort(EpEditUploadActivity.this, json.getString("message"));
                                                        uploadImageBtn.setVisibility(View.GONE);
                                                        uploadImageCancelBtn.setVisibility(View.VISIBLE);

                                                        // 更新
                                                        epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, true);
                                                    }
                                                } catch (JSONException e) {
                                                    // A response that is not valid JSON, or lacks the
                                                    // expected keys, closes the dialog and leaves the
                                                    // flag false.
                                                    dialog.dismiss();
                                                    e.printStackTrace();
                                                    ToastUtils.displayTextShort(EpEditUploadActivity.this, "解析json异常");
                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                // A transport or HTTP error only closes the dialog
                                                // and shows a toast; the flag stays false.
                                                dialog.dismiss();
                                                ToastUtils.displayTextShort(EpEditUploadActivity.this, "上传失败");
                                            }
                                        });
                                    } catch (FileNotFoundException e) {
                                        LogUtils.e("文件不存在", e.getMessage(), e);
                                        ToastUtils.displayTextShort(EpEditUploadActivity.this, "文件不存在");
                                    }

                                }
                            }, "取消", null).show();

                } else {
                    ToastUtils.displayTextShort(EpEditUploadActivity.this, "请先选择作品属性");
                }
            }
        });

        wordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text editor with the current text and a 150 character limit; the
                // edited text returns through onActivityResult under UPLOAD_TO_WORD.
                Intent intent = new Intent();
                intent.setClass(EpEditUploadActivity.this, EpEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("upload_word", wordCheckText.getText().toString());
                intent.putExtra("max_length", wordMaxLength);
                intent.putExtra("is_name", false);
                startActivityForResult(intent, UPLOAD_TO_WORD);
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(typeCheckText.getText().toString())) {
                    int groupType = EpEntryTypeEnum.getEnumByDesc(typeCheckText.getText().toString()).getValue();
                    // Needs one or two uploaded images. If this fails, a toast is shown and no
                    // request is made.
                    if (validateEpTypeUpload()) {
                        // Filled slots in order: user id, numeric category, entry id, image count,
                        // server base URL, user target.
                        Params[] p = new Params[8];
                        p[0] = new Params(userId);
                        p[1] = new Params(Integer.valueOf(groupType));
                        p[2] = new Params(epEntryId);
                        // Counts images from the file list; after uploading two images it holds 6
                        // files, so 2 is sent.
                        p[3] = new Params(Integer.valueOf(imageFileList.size() / 3));
                        p[4] = new Params(preUrl);
                        p[5] = new Params(getUserTarget());

                        ModifyEpEntryTask task = new ModifyEpEntryTask(EpEditUploadActivity.this, true);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(net.quatenex.szxy.nx.android.entity.Result ret) {
                                // On success the works page URL is built from the configured web
                                // URLs plus userId and userTarget. It opens in a web view and this
                                // screen finishes.
                                ToastUtils.displayTextShort(EpEditUploadActivity.this, "提交成功");
                                // 跳我的作品
                                String url = ApplicationConfigHelper.getEtohWebUrl() + ApplicationConfigHelper.getHBWebUrl(EpEditUploadActivity.this)
                                        + "&userId=" + userId + "&userTarget=" + getUserTarget();
                                WebViewActivity.actionStart(EpEditUploadActivity.this, "我的作品", url, true);
                                finish();
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(net.quatenex.szxy.nx.android.entity.Result ret) {
                                ToastUtils.displayTextShort(EpEditUploadActivity.this, ret.getMessage());
                            }
                        });
                        task.execute(p);
                    } else {
                        ToastUtils.displayTextShort(EpEditUploadActivity.this, "提交所需内容不全或未上传，请检查");
                        return;
                    }

                } else {
                    ToastUtils.displayTextShort(EpEditUploadActivity.this, "请先选择作品类别");
                }
            }
        });

    }

    /**
     * True only for one or two images with the flag set. With 6 files 6 / 3 = 2 passes; 0 files
     * gives 0 and fails, and 9 files gives 3 and fails.
     */
    private boolean validateEpTypeUpload() {
        if (imageFileList.size() / 3 > 0 && imageFileList.size() / 3 <= 2 && imageUploadFlag) {
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera URI from the current Result, or from the one restored earlier, so a
        // capture survives the activity being destroyed while the camera is open.
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, including a dismissed camera, change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (UPLOAD_TO_WORD == requestCode && data != null) {
            String selectUploadWord = data.getStringExtra("upload_word");
            wordCheckText.setText(selectUploadWord);
        }

        if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
            // Falls back to the restored cameraUri when result was lost in a recreation.
            Uri uri = result != null ? result.getValue() : cameraUri;
            String imagePath = uri.getPath();
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = imagePath;
            // The path goes into the shared temporary album list as well as this screen's
            // selection.
            TempAlbumResource.mSelectedAlbumList.add(imageItem);
            selectedImageUrlList.add(imagePath);
            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, false);
        }
        if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
            // Reads and clears the album library's shared selection, so the next album visit
            // starts empty.
            List<com.dazzle.bigappleui.album.entity.ImageItem> elementList = AlbumConfig.getSelListAndClear();
            for (com.dazzle.bigappleui.album.entity.ImageItem imageItem : elementList) {
                selectedImageUrlList.add(imageItem.imagePath);
            }
            epAlbumAdapter.notifyDataSetChanged(selectedImageUrlList, imgMaxNum, false);
        }

    }

    /**
     * Fixed at two images; validateEpTypeUpload checks the same bound.
     */
    private int getImgUploadMaxNum() {
        return 2;
    }

    /**
     * Fixed text limit passed to the editor as "max_length".
     */
    private int getWordUploadMaxLength() {
        return 150;
    }
}
