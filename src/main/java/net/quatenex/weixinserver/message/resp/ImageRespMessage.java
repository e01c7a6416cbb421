/*
 * Returns an image's bytes as a 4-byte length followed by the content, where a zero length stands
 * for a missing image.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 图片内容. Layout: int length, image bytes; length 0 means the server has no such image.
 */
public class ImageRespMessage extends AbstractMessage {
	private byte[] content;

	public ImageRespMessage() {
	}

	public ImageRespMessage(byte[] content) {
		this.content = content;
	}

	@Override
	public byte[] getBytes() {
		// Null content and empty content both become a 4-byte body of zeros.
		int length = content == null ? 0 : content.length;
		ByteBuffer bb = ByteBuffer.allocate(4 + length);
		bb.putInt(length);
		if (length > 0) {
			bb.put(content);
		}
		return bb.array();
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		int length = bb.getInt();
		// A negative length, or one past the remaining bytes, throws BufferUnderflowException
		// instead of copying part of the image.
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		// No image comes back as null.
		if (length > 0) {
			this.content = getBytes(bb, length);
		}
		return this;
	}

	@Override
	public int getCommand() {
		// 0x80001300
		return -2147478784;
	}

	public byte[] getContent() {
		return content;
	}
}
