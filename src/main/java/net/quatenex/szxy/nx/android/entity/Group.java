/*
 * Names a colleague group and holds its teachers as EtohUser objects; the setter keeps the given
 * list itself, so later changes to that list show through getTeacherList.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A group of colleagues with its teachers.
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<EtohUser> teacherList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<EtohUser> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<EtohUser> teacherList) {
		this.teacherList = teacherList;
	}
}
