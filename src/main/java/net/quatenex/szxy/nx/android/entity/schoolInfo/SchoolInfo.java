/*
 * A read-only holder for a school's name, photo reference and content text; it has no setters or
 * constructor arguments, so a new object has all three null, and Java deserialization is the only
 * way shown to fill it.
 */
package net.quatenex.szxy.nx.android.entity.schoolInfo;

import java.io.Serializable;

/**
 * A school's name, picture and introduction.
 */
public class SchoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String schoolName;
	private String photoUrl;
	private String content;

	public String getSchoolName() {
		return schoolName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getContent() {
		return content;
	}
}
