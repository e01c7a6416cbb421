/*
 * Describes one school class and carries what screens attach to it: a list of EtohUser, its
 * subjects, one chosen subject and a selected flag for list choices. Everything is plain fields,
 * with no checks or copying.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A class of a school, with what the pickers and address book hang on it.
 */
public class Clazz implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String teacherId;
	private boolean chargeTeacher;
	/**
	 * Starts false; only setSelected changes it.
	 */
	private boolean selected;
	/**
	 * These stay null until set, since the constructors fill only id and name, so callers must
	 * check for null.
	 */
	private List<EtohUser> etohUserList;
	private List<Subject> subjectList;
	private Subject subject;

	public Clazz() {
	}

	public Clazz(String name) {
		this.name = name;
	}

	public Clazz(String id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public void setChargeTeacher(boolean chargeTeacher) {
		this.chargeTeacher = chargeTeacher;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<EtohUser> getEtohUserList() {
		return etohUserList;
	}

	/**
	 * The list is stored as given, so later changes to it show through this Clazz.
	 */
	public void setEtohUserList(List<EtohUser> etohUserList) {
		this.etohUserList = etohUserList;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}
}
