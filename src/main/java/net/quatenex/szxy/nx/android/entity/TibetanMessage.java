/*
 * Holds a message being composed for group sending: the SMS sign, the text, and the selected
 * grades, classes and receivers. All values pass through plain getters and setters.
 */
package net.quatenex.szxy.nx.android.entity;

import java.util.List;

public class TibetanMessage {

	private String smsSign;
	private String content;
	
	/**
	 * The selection lists are stored and returned by reference and are null until set.
	 */
	private List<Grade> selectedGradeList;
	private List<Clazz> selectedClassList;
	/**
	 * 群发对象
	 */
	private List<EtohUser> selectedReceiverList;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Clazz> getSelectedClassList() {
		return selectedClassList;
	}

	public void setSelectedClassList(List<Clazz> selectedClassList) {
		this.selectedClassList = selectedClassList;
	}
	
	public List<Grade> getSelectedGradeList() {
		return selectedGradeList;
	}

	public void setSelectedGradeList(List<Grade> selectedGradeList) {
		this.selectedGradeList = selectedGradeList;
	}

	public List<EtohUser> getSelectedReceiverList() {
		return selectedReceiverList;
	}

	public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
		this.selectedReceiverList = selectedReceiverList;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}
	
}
