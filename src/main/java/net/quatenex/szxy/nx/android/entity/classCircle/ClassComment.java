/*
 * A comment that moves between the app and a local table: setters fill it, getters read it back,
 * and toContentValues() turns the stored fields into a ContentValues keyed by column name for an
 * insert or update. The mapping covers only the fields that have columns.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import java.io.Serializable;

import android.content.ContentValues;

/**
 * A comment on a class circle share, a class photo or a growth record, stored in
 * mp_common_class_share_comment. commentType and headIcon have no column and are not saved.
 */
public class ClassComment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String words;
	private String realName;
	private String topId;
	private String replyUserId;
	private String replyName;
	private String loginedUserId;
	/**
	 * A boxed Long, so it can be null; toContentValues() then puts a null for creation_time.
	 */
	private Long creationTime;
	private int type;
	private int commentType;
	private String headIcon;

	/**
	 * type is an int, so an unset value is written as 0, not NULL. creation_time is written as
	 * the epoch milliseconds.
	 */
	public ContentValues toContentValues() {
		// A new ContentValues on each call, so a caller may change it without affecting this
		// comment.
		ContentValues values = new ContentValues();
		// Keys must match the table's column names exactly; a new stored field needs its own put
		// here, or it is left out of the row.
		values.put("id", id);
		values.put("user_id", userId);
		values.put("words", words);
		values.put("real_name", realName);
		values.put("top_id", topId);
		values.put("reply_user_id", replyUserId);
		values.put("reply_name", replyName);
		values.put("logined_user_id", loginedUserId);
		values.put("creation_time", creationTime);
		values.put("type", type);
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getLoginedUserId() {
		return loginedUserId;
	}

	public void setLoginedUserId(String loginedUserId) {
		this.loginedUserId = loginedUserId;
	}

	/**
	 * No getter for creationTime or type appears in this class; toContentValues() is where they
	 * are read.
	 */
	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
