/*
 * Frames messages on a byte stream and maps command numbers to message classes. write turns a
 * message into one length-prefixed frame, and read takes one frame back as a raw Frame. decode
 * creates the class registered for the command and fills it through valueOf. SplitMessage frames
 * go to a per-connection Joiner, which decodes the whole message once its last part arrives.
 */
package net.quatenex.weixinserver.message.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromClientVideoMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.HeartbeatMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientOpenNoticeMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgExtRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientVideoMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.HeartbeatRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientOpenNoticeRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;
import net.quatenex.weixinserver.message.share.NewClassShareLinkMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.NewClassShareVideoMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.FromClientGetNewNumRespMessage;
import net.quatenex.weixinserver.message.share.resp.FromClientGetNewShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareLinkRespMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareVideoRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

/**
 * The frame shared by the client and the server. Big-endian:
 * <pre>
 * int length      bytes after this field (4 + 32 + body)
 * int command     the message's getCommand(); a response is its request's command | 0x80000000
 * 32  id          ISO-8859-1; a request's id, repeated by its response; a push has its own id
 * body            the message's getBytes()
 * </pre>
 * A connection starts with LoginMessage (answered by LoginRespMessage); HeartbeatMessage keeps it open. Big
 * bodies travel as SplitMessage parts under one id (AbstractMessage.splitBigMessage) and are joined by Joiner.
 */
public abstract class MessageCodec {
	public static final int ID_LENGTH = 32;

	/**
	 * Filled once by the static block during class initialization and only read after that; if a
	 * command is registered twice, the class registered last wins.
	 */
	private static final Map<Integer, Class<? extends AbstractMessage>> TYPES = new HashMap<Integer, Class<? extends AbstractMessage>>();

	static {
		register(new LoginMessage(), new LoginRespMessage(), new HeartbeatMessage(), new HeartbeatRespMessage(),
				new SplitMessage(), new FromClientMsgMessage(), new FromClientMsgRespMessage(),
				new FromClientMsgExtMessage(), new FromClientMsgExtRespMessage(), new FromClientVideoMsgMessage(),
				new FromClientVideoMsgRespMessage(), new ToClientMsgMessage(), new ImageMessage(),
				new ImageRespMessage(), new GroupCreateMessage(), new GroupCreateRespMessage(), new GroupExitMessage(),
				new ToClientOpenNoticeMessage(), new ToClientOpenNoticeRespMessage(), new NewClassShareMessage(),
				new NewClassShareRespMessage(), new NewClassShareVideoMessage(), new NewClassShareVideoRespMessage(),
				new NewClassShareLinkMessage(), new NewClassShareLinkRespMessage(), new PraiseMessage(),
				new PraiseRespMessage(), new FromClientGetNewNumMessage(), new FromClientGetNewNumRespMessage(),
				new FromClientGetNewShareMessage(), new FromClientGetNewShareRespMessage());
	}

	private static void register(AbstractMessage... messages) {
		for (AbstractMessage message : messages) {
			// Each prototype only supplies its command; decode later creates fresh instances
			// through the public no-argument constructor that every registered class has.
			TYPES.put(message.getCommand(), message.getClass());
		}
	}

	/** One frame as read. */
	public static class Frame {
		public final int command;
		/**
		 * The 32 id bytes read as ISO-8859-1 characters, including any zero padding that write
		 * added, which come back as NUL characters.
		 */
		public final String id;
		public final byte[] body;

		Frame(int command, String id, byte[] body) {
			this.command = command;
			this.id = id;
			this.body = body;
		}
	}

	/** A new 32-character request id. */
	public static String newId() {
		// A random UUID prints as 36 characters with four hyphens; removing the hyphens leaves 32
		// hex characters, exactly ID_LENGTH.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean isResponse(int command) {
		// The response flag is the sign bit, so every response command is negative as an int, for
		// example HeartbeatRespMessage's -2147483646.
		return (command & 0x80000000) != 0;
	}

	/** Writes one frame; the caller keeps writes of one stream apart. A null id gets a new one. */
	public static void write(OutputStream out, String id, AbstractMessage message) throws IOException {
		byte[] body = message.getBytes();
		// Arrays.copyOf pads a shorter id with zero bytes and cuts a longer one to 32 bytes, so
		// the id slot always has its fixed width.
		byte[] idBytes = Arrays.copyOf((id == null ? newId() : id).getBytes(StandardCharsets.ISO_8859_1), ID_LENGTH);
		ByteBuffer bb = ByteBuffer.allocate(4 + 4 + ID_LENGTH + body.length);
		// The length counts the command, id and body but not itself: a heartbeat with an empty
		// body gives 36, making a 40-byte frame.
		bb.putInt(4 + ID_LENGTH + body.length);
		bb.putInt(message.getCommand());
		bb.put(idBytes);
		bb.put(body);
		out.write(bb.array());
		out.flush();
	}

	/** Reads one frame, blocking; EOFException at the end of the stream. */
	public static Frame read(DataInputStream in) throws IOException {
		int length = in.readInt();
		// 36 is the smallest valid length, a frame with an empty body; a smaller or negative
		// length is rejected before anything else is read.
		if (length < 4 + ID_LENGTH) {
			throw new IOException("bad frame length " + length);
		}
		int command = in.readInt();
		byte[] id = new byte[ID_LENGTH];
		in.readFully(id);
		byte[] body = readBody(in, length - 4 - ID_LENGTH);
		return new Frame(command, new String(id, StandardCharsets.ISO_8859_1), body);
	}

	/** Reads length bytes, growing the buffer only as the bytes arrive. */
	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		byte[] chunk = new byte[8192];
		// Starting the buffer at no more than 8192 bytes stops a large declared length from
		// allocating its full size before the bytes arrive; a length of 0 skips the loop and
		// returns an empty array.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
		while (body.size() < length) {
			// Each read asks for at most the bytes still missing, so the loop never consumes bytes
			// belonging to the next frame.
			int n = in.read(chunk, 0, Math.min(chunk.length, length - body.size()));
			if (n < 0) {
				throw new EOFException();
			}
			body.write(chunk, 0, n);
		}
		return body.toByteArray();
	}

	/** The body decoded as its command's message class; null for an unknown command. */
	public static AbstractMessage decode(int command, byte[] body) {
		Class<? extends AbstractMessage> type = TYPES.get(command);
		if (type == null) {
			// An unregistered command returns null rather than throwing; a malformed body still
			// throws whatever valueOf throws, such as BufferUnderflowException.
			return null;
		}
		try {
			return type.newInstance().valueOf(body);
		} catch (InstantiationException e) {
			// Reflection failures are wrapped in an unchecked exception, so decode declares no
			// checked exceptions.
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Joins the SplitMessage parts of one connection, by request id. */
	public static class Joiner {
		/**
		 * Partial bodies keyed by request id; the map is a plain HashMap, so one Joiner must be
		 * used from a single thread.
		 */
		private final Map<String, ByteArrayOutputStream> parts = new HashMap<String, ByteArrayOutputStream>();

		/** Adds a part; after the last one returns the whole message (decoded), before it null. */
		public AbstractMessage add(String id, SplitMessage part) {
			ByteArrayOutputStream whole = parts.get(id);
			// A part with index 0 restarts the buffer and drops any unfinished earlier parts under
			// that id; a later part that finds no buffer also starts one.
			if (whole == null || part.getIndex() == 0) {
				whole = new ByteArrayOutputStream();
				parts.put(id, whole);
			}
			// Parts are appended in arrival order and only the index 0 and the last index are
			// checked, so the parts must arrive in sequence.
			whole.write(part.getPart(), 0, part.getPart().length);
			// With total 3, indexes 0 and 1 return null and index 2 returns the message; with
			// total 1, the first part decodes at once.
			if (part.getIndex() < part.getTotal() - 1) {
				return null;
			}
			// The entry is removed before decoding, so a body that fails to decode does not stay
			// buffered.
			parts.remove(id);
			// The whole message's command from the part is used here, not the split command 3; an
			// unknown command gives null.
			return decode(part.getMessageCommand(), whole.toByteArray());
		}
	}
}
