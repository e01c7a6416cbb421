/*
 * Holds the Chinese error messages shown for failed requests. The class is abstract, so it cannot
 * be instantiated directly and only its static strings are used.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * 错误常量
 */
public abstract class ErrorConstants {
    public static final String REQUEST_TIMEOUT = "请求超时";
    public static final String REQUEST_ERROR = "连接服务器失败";
    public static final String REQUEST_DATA_ERROR = "服务器返回数据错误";
    public static final String REQUEST_EXCEPTION = "请求异常";
}
