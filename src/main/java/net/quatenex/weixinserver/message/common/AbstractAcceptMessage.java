/*
 * Base for acknowledgements with an empty body: getBytes sends no bytes and valueOf ignores the
 * body, so subclasses supply only getCommand.
 */
package net.quatenex.weixinserver.message.common;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 收到确认: a response with an empty body; its arrival under the request's id is the acknowledgement.
 */
public abstract class AbstractAcceptMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		return this;
	}
}
