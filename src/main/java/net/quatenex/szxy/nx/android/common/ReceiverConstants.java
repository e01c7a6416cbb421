package net.quatenex.szxy.nx.android.common;

/**
 * 广播相关的常量
 */
public class ReceiverConstants {
    /**
     * 通知用户，已被服务器强制下线
     */
    public static final String NOTICE_TO_KICKEDOUTBYSERVER = "notice.to.kickedoutbyserver";
}
