package net.quatenex.szxy.nx.android.interfaces;

/**
 * 回调函数接口
 */
public interface Callback2 {
	/**
	 * 回调函数
	 * 
	 * @param os
	 *            参数
	 */
	public void callback(Object ... os);
}
