/*
 * Holds one page of a user's comments as Evaluation items, together with the page number and the
 * page flag that drive paging.
 */
package com.zalrorix.portals_package197.parse.yellow10_mycomment;

import java.util.ArrayList;
import java.util.List;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package197.parse.yellow1_9.Evaluation;

/** One page of the comments a user has written, with the paging state. */
public class MyCommentEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty rather than null, so callers can iterate before any page is set.
	 */
	private List<Evaluation> evaluationList = new ArrayList<Evaluation>();
	/**
	 * Paging values are kept as text and default to empty until a reply sets them.
	 */
	private String pageFlag = "";
	private String pageNum = "";

	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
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
}
