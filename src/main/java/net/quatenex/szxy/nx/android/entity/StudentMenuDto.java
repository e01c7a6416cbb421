/*
 * Pairs a Student with a checked flag for a menu entry; the flag starts false unless the
 * two-argument constructor sets it.
 */
package net.quatenex.szxy.nx.android.entity;

public class StudentMenuDto extends BaseMenuDto {

	private Student student;
	private boolean isChecked = false;
		
	public StudentMenuDto(Student student) {
		this.student = student;
	}
	
	public StudentMenuDto(Student student, boolean isChecked) {
		this.student = student;
		this.isChecked = isChecked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}
	
}
