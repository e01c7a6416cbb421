/*
 * Copies a string collection into a String array sized exactly to it.
 */
package net.quatenex.szxy.nx.android.util;

import java.util.Collection;

/**
 * 数组工具
 */
public abstract class ArrayUtils {

	/** The strings of the collection as an array. */
	public static String[] toArray(Collection<String> collection) {
		return collection.toArray(new String[collection.size()]);
	}
}
