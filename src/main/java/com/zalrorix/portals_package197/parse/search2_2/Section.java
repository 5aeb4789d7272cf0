/*
 * Holds one searchable section as read from the section reply: its id, its default category index
 * and its categories.
 */
package com.zalrorix.portals_package197.parse.search2_2;

import java.util.ArrayList;
import java.util.List;

/** One searchable section ("1", "2", "2.1", "3", "4"), its default category and its categories. */
public class Section {
	private String sectionId = "";
	private String defaultIndex = "";
	/**
	 * Starts as an empty list, so a section without category_list still returns a non-null list;
	 * the parser replaces it with its own list when category_list closes.
	 */
	private List<Category> categoryList = new ArrayList<Category>();

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
