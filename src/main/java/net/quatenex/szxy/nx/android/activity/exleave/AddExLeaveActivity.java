/*
 * Builds and submits a leave request for a student: start and end times from time pickers, a
 * derived duration, a reason of at most 50 characters and up to three photos, posted as a
 * multipart form. Student and approver come from intent extras, and valiParams blocks submission
 * while any of them or any form field is empty. Photos arrive through onActivityResult from either
 * the album or the camera, and dealPic turns each one into a small and a big compressed copy
 * recorded in image2SmallBig. On submit, selectedImageUrlList is expanded through image2SmallBig
 * into imageList, whose paths become the uploaded files. The camera photo's Uri is kept across
 * activity recreation through onSaveInstanceState and onCreate.
 */
package net.quatenex.szxy.nx.android.activity.exleave;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.dazzle.bigappleui.album.core.AlbumConfig;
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
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.adapter.classShare.AlbumAdapter;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExLeaveActivity extends BaseActivity {

    /**
     * Request code passed to the album picker and matched in onActivityResult.
     */
    private final static int LOAD_IMAGE_FROM_ALBUM = 1;

    /**
     * Request code passed to the camera launcher and matched in onActivityResult.
     */
    private final static int LOAD_IMAGE_FROM_CAMERA = 3;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.startTimeLayout)
    private RelativeLayout startTimeLayout;

    @InjectView(R.id.appName)
    private TextView appName;

    @InjectView(R.id.startTimeText)
    private TextView startTimeText;

    @InjectView(R.id.endTimeLayout)
    private RelativeLayout endTimeLayout;

    @InjectView(R.id.endTimeText)
    private TextView endTimeText;

    @InjectView(R.id.needTimeLayout)
    private RelativeLayout needTimeLayout;

    @InjectView(R.id.needTimeText)
    private TextView needTimeText;

    @InjectView(R.id.reasonTextLayout)
    private RelativeLayout reasonTextLayout;

    @InjectView(R.id.reasonText)
    private EditText reasonText;

    @InjectView(R.id.picGridView)
    private GridView picGridView;

    @InjectView(R.id.addBtn)
    private Button addBtn;

    private String studentId;

    private String approveUserId;

    private String approveUserName;

    private Date startTime;

    private Date endTime;

    /**
     * Holds the files of the most recent submission, rebuilt from imageList each time the submit
     * button passes validation.
     */
    private File[] fileItems;

    /**
     * Holds the Uri returned when the camera was launched; onSaveInstanceState saves it and
     * onActivityResult reads it first.
     */
    private Result<Uri> result;

    /**
     * Fallback camera Uri, restored from the saved state when the activity was recreated and
     * result is therefore null.
     */
    private Uri cameraUri;

    private AlbumAdapter albumAdapter;
    
    /**
     * Per-submission list of compressed file paths, filled from image2SmallBig just before posting
     * and cleared after the request ends or is abandoned for lack of network.
     */
    final List<String> imageList = new ArrayList<String>();

    /**
     * Original paths of the selected photos, shared with albumAdapter so that appending here and
     * calling notifyDataSetChanged refreshes the grid.
     */
    List<String> selectedImageUrlList = new ArrayList<String>();

    /**
     * Maps an original photo path to a two-item list: the small icon path first, then the big
     * path.
     */
    Map<String, List<String>> image2SmallBig = new HashMap<String, List<String>>();

    /**
     * Width and height of the last icon written by dealPic, as "w,h".
     */
    String picTip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_exleave);

        // Any of these three extras being null or empty makes valiParams return false, so the form
        // can never be submitted.
        studentId = getIntent().getStringExtra("studentId");
        approveUserId = getIntent().getStringExtra("approveUserId");
        approveUserName = getIntent().getStringExtra("approveUserName");
        if (savedInstanceState != null) {
            // Restored here because a camera capture can recreate the activity, leaving result
            // null when the photo comes back.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        initWidgets();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live camera Uri if one exists, otherwise carries over the previously restored
        // one, so it survives repeated recreation.
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

    private void initWidgets() {

        returnBtn.setVisibility(View.VISIBLE);
        title.setText("请假");

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("");
        rightBtn.setBackgroundResource(R.drawable.icon_historical_records);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setClass(AddExLeaveActivity.this, ExLeaveListActivity.class);
                AddExLeaveActivity.this.startActivity(intent);
                AddExLeaveActivity.this
                        .overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(AddExLeaveActivity.this,
                false);
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the album for only the remaining slots out of three, e.g. with one photo
                // already chosen the album allows two more.
                int count = 3 - selectedImageUrlList.size();
                AlbumUtils.gotoAlbumForMulti(AddExLeaveActivity.this, count,
                        LOAD_IMAGE_FROM_ALBUM, false);
                selectPhotoDialog.dismiss();
            }
        });
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PermissionUtils.checkPermission(AddExLeaveActivity.this,
                        Manifest.permission.CAMERA)) {
                    ToastUtils.displayTextShort(AddExLeaveActivity.this, "请打开设置中的相机权限");
                    // On this path the camera is not launched by this click; the user is prompted
                    // for the permission instead.
                    PermissionUtils.requestPermission(AddExLeaveActivity.this,
                            Manifest.permission.CAMERA, 4);
                } else {
                    // Keeps the camera Result so onActivityResult can find where the photo was
                    // written.
                    result = ImageContextUtils.getImageFromCamera(AddExLeaveActivity.this,
                            LOAD_IMAGE_FROM_CAMERA);
                }
                selectPhotoDialog.dismiss();
            }
        });

        // Filters emoji out of the reason as it is typed.
        reasonText.setFilters(new InputFilter[] { new EmojiFilter() });

        // The adapter receives the photo dialog and the shared selection list, along with the
        // screen width and 3.
        albumAdapter = new AlbumAdapter(
                AddExLeaveActivity.this, picGridView, selectPhotoDialog, selectedImageUrlList,
                DisplayUtils.getDisplayMetrics(AddExLeaveActivity.this).widthPixels, 3);
        picGridView.setAdapter(albumAdapter);

        appName.setText(approveUserName);

        startTimeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                // 时间选择器
                TimePickerBuilder timePickerBuilder = null;
                timePickerBuilder = new TimePickerBuilder(AddExLeaveActivity.this,
                        new OnTimeSelectListener() {

                            @Override
                            public void onTimeSelect(Date date, View v) {
                                // The picked date is formatted to minutes and parsed back,
                                // dropping seconds so the stored Date equals the text that is
                                // shown and later sent.
                                if (date != null) {
                                    String time = DateUtils.date2StringByMinute(date);
                                    startTime = DateUtils.string2DateTimeByMinutes(time);
                                    startTimeText.setText(time);
                                    if (endTime != null) {
                                        // End must be strictly after start; equal times fall into
                                        // the else branch.
                                        if (endTime.after(startTime)) {
                                            String time1 = DateUtils.date2StringByMinute(date);
                                            startTime = DateUtils.string2DateTimeByMinutes(time1);
                                            startTimeText.setText(time1);
                                            getDifTime(startTime, endTime);
                                        } else {
                                            ToastUtils.displayTextShort(AddExLeaveActivity.this,
                                                    "结束时间应晚于开始时间");
                                            // A conflicting start choice clears both times, so the
                                            // user picks the pair again.
                                            startTime = null;
                                            endTime = null;
                                            endTimeText.setText("");
                                            startTimeText.setText("");
                                        }
                                    }
                                }
                            }
                        });
                // Shows year, month, day, hour and minute wheels, with no seconds.
                timePickerBuilder.setType(new boolean[] { true, true, true, true, true, false })
                        .build().show();
            }
        });

        endTimeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                // 时间选择器
                TimePickerBuilder timePickerBuilder = null;
                timePickerBuilder = new TimePickerBuilder(AddExLeaveActivity.this,
                        new OnTimeSelectListener() {

                            @Override
                            public void onTimeSelect(Date date, View v) {
                                if (date != null) {
                                    String time = DateUtils.date2StringByMinute(date);
                                    // Same minute round-trip as the start picker, keeping endTime
                                    // and endTimeText in step.
                                    endTime = DateUtils.string2DateTimeByMinutes(time);
                                    endTimeText.setText(time);
                                    if (startTime != null) {
                                        if (endTime.after(startTime)) {
                                            String time1 = DateUtils.date2StringByMinute(date);
                                            endTime = DateUtils.string2DateTimeByMinutes(time1);
                                            endTimeText.setText(time1);
                                            getDifTime(startTime, endTime);
                                        } else {
                                            ToastUtils.displayTextShort(AddExLeaveActivity.this,
                                                    "结束时间应晚于开始时间");
                                            // A conflicting end choice clears only the end time,
                                            // keeping the start already chosen.
                                            endTime = null;
                                            endTimeText.setText("");
                                        }
                                    }
                                }
                            }
                        });
                timePickerBuilder.setType(new boolean[] { true, true, true, true, true, false })
                        .build().show();

            }
        });

        // NoDoubleClickListener guards against quick repeated taps starting duplicate submissions.
        addBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(android.view.View arg0) {
                if (valiParams()) {
                    // The limit counts Java chars of the reason text, so 50 chars passes and 51
                    // shows the length toast.
                    if (reasonText.getText().toString().length() <= 50) {
                        ExLeave exLeave = new ExLeave();
                        exLeave.setClassId(getLoginedUser().getClassId());
                        exLeave.setReasonText(reasonText.getText().toString());
                        exLeave.setLeaveStuId(studentId);
                        exLeave.setLeaveUserId(getLoginedUser().getUserId());
                        exLeave.setApproveUserId(approveUserId);
                        // Times are sent exactly as displayed, in the minute format produced by
                        // DateUtils.date2StringByMinute.
                        exLeave.setStartTimeStr(startTimeText.getText().toString());
                        exLeave.setEndTimeStr(endTimeText.getText().toString());

                        RequestParams params = new RequestParams();
                        params.put("accountId", loginedUser.getAccountId());
                        params.put("classId", exLeave.getClassId());
                        params.put("reasonText", exLeave.getReasonText());
                        params.put("leaveStuUserId", exLeave.getLeaveStuId());
                        params.put("leaveUserId", exLeave.getLeaveUserId());
                        params.put("appUserId", exLeave.getApproveUserId());
                        params.put("startTime", exLeave.getStartTimeStr());
                        params.put("endTime", exLeave.getEndTimeStr());

                        // The security key is computed over a map holding only accountId, and is
                        // omitted when accountId is empty.
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("accountId", loginedUser.getAccountId());
                        if (!Validators.isEmpty(loginedUser.getAccountId())) {
                            params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(paramMap,
                                    loginedUser.getAccountId()));
                        }
                        List<File> fileList = new ArrayList<File>();
                        if (!Validators.isEmpty(selectedImageUrlList)) {

                            for (String itemStr : selectedImageUrlList) {
                                // Each selected original contributes its small then big path, e.g.
                                // two photos give small1, big1, small2, big2.
                                imageList.addAll(image2SmallBig.get(itemStr));
                            }

                            for (String itemStr : imageList) {
                                fileList.add(new File(itemStr));
                            }
                        }
                        if (!Validators.isEmpty(fileList)) {
                            fileItems = fileList.toArray(new File[fileList.size()]);
                            try {
                                // RequestParams declares FileNotFoundException for file
                                // parameters; here it is only printed and submission continues.
                                params.put("fileItems", fileItems);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        // This is checked after the params are built. Returning here skips both
                        // callbacks, so imageList is cleared on this path before returning.
                        if (!ContextUtils.hasNetwork(AddExLeaveActivity.this)) {
                            ToastUtils.displayTextShort(AddExLeaveActivity.this, "请确认网络");
                            imageList.clear();
                            return;
                        }
                        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(
                                AddExLeaveActivity.this, "正在提交...");
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        // Endpoint is built from the logged-in user's website configuration plus
                        // the fixed path.
                        String classWebIdUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                                + "/extend/addExLeave.htm";
                        asyncHttpClient.post(classWebIdUrl, params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String responseString) {
                                progressDialog.dismiss();

                                JSONObject json;
                                try {
                                    json = new JSONObject(responseString);
                                    LogUtils.debug(responseString);
                                    boolean isSuccess = false;
                                    // Success is the string "1"; a missing success key throws
                                    // JSONException and reaches the parse-error toast.
                                    if ("1".equals(json.getString("success"))) {
                                        isSuccess = true;
                                    }
                                    if (isSuccess) {
                                        // After a successful submit the form, both times, the
                                        // photo selection and its mappings are reset so the next
                                        // request starts empty.
                                        endTimeText.setText("");
                                        needTimeText.setText("");
                                        reasonText.setText("");
                                        startTimeText.setText("");
                                        endTimeText.setText("");
                                        startTime = null;
                                        endTime = null;
                                        selectedImageUrlList.clear();
                                        image2SmallBig.clear();
                                        imageList.clear();
                                        albumAdapter.notifyDataSetChanged();
                                        ToastUtils.displayTextShort(AddExLeaveActivity.this, "提交成功");
                                    } else {
                                        // On a rejected request the server's message text is shown
                                        // as returned.
                                        ToastUtils.displayTextShort(AddExLeaveActivity.this,
                                                json.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.displayTextShort(AddExLeaveActivity.this, "解析json异常");
                                }
                                // Cleared on every branch of the response so the next submission
                                // does not resend these files.
                                imageList.clear();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    String responseString, Throwable throwable) {
                                progressDialog.dismiss();
                                // Cleared on failure too, since the next submit rebuilds imageList
                                // from the selection.
                                imageList.clear();
                                ToastUtils.displayTextShort(AddExLeaveActivity.this, "提交失败");
                            }
                        });
                    } else {
                        ToastUtils.displayTextShort(AddExLeaveActivity.this, "请假原因不得超过50个字");
                    }

                } else {
                    ToastUtils.displayTextShort(AddExLeaveActivity.this, "请填写完整相关信息");
                }
            }
        });
    }

    /**
     * Only checks for empty values; time order is enforced earlier by the pickers, which clear an
     * invalid choice. Because times are minute-truncated and end is strictly later, two set times
     * give a duration of at least one minute, so needTimeText is non-empty whenever both are set.
     */
    private boolean valiParams() {
        String startTimeText1 = startTimeText.getText().toString();

        String endTimeText1 = endTimeText.getText().toString();

        String needTimeText1 = needTimeText.getText().toString();

        String reasonText1 = reasonText.getText().toString();

        if (Validators.isEmpty(startTimeText1) || Validators.isEmpty(endTimeText1)
                || Validators.isEmpty(needTimeText1) || Validators.isEmpty(reasonText1)
                || Validators.isEmpty(studentId) || Validators.isEmpty(approveUserId)
                || Validators.isEmpty(approveUserName)) {
            return false;
        }
        return true;
    }

    /**
     * Splits the gap into days, leftover hours and leftover minutes and shows only the non-zero
     * parts. Example: 09:00 to 11:30 the next day is 1590 minutes, giving day 1, hour 26 minus 24
     * equals 2, minutes 1590 minus 1440 minus 120 equals 30, shown as "1天2时30分"; exactly two hours
     * shows "2时".
     */
    private void getDifTime(Date startDate, Date endDate) {

        long day = 0l;
        long hour = 0l;
        long min = 0l;
        String difhourStr = "";
        String difdayStr = "";
        String mindifStr = "";
        // With either date null all parts stay empty and needTimeText is cleared, which then fails
        // valiParams.
        if (startDate != null && endDate != null) {
            day = (endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000);
            hour = (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000) - day * 24;
            min = ((endDate.getTime() - startDate.getTime()) / (60 * 1000) - day * 24 * 60 - hour * 60);

            if (day != 0l) {
                difdayStr = day + "天";
            }
            if (hour != 0l) {
                difhourStr = hour + "时";
            }
            if (min != 0l) {
                mindifStr = min + "分";
            }
        }
        needTimeText.setText(difdayStr + difhourStr + mindifStr);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent intent) {
        super.onActivityResult(arg0, arg1, intent);

        // Cancelled or failed pick results leave the selection untouched.
        if (arg1 != RESULT_OK) {
            return;
        }

        switch (arg0) {
        // The photo location is read from the result stored when the camera was launched, or from
        // its saved copy after recreation. That photo is also added to TempAlbumResource, which
        // album picks are not.
        case LOAD_IMAGE_FROM_CAMERA: {
            // Prefers the Uri from the live camera Result, falling back to the one restored from
            // the saved state after recreation.
            String filePath = UriUtils.getFilePathFromURI(AddExLeaveActivity.this,
                    result != null ? result.getValue() : cameraUri);
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = filePath;
            TempAlbumResource.mSelectedAlbumList.add(imageItem);
            selectedImageUrlList.add(filePath);
            if (!Validators.isEmpty(selectedImageUrlList)) {
                // The camera photo is compressed with 30 as the last argument, while album photos
                // use 50.
                dealPic(filePath, 30);
                albumAdapter.notifyDataSetChanged();
            }
            break;
        }
        case LOAD_IMAGE_FROM_ALBUM: {
            // getSelListAndClear hands over the album picks and empties that selection, so the
            // same picks are not added again on the next return.
            for (com.dazzle.bigappleui.album.entity.ImageItem imageItem : AlbumConfig
                    .getSelListAndClear()) {
                selectedImageUrlList.add(imageItem.imagePath);
                dealPic(imageItem.imagePath, 50);
            }

            albumAdapter.notifyDataSetChanged();
            break;
        }
        }
    }

    // 压缩出小图和大图，并记录原图到两者路径的对应关系
    private void dealPic(String filePath, int i) {
        // A fresh id per call keeps the two output files distinct from those of other photos, even
        // for the same source picture.
        String imageId = UUIDUtils.createId();
        String iconPath = Constants.IMAGE_PATH + imageId + ".jpg";
        String originalPath = Constants.IMAGE_PATH + imageId + "_big.jpg";
        // The big copy is written with a 1000 by 1000 bound, and the icon below with 500 by 500,
        // both from the same source file.
        ImageUtils.changeOppositeSizeCompress(AddExLeaveActivity.this, filePath, originalPath,
                1000, 1000, i);
        ImageUtils.changeOppositeSizeCompress(AddExLeaveActivity.this, filePath, iconPath,
                500, 500, i);
        List<String> smallBig = new ArrayList<String>();
        smallBig.add(iconPath);
        smallBig.add(originalPath);
        // Keyed by the original path, so picking the same source twice replaces the earlier pair
        // in the map.
        image2SmallBig.put(filePath, smallBig);

        BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Decodes only the bounds, reading the icon's size without loading its pixels into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(iconPath, options);
        Log.d("picsTip", options.outWidth + "," + options.outHeight);
        picTip = options.outWidth + "," + options.outHeight;
    }

}
