/*
 * Collects the choices made before sending scores: whether the scores come from an exam, the
 * chosen exam and class, the chosen subjects as parallel id and name lists, an SMS sign, and three
 * send flags. It is a plain holder with no logic.
 */
package net.quatenex.szxy.nx.android.entity;

import java.util.List;

public class Score {
	
	private boolean isExam;// 是否是考试成绩
	// 选中的考试信息
	private Exam selectedExam;
	// 选中的班级
	private Clazz selectedClass;
	// 选中的科目id列表
	private List<String> selectedSubjectIdsList;
	// 选中的科目名称列表
	private List<String> selectedSubjectNameList;
	
	private String smsSign;

	/**
	 * All three send flags are false until set.
	 */
	private boolean isSendZeroScore;
	private boolean isSendAverageScore;
	private boolean isSendRemark;

	public boolean isExam() {
		return isExam;
	}

	/**
	 * This sets the boolean isExam flag and not the chosen exam, which setSelectedExam sets.
	 */
	public void setExam(boolean isExam) {
		this.isExam = isExam;
	}

	public Exam getSelectedExam() {
		return selectedExam;
	}

	public void setSelectedExam(Exam selectedExam) {
		this.selectedExam = selectedExam;
	}

	public Clazz getSelectedClass() {
		return selectedClass;
	}

	public void setSelectedClass(Clazz selectedClass) {
		this.selectedClass = selectedClass;
	}

	public List<String> getSelectedSubjectIdsList() {
		return selectedSubjectIdsList;
	}

	public void setSelectedSubjectIdsList(List<String> selectedSubjectIdsList) {
		this.selectedSubjectIdsList = selectedSubjectIdsList;
	}

	public List<String> getSelectedSubjectNameList() {
		return selectedSubjectNameList;
	}

	public void setSelectedSubjectNameList(List<String> selectedSubjectNameList) {
		this.selectedSubjectNameList = selectedSubjectNameList;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public boolean isSendZeroScore() {
		return isSendZeroScore;
	}

	public void setSendZeroScore(boolean isSendZeroScore) {
		this.isSendZeroScore = isSendZeroScore;
	}

	public boolean isSendAverageScore() {
		return isSendAverageScore;
	}

	public void setSendAverageScore(boolean isSendAverageScore) {
		this.isSendAverageScore = isSendAverageScore;
	}

	public boolean isSendRemark() {
		return isSendRemark;
	}

	public void setSendRemark(boolean isSendRemark) {
		this.isSendRemark = isSendRemark;
	}
	
}
