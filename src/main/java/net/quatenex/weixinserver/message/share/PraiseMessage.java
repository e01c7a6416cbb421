/*
 * Toggles a praise on a share or photo, sent as a fixed 32-byte topic id followed by a 4-byte
 * praiseType, 36 bytes in all.
 */
package net.quatenex.weixinserver.message.share;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 赞或取消赞 (the server toggles), answered by PraiseRespMessage. Layout: 32-byte topId, int praiseType (0 class
 * share, 1 class photo).
 */
public class PraiseMessage extends AbstractMessage {
	private String topId;
	private int praiseType;

	public PraiseMessage() {
	}

	public PraiseMessage(String topId, int praiseType) {
		this.topId = topId;
		this.praiseType = praiseType;
	}

	@Override
	public byte[] getBytes() {
		ByteBuffer bb = ByteBuffer.allocate(32 + 4);
		// topId must encode to exactly 32 bytes.
		bb.put(StringUtils.getBytes(topId, "iso8859-1"));
		bb.putInt(praiseType);
		// The flip and copy return exactly the 36 bytes written.
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.topId = getString(bb, 32);
		this.praiseType = bb.getInt();
		return this;
	}

	@Override
	public int getCommand() {
		// 8960 is 0x2300; PraiseRespMessage answers under 0x80002300, which is this command with
		// the response bit set.
		return 8960;
	}

	public String getTopId() {
		return topId;
	}

	public int getPraiseType() {
		return praiseType;
	}
}
