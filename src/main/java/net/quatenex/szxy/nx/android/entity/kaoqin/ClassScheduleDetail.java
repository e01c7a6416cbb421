/*
 * An immutable pair of texts, a description and a count, both fixed by the constructor.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

import java.io.Serializable;

/**
 * One line of a class attendance statistic: its description and count.
 */
public class ClassScheduleDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * The count is a String, so it is shown as given and must be parsed before any arithmetic.
	 */
	private String count;

	public ClassScheduleDetail(String description, String count) {
		this.description = description;
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public String getCount() {
		return count;
	}
}
