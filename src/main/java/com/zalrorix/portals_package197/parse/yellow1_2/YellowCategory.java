/*
 * Holds one category's id and display name, read from category elements of a portal1.2 reply.
 */
package com.zalrorix.portals_package197.parse.yellow1_2;

/**
 * One category tab of a yellow-page or exhibition section.
 */
public class YellowCategory {
	/**
	 * The parser fills this from the category_id tag.
	 */
	private String categoryId;
	private String categoryName;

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
