/*
 * Response bean pairing an image domain string with a list of Info items. Both start non-null, as
 * an empty string and an empty ArrayList. It is Serializable, with BaseResponse as its parent.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageDomain = "";
	private List<Info> infos = new ArrayList<Info>();

	public String getImageDomain() {
		return imageDomain;
	}

	public void setImageDomain(String imageDomain) {
		this.imageDomain = imageDomain;
	}

	public List<Info> getInfos() {
		return infos;
	}

	/**
	 * The list is stored by reference and is not copied.
	 */
	public void setInfos(List<Info> infos) {
		this.infos = infos;
	}

	@Override
	public String toString() {
		return "InfoList [imageDomain=" + imageDomain + ", infos=" + infos
				+ "]";
	}

}
