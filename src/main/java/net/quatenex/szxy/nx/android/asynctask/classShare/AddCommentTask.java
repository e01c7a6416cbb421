/*
 * Posts a comment or reply on a class share and, on success, rebuilds the saved comment from the
 * server's JSON reply. doHttpRequest takes the ClassComment in the first Params and sends its
 * words, comment type, topId, reply user id and id as a NewClassShareMessage, then waits for the
 * reply. A type 1 reply returns a success Result whose payload is a new ClassComment, and several
 * error types return a failure with the server's text.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.socket.MsgSendUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

import org.json.JSONObject;

/**
 * 共享增加评论
 * 
 * <br>
 * Class Name : AddCommentTask <br>
 */
public class AddCommentTask extends AbstractTask {

	public AddCommentTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must hold a ClassComment. Otherwise this throws before the try and is not
		// turned into a Result.
		ClassComment classComment = (ClassComment) params[0].getObject();
		String words = classComment.getWords();
		int commentType = classComment.getCommentType();
		String topId = classComment.getTopId();
		String replyUserId = classComment.getReplyUserId();
		String id = classComment.getId();
		try {
			AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), new NewClassShareMessage(words, commentType, topId, replyUserId, id));
			if (message == null) {
				return new Result(false, "连接服务器失败");
			}
			if (message instanceof NewClassShareRespMessage) {
				NewClassShareRespMessage respMessage = (NewClassShareRespMessage) message;
				Result result = null;
				switch (respMessage.getType()) {
				case 1:
					// 成功
					JSONObject obj = new JSONObject(respMessage.getMessage());
					ClassComment comment = new ClassComment();
					comment.setId(obj.getString("id"));
					comment.setRealName(obj.getString("real_name"));
					comment.setCreationTime(obj.getLong("creation_time"));
					// The reply user id and name are copied only when both keys are present, so a
					// comment that is not a reply leaves both unset.
					if(obj.has("reply_user_id") && obj.has("reply_name")) {
						comment.setReplyUserId(obj.getString("reply_user_id"));
						comment.setReplyName(obj.getString("reply_name"));
					}
					comment.setTopId(obj.getString("top_id"));
					comment.setUserId(obj.getString("user_id"));
					comment.setWords(obj.getString("words"));
					result = new Result(true, null, comment);
					break;
				case 2:
					// 文件上传失败
					break;
				case 3:
					// 用户不存在
					String str03 = respMessage.getMessage();
					result = new Result(false, str03);
					break;
				case 4:
					// 新消息获取失败
					String str04 = respMessage.getMessage();
					result = new Result(false, str04);
					break;
				case 5:
					// 无权访问接口
					break;
				case 6:
					// 无新消息
					String str06 = respMessage.getMessage();
					result = new Result(false, str06);
					break;
				case 7:
					// 接口调用异常
					String str07 = respMessage.getMessage();
					result = new Result(false, str07);
					break;
				case 8:
					// 无效或过期的token
					String str08 = respMessage.getMessage();
					result = new Result(false, str08);
					break;
				default:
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
			// Parse errors from the success branch also land here, so a malformed success reply is
			// reported as a server error.
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
	}

}
