// Replacement for the bigapple framework's preference value types, written from this app's callers.
package com.winupon.andframe.bigapple.utils.sharepreference.helper;

public enum Types {
	STRING, INTEGER, BOOLEAN
}
