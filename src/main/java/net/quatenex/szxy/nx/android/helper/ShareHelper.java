/*
 * Shares a local image in one of two ways: as a class album upload over HTTP, or as an image
 * message sent to a group through the socket client. shareImageClassGroupToClassPhoto compresses
 * the file into a full and a small JPEG, saves a ClassPhoto row locally, then posts both files
 * with a signed parameter set and reports the outcome by toast. shareImageToClassGroup compresses
 * the file into a new UUID-named JPEG and builds a MsgDetail timestamped with the cached time
 * offset. It hands that MsgDetail to sendMessage, which stores it as sending, transmits it on a
 * worker thread and posts the outcome back through the handler. uploadFile is a separate signed
 * upload of one file to an image endpoint or a generic file endpoint.
 */
package net.quatenex.szxy.nx.android.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgList4SystemGroup;
import net.quatenex.szxy.nx.android.enums.FileTypeEnum;
import net.quatenex.szxy.nx.android.model.ClassPhotoModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    private final Activity context;
    /**
     * Created on the constructing thread, so the callbacks posted from sendMessage's worker thread
     * run on that thread's looper; the helper must be built on a thread that has a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Fetched once per helper and used by sendMessage to track the sending and sent state of each
     * message.
     */
    private final MsgDetailDaoAdapter msgDetailDaoAdapter = DaoFactory.getMsgDetailDaoAdapter();

    public ShareHelper(Activity context) {
        this.context = context;
    }

    public void shareImageClassGroupToClassPhoto(LoginedUser loginedUser, String filePath,
                                                 String classId) {
        // filePath is a bare name under Constants.IMAGE_PATH. For "abc" the two files are
        // IMAGE_PATH + "abc.jpg" and IMAGE_PATH + "abc_small.jpg".
        String absoluteFilePath = Constants.IMAGE_PATH + filePath + ".jpg";
        String absoluteSmallFilePath = Constants.IMAGE_PATH + filePath + "_small" + ".jpg";
        // The first call rewrites the original in place with arguments 1000, 1000 and 70, and the
        // second derives the small file from that result with 500, 500 and 70. The order matters,
        // because the small copy is built from the already rewritten original.
        ImageUtils.changeOppositeSizeCompress(context, absoluteFilePath, absoluteFilePath, 1000, 1000,
                70);
        ImageUtils.changeOppositeSizeCompress(context, absoluteFilePath, absoluteSmallFilePath, 500,
                500, 70);

        String uuid = UUIDUtils.createId();
        Bitmap bitMap = BitmapFactory.decodeFile(absoluteSmallFilePath);
        // picTip is the small image's "width,height", so a 400 by 300 bitmap gives "400,300". It
        // stays empty if the small file cannot be decoded.
        String picTip = "";
        if (bitMap != null) {
            int imgHeight = bitMap.getHeight();
            picTip = bitMap.getWidth() + "," + imgHeight;
        }
        String realName = loginedUser.getName();
        // The server file name comes from the fresh uuid, which is also sent as the "uuid"
        // parameter; the ClassPhoto gets a separate id from a second createId call.
        String url = uuid + ".jpg";
        ClassPhoto classPhoto = new ClassPhoto(UUIDUtils.createId(), loginedUser.getUserId(), classId,
                realName, new Date(), FileTypeEnum.IAMGE.getValue(), url,
                loginedUser.getUserType().getValue(), picTip);
        // The local row keeps the full-size path and is saved before the upload starts, so it
        // exists whatever the upload outcome.
        classPhoto.setLocalUrl(absoluteFilePath);

        // 保存本地
        ClassPhotoModel.instance(context).addClassPhoto(classPhoto);

        File file1 = new File(absoluteFilePath);
        File file2 = new File(absoluteSmallFilePath);
        File[] imageFiles = new File[]{file1, file2};
        String accountId = loginedUser.getAccountId();

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("type", "" + classPhoto.getType());
        params.put("uuid", uuid);
        params.put("classId", classId);
        params.put("picTip", picTip);

        // Only accountId goes into the signed map, so securyKey covers that value alone and not
        // type, uuid, classId or picTip; without an account id no key is sent.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);

        if (!Validators.isEmpty(accountId)) {
            String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, accountId);
            params.put("securyKey", securyKey);
        }

        try {
            // Adding the File array can throw FileNotFoundException, which skips the request
            // entirely and shows a toast instead.
            params.put("fileItems", imageFiles);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/uploadClassAlbum.htm", params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JSONObject response = new JSONObject(responseString);

                                // Success is the string "1" in the "success" field. Any other
                                // value shows the failure toast, and so does a missing field or
                                // unparsable JSON, through the JSONException branch.
                                String success = response.getString("success");

                                if ("1".equals(success)) {
                                    ToastUtils.displayTextShort(context, "分享成功");
                                } else {
                                    ToastUtils.displayTextShort(context, "分享失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.displayTextShort(context, "分享失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            ToastUtils.displayTextShort(context, "分享失败");
                        }
                    });
        } catch (FileNotFoundException e) {
            LogUtils.error("文件不存在", e);

            ToastUtils.displayTextShort(context, "文件不存在");
        }
    }

    public void shareImageToClassGroup(LoginedUser loginedUser, String filePath, MsgList4SystemGroup data) {
        // The compressed copy is written under a new UUID file name in IMAGE_PATH, and that name
        // is what the message carries.
        String newFileName = UUIDUtils.createId();
        String absoluteNewFilePath = Constants.IMAGE_PATH + newFileName + ".jpg";

        // 压缩图片
        ImageUtils.compressImage(context, filePath, absoluteNewFilePath);

        // 保存信息到本地
        long timeDifference = 0l;
        // The message time is the device clock plus the cached "time.difference" value; a cached
        // 5000 puts it 5 seconds ahead, and with nothing cached the offset stays 0.
        Object timeDifferenceObj = CacheUtils.getObjectFromCache("time.difference");
        if (timeDifferenceObj != null) {
            timeDifference = (long) timeDifferenceObj;
        }

        // The content field holds only the file name; both setContentObj and sendMessage resolve
        // the image from that name through FileUtils.
        final MsgDetail msgdetail = new MsgDetail(UUIDUtils.createId(), loginedUser.getAccountId(), "",
                data.getToType(), data.getToId(), true, MsgType.IMAGE.getValue(), newFileName, new Date(
                new Date().getTime() + timeDifference), true, false, "");

        msgdetail.setContentObj(FileUtils.getDrawableString(newFileName));
        // Marked as sending before it is stored, so the row is saved in the sending state.
        msgdetail.setSending(true);

        // 发送
        sendMessage(msgdetail, loginedUser);
    }

    /**
     * 上传文件信息到服务器
     */
    public void uploadFile(String fileId, String filePath, int msgType, LoginedUser loginedUser) {
        AsyncHttpClient client = new AsyncHttpClient();
        String accountId = loginedUser.getAccountId();

        String reqUrl = "";
        // Images go to upLoadImage.htm and every other msgType goes to uploadFile.htm; msgType is
        // compared with FileTypeEnum.IAMGE.
        if (msgType == FileTypeEnum.IAMGE.getValue()) {
            reqUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/upLoadImage.htm";
        } else {
            reqUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm";
        }

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("fileId", fileId);
        // fileFormat is the text after the last dot, so "a/b.photo.png" gives "png"; a path with
        // no dot gives an empty string.
        params.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        params.put("msgType", "" + msgType);
        try {
            params.put("fileItem", new File(filePath));
        } catch (FileNotFoundException e) {
            LogUtils.error("文件不存在", e);
        }

        // The signed map repeats the four text fields but not the file, so securyKey covers
        // accountId, fileId, fileFormat and msgType.
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("accountId", accountId);
        paramsMap.put("fileId", fileId);
        paramsMap.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        paramsMap.put("msgType", "" + msgType);

        if (!Validators.isEmpty(accountId)) {
            String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, accountId);
            params.put("securyKey", securyKey);
        }


        client.post(reqUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only a success value other than "1" produces a toast; a successful upload is
                    // silent.
                    if (!"1".equals(jsonObject.getString("success"))) {
                        ToastUtils.displayTextShort(context, "上传失败");
                    }
                } catch (JSONException e) {
                    LogUtils.error("解析json异常", e);

                    ToastUtils.displayTextShort(context, "解析json异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.displayTextShort(context, "上传失败，请检查网络是否稳定");

            }
        });
    }

    /**
     * Stores the message as sending before any network work, so it is saved whatever the outcome.
     * The file read and the socket send then run on a new thread, and this method returns at once.
     */
    private void sendMessage(final MsgDetail msgdetail, final LoginedUser loginedUser) {
        // modifyMsgSending runs before addDetails inserts the row; the inserted msgdetail already
        // carries sending true from shareImageToClassGroup.
        msgDetailDaoAdapter.modifyMsgSending(msgdetail.getId(), true);
        msgDetailDaoAdapter.addDetails(msgdetail);

        new Thread() {
            @Override
            public void run() {
                // The bytes are read again from the stored file name on the worker thread.
                byte[] bs = FileUtils.getDrawableBytes(msgdetail
                        .getContent());

                FromClientMsgMessage msgMessage = new FromClientMsgMessage(loginedUser.getAccountId(), ToType.valueOf(msgdetail.getToType()), msgdetail.getToId(), MsgType.valueOf(msgdetail.getMsgType()), bs, "jpg");

                // The message is split by AbstractMessage.splitBigMessage and sent in parts;
                // sendSuccess is one result for all of the parts.
                final boolean sendSuccess = MsgClient.getInstance().sendSplitedMessages(null, null, AbstractMessage.splitBigMessage(msgMessage));

                // State updates and toasts are posted to handler, so they run on the helper's
                // creating thread rather than on the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sending is cleared in both cases. Only a successful send marks the
                        // record as sent.
                        if (sendSuccess) {
                            msgdetail.setSent(true);
                            msgdetail.setSending(false);

                            if (msgDetailDaoAdapter != null) {
                                msgDetailDaoAdapter.modifyMsgSending(msgdetail.getId(), false);

                                msgDetailDaoAdapter.modifyMsgSent(msgdetail.getId());

                            }

                            ToastUtils.displayTextLong(context, "分享成功");
                        } else {
                            msgdetail.setSending(false);

                            if (msgDetailDaoAdapter != null) {
                                msgDetailDaoAdapter.modifyMsgSending(msgdetail.getId(), false);
                            }

                            ToastUtils.displayTextLong(context, "分享失败");

                        }
                    }
                });

            }
        }.start();
    }

}
