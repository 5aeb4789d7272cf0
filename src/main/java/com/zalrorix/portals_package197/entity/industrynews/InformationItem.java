/*
 * Serializable news row; its server fields start as "", and DbProvider stores it whole for the
 * collection. collectionData and collectionState are the fields that can be null. So
 * findAllByExample with an example leaving them null matches rows whenever and however they were
 * saved. delete, which needs nulls to agree, removes only exact copies.
 */
package com.zalrorix.portals_package197.entity.industrynews;

import java.io.Serializable;

/** One news row; also what the collection stores. */
public class InformationItem implements Serializable {
	/**
	 * Fixed at 1 so stored collection blobs keep deserializing after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/** Time the item was saved to the collection; set and read only on the device. */
	public String collectionData;
	private String id = "";
	private String title = "";
	private String content = "";
	private String img_url = "";
	private String content_url = "";
	private String comment_url = "";
	// "news" or "comment"; null until the item is saved or built from a comment.
	private String collectionState;

	public InformationItem() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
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
