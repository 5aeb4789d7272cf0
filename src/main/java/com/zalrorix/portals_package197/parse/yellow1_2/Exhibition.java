/*
 * Holds one exhibition as read from a list reply, plus client-side values: the favourite time, the
 * category name and which page to open.
 */
package com.zalrorix.portals_package197.parse.yellow1_2;

import java.io.Serializable;

/**
 * One exhibition. Serializable because it goes to the detail screen as an Intent extra and is kept
 * among the favourites.
 */
public class Exhibition implements Serializable {
	/**
	 * Set explicitly so that copies serialized among the favourites still read back after
	 * compatible field changes; changing it makes those copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/** Time the exhibition was saved as a favourite; the favourites list sorts on it. */
	public String collectionData;
	/**
	 * The parsers fill this from the exhibition_id tag.
	 */
	private String id;
	private String title;
	/**
	 * Kept as the text the reply gives; it is never parsed into a date here.
	 */
	private String date;
	/** The detail screen loads these pages and calls methods on them, so they are never null. */
	private String contentUrl = "";
	private String commentUrl = "";
	/** Set on the client only, for the share text. */
	private String categoryName;
	/** "exhibition" or "comment": which page the detail screen opens with. */
	private String collectionState;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	/**
	 * Stores the value as given; passing null here would undo the empty-string default.
	 */
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCollectionState() {
		return collectionState;
	}

	public void setCollectionState(String collectionState) {
		this.collectionState = collectionState;
	}
}
