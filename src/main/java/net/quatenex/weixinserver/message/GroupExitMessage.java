/*
 * Encodes and decodes the group-exit request as two fixed 32-byte ids, 64 bytes in all, which
 * MessageCodec frames under command 5121.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

/**
 * 退出群组. Layout: 32-byte groupId, 32-byte accountId. No response.
 */
public class GroupExitMessage extends AbstractMessage {
	private String groupId;
	private String accountId;

	public GroupExitMessage() {
	}

	public GroupExitMessage(String groupId, String accountId) {
		this.groupId = groupId;
		this.accountId = accountId;
	}

	@Override
	public byte[] getBytes() {
		ByteBuffer bb = ByteBuffer.allocate(32 + 32);
		// Both ids must encode to exactly 32 bytes.
		bb.put(StringUtils.getBytes(groupId, "iso8859-1"));
		bb.put(StringUtils.getBytes(accountId, "iso8859-1"));
		// Flipping and then copying only the remaining bytes means the result never carries unused
		// buffer capacity.
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.groupId = getString(bb, 32);
		this.accountId = getString(bb, 32);
		return this;
	}

	@Override
	public int getCommand() {
		// 5121 is 0x1401, and no response class for it is registered in MessageCodec, so the
		// sender gets no reply.
		return 5121;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAccountId() {
		return accountId;
	}
}
