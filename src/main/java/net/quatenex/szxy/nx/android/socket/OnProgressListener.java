package net.quatenex.szxy.nx.android.socket;

/**
 * 发送或接收进度
 */
public interface OnProgressListener {

	/**
	 * @param progress 0 to 100, called on the socket's thread
	 */
	void onProgressChanged(int progress);
}
