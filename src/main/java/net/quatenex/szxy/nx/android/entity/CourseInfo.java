/*
 * Carries one timetable cell as an immutable value: the constructor sets all five fields once and
 * only getters follow, so a changed lesson needs a new object.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * One lesson of a timetable: weekday (2 Monday .. 6 Friday), section (lesson number), subject and
 * the class or teacher.
 */
public class CourseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int dayOfWeek;
	private int section;
	private String subjectName;
	private String className;
	private String teacherName;

	/**
	 * No range check is made on dayOfWeek or section, and null names are stored as given.
	 */
	public CourseInfo(int dayOfWeek, int section, String subjectName, String className, String teacherName) {
		this.dayOfWeek = dayOfWeek;
		this.section = section;
		this.subjectName = subjectName;
		this.className = className;
		this.teacherName = teacherName;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public int getSection() {
		return section;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getTeacherName() {
		return teacherName;
	}
}
