/*
 * Empty acknowledgement of HeartbeatMessage: its command 2 with the response bit set.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class HeartbeatRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		// 0x80000002
		return -2147483646;
	}
}
