/*
 * Response bean pairing an image domain string with a list of Msg items. Both start non-null, as
 * an empty string and an empty ArrayList. It is Serializable, with BaseResponse as its parent.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgList extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	// 内容图片域名
	private String imageDomain = "";

	// 消息内容列表
	private List<Msg> msgs = new ArrayList<Msg>();

	public String getImageDomain() {
		return imageDomain;
	}

	public void setImageDomain(String imageDomain) {
		this.imageDomain = imageDomain;
	}

	public List<Msg> getMsgs() {
		return msgs;
	}

	/**
	 * The list is stored by reference and is not copied.
	 */
	public void setMsgs(List<Msg> msgs) {
		this.msgs = msgs;
	}

	@Override
	public String toString() {
		return "MsgList [imageDomain=" + imageDomain + ", msgs=" + msgs + "]";
	}

}
