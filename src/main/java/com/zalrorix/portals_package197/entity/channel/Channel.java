/*
 * A serializable pair of id and name for one channel; both start as "" so a reply that omits one
 * leaves it empty.
 */
package com.zalrorix.portals_package197.entity.channel;

import java.io.Serializable;

/** One channel tab: "1" news, "2" yellow pages, "2.1" products, "3" opportunity, "4" exhibition, "5" circle. */
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id is text, so "2.1" is a value of its own, not a number.
	 */
	private String sectionId = "";
	private String sectionName = "";

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
}
