/*
 * Plain holder for one label and value pair, both starting as "" so unset fields show as empty
 * text.
 */
package com.zalrorix.portals_package197.parse.about;

/** One row of the about page: a label and its value (URL, mail, phone or text). */
public class AboutNameValue {
	private String name = "";
	private String value = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
