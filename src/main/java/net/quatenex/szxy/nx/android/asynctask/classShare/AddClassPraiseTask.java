/*
 * Sends a praise for a shared item to the server over the socket layer and turns the reply into a
 * Result. doHttpRequest reads topId and praiseType from the ClassSharePraise in the first Params,
 * sends them as a PraiseMessage under a fresh id and waits for the answer. A type 1 reply gives a
 * success Result whose payload is the praiseList string from the reply's JSON. A type 3 reply
 * gives a failure carrying the server's text. Timeouts and other exceptions are logged and become
 * failure Results with fixed messages.
 */
package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import com.winupon.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.socket.MsgSendUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.json.JSONObject;

/**
 * show点赞
 * 
 * <br>
 * Class Name : AddClassPraiseTask <br>
 */
public class AddClassPraiseTask extends AbstractTask {

	public AddClassPraiseTask(Context context, boolean isShowLoadingDialog) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {

		// params[0] must hold a ClassSharePraise. A missing entry or another object type throws
		// here, before the try, so it is not turned into a Result.
		ClassSharePraise classSharePraise = (ClassSharePraise) params[0]
				.getObject();
		String topId = classSharePraise.getTopId();
		int praiseType = classSharePraise.getPraiseType();
		try {
			AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), new PraiseMessage(topId, praiseType));
			if (message == null) {
				return new Result(false, "服务器返回数据错误");
			}
			// Any other reply class gets the same fixed server-data-error message as a null reply.
			if (message instanceof PraiseRespMessage) {
				PraiseRespMessage respMessage = (PraiseRespMessage) message;
				Result result = null;
				switch (respMessage.getType()) {
				case 1:
					// 成功
					JSONObject jsonObject = new JSONObject(
							respMessage.getMessage());
					// If the JSON has no praiseList key, praiseList stays an empty string, so a
					// success can carry "" but not null. Invalid JSON throws and lands in the
					// generic catch.
					String praiseList = "";
					if (jsonObject.has("praiseList")) {
						praiseList = jsonObject.getString("praiseList");
					}
					result = new Result(true, null, praiseList);
					break;
				case 2:
					// 验证失败
					break;
				case 3:
					// 用户不存在
					String str01 = respMessage.getMessage();
					result = new Result(false, str01);
					break;
				case 4:
					// 新消息获取失败
					break;
				case 5:
					// 无权访问接口
					break;
				case 6:
					// 无新消息
					break;
				case 7:
					// 接口调用异常
					break;
				case 8:
					// 无效或过期的token
					break;
				default:
					// 异常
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
