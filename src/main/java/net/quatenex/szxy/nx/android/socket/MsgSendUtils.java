/*
 * Sends a possibly large message over the shared socket client and blocks until the matching
 * response arrives or the standard send timeout passes.
 */
package net.quatenex.szxy.nx.android.socket;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.weixinserver.message.AbstractMessage;

public abstract class MsgSendUtils {

	/**
	 * Sends the message, split when big, under the request id and waits for the server's response; null when the
	 * client is not logged in or the connection drops, TimeoutException after Constants.MESSAGE_SEND_TIMEOUTS.
	 */
	public static AbstractMessage sendBigMessage2WaitResponse(String id, AbstractMessage message) throws TimeoutException {
		// splitBigMessage runs first, so sendAndWait always gets the split form; its other two
		// arguments stay null.
		return MsgClient.getInstance().sendAndWait(id, AbstractMessage.splitBigMessage(message), null, null,
				Constants.MESSAGE_SEND_TIMEOUTS);
	}
}
