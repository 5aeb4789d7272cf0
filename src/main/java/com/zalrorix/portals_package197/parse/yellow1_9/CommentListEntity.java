/*
 * Holds one page of an enterprise's evaluations: the page number and page flag as the raw strings
 * the server sent, plus the list of Evaluation items. The values are stored as given and are never
 * checked here.
 */
package com.zalrorix.portals_package197.parse.yellow1_9;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

/** The 1.9 reply: one page of an enterprise's evaluations. */
public class CommentListEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String pageNum;
	private String pageFlag;
	/**
	 * Null until setEvaList is called; nothing in this class creates an empty list.
	 */
	private List<Evaluation> evaList;

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public List<Evaluation> getEvaList() {
		return evaList;
	}

	public void setEvaList(List<Evaluation> evaList) {
		this.evaList = evaList;
	}
}
