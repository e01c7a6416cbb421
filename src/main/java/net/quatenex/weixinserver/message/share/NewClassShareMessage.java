/*
 * Carries either a new class-circle share or a comment under one command, with the leading kind
 * deciding which fields follow. Each constructor sets the kind and only that kind's fields, so the
 * other kind's fields keep their defaults. getBytes first adds up the exact size for the kind,
 * then writes the fields in layout order. valueOf reads them back in the same order and checks
 * every length prefix against the bytes left.
 */
package net.quatenex.weixinserver.message.share;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.keel.util.Validators;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 发布班级圈分享或评论, answered by NewClassShareRespMessage. Layout: short kind (1 share, 2 comment), int-prefixed
 * text (UTF-8); a share then has int filesLen, each picture int-prefixed, int-prefixed voice, int voice timeLength
 * (seconds), int classShareType, 32-byte topId, 32-byte id (the share's id); a comment has int commentType, 32-byte
 * topId, short hasReplyUserId, [32-byte replyUserId], 32-byte id.
 */
public class NewClassShareMessage extends AbstractMessage {
	/**
	 * Only these two kinds are built here; valueOf reads any kind other than KIND_SHARE through
	 * the comment branch, while isComment is true only for KIND_COMMENT.
	 */
	public static final short KIND_SHARE = 1;
	public static final short KIND_COMMENT = 2;

	private short kind;
	private String textContent;
	// 分享
	private int filesLen;
	/**
	 * Runs parallel to files; valueOf fills both as fresh lists, which are empty rather than null
	 * when there are no pictures.
	 */
	private List<Integer> fileLens;
	private List<byte[]> files;
	private byte[] voiceContent;
	private int timeLength;
	private int classShareType;
	// 评论
	private int commentType;
	private String topId;
	private String replyUserId;
	private String id;

	public NewClassShareMessage() {
	}

	/**
	 * A share: fileLens.get(i) is the length of files.get(i); with no pictures both lists may be null and filesLen
	 * 0. A null voice is sent as length 0.
	 */
	public NewClassShareMessage(String textContent, int filesLen, List<Integer> fileLens, List<byte[]> files,
			byte[] voiceContent, int timeLength, int classShareType, String topId, String id) {
		this.kind = KIND_SHARE;
		this.textContent = textContent;
		this.filesLen = filesLen;
		this.fileLens = fileLens;
		this.files = files;
		this.voiceContent = voiceContent;
		this.timeLength = timeLength;
		this.classShareType = classShareType;
		this.topId = topId;
		this.id = id;
	}

	/**
	 * A comment on the share or photo topId; replyUserId is null unless it answers someone.
	 */
	public NewClassShareMessage(String textContent, int commentType, String topId, String replyUserId, String id) {
		this.kind = KIND_COMMENT;
		this.textContent = textContent;
		this.commentType = commentType;
		this.topId = topId;
		this.replyUserId = replyUserId;
		this.id = id;
	}

	@Override
	public byte[] getBytes() {
		byte[] _text = CommonUtils.getBytes(textContent, "UTF-8");
		int size = 2 + 4 + _text.length;
		if (kind == KIND_SHARE) {
			// The fixed share fields are filesLen, the voice length, timeLength and classShareType
			// (4 bytes each) plus topId and id (32 bytes each): 80 bytes before any voice or
			// picture bytes.
			size += 4 + 4 + 4 + 32 + 32 + 4 + (voiceContent == null ? 0 : voiceContent.length);
			for (int i = 0; i < filesLen; i++) {
				// For example, the text "hi" (2 bytes), one 100-byte picture and no voice give 8 +
				// 80 + 104 = 192 bytes.
				size += 4 + fileLens.get(i);
			}
		} else {
			// A comment always reserves the 32-byte replyUserId slot, 102 bytes after the text;
			// without a reply only 70 of them are written, and the flip trims the rest.
			size += 4 + 32 + 2 + 32 + 32;
		}
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.putShort(kind);
		bb.putInt(_text.length);
		bb.put(_text);
		// Ids must encode to exactly 32 bytes, because valueOf reads fixed 32-byte slots.
		if (kind == KIND_SHARE) {
			bb.putInt(filesLen);
			for (int i = 0; i < filesLen; i++) {
				bb.putInt(fileLens.get(i));
				bb.put(files.get(i));
			}
			if (voiceContent == null) {
				bb.putInt(0);
			} else {
				bb.putInt(voiceContent.length);
				bb.put(voiceContent);
			}
			bb.putInt(timeLength);
			bb.putInt(classShareType);
			bb.put(StringUtils.getBytes(topId, "iso8859-1"));
			bb.put(StringUtils.getBytes(id, "iso8859-1"));
		} else {
			bb.putInt(commentType);
			bb.put(StringUtils.getBytes(topId, "iso8859-1"));
			// The 2-byte flag is the only thing that tells valueOf whether a 32-byte replyUserId
			// slot comes before the id.
			if (Validators.isEmpty(replyUserId)) {
				bb.putShort((short) 0);
			} else {
				bb.putShort((short) 1);
				bb.put(StringUtils.getBytes(replyUserId, "iso8859-1"));
			}
			bb.put(StringUtils.getBytes(id, "iso8859-1"));
		}
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.kind = bb.getShort();
		this.textContent = StringUtils.newString(getBytes(bb, checkLength(bb, bb.getInt())), "UTF-8");
		if (kind == KIND_SHARE) {
			this.filesLen = bb.getInt();
			// Each picture needs at least its 4-byte length prefix, so the count may not exceed
			// the remaining bytes divided by 4; with 40 bytes left, at most 10 pictures are
			// accepted.
			if (filesLen < 0 || filesLen > bb.remaining() / 4) {
				throw new BufferUnderflowException();
			}
			this.fileLens = new ArrayList<Integer>();
			this.files = new ArrayList<byte[]>();
			for (int i = 0; i < filesLen; i++) {
				int length = checkLength(bb, bb.getInt());
				fileLens.add(length);
				files.add(getBytes(bb, length));
			}
			int voiceLength = checkLength(bb, bb.getInt());
			// No voice comes back as null.
			if (voiceLength > 0) {
				this.voiceContent = getBytes(bb, voiceLength);
			}
			this.timeLength = bb.getInt();
			this.classShareType = bb.getInt();
			this.topId = getString(bb, 32);
			this.id = getString(bb, 32);
		} else {
			this.commentType = bb.getInt();
			this.topId = getString(bb, 32);
			// Only the value 1 reads a replyUserId; otherwise it stays null and the next 32 bytes
			// are the id.
			if (bb.getShort() == 1) {
				this.replyUserId = getString(bb, 32);
			}
			this.id = getString(bb, 32);
		}
		return this;
	}

	/**
	 * A negative length, or one past the remaining bytes, throws BufferUnderflowException before
	 * anything is copied.
	 */
	private static int checkLength(ByteBuffer bb, int length) {
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	@Override
	public int getCommand() {
		return 8704;
	}

	public boolean isComment() {
		return kind == KIND_COMMENT;
	}

	public String getTextContent() {
		return textContent;
	}

	public int getFilesLen() {
		return filesLen;
	}

	public List<byte[]> getFiles() {
		return files;
	}

	public byte[] getVoiceContent() {
		return voiceContent;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public int getClassShareType() {
		return classShareType;
	}

	public int getCommentType() {
		return commentType;
	}

	public String getTopId() {
		return topId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getId() {
		return id;
	}
}
