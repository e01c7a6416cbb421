// Replacement for the bigapple framework's update listener, written from this app's callers.
package com.winupon.andframe.bigapple.utils.update;

public interface UpdateCancelListener {
	void updateCancel(CancelEvent cancelEvent);
}
