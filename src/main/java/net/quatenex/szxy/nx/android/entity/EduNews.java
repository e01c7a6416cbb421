/*
 * Builds a news item in one constructor call that stores each argument twice: once in this class's
 * own fields and once through the inherited Column setters, so code that handles it as a Column
 * sees the same values. The getters declared here read the local copies. This class has no setters
 * of its own, so a later Column setter call changes only the inherited value.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * An education news item of a column list; a Column, as the news page reads it.
 */
public class EduNews extends Column implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Date publishTime;
	private String title;
	private Date modifyTime;
	private String pictureURL;
	private String content;
	private String source;
	private String remark;
	private int type;

	public EduNews(String id, Date publishTime, String title, Date modifyTime, String pictureURL, String content,
			String source, String remark, int type) {
		this.id = id;
		this.publishTime = publishTime;
		this.title = title;
		this.modifyTime = modifyTime;
		this.pictureURL = pictureURL;
		this.content = content;
		this.source = source;
		this.remark = remark;
		this.type = type;
		setId(id);
		setTitle(title);
		// The news type argument becomes the Column's column type.
		setColumnType(type);
		setSource(source);
		setContent(content);
		setPictureUrl(pictureURL);
		setPublishTime(publishTime);
		setModifyTime(modifyTime);
		setRemark(remark);
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public String getTitle() {
		return title;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public String getRemark() {
		return remark;
	}
}
