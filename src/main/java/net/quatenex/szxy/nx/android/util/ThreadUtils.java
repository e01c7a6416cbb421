/*
 * Runs a task once after a delay on its own new thread.
 */
package net.quatenex.szxy.nx.android.util;

/**
 * 线程工具
 */
public abstract class ThreadUtils {

	/** Runs the runnable on a new background thread after delayMillis. */
	public static void schedule(final Runnable runnable, final long delayMillis) {
		new Thread() {
			@Override
			public void run() {
				// A zero or negative delay runs the task at once.
				if (delayMillis > 0) {
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
						LogUtils.error(e);
						return;
					}
				}
				runnable.run();
			}
		}.start();
	}
}
