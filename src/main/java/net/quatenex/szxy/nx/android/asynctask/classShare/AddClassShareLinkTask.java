/*
 * Publishes a link-type class share and maps the server's reply to a Result. The words, links,
 * link titles, share type and share id given to the constructor are packed into a
 * NewClassShareLinkMessage and sent over the socket layer. doHttpRequest ignores its Params, so
 * all input comes from the fields and each task sends exactly what it was built with. A type 1
 * reply gives a success carrying the server's text, and the listed error types give a failure with
 * that text. Any other type gives a failure whose payload is the numeric type; timeouts and other
 * exceptions are logged and become failure Results.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.socket.MsgSendUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareLinkMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareLinkRespMessage;

/** 
 * show添加链接分享
 * 
 * <br> 
 * Class Name : AddClassShareLinkTask 
 */
public class AddClassShareLinkTask extends AbstractTask {
    /**
     * The constructor sets these fields, and they are read when the request runs; nothing in this
     * class changes them in between.
     */
    private String words;
    private String links;
    private String linkTexts;
    private int classShareType;
    private String shareId;

    public AddClassShareLinkTask(Context context, String words, String links, String linkTexts, int classShareType,
            String shareId) {
        super(context);
        this.words = words;
        this.links = links;
        this.linkTexts = linkTexts;
        this.classShareType = classShareType;
        this.shareId = shareId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        try {
            // Sends under a fresh id from UUIDUtils.createId() and blocks for the reply. A null
            // return is reported as a failure to connect to the server.
            AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(),
                    new NewClassShareLinkMessage(words, links, linkTexts, classShareType, shareId));
            if (message == null) {
                return new Result(false, "连接服务器失败");
            }
            if (message instanceof NewClassShareLinkRespMessage) {
                NewClassShareLinkRespMessage respMessage = (NewClassShareLinkRespMessage) message;
                Result result = null;
                switch (respMessage.getType()) {
                    // Codes 3 and 4 have no case here, so they fall to default and come back as a
                    // number rather than a message.
                    case 1:
                        // 成功
                        String str01 = respMessage.getMessage();
                        result = new Result(true, str01);
                        break;
                    case 2:
                        // 文件上传失败
                        String str02 = respMessage.getMessage();
                        result = new Result(false, str02);
                        break;
                    case 5:
                        // 无权访问接口
                        String str04 = respMessage.getMessage();
                        result = new Result(false, str04);
                        break;
                    case 6:
                        // 无新消息
                        String str05 = respMessage.getMessage();
                        result = new Result(false, str05);
                        break;
                    case 7:
                        // 接口调用异常
                        String str06 = respMessage.getMessage();
                        result = new Result(false, str06);
                        break;
                    case 8:
                        // 无效或过期的token
                        String str07 = respMessage.getMessage();
                        result = new Result(false, str07);
                        break;
                    // Example: a reply of type 9 gives a failure Result with a null message and
                    // the Integer 9 as payload, and the caller decides how to report it.
                    default:
                        // 异常
                        Integer type = respMessage.getType();
                        result = new Result(false, null, type);
                        break;
                }
                return result;
            } else {
                return new Result(false, "服务器返回数据错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result(false, "请求异常");
        }
    }
}
