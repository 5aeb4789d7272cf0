/*
 * Holds one page of an enterprise's products, with its page number and page flag as text.
 */
package com.zalrorix.portals_package197.parse.yellow1_8;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/**
 * One page of an enterprise's products. The list is null when the reply does not carry it.
 */
public class ProductListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/** Callers call indexOf on the flag, so it is never null. */
	private String pageFlag = "";
	/**
	 * Empty rather than null until set, like pageFlag.
	 */
	private String pageNum = "";
	/**
	 * The getter and setter share this list with the caller rather than copying it.
	 */
	private List<Product> productList;

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
}
