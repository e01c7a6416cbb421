/*
 * Base for responses that report a numeric result type plus optional UTF-8 text; subclasses add
 * only their command and their type constants.
 */
package net.quatenex.weixinserver.message.common;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * A response carrying a result type and a text (UTF-8). Layout: int type, int length, message.
 */
public abstract class AbstractTypeMessage extends AbstractMessage {
	private int type;
	private String message;

	public AbstractTypeMessage() {
	}

	public AbstractTypeMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public byte[] getBytes() {
		// A null message is written as length 0, giving an 8-byte body; the text "ok" gives 4 + 4
		// + 2 = 10 bytes.
		byte[] messageBytes = message == null ? new byte[0] : StringUtils.getBytes(message, "UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(4 + 4 + messageBytes.length);
		bb.putInt(type);
		bb.putInt(messageBytes.length);
		bb.put(messageBytes);
		// The buffer is allocated at exactly the written size, so its whole backing array is the
		// body.
		return bb.array();
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.type = bb.getInt();
		int length = bb.getInt();
		// A negative length, or one longer than the bytes left, is rejected before any text is
		// copied.
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		// An empty text comes back as null.
		if (length > 0) {
			this.message = StringUtils.newString(getBytes(bb, length), "UTF-8");
		}
		return this;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
