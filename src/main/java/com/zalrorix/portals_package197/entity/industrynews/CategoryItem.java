/*
 * An id and name pair for a tab in IndustryNews's categoryList; both start as "", and it is
 * serializable so the page entity can be.
 */
package com.zalrorix.portals_package197.entity.industrynews;

import java.io.Serializable;

/** One tab of a category bar. */
public class CategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String category_id = "";
	private String category_name = "";

	public CategoryItem() {
		super();
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
