/*
 * Keep-alive request with an empty body under command 2, answered by HeartbeatRespMessage under
 * 0x80000002; a whole heartbeat frame is 40 bytes.
 */
package net.quatenex.weixinserver.message;

/**
 * 心跳, sent by the client while it is idle; the body is empty.
 */
public class HeartbeatMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		return this;
	}

	@Override
	public int getCommand() {
		return 2;
	}
}
