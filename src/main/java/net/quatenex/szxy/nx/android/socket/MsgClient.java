package net.quatenex.szxy.nx.android.socket;

import android.content.Context;
import android.content.Intent;

import com.winupon.base.wpcf.util.SecurityUtils;
import com.winupon.base.wpcf.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.common.ReceiverConstants;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.HeartbeatMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientOpenNoticeMessage;
import net.quatenex.weixinserver.message.common.AbstractTypeMessage;
import net.quatenex.weixinserver.message.common.MessageCodec;
import net.quatenex.weixinserver.message.common.SplitMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientOpenNoticeRespMessage;
import net.quatenex.weixinserver.message.share.resp.FromClientGetNewNumRespMessage;
import net.quatenex.weixinserver.message.share.resp.FromClientGetNewShareRespMessage;

import org.json.JSONObject;

/**
 * 微信服务器长连接. After init, a thread connects, logs in (LoginMessage) and reads what arrives; when the
 * connection is lost it connects again every RECONNECT_INTERVAL, or at once on notifyNetworkEnabled, until close
 * or a kick-out. Frames are those of MessageCodec; a response is matched to its request by id.
 * <p>
 * What the server pushes: chat messages (ToClientMsgMessage) are saved in msg_detail and msg_list and broadcast as
 * "action.new.weixin.message" (extras toId, id); a login elsewhere (ToClientOpenNoticeMessage) as
 * "notice.to.kickedoutbyserver"; class-circle counts as "broadcast_new_num" (new_num_count) and
 * "broadcast_new_share" (is_need_point); a group made or grown by someone else (GroupCreateMessage) is saved.
 */
public class MsgClient {
	private static final MsgClient instance = new MsgClient();

	private static final long HEARTBEAT_INTERVAL = 30 * 1000L;
	private static final int READ_TIMEOUT = 3 * (int) HEARTBEAT_INTERVAL;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final long RECONNECT_INTERVAL = 10 * 1000L;
	private static final long LOGIN_WAIT = 20 * 1000L;

	/** Told of the response to a request sent with it. */
	public interface ResponseListener {
		void onResponse(AbstractMessage response);
	}

	/** One request waiting for its response. */
	private static class Waiter {
		final CountDownLatch latch = new CountDownLatch(1);
		final OnProgressListener receiveListener;
		final ResponseListener responseListener;
		volatile AbstractMessage response;

		Waiter(OnProgressListener receiveListener, ResponseListener responseListener) {
			this.receiveListener = receiveListener;
			this.responseListener = responseListener;
		}
	}

	private volatile LoginedUser loginedUser;
	private volatile Context context;

	private String host;
	private int port;
	private String accountId;
	private String imei;
	private int clientType;
	private String password;
	private Runnable loginedCallback;
	private Runnable loginFailedCallback;

	/** Between init and close (or a kick-out or a refused login). */
	private volatile boolean running;
	/** Counts the inits, so that the thread of an earlier one stops. */
	private volatile int generation;
	private volatile boolean logined;
	private volatile Socket socket;
	private volatile OutputStream out;
	private final Object writeLock = new Object();
	private final Object reconnectSignal = new Object();
	/** Set by notifyNetworkEnabled: the next reconnect does not wait. */
	private boolean reconnectNow;
	private final Object loginSignal = new Object();
	private Timer heartbeatTimer;
	private final Map<String, Waiter> waiters = new ConcurrentHashMap<String, Waiter>();

	private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
	private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();

	private MsgClient() {
	}

	public static MsgClient getInstance() {
		return instance;
	}

	/** The user whose messages are saved. */
	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	/** Used for the broadcasts. */
	public void setContext(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Starts the connection to host:port for the account. With waitLogin the call returns after the first login
	 * attempt (at most LOGIN_WAIT). loginedCallback runs after each login, loginFailedCallback when the server
	 * refuses the account; either may be null.
	 */
	public void init(String host, int port, String accountId, String imei, int clientType, String password,
			boolean waitLogin, Runnable loginedCallback, Runnable loginFailedCallback) {
		close();
		final int gen = ++generation;
		this.host = host;
		this.port = port;
		this.accountId = accountId;
		this.imei = imei;
		this.clientType = clientType;
		this.password = password;
		this.loginedCallback = loginedCallback;
		this.loginFailedCallback = loginFailedCallback;
		running = true;

		heartbeatTimer = new Timer("MsgClient-heartbeat", true);
		heartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (logined) {
					write(null, new HeartbeatMessage());
				}
			}
		}, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);

		synchronized (loginSignal) {
			Thread thread = new Thread("MsgClient") {
				@Override
				public void run() {
					connectLoop(gen);
				}
			};
			thread.setDaemon(true);
			thread.start();
			if (waitLogin) {
				try {
					loginSignal.wait(LOGIN_WAIT);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Ends the connection; nothing reconnects until the next init. */
	public synchronized void close() {
		running = false;
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		closeSocket();
		synchronized (reconnectSignal) {
			reconnectSignal.notifyAll();
		}
	}

	public boolean isLogined() {
		return logined;
	}

	/** Drops the current connection (the network went away); the next one is tried after RECONNECT_INTERVAL. */
	public void reconnect() {
		closeSocket();
	}

	/** The network is back: a waiting reconnect is tried now. */
	public void notifyNetworkEnabled() {
		synchronized (reconnectSignal) {
			reconnectNow = true;
			reconnectSignal.notifyAll();
		}
	}

	/**
	 * Sends without waiting; true when written. A non-null listener is told of the response when it arrives.
	 * A null id gets a new one.
	 */
	public boolean sendMessage(String id, ResponseListener listener, AbstractMessage message) {
		if (!logined) {
			return false;
		}
		if (id == null) {
			id = MessageCodec.newId();
		}
		if (listener != null) {
			waiters.put(id, new Waiter(null, listener));
		}
		boolean written = write(id, message);
		if (!written) {
			waiters.remove(id);
		}
		return written;
	}

	/**
	 * Sends and waits for the response; null when not logged in or the connection drops first.
	 */
	public AbstractMessage sendMessage2WaitResponse(String id, AbstractMessage message, long timeoutMillis)
			throws TimeoutException {
		return sendAndWait(id, new AbstractMessage[] { message }, null, null, timeoutMillis);
	}

	public boolean sendSplitedMessages(String id, ResponseListener listener, AbstractMessage[] messages) {
		return sendSplitedMessagesPercent(id, listener, null, messages);
	}

	/**
	 * Sends the parts of one message (AbstractMessage.splitBigMessage) under one id, telling the progress after
	 * each part, and waits up to Constants.MESSAGE_SEND_TIMEOUTS for the server to accept it. True when the
	 * response came and, if it carries a type, the type is 1 (success).
	 */
	public boolean sendSplitedMessagesPercent(String id, ResponseListener listener, OnProgressListener progressListener,
			AbstractMessage[] messages) {
		try {
			AbstractMessage response = sendAndWait(id, messages, progressListener, null, Constants.MESSAGE_SEND_TIMEOUTS);
			if (response == null) {
				return false;
			}
			if (listener != null) {
				listener.onResponse(response);
			}
			return !(response instanceof AbstractTypeMessage) || ((AbstractTypeMessage) response).getType() == 1;
		} catch (TimeoutException e) {
			LogUtils.error("消息发送超时", e);
			return false;
		}
	}

	/**
	 * Fetches a chat image from the server, telling the progress as its parts arrive, and saves it as the
	 * drawable of the message id. True when saved.
	 */
	public boolean sendImageGetMessage(String id, ImageMessage message, OnProgressListener listener) {
		try {
			AbstractMessage response = sendAndWait(id, new AbstractMessage[] { message }, null, listener,
					Constants.MESSAGE_SEND_TIMEOUTS);
			if (!(response instanceof ImageRespMessage) || ((ImageRespMessage) response).getContent() == null) {
				return false;
			}
			FileUtils.saveDrawable(message.getMsgId(), ((ImageRespMessage) response).getContent());
			if (listener != null) {
				listener.onProgressChanged(100);
			}
			return true;
		} catch (Exception e) {
			LogUtils.error("获取图片失败", e);
			return false;
		}
	}

	/**
	 * Writes the messages under one id and waits for the response to them. sendListener hears the progress of the
	 * writing, receiveListener that of a response coming in parts.
	 */
	AbstractMessage sendAndWait(String id, AbstractMessage[] messages, OnProgressListener sendListener,
			OnProgressListener receiveListener, long timeoutMillis) throws TimeoutException {
		if (!logined) {
			return null;
		}
		if (id == null) {
			id = MessageCodec.newId();
		}
		Waiter waiter = new Waiter(receiveListener, null);
		waiters.put(id, waiter);
		for (int i = 0; i < messages.length; i++) {
			if (!write(id, messages[i])) {
				waiters.remove(id);
				return null;
			}
			if (sendListener != null) {
				sendListener.onProgressChanged((i + 1) * 100 / messages.length);
			}
		}
		try {
			if (!waiter.latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
				waiters.remove(id);
				throw new TimeoutException("no response in " + timeoutMillis + " ms");
			}
		} catch (InterruptedException e) {
			waiters.remove(id);
			Thread.currentThread().interrupt();
			return null;
		}
		return waiter.response;
	}

	private boolean write(String id, AbstractMessage message) {
		OutputStream os = out;
		if (os == null) {
			return false;
		}
		try {
			synchronized (writeLock) {
				MessageCodec.write(os, id, message);
			}
			return true;
		} catch (IOException e) {
			LogUtils.error("消息发送失败", e);
			closeSocket();
			return false;
		}
	}

	private void closeSocket() {
		logined = false;
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void connectLoop(int gen) {
		while (running && gen == generation) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				s.setSoTimeout(READ_TIMEOUT);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				synchronized (this) {
					if (!running || gen != generation) {
						continue;
					}
					socket = s;
					out = new BufferedOutputStream(s.getOutputStream());
				}
				if (login(in)) {
					readLoop(in);
				}
			} catch (IOException e) {
				LogUtils.debug("微信服务器连接断开：" + e);
			} finally {
				if (socket == s) {
					closeSocket();
				} else {
					try {
						s.close();
					} catch (IOException e) {
						// already closed
					}
				}
				if (gen == generation) {
					failWaiters();
				}
				synchronized (loginSignal) {
					loginSignal.notifyAll();
				}
			}
			if (running && gen == generation) {
				synchronized (reconnectSignal) {
					try {
						if (!reconnectNow) {
							reconnectSignal.wait(RECONNECT_INTERVAL);
						}
						reconnectNow = false;
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private boolean login(DataInputStream in) throws IOException {
		String id = MessageCodec.newId();
		synchronized (writeLock) {
			MessageCodec.write(out, id, new LoginMessage(accountId, imei, clientType, password));
		}
		MessageCodec.Frame frame = MessageCodec.read(in);
		AbstractMessage response = MessageCodec.decode(frame.command, frame.body);
		if (response instanceof LoginRespMessage && ((LoginRespMessage) response).getType() == LoginRespMessage.TYPE_SUCCESS) {
			logined = true;
			synchronized (loginSignal) {
				loginSignal.notifyAll();
			}
			if (loginedCallback != null) {
				loginedCallback.run();
			}
			return true;
		}
		LogUtils.error("微信服务器登录失败：" + (response instanceof LoginRespMessage ? ((LoginRespMessage) response).getMessage() : ""));
		running = false;
		if (loginFailedCallback != null) {
			loginFailedCallback.run();
		}
		return false;
	}

	private void readLoop(DataInputStream in) throws IOException {
		MessageCodec.Joiner joiner = new MessageCodec.Joiner();
		while (running) {
			MessageCodec.Frame frame = MessageCodec.read(in);
			AbstractMessage message = MessageCodec.decode(frame.command, frame.body);
			if (message instanceof SplitMessage) {
				SplitMessage part = (SplitMessage) message;
				Waiter waiter = waiters.get(frame.id);
				if (waiter != null && waiter.receiveListener != null) {
					waiter.receiveListener.onProgressChanged((part.getIndex() + 1) * 100 / part.getTotal());
				}
				message = joiner.add(frame.id, part);
			}
			if (message != null) {
				try {
					dispatch(frame.id, message);
				} catch (RuntimeException e) {
					LogUtils.error("消息处理失败", e);
				}
			}
		}
	}

	private void dispatch(String id, AbstractMessage message) {
		if (message instanceof ToClientMsgMessage) {
			receiveChatMessage((ToClientMsgMessage) message);
		} else if (message instanceof ToClientOpenNoticeMessage) {
			write(id, new ToClientOpenNoticeRespMessage());
			running = false;
			closeSocket();
			broadcast(new Intent(ReceiverConstants.NOTICE_TO_KICKEDOUTBYSERVER));
		} else if (message instanceof GroupCreateMessage) {
			receiveGroup((GroupCreateMessage) message);
		} else if (message instanceof FromClientGetNewNumRespMessage) {
			broadcast(new Intent(Constants.NEW_NUM_BROADCAST).putExtra(Constants.NEW_NUM_COUNT,
					((FromClientGetNewNumRespMessage) message).getNewNum()));
		} else if (message instanceof FromClientGetNewShareRespMessage) {
			broadcast(new Intent(Constants.NEW_SHARE_BROADCAST).putExtra(Constants.IS_NEED_POINT,
					((FromClientGetNewShareRespMessage) message).getIsNeedPoint()));
		}
		if (MessageCodec.isResponse(message.getCommand())) {
			Waiter waiter = waiters.remove(id);
			if (waiter != null) {
				waiter.response = message;
				waiter.latch.countDown();
				if (waiter.responseListener != null) {
					waiter.responseListener.onResponse(message);
				}
			}
		}
	}

	/** Saves a chat message for the logged-in user and tells the screens. */
	private void receiveChatMessage(ToClientMsgMessage message) {
		String myAccountId = loginedUser.getAccountId();
		int toType = message.getToType();
		String toId = toType == ToType.GROUP.getValue() ? message.getGroupId() : message.getFromAccountId();
		String msgId = message.getMsgId();
		int msgType = message.getMsgType();
		byte[] bytes = message.getContent();

		String content = "";
		String fileName = "";
		if (msgType == MsgType.IMAGE.getValue()) {
			FileUtils.saveDrawable(msgId, bytes);
			content = msgId;
		} else if (msgType == MsgType.VOICE.getValue()) {
			FileUtils.saveVoice(msgId, bytes);
			content = msgId;
		} else if (msgType == MsgType.VIDEO.getValue()) {
			// The thumbnail is kept as the message's drawable; the content names the video on the file server.
			if (bytes != null) {
				FileUtils.saveDrawable(msgId, bytes);
			}
			content = message.getVideoSaveDb() != null ? message.getVideoSaveDb() : message.getFileFormat();
		} else if (msgType == MsgType.FILE.getValue()) {
			// The content is the file's name, the format the stored file "id.ext".
			content = bytes == null ? "" : StringUtils.newString(bytes, "UTF-8");
			fileName = message.getFileFormat();
		} else if (bytes != null) {
			content = StringUtils.newString(bytes, "UTF-8");
		}

		MsgDetail detail = new MsgDetail(msgId, myAccountId, message.getFromAccountId(), toType, toId, false, msgType,
				content, message.getSendTime(), false, true, fileName);
		if (msgType == MsgType.TEXT.getValue() && message.getExtJson() != null) {
			detail.setExtJson(message.getExtJson());
			detail.setExtJsonLength(message.getExtJsonLength());
			try {
				String atIds = new JSONObject(message.getExtJson()).optString("atIds");
				detail.setAtmsg(("," + atIds + ",").contains("," + myAccountId + ","));
			} catch (Exception e) {
				LogUtils.error("extJson格式错误", e);
			}
		}
		msgDetailDaoAdapter.addDetails(detail);
		msgListDaoAdapter.addMsgListIfNotExists(new MsgList(toId, toType, myAccountId));
		msgListDaoAdapter.modifyModifyTime(toId, toType, myAccountId, detail.getReceiveTime());
		if (msgType == MsgType.OPENMUZZLE.getValue()) {
			msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(toId, 1));
		} else if (msgType == MsgType.CLOSEMUZZLE.getValue()) {
			msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(toId, 0));
		}

		broadcast(new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE).putExtra("toId", toId).putExtra("id", msgId));
	}

	/** Saves a group someone else made or added the user to, with its members, and lists it. */
	private void receiveGroup(GroupCreateMessage message) {
		List<String> accountIds = new ArrayList<String>(message.getAccountIds());
		Collections.sort(accountIds);
		StringBuilder sb = new StringBuilder();
		for (String memberId : accountIds) {
			sb.append(memberId);
		}
		msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(message.getGroupId(), message.getName(), SecurityUtils
				.encodeByMD5(sb.toString())));
		msgGroupMemberDaoAdapter.removeAndAddGroupMembers(message.getGroupId(), accountIds);
		msgListDaoAdapter.addMsgListIfNotExists(new MsgList(message.getGroupId(), ToType.GROUP.getValue(), loginedUser
				.getAccountId()));
	}

	private void failWaiters() {
		for (String id : new ArrayList<String>(waiters.keySet())) {
			Waiter waiter = waiters.remove(id);
			if (waiter != null) {
				waiter.latch.countDown();
			}
		}
	}

	private void broadcast(Intent intent) {
		Context c = context;
		if (c != null) {
			c.sendBroadcast(intent);
		}
	}
}
