/*
 * Serializable record for one circle post. It holds the author's picture, name and level, the
 * post's own text, date, url and type, and two tallies. The four refer fields form a second set
 * beside contentID, nickName, content and url. Every value, counts and dates included, is kept as
 * the string the server sent; nothing here parses or checks it.
 */
package com.zalrorix.portals_package197.entity.share;

import java.io.Serializable;

/**
 * One circle post (or one reply to a post). Every field is "" until the parser sets it, because
 * the list adapters call equals and trim on them without null checks.
 */
public class BlogInfo implements Serializable {
	/**
	 * Fixed at 1 so serialized copies, such as screen extras, still read back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String contentID = "";
	private String userPic = "";
	private String nickName = "";
	private String vip_level = "";
	private String publishDate = "";
	private String content = "";
	private String url = "";
	private String publishType = "";
	/**
	 * Kept as text, e.g. "3" stays a String, so a caller doing arithmetic must parse it and handle
	 * "".
	 */
	private String referTimes = "";
	private String replyTimes = "";
	/**
	 * These four start as "", like the rest, so a post without this second set reads as empty
	 * strings rather than null.
	 */
	private String referContentID = "";
	private String referNickName = "";
	private String referContent = "";
	private String referUrl = "";

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublishType() {
		return publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public String getReferTimes() {
		return referTimes;
	}

	public void setReferTimes(String referTimes) {
		this.referTimes = referTimes;
	}

	public String getReplyTimes() {
		return replyTimes;
	}

	public void setReplyTimes(String replyTimes) {
		this.replyTimes = replyTimes;
	}

	public String getReferContentID() {
		return referContentID;
	}

	public void setReferContentID(String referContentID) {
		this.referContentID = referContentID;
	}

	public String getReferNickName() {
		return referNickName;
	}

	public void setReferNickName(String referNickName) {
		this.referNickName = referNickName;
	}

	public String getReferContent() {
		return referContent;
	}

	public void setReferContent(String referContent) {
		this.referContent = referContent;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}
}
