package net.quatenex.szxy.nx.android.interfaces;

/**
 * 回调函数接口
 */
public interface Callback {
	/**
	 * 回调函数
	 */
	public void callback();
}
