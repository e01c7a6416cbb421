/*
 * Answers FromClientGetNewShareMessage with a single 4-byte flag under 0x80002500, that request's
 * command 9472 with the response bit set.
 */
package net.quatenex.weixinserver.message.share.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 是否有新分享. Layout: int isNeedPoint, 1 when the class has a share newer than the one asked about, else 0.
 */
public class FromClientGetNewShareRespMessage extends AbstractMessage {
	private int isNeedPoint;

	public FromClientGetNewShareRespMessage() {
	}

	public FromClientGetNewShareRespMessage(int isNeedPoint) {
		this.isNeedPoint = isNeedPoint;
	}

	@Override
	public byte[] getBytes() {
		return ByteBuffer.allocate(4).putInt(isNeedPoint).array();
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		// The int is kept as sent, so values other than 0 and 1 pass through unchanged; a body
		// shorter than 4 bytes throws BufferUnderflowException.
		this.isNeedPoint = ByteBuffer.wrap(buff).getInt();
		return this;
	}

	@Override
	public int getCommand() {
		// 0x80002500
		return -2147474176;
	}

	public int getIsNeedPoint() {
		return isNeedPoint;
	}
}
