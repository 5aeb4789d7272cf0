/*
 * Reply entity for a page of business opportunities. The list starts empty, so a page without rows
 * yields an empty Vector. The three paging values stay the strings the server sent, each "" until
 * set.
 */
package com.zalrorix.portals_package197.entity.opportunity;

import java.util.Vector;

import com.zalrorix.framework.entity.BaseEntity;

/** One page of business opportunities and the paging state. */
public class Opportunity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private Vector<OpportunityItem> mOpportunityList = new Vector<OpportunityItem>();
	private String defaultIndex = "";
	private String page_flag = "";
	private String page_num = "";

	public Vector<OpportunityItem> getmOpportunityList() {
		return mOpportunityList;
	}

	public void setmOpportunityList(Vector<OpportunityItem> mOpportunityList) {
		this.mOpportunityList = mOpportunityList;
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
