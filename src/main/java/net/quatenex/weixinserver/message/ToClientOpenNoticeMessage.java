/*
 * Encodes and decodes a notice about logins from multiple points as it is sent to a client. The
 * frame holds a 4-byte notice type and a short flag, a 32-byte target id when the flag is nonzero,
 * length-prefixed UTF-8 content, and a length-prefixed UTF-8 ext string. The constructor computes
 * the UTF-8 byte lengths that getBytes uses for sizing and prefixes, and valueOf reads the layout
 * back. getBytes catches any exception, logs it through the inherited log and returns null, so
 * callers must handle a null frame.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.quatenex.keel.util.Validators;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 多点登陆通知
 * 
 */
public class ToClientOpenNoticeMessage extends AbstractMessage {
	private int openNoticeType;
	private String targetId;
	private short hasTargetId;
	private int contentLength;
	private String content;
	private int extLength;
	private String ext;
	public ToClientOpenNoticeMessage() {
	}
	
	/**
	 * A null content or ext gives a length of 0 and leaves that field null. An empty or missing
	 * targetId clears the flag, so no target bytes are written.
	 */
	public ToClientOpenNoticeMessage(int openNoticeType, String targetId, String content,String ext) {
		this.openNoticeType = openNoticeType;
		this.targetId = targetId;
		if(Validators.isEmpty(targetId)) {
			this.hasTargetId = 0;
		} else {
			this.hasTargetId = 1;
		}
		if(content == null){
			this.contentLength = 0;
		}else{
			this.contentLength  = content.getBytes(StandardCharsets.UTF_8).length;
			this.content = content;
		}
		if(ext == null){
			this.extLength = 0;
		}else{
			this.extLength = ext.getBytes(StandardCharsets.UTF_8).length;
			this.ext = ext;
		}
	}

	@Override
	public byte[] getBytes() {
		try {
			// Capacity always reserves 32 bytes for the target id. Example: a target, content "ok"
			// and no ext give 4+2+32+4+2+4 = 48 bytes.
			ByteBuffer bb = ByteBuffer.allocate(4 + 2 + 32 + 4 + contentLength + 4 +extLength);
			bb.putInt(openNoticeType);
			bb.putShort(hasTargetId);
			if(hasTargetId != 0) {
				// valueOf reads exactly 32 bytes here, so the UTF-8 encoding of targetId must be
				// 32 bytes for the fields after it to line up.
				bb.put(CommonUtils.getBytes(targetId, "UTF-8"));
			}
			bb.putInt(contentLength);
			if(contentLength >0){
				bb.put(CommonUtils.getBytes(content.toString(), "UTF-8"));
			}
			bb.putInt(extLength);
			if(extLength > 0){
				bb.put(CommonUtils.getBytes(ext, "UTF-8"));
			}
			bb.flip();
			byte[] bytes = new byte[bb.remaining()];
			bb.get(bytes);
			
			return bytes;
		}catch(Exception e) {
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.openNoticeType = bb.getInt();
		this.hasTargetId = bb.getShort();
		byte[] accountBuff = new byte[32];
		// Only the value 1 makes valueOf read a target id.
		if(hasTargetId == 1) {
			bb.get(accountBuff);
			this.targetId = StringUtils.newString(accountBuff, "UTF-8");
		}
		this.contentLength = bb.getInt();
		// Lengths of 0 or less skip the read below, which leaves content unchanged.
		if(this.contentLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if(this.contentLength > 0) {
			byte[] contents = new byte[contentLength];
			bb.get(contents);
			this.content = StringUtils.newString(contents, "UTF-8");
		}
		this.extLength = bb.getInt();
		if(this.extLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if(this.extLength > 0) {
			byte[] ext_bytes = new byte[extLength]; 
			bb.get(ext_bytes);
			this.ext = StringUtils.newString(ext_bytes, "UTF-8");
		}
		return this;
	}

	public int getOpenNoticeType() {
		return openNoticeType;
	}

	public void setOpenNoticeType(int openNoticeType) {
		this.openNoticeType = openNoticeType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public short getHasTargetId() {
		return hasTargetId;
	}

	public void setHasTargetId(short hasTargetId) {
		this.hasTargetId = hasTargetId;
	}

	public String getContent() {
		return content;
	}

	/**
	 * contentLength is not recomputed here. getBytes uses it for both the capacity and the prefix,
	 * so set both together, as with setExt and setExtLength.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}


	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getExtLength() {
		return extLength;
	}

	public void setExtLength(int extLength) {
		this.extLength = extLength;
	}

	@Override
	public int getCommand() {
		return 36865;
	}
	
}
