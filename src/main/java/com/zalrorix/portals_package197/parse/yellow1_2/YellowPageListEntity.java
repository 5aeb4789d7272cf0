/*
 * Gathers what YellowParse1_2 reads from one portal1.2 reply: the paging values, the section's
 * default category, the category tabs and the row lists.
 */
package com.zalrorix.portals_package197.parse.yellow1_2;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/**
 * The first page of a yellow-page (section "2") or exhibition (section "4") channel: its category
 * tabs and the rows of the default category. A list is null when the reply does not carry it.
 */
public class YellowPageListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/** Callers call equals and indexOf on these, so they are never null. */
	private String defaultIndex = "";
	/**
	 * The parser replaces this text wholesale, so when the element is absent the empty default
	 * stays.
	 */
	private String pageFlag = "";
	private String pageNum = "";
	/**
	 * Category tabs in reply order, set only when category_list closes.
	 */
	private List<YellowCategory> ycList;
	/**
	 * Filled for section "2"; for section "4" the reply fills exhibitionList instead.
	 */
	private List<Enterprise> enterpriseList;
	private List<Exhibition> exhibitionList;

	public String getDefaultIndex() {
		return defaultIndex;
	}

	/**
	 * Passing null here would break the non-null default that callers rely on.
	 */
	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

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

	public List<YellowCategory> getYcList() {
		return ycList;
	}

	public void setYcList(List<YellowCategory> ycList) {
		this.ycList = ycList;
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
}
