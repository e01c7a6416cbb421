/*
 * Carries one slice of a large message body with the whole message's command, the slice's position
 * and the number of parts, so that Joiner can rebuild the body and decode it.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * One part of a big message (see AbstractMessage.splitBigMessage). Layout: int command of the whole message,
 * int index, int total, int length, bytes. All parts travel under the request id of the whole message.
 */
public class SplitMessage extends AbstractMessage {
	/** 每段最大字节数 */
	public static final int PART_SIZE = 32 * 1024;

	/**
	 * Command of the reassembled message, which Joiner uses to decode it; the frame that carries
	 * this part has command 3.
	 */
	private int messageCommand;
	private int index;
	private int total;
	private byte[] part;

	public SplitMessage() {
	}

	public SplitMessage(int messageCommand, int index, int total, byte[] part) {
		this.messageCommand = messageCommand;
		this.index = index;
		this.total = total;
		this.part = part;
	}

	@Override
	public byte[] getBytes() {
		// A 16-byte header comes before the slice: a full 32768-byte part gives a 32784-byte body
		// and a frame length of 32820.
		ByteBuffer bb = ByteBuffer.allocate(4 + 4 + 4 + 4 + part.length);
		bb.putInt(messageCommand);
		bb.putInt(index);
		bb.putInt(total);
		bb.putInt(part.length);
		bb.put(part);
		return bb.array();
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.messageCommand = bb.getInt();
		this.index = bb.getInt();
		this.total = bb.getInt();
		int length = bb.getInt();
		// A length past the remaining bytes is rejected; any bytes after the slice are ignored.
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		this.part = getBytes(bb, length);
		return this;
	}

	@Override
	public int getCommand() {
		return 3;
	}

	public int getMessageCommand() {
		return messageCommand;
	}

	public int getIndex() {
		return index;
	}

	public int getTotal() {
		return total;
	}

	public byte[] getPart() {
		return part;
	}
}
