/*
 * Serializable holder for a user's uId, an image URL and two boolean flags. The strings start
 * empty and the flags start false, so a fresh instance has no null fields.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uId = "";

	private String imageUrl = "";

	private boolean operationFlag;

	private boolean playedCircle;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isOperationFlag() {
		return operationFlag;
	}

	public void setOperationFlag(boolean operationFlag) {
		this.operationFlag = operationFlag;
	}

	public boolean isPlayedCircle() {
		return playedCircle;
	}

	public void setPlayedCircle(boolean playedCircle) {
		this.playedCircle = playedCircle;
	}

	@Override
	public String toString() {
		return "User [uId=" + uId + ", imageUrl=" + imageUrl
				+ ", operationFlag=" + operationFlag + ", playedCircle="
				+ playedCircle + "]";
	}

}
