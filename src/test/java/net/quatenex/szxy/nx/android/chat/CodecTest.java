/*
 * Checks that IM messages survive encoding: roundTrip splits a message into parts, writes each
 * with one shared id through MessageCodec, reads the frames back, decodes them and joins split
 * parts into the whole. The tests compare each field of a text, an image too big for two parts, a
 * video sent to the client and a group creation with what came back.
 */
package net.quatenex.szxy.nx.android.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.MessageCodec;
import net.quatenex.weixinserver.message.common.SplitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The IM messages the app both writes and reads survive the frame: written, read back, joined when split. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CodecTest {
	/**
	 * Short names for the shared account and group ids.
	 */
	private static final String A = ChatTest.TEACHER;
	private static final String B = ChatTest.PARENT;
	private static final String G = ChatTest.CLASS1;

	private static AbstractMessage roundTrip(AbstractMessage message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All parts share one frame id, which the joiner uses to put them back together.
		String id = MessageCodec.newId();
		AbstractMessage[] parts = AbstractMessage.splitBigMessage(message);
		for (AbstractMessage part : parts) {
			MessageCodec.write(out, id, part);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		MessageCodec.Joiner joiner = new MessageCodec.Joiner();
		AbstractMessage whole = null;
		// Reads exactly as many frames as were written and returns what the last frame gave, so
		// for a split message the joiner's last add has to give the whole message.
		for (int i = 0; i < parts.length; i++) {
			MessageCodec.Frame frame = MessageCodec.read(in);
			assertEquals(id, frame.id);
			whole = MessageCodec.decode(frame.command, frame.body);
			if (whole instanceof SplitMessage) {
				whole = joiner.add(frame.id, (SplitMessage) whole);
			}
		}
		return whole;
	}

	@Test
	public void chatMessagesFromAndToTheClient() throws Exception {
		FromClientMsgMessage text = new FromClientMsgMessage(A, ToType.GROUP, G, MsgType.TEXT, "你好".getBytes(StandardCharsets.UTF_8), "");
		text.setExtJson("{\"atIds\":\"" + B + "\"}");
		// The ext JSON length is set by hand from the text; this text is ASCII, so its length
		// equals its byte count.
		text.setExtJsonLength(text.getExtJson().length());
		FromClientMsgMessage t = (FromClientMsgMessage) roundTrip(text);
		assertEquals(A, t.getFromAccountId());
		assertEquals(ToType.GROUP, t.getToType());
		assertEquals(G, t.getToId());
		assertEquals("你好", new String(t.getContent(), StandardCharsets.UTF_8));
		assertEquals(text.getExtJson(), t.getExtJson());

		// Sized past two PART_SIZE blocks so that splitBigMessage splits it and the joiner has to
		// rejoin it.
		byte[] image = new byte[SplitMessage.PART_SIZE * 2 + 7];
		Arrays.fill(image, (byte) 7);
		FromClientMsgMessage imageMessage = new FromClientMsgMessage(A, ToType.USER, B, MsgType.IMAGE, image, "jpg");
		imageMessage.setExtJson("{\"w\":640}");
		imageMessage.setExtJsonLength(imageMessage.getExtJson().length());
		FromClientMsgMessage i = (FromClientMsgMessage) roundTrip(imageMessage);
		assertEquals(MsgType.IMAGE, i.getMsgType());
		assertEquals("{\"w\":640}", i.getExtJson());
		assertEquals("jpg", i.getFileFormat());
		assertArrayEquals(image, i.getContent());

		// A fixed time with milliseconds, so the check below shows the send time keeps millisecond
		// precision.
		Date sent = new Date(1700000000123L);
		ToClientMsgMessage videoMessage = new ToClientMsgMessage(B, A, ToType.GROUP.getValue(), G,
				"0123456789abcdef0123456789abcdef", MsgType.VIDEO.getValue(), new byte[] { 1, 2 }, "v.mp4", sent, B, "/video/v.mp4");
		videoMessage.setExtJson("{\"atIds\":\"" + B + "\"}");
		videoMessage.setExtJsonLength(videoMessage.getExtJson().length());
		ToClientMsgMessage video = (ToClientMsgMessage) roundTrip(videoMessage);
		assertEquals(videoMessage.getExtJson(), video.getExtJson());
		// The constructor got B then A, and A comes back as the sender, so the second argument is
		// the from account.
		assertEquals(A, video.getFromAccountId());
		assertEquals(G, video.getGroupId());
		assertEquals("0123456789abcdef0123456789abcdef", video.getGroupMemberHash());
		assertEquals(sent, video.getSendTime());
		assertEquals("v.mp4", video.getFileFormat());
		assertEquals("/video/v.mp4", video.getVideoSaveDb());
		assertArrayEquals(new byte[] { 1, 2 }, video.getContent());
	}

	@Test
	public void groupCreation() throws Exception {
		// The true flag reads back as isNew, along with the id, the account list in its order and
		// the name.
		GroupCreateMessage g = (GroupCreateMessage) roundTrip(new GroupCreateMessage(true, G, Arrays.asList(A, B), "家长群"));
		assertTrue(g.isNew());
		assertEquals(G, g.getGroupId());
		assertEquals(Arrays.asList(A, B), g.getAccountIds());
		assertEquals("家长群", g.getName());
	}
}
