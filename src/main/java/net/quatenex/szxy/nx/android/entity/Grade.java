/*
 * Describes a school grade and its classes for pick lists. selected is view state held on the
 * object itself, so two lists sharing one Grade also share its checked mark.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A grade of a school; section is the school section code as text (see SchoolSection).
 */
public class Grade implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Stored as text while LoginedUser keeps its section as an int, so comparing the two needs a
	 * conversion first.
	 */
	private String section;
	private boolean selected;
	private List<Clazz> classList;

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

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}
}
