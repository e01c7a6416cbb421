/*
 * Reports whether a group was created; on success it carries the group's id and its member hash,
 * on failure only the flag.
 */
package net.quatenex.weixinserver.message.resp;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Layout: short success, then for a success the 32-byte groupId and the 32-byte groupMemberHash (MD5 of the
 * members' sorted account ids joined without separator).
 */
public class GroupCreateRespMessage extends AbstractMessage {
	private boolean success;
	private String groupId;
	private String groupMemberHash;

	public GroupCreateRespMessage() {
	}

	public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
	}

	@Override
	public byte[] getBytes() {
		// Space for both ids is reserved even on failure; the flip and copy then trim the body to
		// the 2 flag bytes, or to 66 bytes on success.
		ByteBuffer bb = ByteBuffer.allocate(2 + 32 + 32);
		bb.putShort((short) (success ? 1 : 0));
		if (success) {
			// Each id must encode to exactly 32 bytes, because valueOf reads fixed 32-byte slots.
			bb.put(StringUtils.getBytes(groupId, "iso8859-1"));
			bb.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		// Only the value 1 counts as success; any other value leaves groupId and groupMemberHash
		// null on a fresh instance.
		this.success = bb.getShort() == 1;
		if (success) {
			this.groupId = getString(bb, 32);
			this.groupMemberHash = getString(bb, 32);
		}
		return this;
	}

	@Override
	public int getCommand() {
		// 0x80001400
		return -2147478528;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}
}
