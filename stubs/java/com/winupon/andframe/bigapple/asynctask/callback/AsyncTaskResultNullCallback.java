// Replacement for the bigapple framework's task callback, written from this app's callers.
package com.winupon.andframe.bigapple.asynctask.callback;

public interface AsyncTaskResultNullCallback {
	void resultNullCallback();
}
