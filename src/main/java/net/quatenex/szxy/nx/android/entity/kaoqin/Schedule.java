/*
 * Serves two shapes: the two-argument constructor fills id and name, while the no-arg constructor
 * plus setters fill recordTime and ioFlag.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

import java.io.Serializable;

/**
 * An attendance time period (id and name), or one attendance record (time and in/out flag, see
 * IoTypeEnum).
 */
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * recordTime is kept as text, not a Date, and ioFlag is an int code that reads 0 when unset;
	 * neither has a getter in this class.
	 */
	private String recordTime;
	private int ioFlag;

	public Schedule() {
	}

	public Schedule(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public void setIoFlag(int ioFlag) {
		this.ioFlag = ioFlag;
	}
}
