/*
 * A serializable activity record: id, name, picture references, begin and end days and times, join
 * and winner settings, and display flags. The getters return the stored Date objects themselves,
 * so a caller that changes one changes this activity too. alertPic, joinType, winnerCount,
 * showAlert and showLogo have setters only in this class.
 */
package net.quatenex.szxy.nx.android.entity.extend;

import java.io.Serializable;
import java.util.Date;

/**
 * An activity of the activities list.
 */
public class ExAppAct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String pics;
	private String alertPic;
	/**
	 * Days and times are kept as four separate Dates, and this class does not check that a begin
	 * value comes before its end.
	 */
	private Date beginDay;
	private Date endDay;
	private Date beginTime;
	private Date endTime;
	/**
	 * The int and boolean fields default to 0 and false when never set, so a missing value and an
	 * explicit 0 or false look the same.
	 */
	private int joinType;
	private int winnerCount;
	private int supportPaidUsers;
	private boolean showAlert;
	private boolean showLogo;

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

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setAlertPic(String alertPic) {
		this.alertPic = alertPic;
	}

	public Date getBeginDay() {
		return beginDay;
	}

	public void setBeginDay(Date beginDay) {
		this.beginDay = beginDay;
	}

	public Date getEndDay() {
		return endDay;
	}

	public void setEndDay(Date endDay) {
		this.endDay = endDay;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public void setWinnerCount(int winnerCount) {
		this.winnerCount = winnerCount;
	}

	public int getSupportPaidUsers() {
		return supportPaidUsers;
	}

	public void setSupportPaidUsers(int supportPaidUsers) {
		this.supportPaidUsers = supportPaidUsers;
	}

	public void setShowAlert(boolean showAlert) {
		this.showAlert = showAlert;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}
}
