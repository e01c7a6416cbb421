/*
 * Holds one multi-homework's detail as plain fields with getters and setters: a title, a sender, a
 * send time, text content, picture and voice references and a voice length. Being Serializable,
 * the whole object can be written and read back by Java serialization.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A multi-homework's detail.
 */
public class MsgHomework implements Serializable {
	/**
	 * A fixed version id keeps serialized objects readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String sender;
	private Date sendTime;
	private String content;
	private String picsUrl;
	private String imageUrlPre;
	private String voiceUrl;
	/**
	 * An int, so an unset length reads as 0, not null.
	 */
	private int voiceLength;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * The stored Date itself is returned, so a caller that changes it changes this homework too.
	 */
	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
}
