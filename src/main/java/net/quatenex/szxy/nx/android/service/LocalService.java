package net.quatenex.szxy.nx.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务：登录后定时向服务器查询未读家校信息数，以广播 broadcast_new_msg（new_msg_count）通知主界面
 */
public class LocalService extends Service {

	/** Seconds between two queries. */
	private static final long PERIOD_SECONDS = 60;

	private ScheduledExecutorService scheduler;
	private LoginedUser loginedUser;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LoginedUser user = intent == null ? null : (LoginedUser) intent.getSerializableExtra("loginedUser");
		if (user == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		loginedUser = user;
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					queryUnreadMessageNum();
				}
			}, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		super.onDestroy();
	}

	/**
	 * Asks /message/getUnreadMessageNum.htm for the user's unread counts and broadcasts their sum.
	 * The answer is a JSON object with "success" "1" and one number per kind of message.
	 */
	private void queryUnreadMessageNum() {
		LoginedUser user = loginedUser;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		String response = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
				+ "/message/getUnreadMessageNum.htm", params, user.getAccountId());
		if (response == null || response.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			if (!"1".equals(json.optString("success"))) {
				return;
			}
			int count = 0;
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				if (!"success".equals(key) && value instanceof Number) {
					count += ((Number) value).intValue();
				}
			}
			Intent broadcast = new Intent(Constants.BROADCAST);
			broadcast.setPackage(getPackageName());
			broadcast.putExtra("new_msg_count", count);
			sendBroadcast(broadcast);
		} catch (JSONException e) {
			LogUtils.error("解析未读信息数出错", e);
		}
	}
}
