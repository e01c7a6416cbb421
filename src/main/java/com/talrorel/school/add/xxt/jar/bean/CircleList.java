/*
 * Response bean for a circle list: an image domain string that starts empty and a list of Circle
 * entries that starts as an empty ArrayList, so a fresh object holds no nulls. It is Serializable
 * and builds on BaseResponse.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleList extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	// 内容图片域名
	private String imageDomain = "";

	// 圈子列表
	private List<Circle> circleList = new ArrayList<Circle>();

	public String getImageDomain() {
		return imageDomain;
	}

	public void setImageDomain(String imageDomain) {
		this.imageDomain = imageDomain;
	}

	public List<Circle> getCircleList() {
		return circleList;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getCircleList, and passing null leaves the field null.
	 */
	public void setCircleList(List<Circle> circleList) {
		this.circleList = circleList;
	}

	@Override
	public String toString() {
		return "CircleList [imageDomain=" + imageDomain + ", circleList="
				+ circleList + "]";
	}

}
