/*
 * Gathers one page of rows read by YellowParse1_3's myParser, which serves both portal1.3 and
 * portal1.4 replies. It holds the paging values and three row lists.
 */
package com.zalrorix.portals_package197.parse.yellow1_3;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package197.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;

import java.util.List;

/**
 * One page of a category (portal1.3) or of a search (portal1.4). Only the list the reply carries
 * is non-null: callers route a reply by the first list that is not null.
 */
public class SubSectionListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/** Callers call indexOf on the flag, so it is never null. */
	private String pageFlag = "";
	/**
	 * The text of page_num as the reply gives it; stays empty when the element is absent.
	 */
	private String pageNum = "";
	/**
	 * Each list is set only when its _list element closes. A reply with an empty list element
	 * gives an empty list, not null, and a reply without the element leaves the list null.
	 */
	private List<Enterprise> enterpriseList;
	private List<Exhibition> exhibitionList;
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

	public List<Enterprise> getEnterpriseList() {
		return enterpriseList;
	}

	public void setEnterpriseList(List<Enterprise> enterpriseList) {
		this.enterpriseList = enterpriseList;
	}

	public List<Exhibition> getExhibitionList() {
		return exhibitionList;
	}

	public void setExhibitionList(List<Exhibition> exhibitionList) {
		this.exhibitionList = exhibitionList;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
}
