/*
 * Encodes and decodes one client message that carries its own id, in the field order given in the
 * class comment. The all-arguments constructor stores enum codes as ints and replaces null content
 * and empty fileFormat. getBytes writes the fields in order to a buffer of exactly their combined
 * size, and valueOf reads them back in the same order, checking both length prefixes against the
 * bytes left. The getters turn the stored codes back into enums.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端发送带消息ID的消息(作业、分享的作业): the server relays it under the id given here. Layout: 32-byte id, int
 * toType, 32-byte toId, int msgType, int-prefixed content, short-prefixed fileFormat, 32-byte fromAccountId.
 */
public class FromClientMsgExtMessage extends AbstractMessage {
	private String id;
	private int toType;
	private String toId;
	private int msgType;
	/**
	 * Kept equal to content.length by both the constructor and valueOf.
	 */
	private int contentLength;
	private byte[] content;
	private String fileFormat;
	private String fromAccountId;

	public FromClientMsgExtMessage() {
	}

	public FromClientMsgExtMessage(String id, String fromAccountId, ToType toType, String toId, MsgType msgType,
			byte[] content, String fileFormat) {
		this.id = id;
		this.fromAccountId = fromAccountId;
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		// A null content is sent as length 0.
		this.content = content == null ? new byte[0] : content;
		this.contentLength = this.content.length;
		// defaultIfEmpty turns null into an empty string, so getBytes can take its length.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
	}

	@Override
	public byte[] getBytes() {
		// id, toId and fromAccountId must each encode to exactly 32 ISO-8859-1 bytes.
		ByteBuffer bb = ByteBuffer.allocate(32 + 4 + 32 + 4 + 4 + contentLength + 2 + fileFormat.length() + 32);
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(id, "iso8859-1"));
		bb.putInt(toType);
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));
		bb.putInt(msgType);
		bb.putInt(contentLength);
		bb.put(content);
		// The length is written as a short, which valueOf reads back with getShort.
		bb.putShort((short) fileFormat.length());
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
		// flip followed by copying the remaining bytes returns exactly what was written.
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.id = getString(bb, 32);
		this.toType = bb.getInt();
		this.toId = getString(bb, 32);
		this.msgType = bb.getInt();
		// checkLength rejects a negative or oversized length before anything is allocated, so a
		// corrupt prefix fails with BufferUnderflowException.
		this.contentLength = checkLength(bb, bb.getInt());
		this.content = getBytes(bb, contentLength);
		// The short prefix is signed, so a length above 32767 reads as negative and is rejected.
		this.fileFormat = getString(bb, checkLength(bb, bb.getShort()));
		this.fromAccountId = getString(bb, 32);
		return this;
	}

	private static int checkLength(ByteBuffer bb, int length) {
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	@Override
	public int getCommand() {
		// Command 4353 identifies this body. Per AbstractMessage, its reply uses the same number
		// with the high bit set.
		return 4353;
	}

	public String getId() {
		return id;
	}

	public ToType getToType() {
		// An unknown stored code gives null.
		return ToType.valueOf(toType);
	}

	public String getToId() {
		return toId;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}
}
