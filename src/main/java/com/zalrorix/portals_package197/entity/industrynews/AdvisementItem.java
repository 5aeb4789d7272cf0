/*
 * One slide in the advertisement list carried by IndustryNews. Its id, title and url are strings
 * that start as "", so they can be compared without a null check, and it is serializable so the
 * whole page can be.
 */
package com.zalrorix.portals_package197.entity.industrynews;

import java.io.Serializable;

/** One slide of the news slide show; id is the enterprise the slide opens. */
public class AdvisementItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String adviseTitle = "";
	private String adviseUrl = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdviseTitle() {
		return adviseTitle;
	}

	public void setAdviseTitle(String adviseTitle) {
		this.adviseTitle = adviseTitle;
	}

	public String getAdviseUrl() {
		return adviseUrl;
	}

	public void setAdviseUrl(String adviseUrl) {
		this.adviseUrl = adviseUrl;
	}
}
