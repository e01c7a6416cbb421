/*
 * Lets the user write a homework reply made of text, up to five images and one optional voice
 * recording, and posts it for the message id passed in the intent. initWidgits wires the voice
 * record, play and delete controls and the photo picker. Album and camera results come back
 * through onActivityResult into selectedImageUrlList, a list the grid adapter also holds. The send
 * button in the title bar compresses each chosen image, builds multipart params with the account's
 * key, the voice file and the image files, and posts them to the user's configured server. On a
 * success value of "1" it returns RESULT_OK and finishes after a short delay; on HTTP failure it
 * shows a banner for three seconds and stays open.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.adapter.message.MsgAlbumAdapter;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.dialog.VoiceDialog;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.model.MediaRecorderModel;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复页面
 *
 */
public class HwReplyActivity extends TitleBaseActivity {

    @InjectView(R.id.contentInput)
    private EditText contentInput;
    @InjectView(R.id.r1)
    private RelativeLayout existVoiceLayout;
    @InjectView(R.id.rightArrow)
    private ImageView rightArrow;
    @InjectView(R.id.addVoiceLayout)
    private RelativeLayout addVoiceLayout;
    @InjectView(R.id.addVoiceText)
    private TextView addVoiceText;
    @InjectView(R.id.playImg)
    private ImageView playImg;
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;
    @InjectView(R.id.deletebtn)
    private ImageView deleteBtn;


    /**
     * Recording length from VoiceManager, shown with a trailing quote mark and sent as the
     * voiceLength param. It stays 0 until a recording succeeds and is set only on success.
     */
    private int voiceLength;

    private VoiceManager voiceManager;

    private MsgAlbumAdapter msgAlbumAdapter;

    /**
     * Request code for the multi-select album picker; onActivityResult uses it to tell album
     * results from LOAD_IMAGE_FROM_CAMERA.
     */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;


    /**
     * Local paths of the chosen images, in pick order. MsgAlbumAdapter holds this same list
     * object, so each add must be followed by notifyDataSetChanged. Its size also sets how many
     * more images the album may return, out of five.
     */
    List<String> selectedImageUrlList = new ArrayList<String>();


    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;


    /**
     * Files sent as fileItems: the voice file first when present, then a small and a big copy for
     * each image.
     */
    private File[] fileItems;

    /**
     * Id of the current voice recording. It is set on a successful recording and cleared to an
     * empty string on delete; the send step attaches a voice file only when it is not empty.
     */
    private String fileId;

    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.text)
    private TextView text;


    /**
     * Id of the message being replied to, read from the message_id extra and sent as messageId.
     */
    private String messageId;

    /**
     * Created with the activity on the main thread, so its delayed runnables run on that thread
     * and can touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this activity. Restoring cameraUri lets onActivityResult
        // still find the photo when result was lost with the old instance.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.homework_reply);
        messageId = getIntent().getStringExtra("message_id");
        voiceManager = new VoiceManager();
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before any toast or progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String content = contentInput.getText().toString();
                List<String> picPaths = new ArrayList<>();
                String picTip = "";
                if (!Validators.isEmpty(selectedImageUrlList)) {
                    // Each image is compressed twice under one fresh id: a _big.jpg with limits
                    // 1000, 1000 and a plain .jpg with 500, 500, both passing 50 as the last
                    // argument. Two images therefore add four paths, small before big for each.
                    for (String string : selectedImageUrlList) {
                        String picFileName = UUIDUtils.createId();
                        String smallPath = Constants.IMAGE_PATH + picFileName + ".jpg";
                        String bigPath = Constants.IMAGE_PATH + picFileName + "_big.jpg";
                        ImageUtils.changeOppositeSizeCompress(HwReplyActivity.this, string, bigPath, 1000, 1000, 50);
                        ImageUtils.changeOppositeSizeCompress(HwReplyActivity.this, string, smallPath, 500, 500, 50);
                        picPaths.add(smallPath);
                        picPaths.add(bigPath);
                        // inJustDecodeBounds makes decodeFile read only the width and height of
                        // the small copy, without loading pixels. picTip is overwritten on each
                        // pass, so it ends as "width,height" of the last image, or stays empty
                        // when there are no images.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(smallPath, options);
                        Log.d("picsTip", options.outWidth + "," + options.outHeight);
                        picTip = options.outWidth + "," + options.outHeight;
                    }
                }
                // Text is required: with empty content nothing is sent, even if images or a voice
                // are attached.
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.displayTextShort(HwReplyActivity.this, "发送内容不能为空");
                } else {
                    String accountId = getLoginedUser().getAccountId();
                    RequestParams params = new RequestParams();
                    params.put("accountId", accountId);
                    params.put("messageId", messageId);
                    params.put("content", content);
                    params.put("voiceLength", voiceLength + "");
                    params.put("picTip", picTip);
                    // The signing map holds only accountId, so the key covers that value alone.
                    // With no accountId the securyKey param is left out.
                    Map<String, String> needSercuryKes = new HashMap<String, String>();
                    needSercuryKes.put("accountId", accountId);
                    if (Validators.isEmpty(accountId)) {
                        // do nothing
                    } else {
                        // 设置密钥
                        params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(needSercuryKes,
                                accountId));
                    }
                    // The voice file goes first, then the image paths in the order built above.
                    List<File> fileItemList = new ArrayList<>();
                    if (!Validators.isEmpty(fileId)) {
                        String voiceFilePath = FileUtils.getVoiceFilePath(fileId);
                        File file = new File(voiceFilePath);
                        fileItemList.add(file);
                    }
                    if (!Validators.isEmpty(picPaths)) {
                        for (String string : picPaths) {
                            File file = new File(string);
                            fileItemList.add(file);
                        }
                    }
                    // fileItems is added only when there is at least one file, so a text-only
                    // reply posts no file part.
                    if (!Validators.isEmpty(fileItemList)) {
                        fileItems = fileItemList.toArray(new File[fileItemList.size()]);
                        try {
                            params.put("fileItems", fileItems);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Without a network the user gets a toast and no dialog is opened.
                    if (!ContextUtils.hasNetwork(HwReplyActivity.this)) {
                        ToastUtils.displayTextShort(HwReplyActivity.this, "请确认网络");
                    } else {
                        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(HwReplyActivity.this, "正在发送...");
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The endpoint base comes from the logged-in user's website config, so the
                        // post goes to the server configured for that user.
                        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/addReply.htm";
                        client.post(url, params, new TextHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String responseString) {
                                // The dialog is dismissed first in both callbacks, so it closes
                                // before any toast, banner or delay.
                                progressDialog.dismiss();
                                try {
                                    JSONObject jb = new JSONObject(responseString);
                                    String result = jb.getString("success");
                                    // The server signals success with the string "1" in success;
                                    // anything else shows its message field. A missing field
                                    // throws JSONException and lands in the catch below.
                                    if (!"1".equals(result)) {
                                        ToastUtils.displayTextShort(HwReplyActivity.this, jb.getString("message"));
                                    } else {
                                        // After an 800 ms pause the screen hands the intent that
                                        // started it back with RESULT_OK and closes.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //因为点击“发送”按钮后返回页面并且清除所有数据，所以这里点击一次即可
                                                rightBtn.setEnabled(false);
                                                setResult(RESULT_OK, getIntent());
                                                finish();
                                            }
                                        }, 800);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.displayTextShort(HwReplyActivity.this, "解析json异常");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                progressDialog.dismiss();
                                // On HTTP failure the screen stays open with its input kept, and a
                                // failure banner is shown instead of a toast.
                                msgFlagLayout.setVisibility(View.VISIBLE);
                                flag.setBackgroundResource(R.drawable.icon_failure);
                                text.setText("发送超时，请注意查看发件箱");
                                // 3秒后自动关闭
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        msgFlagLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 3000);
                            }
                        });
                    }
                }
            }
        };
        TitleBarWraper titleBarWraper = new TitleBarWraper("作业反馈",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPress();
                    }
                }, "发送", rightListener);
        return titleBarWraper;
    }

    private void initWidgits() {
        addVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any playing recording first, so playback and the new recording do not
                // overlap.
                voiceManager.stopVoicePlaying(playImg);
                final VoiceDialog voiceDialog = new VoiceDialog(HwReplyActivity.this, R.style.dialog);
                voiceDialog.setOnRecordStopedListener(new MediaRecorderModel.OnRecordStopedListener() {
                    @Override
                    public void onTooShort() {
                        voiceDialog.dismiss();
                    }

                    @Override
                    public void onRecordStoped(final boolean isSuccess, String recordFileId) {
                        voiceDialog.dismiss();
                        if (isSuccess) {
                            addVoiceText.setVisibility(View.GONE);
                            existVoiceLayout.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.GONE);
                            deleteBtn.setVisibility(View.VISIBLE);
                            fileId = recordFileId;
                            byte[] byteArray = FileUtils.getVoiceBytes(fileId);
                            FileUtils.saveVoice(fileId, byteArray);
                            voiceTimeText.setVisibility(View.VISIBLE);
                            voiceLength = voiceManager.getVoiceLength(fileId);
                            voiceTimeText.setText(voiceLength + "\"");
                        }
                    }
                });
                if (!voiceDialog.isShowing()) {
                    voiceDialog.show();
                }
            }
        });

        existVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the playing frame on playImg, then passes that view to VoiceManager
                // together with fileId.
                playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
                voiceManager.playRecordVoice(fileId, playImg);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the file, clears fileId so sending skips the voice, restores the
                // add-voice row and stops playback.
                FileUtils.deleteVoice(fileId);
                fileId = "";
                addVoiceText.setVisibility(View.VISIBLE);
                existVoiceLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                voiceManager.stopVoicePlaying(playImg);
            }
        });

        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, false);
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remaining slots out of five: with 2 images chosen the album allows 3 more, and
                // with 5 chosen it is passed 0.
                int selectedIndex = 5 - selectedImageUrlList.size();
                AlbumUtils.gotoAlbumForMulti(HwReplyActivity.this, selectedIndex, LOAD_IMAGE_FROM_ALBUM, false);
                selectPhotoDialog.dismiss();
            }
        });
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the camera launch result so that onActivityResult and onSaveInstanceState
                // can read the output Uri.
                result = ImageContextUtils.getImageFromCamera(HwReplyActivity.this, LOAD_IMAGE_FROM_CAMERA);
                selectPhotoDialog.dismiss();
            }
        });
        // The adapter shares selectedImageUrlList and the photo dialog, and gets the screen width
        // in pixels.
        msgAlbumAdapter = new MsgAlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList,
                DisplayUtils.getDisplayMetrics(this).widthPixels);
        albumDisplayView.setAdapter(msgAlbumAdapter);

        //限制EmojiFilter过滤器
        contentInput.setFilters(new InputFilter[]{new EmojiFilter()});
    }


    private static final int LOAD_IMAGE_FROM_CAMERA = 2;


    /**
     * result is set when the camera is launched in this instance; cameraUri is only the value
     * restored from saved state. Both reads below prefer result.
     */
    private Result<Uri> result;
    private Uri cameraUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever camera Uri is current, so a second recreation still carries it forward.
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case LOAD_IMAGE_FROM_ALBUM:
                // Appends the album picker's chosen paths to the shared list, then refreshes the
                // grid.
                List<ImageItem> selectedItems = AlbumConfig.getSelListAndClear();
                for (ImageItem item : selectedItems) {
                    selectedImageUrlList.add(item.imagePath);
                }
                msgAlbumAdapter.notifyDataSetChanged();
                break;

            case LOAD_IMAGE_FROM_CAMERA:
                // Resolves the camera output Uri to a file path. The path is also added to
                // TempAlbumResource.mSelectedAlbumList as an entity ImageItem, not only to this
                // screen's list.
                String imagePath = UriUtils.getFilePathFromURI(this, result != null ? result.getValue() : cameraUri);
                net.quatenex.szxy.nx.android.entity.ImageItem localImageItem = new net.quatenex.szxy.nx.android.entity.ImageItem();
                localImageItem.imagePath = imagePath;
                TempAlbumResource.mSelectedAlbumList.add(localImageItem);
                selectedImageUrlList.add(imagePath);
                if (!Validators.isEmpty(selectedImageUrlList)) {
                    msgAlbumAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the voice playback held by VoiceManager when the screen is destroyed.
        voiceManager.onDestroyPlaying();
    }

}
