// Replacement for the bigapple framework's update CancelEvent, written from this app's callers.
package com.winupon.andframe.bigapple.utils.update;

/** Why an update download stopped; the app treats event 4 as "cancelled by the user". */
public class CancelEvent {
	private final int event;

	public CancelEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
