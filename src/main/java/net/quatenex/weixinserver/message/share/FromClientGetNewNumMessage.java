/*
 * Request with an empty body for the unread class-circle count, under command 9216 (0x2400); its
 * response uses 0x80002400, the same command with the response bit set.
 */
package net.quatenex.weixinserver.message.share;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 请求班级圈新消息数 (comments and praises on the user's shares not yet seen); the body is empty. Answered by
 * FromClientGetNewNumRespMessage, which the server also pushes when the count grows.
 */
public class FromClientGetNewNumMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		return this;
	}

	@Override
	public int getCommand() {
		return 9216;
	}
}
