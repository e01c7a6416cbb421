// Replacement for the bigapple framework's task callback, written from this app's callers.
package com.winupon.andframe.bigapple.asynctask.callback;

import com.winupon.andframe.bigapple.asynctask.helper.Result;

public interface AsyncTaskSuccessCallback<T> {
	void successCallback(Result<T> result);
}
