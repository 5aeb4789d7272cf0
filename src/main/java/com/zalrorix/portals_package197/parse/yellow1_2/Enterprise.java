/*
 * Holds one enterprise row (id, name, VIP marker and intro), which the list parsers fill one field
 * at a time through its setters.
 */
package com.zalrorix.portals_package197.parse.yellow1_2;

import java.io.Serializable;

/**
 * One enterprise row of a yellow-page list. Serializable because search results carry the rows in
 * an Intent extra.
 */
public class Enterprise implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The parsers fill this from the enterprise_id tag, not from a tag named id.
	 */
	private String id;
	private String name;
	/** Anything but "no" shows the VIP badge; callers call equals on it. */
	private String isVip = "no";
	/**
	 * Stays null when the reply has no intro element.
	 */
	private String intro;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
