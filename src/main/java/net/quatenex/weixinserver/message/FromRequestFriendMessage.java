/*
 * Encodes and decodes a friend request. The frame holds a 32-byte target account id and a 32-byte
 * sender account id, then a 4-byte length and the UTF-8 bytes of the verification text. The
 * constructor and setVerifyMessage both encode the text into content and set contentLength.
 * getBytes depends on those two fields for its capacity and length prefix, and valueOf reverses
 * the layout into this instance.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 添加/请求好友
 * 
 */
public class FromRequestFriendMessage extends AbstractMessage {
	/**接收请求的accountId*/
	private String toAccoutId;
	/**发起请求的accountId*/
	private String fromAccountId;
	private String verifyMessage;
	private byte[] content;
	private int contentLength;

	public FromRequestFriendMessage() {

	}

	/**
	 * A null verifyMessage leaves content null and contentLength 0, so the frame ends after a zero
	 * length prefix.
	 */
	public FromRequestFriendMessage(String toAccoutId, String fromAccountId, String verifyMessage) {
		super();
		this.toAccoutId = toAccoutId;
		this.fromAccountId = fromAccountId;
		this.verifyMessage = verifyMessage;
		if(verifyMessage != null) {
			this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
		}
		if(content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
	}

	@Override
	public byte[] getBytes() {
		// Example: the text "hi" gives 32+32+4+2 = 70 bytes. Each id must encode to 32 bytes to
		// fill its reserved slot.
		ByteBuffer bb = ByteBuffer.allocate(32 + 32 + 4 + contentLength);
		bb.put(StringUtils.getBytes(toAccoutId, "iso8859-1"));
		bb.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
		bb.putInt(contentLength);
		if(this.content != null) {
			bb.put(content);
		}
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		// A single 32-byte scratch array serves both ids. Each id is converted to a string before
		// the next get overwrites the array.
		byte[] accountIdData = new byte[32];
		bb.get(accountIdData);
		this.toAccoutId = StringUtils.newString(accountIdData, "iso8859-1");
		
		bb.get(accountIdData);
		this.fromAccountId = StringUtils.newString(accountIdData, "iso8859-1");
		
		contentLength = bb.getInt();
		// Negative or oversized lengths are rejected before the array is allocated.
		if (contentLength < 0 || contentLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		content = new byte[contentLength];
		bb.get(content);
		// content is never null at this point, even for a zero length, so verifyMessage is always
		// reassigned.
		if(content != null) {
			this.verifyMessage = StringUtils.newString(content, "UTF-8");
		}
		return this;
	}
	
	public String getToAccoutId() {
		return toAccoutId;
	}

	public void setToAccoutId(String toAccoutId) {
		this.toAccoutId = toAccoutId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public int getCommand() {
		return 6144;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	/**
	 * A null argument leaves content unchanged, and contentLength then keeps matching the existing
	 * bytes.
	 */
	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
		if(verifyMessage != null) {
			this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
		}
		if(content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * contentLength is not updated here. getBytes uses contentLength for both the capacity and the
	 * prefix, so keep the two in step.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

}
