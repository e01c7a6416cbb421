/*
 * One flat bean carries every kind of class message the lists show. It holds the message itself,
 * its sender and receiver, attached pictures and voice, homework and class data, counts of shares,
 * comments and replies, a comment group and a reply group, and paging and list position values.
 * Every field has a plain getter and setter except readRatio and inPosition, which can be set but
 * not read here. No field is checked or derived from another, so each value a list needs must be
 * set explicitly.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

/**
 * A class message, notice or homework as the inbox, sent box and homework lists show it.
 */
public class MessageDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String messageId;
	private String senderName;
	private String receiverName;
	private String title;
	private String realContent;
	/**
	 * Send times are kept as text, so nothing here parses, orders or formats them.
	 */
	private String sendTime;
	private String sendSmsTime;
	/**
	 * msgType and msgTypeStr are stored independently; setting one leaves the other unchanged, so
	 * both must be set to stay in step.
	 */
	private int msgType;
	private String msgTypeStr;
	private boolean needSms;
	/**
	 * read is a boolean per message, kept apart from readRatio, which is text with no getter here.
	 */
	private boolean read;
	private String readRatio;
	/**
	 * Plain int count; nothing here raises or lowers it when read changes.
	 */
	private int unReadMsgCount;
	/**
	 * picUrl and picsUrl are separate fields; setting one leaves the other as it was.
	 */
	private String picUrl;
	private String picsUrl;
	/**
	 * imageUrlPre is held apart from picsUrl and voiceUrlPre apart from voiceUrl; nothing in this
	 * class joins them.
	 */
	private String imageUrlPre;
	private String voiceUrl;
	private String voiceUrlPre;
	private int voiceLength;
	/**
	 * Mind the spelling: the getter is getHomeWorkType, while the id's getter is getHomeworkId.
	 */
	private int homeWorkType;
	private String homeworkId;
	private String classId;
	private int receiveType;
	private String receiveClass;
	/**
	 * hasPic and hasVoice are ints rather than booleans, with no restriction to 0 and 1.
	 */
	private int hasPic;
	private int hasVoice;
	private int shareNum;
	private int degree;
	private int commentNum;
	private String replyRatio;
	/**
	 * isReply and isShare are ints, so their getters are getIsReply and getIsShare rather than
	 * boolean is-style accessors.
	 */
	private int isReply;
	private int isShare;
	/**
	 * The comment group (id, content, send time) and the reply group that follows are set
	 * independently of each other and of the message fields.
	 */
	private String commentId;
	private String commentContent;
	private String commentSendTime;
	private String replyId;
	private String replyContent;
	private String replyTime;
	/**
	 * The reply group repeats the message's picture and voice fields under reply names, and they
	 * are just as unlinked from one another.
	 */
	private String replyImageUrlPre;
	private String replyPicsUrl;
	private String replyVoiceUrl;
	private String replyVoiceUrlPre;
	private int replyVoiceLength;
	/**
	 * Paging values stored as given, with no check that the index is within the size.
	 */
	private int showPageIndex;
	private int maxPagesize;
	/**
	 * Write-only here: setInPosition exists but no getter, unlike outPosition.
	 */
	private int inPosition;
	private int outPosition;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendSmsTime() {
		return sendSmsTime;
	}

	public void setSendSmsTime(String sendSmsTime) {
		this.sendSmsTime = sendSmsTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgTypeStr() {
		return msgTypeStr;
	}

	public void setMsgTypeStr(String msgTypeStr) {
		this.msgTypeStr = msgTypeStr;
	}

	public boolean isNeedSms() {
		return needSms;
	}

	public void setNeedSms(boolean needSms) {
		this.needSms = needSms;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setReadRatio(String readRatio) {
		this.readRatio = readRatio;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicsUrl() {
		return picsUrl;
	}

	public void setPicsUrl(String picsUrl) {
		this.picsUrl = picsUrl;
	}

	public String getImageUrlPre() {
		return imageUrlPre;
	}

	public void setImageUrlPre(String imageUrlPre) {
		this.imageUrlPre = imageUrlPre;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getVoiceUrlPre() {
		return voiceUrlPre;
	}

	public void setVoiceUrlPre(String voiceUrlPre) {
		this.voiceUrlPre = voiceUrlPre;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getHomeWorkType() {
		return homeWorkType;
	}

	public void setHomeWorkType(int homeWorkType) {
		this.homeWorkType = homeWorkType;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}

	public String getReceiveClass() {
		return receiveClass;
	}

	public void setReceiveClass(String receiveClass) {
		this.receiveClass = receiveClass;
	}

	public int getHasPic() {
		return hasPic;
	}

	public void setHasPic(int hasPic) {
		this.hasPic = hasPic;
	}

	public int getHasVoice() {
		return hasVoice;
	}

	public void setHasVoice(int hasVoice) {
		this.hasVoice = hasVoice;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getReplyRatio() {
		return replyRatio;
	}

	public void setReplyRatio(String replyRatio) {
		this.replyRatio = replyRatio;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentSendTime() {
		return commentSendTime;
	}

	public void setCommentSendTime(String commentSendTime) {
		this.commentSendTime = commentSendTime;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyImageUrlPre() {
		return replyImageUrlPre;
	}

	public void setReplyImageUrlPre(String replyImageUrlPre) {
		this.replyImageUrlPre = replyImageUrlPre;
	}

	public String getReplyPicsUrl() {
		return replyPicsUrl;
	}

	public void setReplyPicsUrl(String replyPicsUrl) {
		this.replyPicsUrl = replyPicsUrl;
	}

	public String getReplyVoiceUrl() {
		return replyVoiceUrl;
	}

	public void setReplyVoiceUrl(String replyVoiceUrl) {
		this.replyVoiceUrl = replyVoiceUrl;
	}

	public String getReplyVoiceUrlPre() {
		return replyVoiceUrlPre;
	}

	public void setReplyVoiceUrlPre(String replyVoiceUrlPre) {
		this.replyVoiceUrlPre = replyVoiceUrlPre;
	}

	public int getReplyVoiceLength() {
		return replyVoiceLength;
	}

	public void setReplyVoiceLength(int replyVoiceLength) {
		this.replyVoiceLength = replyVoiceLength;
	}

	public int getShowPageIndex() {
		return showPageIndex;
	}

	public void setShowPageIndex(int showPageIndex) {
		this.showPageIndex = showPageIndex;
	}

	public int getMaxPagesize() {
		return maxPagesize;
	}

	public void setMaxPagesize(int maxPagesize) {
		this.maxPagesize = maxPagesize;
	}

	public void setInPosition(int inPosition) {
		this.inPosition = inPosition;
	}

	public int getOutPosition() {
		return outPosition;
	}

	public void setOutPosition(int outPosition) {
		this.outPosition = outPosition;
	}
}
