/*
 * Serializes the message the server forwards to a client and parses it back. The frame starts with
 * a 32-byte sender, a 4-byte toType and a 32-byte group id, plus a 32-byte group member hash for
 * GROUP only. Next come a 4-byte msgType, a 4-byte content length with the content, and a
 * short-prefixed file format for every type except TEXT. It ends with an 8-byte send time in
 * milliseconds, a 32-byte msg id, a 32-byte recipient, a short-prefixed video path for VIDEO only,
 * and optionally a 4-byte length plus ext JSON. getBytes and valueOf branch on the same toType and
 * msgType tests, so both sides agree on which fields are present. valueOf keeps a running count of
 * consumed bytes to detect trailing ext JSON.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 *  服务端转发给客户端的消息
 * 
 */
public class ToClientMsgMessage extends AbstractMessage {
	private String extJson;
	private int extJsonLength;
	private short videoSaveDbLength;
	private String fromAccountId;
	private int toType;
	private String groupId;
	private String groupMemberHash;
	private int msgType;
	private int contentLength;
	private byte[] content;
	private String fileFormat;
	private short fileFormatLength;
	private Date sendTime;
	private String msgId;
	private String toAccountId;
	private String videoSaveDb;
	

	/**
	 * A null fileFormat is stored as "" with a length of 0. No videoSaveDb is set, so a VIDEO
	 * message built this way writes a zero path length.
	 */
	public ToClientMsgMessage(String toAccountId, String fromAccountId, int toType, String groupId,
			String groupMemberHash, int msgType, byte[] content, String fileFormat, Date sendTime, String msgId) {
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.msgType = msgType;
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = fileFormat != null ? (short) fileFormat.length() : 0;
		this.sendTime = sendTime;
		this.msgId = msgId;
		this.toAccountId = toAccountId;
	}

	/**
	 * This overload also stores videoSaveDb, which getBytes appends only when msgType is VIDEO.
	 */
	public ToClientMsgMessage(String toAccountId, String fromAccountId, int toType, String groupId,
			String groupMemberHash, int msgType, byte[] content, String fileFormat, Date sendTime, String msgId,String videoSaveDb) {
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.msgType = msgType;
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) fileFormat.length();
		this.sendTime = sendTime;
		this.msgId = msgId;
		this.toAccountId = toAccountId;
		
		this.videoSaveDb=videoSaveDb;
	}

	public ToClientMsgMessage() {

	}

	@Override
	public byte[] getBytes() {
		
		// Ext JSON is written only when extJsonLength is positive and extJson is non-null.
		// setExtJson does not set the length, so setExtJsonLength must also be called.
		boolean hasExtJson=false;
		if(this.extJsonLength>0 && this.extJson!=null){
			hasExtJson=true;
		}
		// 容量总是预留群成员哈希和文件格式的空间
		int bufferLength=32 + 4 + 32 + 32 + 4 + 4 + contentLength + 2 + this.fileFormatLength + 8 + 32 + 32;
		// Example: a TEXT message to a user with 10 bytes of content reserves 192 bytes but writes
		// 158, because the 32-byte hash and the 2-byte format prefix are skipped. flip trims the
		// unused part.
		if(this.msgType == MsgType.VIDEO.getValue()){
			bufferLength += 2;
			if(this.videoSaveDb!= null){
				// The path is counted by character length, which equals its byte count under the
				// single-byte ISO-8859-1 encoding used to write it.
				bufferLength += this.videoSaveDb.length();
			}
		}
		if(hasExtJson){
			bufferLength+=(4+this.extJsonLength);
		}
		ByteBuffer bb = ByteBuffer.allocate(bufferLength);
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
		bb.putInt(toType);
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(groupId, "iso8859-1"));
		if(toType == ToType.GROUP.getValue()) {
			bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}
		bb.putInt(msgType);
		bb.putInt(contentLength);
		if (contentLength > 0) {
			bb.put(content);
		}
		if (this.msgType != MsgType.TEXT.getValue()) {
			bb.putShort((short) fileFormat.length());
			bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		}
		// sendTime must be set before encoding. It is sent as epoch milliseconds in 8 bytes.
		bb.putLong(sendTime.getTime());
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(msgId, "iso8859-1"));
		bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(toAccountId, "iso8859-1"));
		// Every video message carries the path length; the path itself is written when present.
		if (this.msgType == MsgType.VIDEO.getValue()) {
			bb.putShort((short) (this.videoSaveDb != null ? videoSaveDb.length() : 0));
			if (this.videoSaveDb != null) {
				bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(this.videoSaveDb, "iso8859-1"));
			}
		}
		if(hasExtJson){
			bb.putInt(this.extJsonLength);
			// The prefix comes from extJsonLength while the bytes come from encoding extJson, so
			// the length must equal the encoded size for a reader to split them correctly.
			bb.put(com.winupon.base.wpcf.util.StringUtils.getBytes(this.extJson, "iso8859-1"));
		}
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.fromAccountId = getString(bb, 32);
		this.toType = bb.getInt();
		// offset mirrors the bytes consumed so far, starting at 68 for the sender, toType and
		// group id. Each branch below adds exactly what it reads.
		int offset = 32 + 4 + 32;
		this.groupId = getString(bb, 32);
		
		if(toType == ToType.GROUP.getValue()) {
			offset += 32;
			this.groupMemberHash = getString(bb, 32);
		}
		this.msgType = bb.getInt();
		offset += 4;
		this.contentLength = bb.getInt();
		if (this.contentLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		offset += 4;
		// A zero length leaves content as whatever it was before, which is null on a fresh
		// instance.
		if (this.contentLength > 0) {
			byte[] contents = new byte[this.contentLength];
			bb.get(contents);
			content = contents;
			offset += contentLength;
		}
		// TEXT frames carry no format field, so fileFormat is not set by parsing them.
		if (this.msgType != MsgType.TEXT.getValue()) {
			this.fileFormatLength = bb.getShort();
			if (fileFormatLength < 0 || fileFormatLength > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			this.fileFormat = getString(bb, fileFormatLength);
			offset = offset + 2 + fileFormatLength;
		}
		long sendTime = bb.getLong();
		this.sendTime = new Date(sendTime);
		offset += 8;
		this.msgId = getString(bb, 32);
		offset += 32;
		this.toAccountId = getString(bb, 32);
		offset += 32;
		if (this.msgType == MsgType.VIDEO.getValue()) {
			//如果是视频消息还需要解析临时文件路径
			this.videoSaveDbLength=bb.getShort();
			if (this.videoSaveDbLength < 0 || this.videoSaveDbLength > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			this.videoSaveDb=getString(bb, this.videoSaveDbLength);
			offset += 2+videoSaveDbLength;
		}
//		如果buff长度大于这个值，说明还有其他的信息，本系统默认是 拓展字段长度+拓展字段
		if(buff.length > offset){
			// Example: a TEXT message to a user with 10 bytes of content ends at offset
			// 68+4+4+10+8+32+32 = 158. A 170-byte buffer therefore carries a 4-byte ext length and
			// up to 8 bytes of JSON.
			this.extJsonLength=bb.getInt();
			if (this.extJsonLength < 0 || this.extJsonLength > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			this.extJson=getString(bb, this.extJsonLength);
		}
		return this;
	}

	@Override
	public int getCommand() {
		return 4608;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getVideoSaveDb() {
		return videoSaveDb;
	}

	public void setVideoSaveDb(String videoSaveDb) {
		this.videoSaveDb = videoSaveDb;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	public int getExtJsonLength() {
		return extJsonLength;
	}

	public void setExtJsonLength(int extJsonLength) {
		this.extJsonLength = extJsonLength;
	}
}
