// Replacement for the bigapple framework's HTTP request callback, written from this app's callers.
package com.winupon.andframe.bigapple.http.client;

/** Told the outcome of an HTTP request: the body on success, or the error. */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(T t);

	public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
