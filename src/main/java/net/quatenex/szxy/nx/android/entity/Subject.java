/*
 * A serializable subject with an id, a name and two optional lists of Clazz and Grade objects. The
 * lists are stored and returned as the same references, so a caller that changes a returned list
 * changes this subject's list too; either list is null until set.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A subject a teacher teaches, with its classes and grades; or a subject of an exam or quiz.
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<Clazz> classList;
	private List<Grade> gradeList;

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

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}

	public List<Grade> getGradeList() {
		return gradeList;
	}

	public void setGradeList(List<Grade> gradeList) {
		this.gradeList = gradeList;
	}
}
