/*
 * Base of the message bodies. Each subclass encodes its fields with getBytes, decodes them into
 * itself with valueOf, and names its command number. The protected helpers read fixed-length byte
 * runs from a ByteBuffer for subclass decoders. splitBigMessage turns one oversized encoded body
 * into numbered SplitMessage parts.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.quatenex.weixinserver.message.common.SplitMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A message body and its command. The frame around it (length, command, request id) is written by
 * common.MessageCodec; getBytes and valueOf only encode the body, big-endian.
 */
public abstract class AbstractMessage {

	/**
	 * The log is named after the concrete subclass, since getClass runs on the actual instance.
	 */
	protected Log log = LogFactory.getLog(getClass());

	/** 消息体 */
	public abstract byte[] getBytes();

	/** Fills this message from a body written by getBytes and returns it. */
	public abstract AbstractMessage valueOf(byte[] buff);

	/** 命令号; a response's command is its request's with the high bit set (request | 0x80000000). */
	public abstract int getCommand();

	/** Reads length bytes as ISO-8859-1 text, the encoding of the fixed 32-byte ids. */
	protected String getString(ByteBuffer bb, int length) {
		return new String(getBytes(bb, length), StandardCharsets.ISO_8859_1);
	}

	protected byte[] getBytes(ByteBuffer bb, int length) {
		byte[] bytes = new byte[length];
		// ByteBuffer.get throws BufferUnderflowException, moving nothing, when fewer than length
		// bytes remain. A negative length fails earlier, when the array is created.
		bb.get(bytes);
		return bytes;
	}

	/**
	 * A body longer than SplitMessage.PART_SIZE is cut into SplitMessage parts that are sent in order under one
	 * request id and joined again by the receiver; a smaller message is returned alone.
	 */
	public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
		// The whole body is encoded once. When it is split, only the parts are returned, not the
		// message itself.
		byte[] body = message.getBytes();
		if (body.length <= SplitMessage.PART_SIZE) {
			return new AbstractMessage[] { message };
		}
		// Ceiling division: if PART_SIZE were 1000, a 2500-byte body would give 3 parts of 1000,
		// 1000 and 500 bytes.
		int total = (body.length + SplitMessage.PART_SIZE - 1) / SplitMessage.PART_SIZE;
		AbstractMessage[] parts = new AbstractMessage[total];
		for (int i = 0; i < total; i++) {
			int from = i * SplitMessage.PART_SIZE;
			int length = Math.min(SplitMessage.PART_SIZE, body.length - from);
			byte[] part = new byte[length];
			System.arraycopy(body, from, part, 0, length);
			// Each part carries the original command, its index and the total count.
			parts[i] = new SplitMessage(message.getCommand(), i, total, part);
		}
		return parts;
	}
}
