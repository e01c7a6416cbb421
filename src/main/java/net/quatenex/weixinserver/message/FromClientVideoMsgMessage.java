/*
 * Encodes and decodes the video message a client sends to the server as one byte frame. The frame
 * holds a 4-byte recipient type, a 32-byte recipient id and a 4-byte message type. Then come a
 * length-prefixed thumbnail image, a length-prefixed video, a short-length-prefixed file format
 * and a 32-byte sender id. The constructor derives the length fields from its arguments, getBytes
 * writes the fields in that order, and valueOf reads them back in the same order into this
 * instance. Each length read in valueOf is checked against the bytes left before its payload is
 * copied, so a negative or truncated length raises BufferUnderflowException.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端发送视频消息到服务器
 * 
 */
public class FromClientVideoMsgMessage extends AbstractMessage {
	private int toType;
	private String toId;
	private int msgType;
	private int picContentLength; //图片内容长度(视频缩略图)
	private byte[] picContent;
	private int videoContentLength; //视频内容长度
	private byte[] videoContent;
	private String fileFormat;
	private short fileFormatLength;
	private String fromAccountId;
	
	/**
	 * The enums are stored as their int values. A null thumbnail or video gives a length of 0, so
	 * getBytes writes a zero length and no payload bytes for it.
	 */
	public FromClientVideoMsgMessage(String fromAccountId, ToType toType , String toId, MsgType msgType, byte[] picContent,
			byte[] videoContent, String fileFormat) {
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		if(picContent == null) {
			this.picContentLength = 0;
		} else {
			this.picContentLength = picContent.length;
		}
		this.picContent = picContent;
		if(videoContent == null) {
			this.videoContentLength = 0;
		} else {
			this.videoContentLength = videoContent.length;
		}
		this.videoContent = videoContent;
		// A null or empty format becomes "", so fileFormatLength is 0 and getBytes still writes
		// its 2-byte length prefix.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) this.fileFormat.length();
		this.fromAccountId = fromAccountId;
	}
	
	public FromClientVideoMsgMessage() {
	
	}

	@Override
	public byte[] getBytes() {
		// Capacity is the 44-byte header plus thumbnail, 4, video, 2 plus format, and the 32-byte
		// sender. Example: a 100-byte thumbnail, a 1000-byte video and "mp4" give
		// 44+100+4+1000+2+3+32 = 1185 bytes.
		ByteBuffer bb = ByteBuffer.allocate(4 + 32 + 4  + 4 + picContentLength + 4 
					+ videoContentLength + 2 + fileFormatLength + 32);
		bb.putInt(toType);
		// The capacity reserves exactly 32 bytes for toId. An encoding longer than that makes put
		// throw BufferOverflowException.
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));
		bb.putInt(msgType);
		bb.putInt(picContentLength);
		if (picContent != null) {
			bb.put(picContent);
		}
		bb.putInt(videoContentLength);
		if (videoContent != null) {
			bb.put(videoContent);
		}
		bb.putShort((short)fileFormat.length());
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
		// flip limits the buffer to what was written, so the copy holds only the encoded fields.
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);

		this.toType = bb.getInt();
		this.toId = getString(bb, 32);
		this.msgType = bb.getInt(); 
		this.picContentLength = bb.getInt();
		// The check rejects a negative length, or one larger than the bytes left, before any array
		// is allocated for the thumbnail.
		if (picContentLength < 0 || picContentLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		this.picContent = getBytes(bb, picContentLength);
		this.videoContentLength = bb.getInt();
		if (videoContentLength < 0 || videoContentLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		this.videoContent = getBytes(bb, videoContentLength);
		// The format length is read as a signed short, so a value above 32767 comes back negative
		// and is rejected by the check below.
		this.fileFormatLength = bb.getShort();
		if (fileFormatLength < 0 || fileFormatLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		this.fileFormat = getString(bb, fileFormatLength);
		this.fromAccountId = getString(bb, 32);
		return this;
	}
	
	@Override
	public int getCommand() {
		return 4354;
	}

	/**
	 * The raw int is converted through MsgType.valueOf on each call, while the setter takes the
	 * int directly.
	 */
	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getPicContentLength() {
		return picContentLength;
	}

	public void setPicContentLength(int picContentLength) {
		this.picContentLength = picContentLength;
	}

	public byte[] getPicContent() {
		return picContent;
	}

	public void setPicContent(byte[] picContent) {
		this.picContent = picContent;
	}

	public int getVideoContentLength() {
		return videoContentLength;
	}

	public void setVideoContentLength(int videoContentLength) {
		this.videoContentLength = videoContentLength;
	}

	public byte[] getVideoContent() {
		return videoContent;
	}

	public void setVideoContent(byte[] videoContent) {
		this.videoContent = videoContent;
	}

	public ToType getToType() {
		return ToType.valueOf(toType);
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public short getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

}
