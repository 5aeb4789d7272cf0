/*
 * Holds the upgrade server's reply as three strings filled by AutoUpdateParse; each starts as ""
 * so a reply that lacks a tag leaves that value empty, not null.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;

/** The upgrade reply: update "yes" when a newer version exists, its notes and download address. */
public class AutoUpdate extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String update = "";
	private String describe = "";
	private String url = "";

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
