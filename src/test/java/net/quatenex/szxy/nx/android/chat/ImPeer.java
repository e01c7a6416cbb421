/*
 * Drives a second chat user over a raw socket, beside the app's own client. The constructor
 * connects to a local port, writes a login message with the codec and reads one frame as the
 * reply, then starts a daemon reader thread. The reader decodes every later frame, rejoins split
 * messages with one Joiner, and queues each pushed chat message in received, which next drains.
 * send writes a message as parts under one id. close shuts the socket, which makes the reader's
 * read fail and its loop end.
 */
package net.quatenex.szxy.nx.android.chat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.MessageCodec;
import net.quatenex.weixinserver.message.common.SplitMessage;

import com.winupon.base.wpcf.util.SecurityUtils;

/** A second user on the IM stand-in, outside the app (whose MsgClient is a singleton): a raw socket on the codec. */
final class ImPeer {
	private final Socket socket;
	private final OutputStream out;
	/** Chat messages pushed to this user. */
	final BlockingQueue<ToClientMsgMessage> received = new LinkedBlockingQueue<ToClientMsgMessage>();

	ImPeer(int port, String accountId) throws IOException {
		socket = new Socket("127.0.0.1", port);
		out = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		MessageCodec.write(out, null, new LoginMessage(accountId, "peer", 0, SecurityUtils.encodeByMD5(accountId)));
		// The login reply is read and dropped here, before the reader starts, so the reader only
		// ever sees frames that come after it.
		MessageCodec.read(in);
		Thread reader = new Thread("ImPeer-" + accountId) {
			@Override
			public void run() {
				MessageCodec.Joiner joiner = new MessageCodec.Joiner();
				try {
					while (true) {
						MessageCodec.Frame frame = MessageCodec.read(in);
						AbstractMessage message = MessageCodec.decode(frame.command, frame.body);
						if (message instanceof SplitMessage) {
							// Parts are handed to the single joiner under their frame id; only a
							// result that is a ToClientMsgMessage is queued below.
							message = joiner.add(frame.id, (SplitMessage) message);
						}
						if (message instanceof ToClientMsgMessage) {
							received.add((ToClientMsgMessage) message);
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		};
		// A daemon thread, so a peer that is never closed does not keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Synchronized so the parts of two messages sent from different threads cannot interleave on
	 * the stream; all parts carry the one id from newId so the receiving side can join them.
	 */
	synchronized void send(AbstractMessage message) throws IOException {
		String id = MessageCodec.newId();
		for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
			MessageCodec.write(out, id, part);
		}
	}

	ToClientMsgMessage next() throws InterruptedException {
		// Waits at most 15 seconds and then returns null instead of throwing, so callers must
		// treat null as "nothing arrived".
		return received.poll(15, TimeUnit.SECONDS);
	}

	void close() throws IOException {
		socket.close();
	}
}
