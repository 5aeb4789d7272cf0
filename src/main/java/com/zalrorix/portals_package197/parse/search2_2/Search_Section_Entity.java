/*
 * Holds the searchable sections for the portal, filled by the portal2.2 parser once section_list
 * closes.
 */
package com.zalrorix.portals_package197.parse.search2_2;

import java.util.List;

import com.zalrorix.framework.entity.BaseEntity;

/** The searchable sections with their categories. */
public class Search_Section_Entity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	// Stays null when the reply carries no section_list.
	private List<Section> sectionList;

	public List<Section> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<Section> sectionList) {
		this.sectionList = sectionList;
	}
}
