/*
 * Login result with type TYPE_SUCCESS or TYPE_PASSWORD_ERROR and optional text, sent under
 * LoginMessage's command 1 with the response bit set.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class LoginRespMessage extends AbstractTypeMessage {

	/** 登录成功 */
	public static final int TYPE_SUCCESS = 1;
	/** 帐号或密码错误 */
	public static final int TYPE_PASSWORD_ERROR = 2;

	public LoginRespMessage() {
	}

	public LoginRespMessage(int type, String msg) {
		super(type, msg);
	}

	@Override
	public int getCommand() {
		// 0x80000001
		return -2147483647;
	}
}
