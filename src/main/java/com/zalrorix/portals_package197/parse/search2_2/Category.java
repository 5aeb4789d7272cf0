/*
 * Holds a category's id and display name as read from a category element of the section reply.
 */
package com.zalrorix.portals_package197.parse.search2_2;

/** A category: its id, as sent back in requests, and its label. */
public class Category {
	/**
	 * Both fields default to empty, so a category element missing a child still yields empty
	 * strings rather than null.
	 */
	private String categoryId = "";
	private String categoryName = "";

	public Category() {
		super();
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
