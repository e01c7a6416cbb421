/*
 * Encodes and decodes a class share carrying UTF-8 text, picture bytes, a video and a shareId. The
 * fields go in this order: text length and bytes, picture length and bytes, the videoLength int,
 * video byte count and bytes, classShareType, then 32 bytes of shareId. videoLength travels as a
 * plain int and is not the byte count of videoContent. Before writing, getBytes refreshes the
 * text, picture and video length fields from the content. valueOf sets those fields from the
 * prefixes it reads.
 */
package net.quatenex.weixinserver.message.share;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class NewClassShareVideoMessage extends AbstractMessage {

	private String textContent;
	private byte[] picContent;
	private byte[] videoContent;
	private int textContentLength;
	private int picContentLength;
	private int videoLength;
	private int videoContentLength;
	private int classShareType;
	private String shareId;

	/**
	 * Capacity computed by the last getBytes call; package-visible and set only there.
	 */
	int totalSize;

	public NewClassShareVideoMessage() {
	}

	/**
	 * picContent and videoContent are kept as the given arrays, not copies.
	 */
	public NewClassShareVideoMessage(String textContent, byte[] picContent, byte[] videoContent, int videoLength,
			int classShareType, String shareId) {
		this.textContent = textContent;
		this.picContent = picContent;
		this.videoContent = videoContent;
		this.videoLength = videoLength;
		this.classShareType = classShareType;
		this.shareId = shareId;
	}

	@Override
	public byte[] getBytes() {
		try {

			// A null textContent is written with a zero length prefix and no bytes.
			byte[] _textContent = new byte[0];
			if (textContent != null) {
				_textContent = this.textContent.getBytes("UTF-8");
			}
			textContentLength = _textContent.length;
			// When picContent or videoContent is null, its length field keeps its previous value,
			// which is zero on a new object.
			if (picContent != null) {
				this.picContentLength = picContent.length;
			}
			if (videoContent != null) {
				this.videoContentLength = videoContent.length;
			}
			// videoLength is added to the capacity although only its 4-byte int is written, so
			// capacity can exceed the output. With 10 text, 100 picture and 500 video bytes,
			// videoLength 30 and a 32-byte shareId, capacity is 692 but 662 bytes are written.
			totalSize = textContentLength + 4 + 4 + picContentLength + 4 + videoLength + 4 + videoContentLength + 4
					+ 32;
			ByteBuffer bb = ByteBuffer.allocate(totalSize);
			bb.putInt(textContentLength);
			if (textContentLength > 0) {
				bb.put(_textContent);
			}

			bb.putInt(picContentLength);
			if (picContentLength > 0) {
				bb.put(picContent);
			}

			bb.putInt(videoLength);
			bb.putInt(videoContentLength);
			if (videoContentLength > 0) {
				bb.put(videoContent);
			}

			bb.putInt(classShareType);
			bb.put(StringUtils.getBytes(shareId, "UTF-8"));

			((Buffer) bb).flip();

			// After the flip, remaining() counts only the written bytes, so the extra capacity is
			// dropped from the result.
			byte[] encodedBytes = new byte[bb.remaining()];
			bb.get(encodedBytes);

			return encodedBytes;
		} catch (Exception e) {
			// Any failure, such as a shareId over 32 bytes overflowing the buffer, is logged and
			// gives null.
			log.error("", e);
			return null;
		}
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {

		ByteBuffer bb = ByteBuffer.wrap(bytes);

		textContentLength = bb.getInt();
		if (textContentLength > 0) {
			checkLength(bb, textContentLength);
			byte[] _textContent = new byte[textContentLength];
			bb.get(_textContent);
			this.textContent = StringUtils.newString(_textContent, "UTF-8");
		}

		picContentLength = bb.getInt();
		// Only a positive prefix is bounds-checked and read; a zero or negative prefix leaves
		// picContent unchanged.
		if (picContentLength > 0) {
			checkLength(bb, picContentLength);
			byte[] _picture = new byte[picContentLength];
			bb.get(_picture);
			this.picContent = _picture;
		}

		// videoLength is taken as-is with no check, since no bytes follow it.
		this.videoLength = bb.getInt();
		videoContentLength = bb.getInt();
		if (videoContentLength > 0) {
			checkLength(bb, videoContentLength);
			byte[] _video = new byte[videoContentLength];
			bb.get(_video);
			this.videoContent = _video;
		}

		this.classShareType = bb.getInt();

		// The next 32 bytes form shareId; with fewer bytes left, get throws
		// BufferUnderflowException, which valueOf does not catch.
		byte[] _shareId = new byte[32];
		bb.get(_shareId);
		this.shareId = StringUtils.newString(_shareId, "UTF-8");

		return this;
	}

	/**
	 * Checks that a positive length prefix fits in the bytes left, so a corrupt prefix fails with
	 * BufferUnderflowException instead of allocating an oversized array.
	 */
	private static void checkLength(ByteBuffer bb, int length) {
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public int getTextContentLength() {
		return textContentLength;
	}

	public void setTextContentLength(int textContentLength) {
		this.textContentLength = textContentLength;
	}

	public int getClassShareType() {
		return classShareType;
	}

	public void setClassShareType(int classShareType) {
		this.classShareType = classShareType;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public byte[] getPicContent() {
		return picContent;
	}

	public void setPicContent(byte[] picContent) {
		this.picContent = picContent;
	}

	public int getPicContentLength() {
		return picContentLength;
	}

	public void setPicContentLength(int picContentLength) {
		this.picContentLength = picContentLength;
	}

	public byte[] getVideoContent() {
		return videoContent;
	}

	public void setVideoContent(byte[] videoContent) {
		this.videoContent = videoContent;
	}

	public int getVideoContentLength() {
		return videoContentLength;
	}

	/**
	 * getBytes overwrites this whenever videoContent is non-null.
	 */
	public void setVideoContentLength(int videoContentLength) {
		this.videoContentLength = videoContentLength;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	@Override
	public int getCommand() {
		return 10240;
	}

}
