/*
 * Creates a new class share that can carry text, one voice clip and several images, sends it over
 * the socket layer and maps the server's reply to a Result. onHttpRequest reads the voice file
 * through the app's FileUtils and reads each image file whole. It then builds a
 * NewClassShareMessage from the bytes, their sizes and the share fields, and waits for the reply.
 * A file that cannot be read is logged and left out, so the share is still sent with whatever did
 * load. A type 1 reply is a success with the server's text, the listed error types are failures
 * with that text, and any other type is a failure carrying the number.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.socket.MsgSendUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

/** 
 * 新建班级分享任务
 * 
 * <br> 
 * Class Name : AddClassShareTask 
 */
public class AddClassShareTask extends MAbstractTask<Object>{

    public AddClassShareTask(Context context) {
        super(context);
    }

    /**
     * Expects params as 0 words, 1 classShareType (Integer), 2 voice file path, 3 comma-separated
     * image paths, 4 voice length in seconds, 5 topId, 6 the new share's id. A wrong type throws ClassCastException before the
     * try, so it is not turned into a Result.
     */
    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        String words = (String) params[0];
        Integer classShareType = (Integer) params[1];
        Integer timeLength = (Integer) params[4];
        String topId = (String) params[5];
        String shareId = (String) params[6];
        // voiceBytes stays null when no voice path is given or the read fails, and the message is
        // sent either way.
        byte[] voiceBytes = null;
        if (!Validators.isEmpty((String) params[2])){
            String fileName = (String) params[2];
            try {
                voiceBytes = FileUtils.getVoiceBytes(fileName);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        // When no image paths are given, these stay null, null and zero, so the message then
        // carries no image lists at all rather than empty ones.
        List<byte[]> files = null;
        List<Integer> fileLens = null;
        int filesLen = 0;
        if (!Validators.isEmpty((String) params[3])) {
            String[] fileNames = ((String) params[3]).split(",");
            fileLens = new ArrayList<Integer>();
            files = new ArrayList<byte[]>();
            // 有多张图片
            for (String name : fileNames) {
                File file = new File(name);
                // filesLen, fileLens and files are all updated only after a read succeeds, so they
                // stay in step. Example: for "a.jpg,b.jpg" where b.jpg cannot be read, filesLen is
                // 1, fileLens holds the size of a.jpg and files holds its bytes.
                try {
                    byte[] fileBytes = com.winupon.andframe.bigapple.io.FileUtils.readFileToByteArray(file);
                    fileLens.add(Integer.valueOf(fileBytes.length));
                    files.add(fileBytes);
                    filesLen++;
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }
        try {
            // Sends under a fresh id and blocks for the reply. A null reply is reported as a
            // failure to connect to the server.
            AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), 
                    new NewClassShareMessage(words, filesLen, fileLens, files, voiceBytes, timeLength, classShareType, topId, shareId));
            if (message == null) {
                return new Result<Object>(false, "连接服务器失败");
            }
            if (message instanceof NewClassShareRespMessage) {
                NewClassShareRespMessage respMessage = (NewClassShareRespMessage) message;
                Result<Object> result = null;
                // Code 2 has no case here, so it goes to default and returns its number rather
                // than a message.
                switch (respMessage.getType()) {
                case 1:
                    // 成功
                    String str01 = respMessage.getMessage();
                    result = new Result<Object>(true, str01);
                    break;
                case 3:
                    // 用户不存在
                    String str03 = respMessage.getMessage();
                    result = new Result<Object>(false, str03);
                    break;
                case 4:
                    // 新消息获取失败
                    String str04 = respMessage.getMessage();
                    result = new Result<Object>(false, str04);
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
                // Example: a reply of type 2 gives a failure Result with a null message and the
                // Integer 2 as payload.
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
