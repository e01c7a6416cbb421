/*
 * Asks whether the class circle has a share newer than a given one, sending only that share's
 * 32-byte id.
 */
package net.quatenex.weixinserver.message.share;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 询问班级圈是否有比 lastShareId 更新的分享. Layout: 32-byte lastShareId. Answered by
 * FromClientGetNewShareRespMessage.
 */
public class FromClientGetNewShareMessage extends AbstractMessage {
	private String lastShareId;

	public FromClientGetNewShareMessage() {
	}

	public FromClientGetNewShareMessage(String lastShareId) {
		this.lastShareId = lastShareId;
	}

	@Override
	public byte[] getBytes() {
		// The body is one fixed 32-byte slot, so the frame length is always 4 + 32 + 32 = 68.
		ByteBuffer bb = ByteBuffer.allocate(32);
		// lastShareId must encode to exactly 32 bytes.
		bb.put(StringUtils.getBytes(lastShareId, "iso8859-1"));
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		this.lastShareId = getString(ByteBuffer.wrap(buff), 32);
		return this;
	}

	@Override
	public int getCommand() {
		// 9472 is 0x2500, answered under 0x80002500 by FromClientGetNewShareRespMessage.
		return 9472;
	}

	public String getLastShareId() {
		return lastShareId;
	}
}
