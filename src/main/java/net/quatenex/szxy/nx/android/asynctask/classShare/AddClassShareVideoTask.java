/*
 * Uploads a video share and maps the server's reply to a Result. The optional text, a video file
 * read through the app's FileUtils and one other file read whole are sent as a
 * NewClassShareVideoMessage together with scope, share type and user id. The parameters are
 * positional: 0 words, 1 classShareType, 2 video path, 3 other file path, 4 scope, 6 userId. A
 * file that is absent or cannot be read is logged and sent as null, so the request still goes out.
 * A type 1 reply gives a success with the server's text, the listed error types give a failure
 * with that text, and any other type gives a failure carrying the number.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.socket.MsgSendUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareVideoMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareVideoRespMessage;

/** 
 * 添加视频或视频分享
 * 
 * <br> 
 * Class Name : AddClassShareVideoTask 
 */
public class AddClassShareVideoTask extends MAbstractTask<Object> {

    public AddClassShareVideoTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {

        // A wrong type makes a cast throw ClassCastException, and a short array throws
        // ArrayIndexOutOfBoundsException. Both happen before the try, so neither is turned into a
        // Result.
        String words = (String) params[0];
        Integer classShareType = (Integer) params[1];
        Integer scope = (Integer) params[4];
        String classId = (String) params[5];
        String userId = (String) params[6];
        String otherFileName = (String) params[3];
        // videoBytes stays null when no path is given or the read fails.
        byte[] videoBytes = null;
        if (!Validators.isEmpty((String) params[2])) {
            String fileName = (String) params[2];
            try {
                videoBytes = FileUtils.getVideoBytes(fileName);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        // This file is read raw from disk with the library helper, while the video goes through
        // the app's own FileUtils.
        byte[] fileBytes = null;
        if (!Validators.isEmpty(otherFileName)) {
            try {
                fileBytes = com.winupon.andframe.bigapple.io.FileUtils.readFileToByteArray(new File(otherFileName));
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        try {
            // Sends under a fresh id and blocks for the reply. A null reply is reported as a
            // failure to connect to the server.
            AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(),
                    new NewClassShareVideoMessage(words, fileBytes, videoBytes, scope, classShareType,
                            userId));
            if (message == null) {
                return new Result<Object>(false, "连接服务器失败");
            }
            if (message instanceof NewClassShareVideoRespMessage) {
                NewClassShareVideoRespMessage respMessage = (NewClassShareVideoRespMessage) message;
                Result<Object> result = null;
                // Code 4 has no case here, so it falls to default and returns its number rather
                // than the server's message.
                switch (respMessage.getType()) {
                    case 1:
                        // 成功
                        String str01 = respMessage.getMessage();
                        result = new Result<Object>(true, str01);
                        break;
                    case 2:
                        // 文件上传失败
                        String str02 = respMessage.getMessage();
                        result = new Result<Object>(false, str02);
                        break;
                    case 3:
                        // 用户不存在
                        String str03 = respMessage.getMessage();
                        result = new Result<Object>(false, str03);
                        break;
                    case 5:
                        // 无权访问接口
                        String str05 = respMessage.getMessage();
                        result = new Result<Object>(false, str05);
                        break;
                    case 6:
                        // 无新消息
                        String str06 = respMessage.getMessage();
                        result = new Result<Object>(false, str06);
                        break;
                    case 7:
                        // 接口调用异常
                        String str07 = respMessage.getMessage();
                        result = new Result<Object>(false, str07);
                        break;
                    case 8:
                        // 无效或过期的token
                        String str08 = respMessage.getMessage();
                        result = new Result<Object>(false, str08);
                        break;
                    // Example: a reply of type 4 gives a failure Result with a null message and
                    // the Integer 4 as payload.
                    default:
                        // 异常
                        Integer type = respMessage.getType();
                        result = new Result<Object>(false, null, type);
                        break;
                }
                return result;
            } else {
                return new Result<Object>(false, "服务器返回数据错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
