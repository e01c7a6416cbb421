/*
 * Praise result under PraiseMessage's command 8960 with the response bit set; its type is
 * TYPE_SUCCESS or TYPE_NO_USER_EXCEPTION, and its text carries the JSON.
 */
package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * On success the message is JSON {"praiseList": names of those who praise the topic, space-separated}.
 */
public class PraiseRespMessage extends AbstractTypeMessage {

	public static final int TYPE_SUCCESS = 1; // 成功
	public static final int TYPE_NO_USER_EXCEPTION = 3; // 用户不存在

	public PraiseRespMessage() {
	}

	public PraiseRespMessage(int type, String state) {
		super(type, state);
	}

	@Override
	public int getCommand() {
		// 0x80002300
		return -2147474688;
	}
}
