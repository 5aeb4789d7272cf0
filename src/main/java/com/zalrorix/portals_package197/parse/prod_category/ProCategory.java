/*
 * Holds one product category as read from a category element: its id, its name and its sub_section
 * flag.
 */
package com.zalrorix.portals_package197.parse.prod_category;

/**
 * One product category row.
 */
public class ProCategory {
	private String categoryId;
	private String categoryName;
	/** "yes" has sub-categories, "no" has products; callers call equals on it. */
	private String subSection = "";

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

	public String getSubSection() {
		return subSection;
	}

	public void setSubSection(String subSection) {
		this.subSection = subSection;
	}
}
