// Replacement for the bigapple framework's SqlUtils, written from this app's callers.
package com.winupon.andframe.bigapple.db.helper;

public abstract class SqlUtils {

	/** "(?,?,?)" for 3: one placeholder per value of an IN list. */
	public static String getInSQL(int count) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}
}
