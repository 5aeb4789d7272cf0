/*
 * Reply entity for one news page. info_list and advisementList start empty, so a page without rows
 * or slides still gives empty Vectors. categoryList starts null, which sets apart a reply that
 * carries no category bar. The paging values are kept as the strings the server sent; nothing here
 * interprets them.
 */
package com.zalrorix.portals_package197.entity.industrynews;

import java.util.Vector;

import com.zalrorix.framework.entity.BaseEntity;

/** One page of news: rows, slide-show ads, the category bar and the paging state. */
public class IndustryNews extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private Vector<InformationItem> info_list = new Vector<InformationItem>();
	private Vector<AdvisementItem> advisementList = new Vector<AdvisementItem>();
	// Stays null when the reply carries no category_list.
	private Vector<CategoryItem> categoryList;
	/**
	 * Like the two paging fields below, this is text, "" when the reply lacks it, and it is left
	 * for the screen to parse.
	 */
	private String defaultIndex = "";
	private String page_flag = "";
	private String page_num = "";

	public Vector<InformationItem> getInfo_list() {
		return info_list;
	}

	public void setInfo_list(Vector<InformationItem> info_list) {
		this.info_list = info_list;
	}

	public Vector<AdvisementItem> getAdvisementList() {
		return advisementList;
	}

	public void setAdvisementList(Vector<AdvisementItem> advisementList) {
		this.advisementList = advisementList;
	}

	public Vector<CategoryItem> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(Vector<CategoryItem> categoryList) {
		this.categoryList = categoryList;
	}

	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public String getPage_flag() {
		return page_flag;
	}

	public void setPage_flag(String page_flag) {
		this.page_flag = page_flag;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}
}
