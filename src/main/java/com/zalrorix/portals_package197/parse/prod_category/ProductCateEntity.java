/*
 * Carries the result of the product category request: the ProCategory rows, set by the parser only
 * when category_list closes.
 */
package com.zalrorix.portals_package197.parse.prod_category;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/**
 * The product categories under one category. The list is null when the reply does not carry it.
 */
public class ProductCateEntity extends BaseEntity {
	/**
	 * Fixed serialization version for this BaseEntity subclass.
	 */
	private static final long serialVersionUID = 1L;
	private List<ProCategory> proCategoryList;

	public List<ProCategory> getProCategoryList() {
		return proCategoryList;
	}

	public void setProCategoryList(List<ProCategory> proCategoryList) {
		this.proCategoryList = proCategoryList;
	}
}
