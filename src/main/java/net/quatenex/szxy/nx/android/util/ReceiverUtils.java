/*
 * Null-tolerant wrappers for registering and unregistering a broadcast receiver on a Context; a
 * null receiver turns either call into a no-op.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils {

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String sAction) {
        if (receiver != null) {
            // The filter matches only the single action passed in.
            IntentFilter intent = new IntentFilter(sAction);
            context.registerReceiver(receiver, intent);
        }
    }
}
