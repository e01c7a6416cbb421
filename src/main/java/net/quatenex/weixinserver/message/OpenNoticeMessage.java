/*
 * Builds and parses a notice about logins from multiple points. The frame holds the notice type,
 * then a count of recipient ids followed by 32 bytes per id. A short flag follows, telling whether
 * a 32-byte target id comes next, and then a length-prefixed UTF-8 prompt and a length-prefixed
 * UTF-8 ext string. The constructor and setExt compute the UTF-8 byte lengths that getBytes uses
 * both to size the buffer and as the length prefixes. valueOf reads the same layout back into this
 * instance. toType is held on the object but is not part of the byte layout.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.keel.util.Validators;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 多点登陆通知
 * 
 */
public class OpenNoticeMessage extends AbstractMessage {
	private String ext;
	private int extlength = 0;
	private int noticeType;
	private List<String> toUserIds;
	private int userNum;
	private String targetId;
	private short hasTargetId;
	private int toType;//消息发送对象
	private String promptMessage;//服务端处理提示消息
	private int promptMessageLength;
	public OpenNoticeMessage() {
	}
	
	/**
	 * userNum stays 0 for a null list. Because toType is always 0 in a fresh instance, the check
	 * below always assigns the USER value.
	 */
	public OpenNoticeMessage(int noticeType, List<String> toUserIds, String targetId,String promptMessage) {
		this.noticeType = noticeType;
		this.toUserIds = toUserIds;
		if(toUserIds != null){
			this.userNum = toUserIds.size();
		}
		this.targetId = targetId;
		if(Validators.isEmpty(targetId)) {
			this.hasTargetId = 0;
		} else {
			this.hasTargetId = 1;
		}
		if(this.toType == 0){
			this.toType = ToType.USER.getValue();
		}
		this.promptMessage = promptMessage;
		if(!Validators.isEmpty(promptMessage)) {
			// The length is a UTF-8 byte count, not a character count. For example, two Chinese
			// characters give 6.
			this.promptMessageLength = getBytes(promptMessage, "UTF-8").length;
		}
	}

	@Override
	public byte[] getBytes() {
		// Capacity always reserves 32 bytes for the target id, even when the flag is 0. Example: 2
		// users, no target, a 6-byte prompt and no ext give 120 bytes of capacity, but only 88 are
		// written and copied out after flip.
		ByteBuffer bb = ByteBuffer.allocate(4 + 4 + userNum * 32 + 2 + 32 + 4 + promptMessageLength + 4 + extlength);
		bb.putInt(noticeType);
		bb.putInt(userNum);
		if(userNum > 0) {
			for(String toUserId : toUserIds) {
				// Each id must encode to 32 bytes, because the capacity and valueOf's fixed
				// 32-byte reads both count on that width.
				bb.put(getBytes(toUserId, "UTF-8"));
			}
		}
		bb.putShort(hasTargetId);
		if(hasTargetId != 0) {
			bb.put(getBytes(targetId, "UTF-8"));
		}
		bb.putInt(promptMessageLength);
		if(promptMessageLength > 0) {
			bb.put(getBytes(promptMessage, "UTF-8"));
		}
		bb.putInt(extlength);
		if(extlength > 0){
			bb.put(getBytes(ext,"UTF-8"));
		}
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);

		this.noticeType = bb.getInt();
		this.userNum = bb.getInt();
		// Example: with 100 bytes left, at most 3 ids fit. A count of 0 or less reads no ids and
		// leaves toUserIds null.
		if(userNum > bb.remaining() / 32) {
			throw new BufferUnderflowException();
		}
		if(userNum > 0) {
			this.toUserIds = new ArrayList<String>();
			byte[] accountBuff = new byte[32];
			for(int i = 0; i < userNum; i++) {
				bb.get(accountBuff);
				toUserIds.add(StringUtils.newString(accountBuff, "UTF-8"));
			}
		}
		this.hasTargetId = bb.getShort();
		byte[] accountBuff = new byte[32];
		// getBytes writes only 0 or 1 as the flag, and only 1 causes a target id to be read.
		if(hasTargetId == 1) {
			bb.get(accountBuff);
			this.targetId = StringUtils.newString(accountBuff, "UTF-8");
		}
		promptMessageLength = bb.getInt();
		// Lengths of 0 or less skip the payload read because of the > 0 test below.
		if(promptMessageLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if(promptMessageLength > 0) {
			byte[] contents = new byte[promptMessageLength];
			bb.get(contents);
			promptMessage = StringUtils.newString(contents, "UTF-8");
		}
		extlength = bb.getInt();
		if(extlength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		if(extlength > 0) {
			byte[] ext_bytes = new byte[extlength];
			bb.get(ext_bytes);
			ext = StringUtils.newString(ext_bytes, "UTF-8");
		}
		return this;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getPromptMessage() {
		return promptMessage;
	}
	
	public String getExt() {
		return ext;
	}

	public List<String> getToUserIds() {
		return toUserIds;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
	}
	
	/**
	 * extlength is recomputed only for non-empty ext. getBytes writes the ext bytes only when
	 * extlength is positive.
	 */
	public void setExt(String ext){
		this.ext = ext;
		if(!Validators.isEmpty(ext)){
			this.extlength = getBytes(ext, "UTF-8").length;
		}
	}
	
	/**
	 * Any null result is replaced with an empty array, so the put calls above write nothing
	 * instead of failing.
	 */
	public static byte[] getBytes(String s, String charset) {
		byte[] bytes = StringUtils.getBytes(s, charset);
		if(bytes==null){
			bytes = new byte[0];
		}
		return bytes;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	@Override
	public int getCommand() {
		return 36864;
	}
	
}
