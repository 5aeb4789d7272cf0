/*
 * Holds what AboutParse reads: the logo URL, "" until a logo_url tag is seen, and the list of
 * label/value rows exactly as the parser built it.
 */
package com.zalrorix.portals_package197.parse.about;

import java.util.List;

import com.zalrorix.framework.entity.BaseEntity;

/** The portal's "about" page: a logo and label/value rows in order. */
public class AboutParseEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	// Stays null when the reply carries no name_value_list.
	private List<AboutNameValue> nameValueList;
	private String logoUrl = "";

	public List<AboutNameValue> getNameValueList() {
		return nameValueList;
	}

	public void setNameValueList(List<AboutNameValue> nameValueList) {
		this.nameValueList = nameValueList;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
