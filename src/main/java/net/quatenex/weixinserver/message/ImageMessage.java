/*
 * Asks for the full image of a chat message, sending a 4-byte toType and a 32-byte msgId (36
 * bytes) that valueOf reads back in the same order.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.ToType;

/**
 * 获取聊天图片原图. Layout: int toType, 32-byte msgId. Answered by ImageRespMessage.
 */
public class ImageMessage extends AbstractMessage {
	private int toType;
	private String msgId;

	public ImageMessage() {
	}

	public ImageMessage(ToType toType, String msgId) {
		// Only the enum's int value is stored, so getToType rebuilds the enum through
		// ToType.valueOf on every call.
		this.toType = toType.getValue();
		this.msgId = msgId;
	}

	@Override
	public byte[] getBytes() {
		ByteBuffer bb = ByteBuffer.allocate(4 + 32);
		bb.putInt(toType);
		// msgId must encode to exactly 32 bytes.
		bb.put(StringUtils.getBytes(msgId, "iso8859-1"));
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.toType = bb.getInt();
		this.msgId = getString(bb, 32);
		return this;
	}

	@Override
	public int getCommand() {
		// 4864 is 0x1300; ImageRespMessage answers under 0x80001300, which is this command with
		// the response bit set.
		return 4864;
	}

	public ToType getToType() {
		return ToType.valueOf(toType);
	}

	public String getMsgId() {
		return msgId;
	}
}
