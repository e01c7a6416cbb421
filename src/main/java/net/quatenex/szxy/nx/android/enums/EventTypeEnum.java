/*
 * Gives three event constants fixed integer codes, read with getValue. There is no reverse lookup.
 */
package net.quatenex.szxy.nx.android.enums;

public enum EventTypeEnum {
	PAGE_UP(1), PAGE_DOWN(2), PAGE_STATIC(3);
	private int name;
	private EventTypeEnum(int i) {
		name = i;
	}
	
	public int getValue() {
        return name;
    }
}
