/*
 * Describes one new praise or comment on a share: who acted (user id, name, head icon URL), when,
 * on which class and share, and a snippet of the shared piece with its type code. It is a plain
 * serializable holder filled through setters; class id, comment id, user id and isNew have setters
 * but no getters in this class.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import java.io.Serializable;

/**
 * A new praise or comment on one of the user's class circle shares.
 */
public class ClassShareNewNums implements Serializable {
	private static final long serialVersionUID = 1L;

	private String headIconUrl;
	/**
	 * A primitive long, so an unset time reads 0 rather than null, and callers of
	 * getCreationTime() cannot tell it apart from the epoch start.
	 */
	private long creationTime;
	private String classId;
	private String commentId;
	/**
	 * shareType and sharePieceType are raw int codes with no enum here; an unset code reads 0.
	 */
	private int shareType;
	private String commentContent;
	private int sharePieceType;
	private String sharePiece;
	private String userId;
	private String userName;
	private String shareId;
	private int isNew;

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public int getSharePieceType() {
		return sharePieceType;
	}

	public void setSharePieceType(int sharePieceType) {
		this.sharePieceType = sharePieceType;
	}

	public String getSharePiece() {
		return sharePiece;
	}

	public void setSharePiece(String sharePiece) {
		this.sharePiece = sharePiece;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
