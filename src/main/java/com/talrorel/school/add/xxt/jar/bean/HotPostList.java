/*
 * Response bean carrying only a list of hot post description strings, which starts as an empty
 * ArrayList. It is Serializable and extends BaseResponse.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotPostList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// 热门贴子描述
	private List<String> hotPostDescs = new ArrayList<String>();

	public List<String> getHotPostDescs() {
		return hotPostDescs;
	}

	/**
	 * Keeps the given reference, so the list may end up null or shared with the caller.
	 */
	public void setHotPostDescs(List<String> hotPostDescs) {
		this.hotPostDescs = hotPostDescs;
	}

	@Override
	public String toString() {
		return "HotPostList [hotPostDescs=" + hotPostDescs + "]";
	}

}
