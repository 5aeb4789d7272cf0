/*
 * Holds one comment record shared by two replies: the 1.9 fields (user id, name, date and text)
 * and the 1.10 fields (section, id, title and two page links). Each field is a plain string with a
 * getter and setter, and nothing is checked or converted.
 */
package com.zalrorix.portals_package197.parse.yellow1_9;

/**
 * One comment: as 1.9 lists them for an enterprise (user, date, text), and as 1.10 lists a user's
 * own comments (the item commented on: its section, id, title and pages).
 */
public class Evaluation {
	/**
	 * userId, userName and pubDate start as null, while every field from pubContent down starts as
	 * an empty string, so a caller reading an unset field must allow for both.
	 */
	private String userId;
	private String userName;
	private String pubDate;
	private String pubContent = "";
	private String sectionID = "";
	private String id = "";
	private String comTitle = "";
	private String content_url = "";
	private String comment_url = "";

	public String getUserId() {
		return userId;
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

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubContent() {
		return pubContent;
	}

	public void setPubContent(String pubContent) {
		this.pubContent = pubContent;
	}

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComTitle() {
		return comTitle;
	}

	public void setComTitle(String comTitle) {
		this.comTitle = comTitle;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getComment_url() {
		return comment_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}
}
