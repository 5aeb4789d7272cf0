/*
 * Carries one parsed page of posts and the total count, defaulting to an empty list and "0" so a
 * reply missing either still gives usable values.
 */
package com.zalrorix.portals_package197.parse.blog;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package197.entity.share.BlogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of circle posts and the total number of matching posts. The list is always an
 * ArrayList (the search result screen casts it) and never null (it is appended to).
 */
public class BlogsParseEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private ArrayList<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();
	/** Numeric text: callers run Integer.valueOf on it. */
	private String count = "0";

	public List<BlogInfo> getBlogInfoList() {
		return blogInfoList;
	}

	/**
	 * Taking an ArrayList parameter keeps the stored list an ArrayList, as the cast elsewhere
	 * needs.
	 */
	public void setBlogInfoList(ArrayList<BlogInfo> blogInfoList) {
		this.blogInfoList = blogInfoList;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
