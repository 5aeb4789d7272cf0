/*
 * Serializable opportunity row, read by the lists and stored whole by DbProvider for the
 * collection. Server fields start as "" except isVip, which starts as "no", so a reply without
 * that flag reads as "no".
 */
package com.zalrorix.portals_package197.entity.opportunity;

import java.io.Serializable;

/** One business opportunity row; also what the collection stores. */
public class OpportunityItem implements Serializable {
	/**
	 * Fixed at 1 so stored collection blobs keep deserializing after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/** Time the item was saved to the collection; set and read only on the device. */
	public String collectionData;
	private String id = "";
	// "1" supply, "2" demand.
	private String belong_id = "";
	/**
	 * The default is "no", not "", so findAllByExample's field check treats an unset flag as "no".
	 */
	private String isVip = "no";
	private String company = "";
	private String content = "";
	private String content_url = "";
	private String comment_url = "";
	// "news" or "comment"; null until the item is saved or built from a comment.
	private String collectionState;

	public OpportunityItem() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBelong_id() {
		return belong_id;
	}

	public void setBelong_id(String belong_id) {
		this.belong_id = belong_id;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getCollectionState() {
		return collectionState;
	}

	public void setCollectionState(String collectionState) {
		this.collectionState = collectionState;
	}
}
