/*
 * Replacement for RxPermissions' result (com.tbruyelle.rxpermissions2), written from this app's
 * callers: one permission's outcome.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

	public final String name;
	public final boolean granted;
	/** True when denied but the system would still ask again (no "don't ask again"). */
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}

}
