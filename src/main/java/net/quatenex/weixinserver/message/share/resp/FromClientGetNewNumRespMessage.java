/*
 * Carries the unread class-circle count as one big-endian 4-byte int under 0x80002400, both as a
 * reply and as a server push.
 */
package net.quatenex.weixinserver.message.share.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 班级圈新消息数. Layout: int newNum.
 */
public class FromClientGetNewNumRespMessage extends AbstractMessage {
	private int newNum;

	public FromClientGetNewNumRespMessage() {
	}

	public FromClientGetNewNumRespMessage(int newNum) {
		this.newNum = newNum;
	}

	@Override
	public byte[] getBytes() {
		return ByteBuffer.allocate(4).putInt(newNum).array();
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		// Only the first 4 bytes are read; a shorter body throws BufferUnderflowException.
		this.newNum = ByteBuffer.wrap(buff).getInt();
		return this;
	}

	@Override
	public int getCommand() {
		// 0x80002400
		return -2147474432;
	}

	public int getNewNum() {
		return newNum;
	}
}
