/*
 * Reacts to connectivity changes through the shared MsgClient instance. It asks MsgClient to
 * reconnect when ContextUtils reports no network, and otherwise notifies it that the network is
 * available.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.ContextUtils;

import net.quatenex.szxy.nx.android.socket.MsgClient;

/**
 * 网络状态变化receiver
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//网络断开
		if (!ContextUtils.hasNetwork(context)) {
			Log.d("test", "检测到网络断开");
			MsgClient.getInstance().reconnect();
		} else {
			Log.d("test", "检测到网络连接上了");
			MsgClient.getInstance().notifyNetworkEnabled();
		}
	}

}
