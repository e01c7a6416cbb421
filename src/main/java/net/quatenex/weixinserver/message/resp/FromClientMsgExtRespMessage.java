/*
 * Result-type response whose command 0x80001101 is request command 0x1101 with the response bit
 * set; TYPE_SUCCESS marks a success.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromClientMsgExtRespMessage extends AbstractTypeMessage {

	/** 成功 */
	public static final int TYPE_SUCCESS = 1;

	public FromClientMsgExtRespMessage() {
	}

	public FromClientMsgExtRespMessage(int type, String msg) {
		super(type, msg);
	}

	@Override
	public int getCommand() {
		// 0x80001101
		return -2147479295;
	}
}
