/*
 * Stand-in for the app's IM server (weixinServerUrl, socket.MsgClient), used by the tests and the start command. Plain
 * sockets on 127.0.0.1 speaking the frames of net.quatenex.weixinserver.message.common.MessageCodec: it logs accounts
 * in (password = MD5 of the account id, as the app sends), acknowledges each request, relays chat messages to the
 * other user or to every member of the group (held for an account that is offline until it logs in), creates and
 * leaves groups, serves the images it relayed, and keeps the class-circle posts, comments and praises in memory to
 * answer the new-count requests and the app server's circle paths. Class groups come from putGroup, names from putUser.
 */
package standin.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.winupon.base.wpcf.util.SecurityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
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
import net.quatenex.weixinserver.message.common.MessageCodec;
import net.quatenex.weixinserver.message.common.SplitMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgExtRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientVideoMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.HeartbeatRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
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

public class ImServer {
	/** The 32-byte group id written in a message to a user. */
	private static final String NO_GROUP = "00000000000000000000000000000000";
	/** ToClientOpenNoticeMessage type: the account logged in elsewhere. */
	public static final int NOTICE_KICKED_OUT = 1;

	private final int port;
	private ServerSocket serverSocket;
	private final Map<String, Connection> online = new HashMap<String, Connection>();
	private final Map<String, List<ToClientMsgMessage>> pending = new HashMap<String, List<ToClientMsgMessage>>();
	private final Map<String, String> groupNames = new HashMap<String, String>();
	private final Map<String, Set<String>> groupMembers = new HashMap<String, Set<String>>();
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Homework replies shared to a class group (the content of SHAREDHOMEWORK messages: the reply's id). */
	private final Set<String> sharedHomework = new LinkedHashSet<String>();
	/** Groups whose discussion a teacher closed (OPENMUZZLE) and has not opened again (CLOSEMUZZLE). */
	private final Set<String> muzzledGroups = new LinkedHashSet<String>();
	/** Videos sent over the socket, by the path relayed as their videoSaveDb (under the file server's prefix). */
	private final Map<String, byte[]> videos = new HashMap<String, byte[]>();
	/** Class circle: posts (shares), comments and praises in the order they came, as JSON records. */
	private final JSONArray shares = new JSONArray();
	private final JSONArray comments = new JSONArray();
	private final JSONArray praises = new JSONArray();
	/** Pictures and voices of the posts, by path. */
	private final Map<String, byte[]> circleFiles = new HashMap<String, byte[]>();
	/** Comments and praises on an account's posts by others, not yet read. */
	private final Map<String, Integer> newNums = new HashMap<String, Integer>();

	public ImServer() {
		this(18090);
	}

	public ImServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("ImServer-accept") {
			@Override
			public void run() {
				while (true) {
					final Socket socket;
					try {
						socket = serverSocket.accept();
					} catch (IOException e) {
						return;
					}
					Thread reader = new Thread("ImServer-connection") {
						@Override
						public void run() {
							serve(new Connection(socket));
						}
					};
					reader.setDaemon(true);
					reader.start();
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		List<Connection> connections;
		synchronized (this) {
			connections = new ArrayList<Connection>(online.values());
			online.clear();
		}
		for (Connection connection : connections) {
			connection.close();
		}
	}

	/** A group the server knows, e.g. a class group; its members get its messages. */
	public synchronized void putGroup(String groupId, String name, Collection<String> accountIds) {
		groupNames.put(groupId, name);
		groupMembers.put(groupId, new LinkedHashSet<String>(accountIds));
	}

	/** The user id and name of an account, for the class-circle answers (default: the account id). */
	public synchronized void putUser(String accountId, String userId, String name) {
		users.put(accountId, new String[] { userId, name });
	}

	/** The class-circle records: {"shares": [...], "comments": [...], "praises": [...]}. */
	public synchronized JSONObject circle() {
		return new JSONObject(true).fluentPut("shares", shares).fluentPut("comments", comments).fluentPut("praises",
				praises);
	}

	/** A picture, voice or video of a class-circle post, by the path kept in its "pics", "sounds" or "videos", or null. */
	public synchronized byte[] circleFile(String path) {
		return circleFiles.get(path);
	}

	/** The account read its new comments and praises. */
	public synchronized void clearNewNum(String accountId) {
		newNums.remove(accountId);
	}

	/** A video relayed with this videoSaveDb path, or null (for the file server's stand-in). */
	public synchronized byte[] video(String path) {
		return videos.get(path);
	}

	/** Members of a group, or null. */
	/** Whether the homework reply was shared to a class group. */
	public synchronized boolean sharedToGroup(String replyId) {
		return sharedHomework.contains(replyId);
	}

	/** Whether the group's discussion is closed. */
	public synchronized boolean muzzled(String groupId) {
		return muzzledGroups.contains(groupId);
	}

	public synchronized Set<String> groupMembers(String groupId) {
		Set<String> members = groupMembers.get(groupId);
		return members == null ? null : new LinkedHashSet<String>(members);
	}

	/** One client: login first, then requests until it goes. */
	private void serve(Connection connection) {
		MessageCodec.Joiner joiner = new MessageCodec.Joiner();
		try {
			MessageCodec.Frame frame = MessageCodec.read(connection.in);
			AbstractMessage first = MessageCodec.decode(frame.command, frame.body);
			if (!(first instanceof LoginMessage) || !login(connection, frame.id, (LoginMessage) first)) {
				connection.close();
				return;
			}
			while (true) {
				frame = MessageCodec.read(connection.in);
				AbstractMessage message = MessageCodec.decode(frame.command, frame.body);
				if (message instanceof SplitMessage) {
					message = joiner.add(frame.id, (SplitMessage) message);
				}
				if (message != null) {
					handle(connection, frame.id, message);
				}
			}
		} catch (IOException e) {
			// the client went
		} finally {
			synchronized (this) {
				if (online.get(connection.accountId) == connection) {
					online.remove(connection.accountId);
				}
			}
			connection.close();
		}
	}

	private boolean login(Connection connection, String id, LoginMessage login) {
		String accountId = login.getAccountId();
		if (!SecurityUtils.encodeByMD5(accountId).equals(login.getPassword())) {
			connection.send(id, new LoginRespMessage(LoginRespMessage.TYPE_PASSWORD_ERROR, "帐号或密码错误"));
			return false;
		}
		connection.accountId = accountId;
		Connection old;
		List<ToClientMsgMessage> held;
		synchronized (this) {
			old = online.put(accountId, connection);
			held = pending.remove(accountId);
		}
		if (old != null) {
			old.send(null, new ToClientOpenNoticeMessage(NOTICE_KICKED_OUT, null, "您的帐号已在其他设备上登录", null));
			old.close();
		}
		connection.send(id, new LoginRespMessage(LoginRespMessage.TYPE_SUCCESS, "登录成功"));
		if (held != null) {
			for (ToClientMsgMessage message : held) {
				connection.send(null, message);
			}
		}
		return true;
	}

	private void handle(Connection connection, String id, AbstractMessage message) {
		String me = connection.accountId;
		if (message instanceof HeartbeatMessage) {
			connection.send(id, new HeartbeatRespMessage());
		} else if (message instanceof FromClientMsgMessage) {
			FromClientMsgMessage m = (FromClientMsgMessage) message;
			String msgId = MessageCodec.newId();
			if (m.getMsgType() == MsgType.IMAGE) {
				synchronized (this) {
					images.put(msgId, m.getContent());
				}
			}
			relay(me, m.getToType(), m.getToId(), m.getMsgType(), m.getContent(), m.getFileFormat(), msgId,
					m.getExtJson(), null);
			connection.send(id, new FromClientMsgRespMessage(FromClientMsgRespMessage.TYPE_SUCCESS, msgId));
		} else if (message instanceof FromClientMsgExtMessage) {
			FromClientMsgExtMessage m = (FromClientMsgExtMessage) message;
			if (m.getMsgType() == MsgType.SHAREDHOMEWORK) {
				synchronized (this) {
					sharedHomework.add(new String(m.getContent(), StandardCharsets.UTF_8));
				}
			}
			relay(me, m.getToType(), m.getToId(), m.getMsgType(), m.getContent(), m.getFileFormat(), m.getId(), null, null);
			connection.send(id, new FromClientMsgExtRespMessage(FromClientMsgExtRespMessage.TYPE_SUCCESS, m.getId()));
		} else if (message instanceof FromClientVideoMsgMessage) {
			// Only the thumbnail travels on; the receiver fetches the video from the file server by its path.
			FromClientVideoMsgMessage m = (FromClientVideoMsgMessage) message;
			String path = "/video/" + m.getFileFormat();
			synchronized (this) {
				videos.put(path, m.getVideoContent());
			}
			relay(me, m.getToType(), m.getToId(), m.getMsgType(), m.getPicContent(), m.getFileFormat(),
					MessageCodec.newId(), null, path);
			connection.send(id, new FromClientVideoMsgRespMessage());
		} else if (message instanceof ImageMessage) {
			byte[] image;
			synchronized (this) {
				image = images.get(((ImageMessage) message).getMsgId());
			}
			connection.send(id, new ImageRespMessage(image));
		} else if (message instanceof GroupCreateMessage) {
			createGroup(connection, id, (GroupCreateMessage) message);
		} else if (message instanceof GroupExitMessage) {
			GroupExitMessage m = (GroupExitMessage) message;
			synchronized (this) {
				Set<String> members = groupMembers.get(m.getGroupId());
				if (members != null) {
					members.remove(m.getAccountId());
				}
			}
		} else if (message instanceof NewClassShareMessage) {
			NewClassShareMessage m = (NewClassShareMessage) message;
			if (m.isComment()) {
				connection.send(id, new NewClassShareRespMessage(NewClassShareRespMessage.TYPE_SUCCESS, comment(me, m)
						.toJSONString()));
			} else {
				JSONObject share = share(me, null, m.getClassShareType(), m.getTextContent()).fluentPut("id", m.getId())
						.fluentPut("timeLength", m.getTimeLength());
				keepCircleFiles(share, m.getFiles(), m.getVoiceContent());
				connection.send(id, new NewClassShareRespMessage(NewClassShareRespMessage.TYPE_SUCCESS, "发布成功"));
			}
		} else if (message instanceof NewClassShareVideoMessage) {
			NewClassShareVideoMessage m = (NewClassShareVideoMessage) message;
			JSONObject share = share(me, null, m.getClassShareType(), m.getTextContent()).fluentPut("id", m.getShareId())
					.fluentPut("videoLength", m.getVideoLength());
			keepCircleFiles(share, m.getPicContent() == null ? null : Collections.singletonList(m.getPicContent()), null);
			synchronized (this) {
				circleFiles.put("/circle/" + m.getShareId() + ".mp4", m.getVideoContent());
				share.put("videos", "/circle/" + m.getShareId() + ".mp4");
			}
			connection.send(id, new NewClassShareVideoRespMessage(NewClassShareVideoRespMessage.TYPE_SUCCESS, "发布成功"));
		} else if (message instanceof NewClassShareLinkMessage) {
			NewClassShareLinkMessage m = (NewClassShareLinkMessage) message;
			share(me, null, m.getClassShareType(), m.getTextContent()).fluentPut("id", m.getShareId())
					.fluentPut("links", m.getLinks()).fluentPut("linkTexts", m.getLinkTexts());
			connection.send(id, new NewClassShareLinkRespMessage(NewClassShareLinkRespMessage.TYPE_SUCCESS, "发布成功"));
		} else if (message instanceof PraiseMessage) {
			connection.send(id, praise(me, (PraiseMessage) message));
		} else if (message instanceof FromClientGetNewNumMessage) {
			connection.send(id, new FromClientGetNewNumRespMessage(newNum(me, 0)));
		} else if (message instanceof FromClientGetNewShareMessage) {
			connection.send(id, new FromClientGetNewShareRespMessage(hasNewShare(me,
					((FromClientGetNewShareMessage) message).getLastShareId()) ? 1 : 0));
		}
	}

	/** Sends a chat message to the user toId, or to each member of the group toId but the sender. */
	private void relay(String from, ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat,
			String msgId, String extJson, String videoSaveDb) {
		List<String> targets = new ArrayList<String>();
		String groupId = NO_GROUP;
		String memberHash = null;
		synchronized (this) {
			if (toType == ToType.GROUP) {
				Set<String> members = groupMembers.get(toId);
				if (members == null) {
					return;
				}
				targets.addAll(members);
				targets.remove(from);
				groupId = toId;
				if (msgType == MsgType.OPENMUZZLE) {
					muzzledGroups.add(toId);
				} else if (msgType == MsgType.CLOSEMUZZLE) {
					muzzledGroups.remove(toId);
				}
				memberHash = memberHash(members);
			} else {
				targets.add(toId);
			}
		}
		Date sendTime = new Date();
		for (String target : targets) {
			ToClientMsgMessage message = new ToClientMsgMessage(target, from, toType.getValue(), groupId, memberHash,
					msgType.getValue(), content, fileFormat == null ? "" : fileFormat, sendTime, msgId, videoSaveDb);
			if (extJson != null) {
				message.setExtJson(extJson);
				message.setExtJsonLength(extJson.getBytes(StandardCharsets.ISO_8859_1).length);
			}
			deliver(target, message);
		}
	}

	/** Sends to the account now, or holds it until the account logs in. */
	private void deliver(String accountId, AbstractMessage message) {
		Connection connection;
		synchronized (this) {
			connection = online.get(accountId);
			if (connection == null) {
				if (message instanceof ToClientMsgMessage) {
					List<ToClientMsgMessage> held = pending.get(accountId);
					if (held == null) {
						held = new ArrayList<ToClientMsgMessage>();
						pending.put(accountId, held);
					}
					held.add((ToClientMsgMessage) message);
				}
				return;
			}
		}
		connection.send(null, message);
	}

	private void createGroup(Connection connection, String id, GroupCreateMessage m) {
		String groupId;
		String name;
		Set<String> members;
		synchronized (this) {
			if (m.isNew()) {
				groupId = MessageCodec.newId();
				groupNames.put(groupId, m.getName());
				groupMembers.put(groupId, new LinkedHashSet<String>());
			} else {
				groupId = m.getGroupId();
				if (!groupMembers.containsKey(groupId)) {
					connection.send(id, new GroupCreateRespMessage(false, null, null));
					return;
				}
			}
			name = groupNames.get(groupId);
			members = groupMembers.get(groupId);
			members.add(connection.accountId);
			members.addAll(m.getAccountIds());
			members = new LinkedHashSet<String>(members);
		}
		connection.send(id, new GroupCreateRespMessage(true, groupId, memberHash(members)));
		for (String member : members) {
			if (!member.equals(connection.accountId)) {
				deliver(member, new GroupCreateMessage(false, groupId, new ArrayList<String>(members), name));
			}
		}
	}

	/** MD5 of the sorted account ids joined without separator, as the app computes it. */
	private static String memberHash(Collection<String> members) {
		List<String> sorted = new ArrayList<String>(members);
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String member : sorted) {
			sb.append(member);
		}
		return SecurityUtils.encodeByMD5(sb.toString());
	}

	private synchronized JSONObject share(String accountId, String classId, int classShareType, String text) {
		JSONObject share = new JSONObject(true).fluentPut("id", MessageCodec.newId()).fluentPut("accountId", accountId)
				.fluentPut("userId", user(accountId)[0]).fluentPut("classId", classId)
				.fluentPut("classShareType", classShareType).fluentPut("words", text)
				.fluentPut("creationTime", System.currentTimeMillis());
		shares.add(share);
		return share;
	}

	/** Keeps a post's pictures and voice under /circle/ paths, listed in its "pics" (comma-separated) and "sounds". */
	private synchronized void keepCircleFiles(JSONObject share, List<byte[]> files, byte[] voice) {
		StringBuilder pics = new StringBuilder();
		for (int i = 0; files != null && i < files.size(); i++) {
			String path = "/circle/" + share.getString("id") + "-" + i + ".jpg";
			circleFiles.put(path, files.get(i));
			pics.append(pics.length() > 0 ? "," : "").append(path);
		}
		share.put("pics", pics.toString());
		if (voice != null) {
			circleFiles.put("/circle/" + share.getString("id") + ".amr", voice);
			share.put("sounds", "/circle/" + share.getString("id") + ".amr");
		}
	}

	/** Stores a comment and answers the fields AddCommentTask reads. */
	private JSONObject comment(String accountId, NewClassShareMessage m) {
		JSONObject comment;
		String owner;
		synchronized (this) {
			comment = new JSONObject(true).fluentPut("id", m.getId()).fluentPut("real_name", user(accountId)[1])
					.fluentPut("creation_time", System.currentTimeMillis()).fluentPut("top_id", m.getTopId())
					.fluentPut("user_id", user(accountId)[0]).fluentPut("words", m.getTextContent())
					.fluentPut("comment_type", m.getCommentType()).fluentPut("account_id", accountId);
			if (m.getReplyUserId() != null) {
				comment.fluentPut("reply_user_id", m.getReplyUserId()).fluentPut("reply_name", nameOfUser(m.getReplyUserId()));
			}
			comments.add(comment);
			owner = ownerOf(m.getTopId());
		}
		tellNewNum(owner, accountId);
		return comment;
	}

	/** Toggles the account's praise of the topic and answers who praises it now. */
	private PraiseRespMessage praise(String accountId, PraiseMessage m) {
		boolean added = true;
		StringBuilder names = new StringBuilder();
		String owner;
		synchronized (this) {
			for (int i = 0; i < praises.size(); i++) {
				JSONObject p = praises.getJSONObject(i);
				if (p.getString("topId").equals(m.getTopId()) && p.getString("accountId").equals(accountId)) {
					praises.remove(i);
					added = false;
					break;
				}
			}
			if (added) {
				praises.add(new JSONObject(true).fluentPut("topId", m.getTopId()).fluentPut("accountId", accountId)
						.fluentPut("userId", user(accountId)[0]).fluentPut("praiseType", m.getPraiseType())
						.fluentPut("creationTime", System.currentTimeMillis()));
			}
			for (int i = 0; i < praises.size(); i++) {
				JSONObject p = praises.getJSONObject(i);
				if (p.getString("topId").equals(m.getTopId())) {
					names.append(names.length() > 0 ? " " : "").append(user(p.getString("accountId"))[1]);
				}
			}
			owner = ownerOf(m.getTopId());
		}
		if (added) {
			tellNewNum(owner, accountId);
		}
		return new PraiseRespMessage(PraiseRespMessage.TYPE_SUCCESS, new JSONObject().fluentPut("praiseList",
				names.toString()).toJSONString());
	}

	/** Someone other than the owner commented or praised: the owner's count grows and is pushed. */
	private void tellNewNum(String owner, String from) {
		if (owner == null || owner.equals(from)) {
			return;
		}
		deliver(owner, new FromClientGetNewNumRespMessage(newNum(owner, 1)));
	}

	private synchronized int newNum(String accountId, int add) {
		Integer n = newNums.get(accountId);
		int count = (n == null ? 0 : n) + add;
		newNums.put(accountId, count);
		return count;
	}

	/** True when someone else posted after lastShareId (any post of theirs, if lastShareId is not one of these). */
	private synchronized boolean hasNewShare(String accountId, String lastShareId) {
		for (int i = shares.size() - 1; i >= 0; i--) {
			JSONObject share = shares.getJSONObject(i);
			if (share.getString("id").equals(lastShareId)) {
				return false;
			}
			if (!share.getString("accountId").equals(accountId)) {
				return true;
			}
		}
		return false;
	}

	private String ownerOf(String topId) {
		for (int i = 0; i < shares.size(); i++) {
			if (shares.getJSONObject(i).getString("id").equals(topId)) {
				return shares.getJSONObject(i).getString("accountId");
			}
		}
		return null;
	}

	private String[] user(String accountId) {
		String[] user = users.get(accountId);
		return user != null ? user : new String[] { accountId, accountId };
	}

	private String nameOfUser(String userId) {
		for (String[] user : users.values()) {
			if (user[0].equals(userId)) {
				return user[1];
			}
		}
		return userId;
	}

	/** One client socket; sends are kept apart. */
	private static class Connection {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		volatile String accountId;

		Connection(Socket socket) {
			this.socket = socket;
			try {
				this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				this.out = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Sends the message, in parts when big, under the id (a new one when null). */
		void send(String id, AbstractMessage message) {
			if (id == null) {
				id = MessageCodec.newId();
			}
			try {
				synchronized (out) {
					for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
						MessageCodec.write(out, id, part);
					}
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
