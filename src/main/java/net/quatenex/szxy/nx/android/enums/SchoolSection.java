/*
 * Gives each school section an int code and a name, and valueOf(int) turns a stored code back into
 * a constant.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 学段. getDescription() gives the section names that column and meal remarks contain.
 */
public enum SchoolSection {
	KINDERGARTEN(1, "幼儿园"), PRIMARY(2, "小学"), JUNIOR(3, "初中"), SENIOR(4, "高中"), COLLEGE(5, "高校"), OTHER(99, "其他");

	private final int value;
	private final String description;

	SchoolSection(int value, String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * Unknown codes give OTHER, never null.
	 */
	public static SchoolSection valueOf(int value) {
		// A linear scan of values(): valueOf(3) returns JUNIOR, while valueOf(0) matches nothing
		// and falls through to OTHER. This overload takes an int, so Enum's valueOf(String) is
		// still available.
		for (SchoolSection section : values()) {
			if (section.value == value) {
				return section;
			}
		}
		return OTHER;
	}

	public String getDescription() {
		return description;
	}
}
