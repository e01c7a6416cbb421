/*
 * Mutable holder for a homework message being composed: the chosen subject and class, an SMS
 * signature, the content and a flag for saving it as a template. It only stores values and neither
 * validates nor persists them. A new instance starts with null references and the flag false.
 */
package net.quatenex.szxy.nx.android.entity;

public class Homework {
	private Subject selectedSubject;
	private Clazz selectedClass;
	private String smsSign;
	private boolean isSaveTemplate;
	private String content;

	public Subject getSelectedSubject() {
		return selectedSubject;
	}

	public void setSelectedSubject(Subject selectedSubject) {
		this.selectedSubject = selectedSubject;
	}

	public Clazz getSelectedClass() {
		return selectedClass;
	}

	public void setSelectedClass(Clazz selectedClass) {
		this.selectedClass = selectedClass;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public boolean isSaveTemplate() {
		return isSaveTemplate;
	}

	public void setSaveTemplate(boolean isSaveTemplate) {
		this.isSaveTemplate = isSaveTemplate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
