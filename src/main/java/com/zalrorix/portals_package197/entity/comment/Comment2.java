/*
 * Reply entity for posting a comment; both strings start as "" so a missing tag reads as empty,
 * not null.
 */
package com.zalrorix.portals_package197.entity.comment;

import com.zalrorix.framework.entity.BaseEntity;

/** Answer to a posted comment: result "yes" when it was stored, else msg says why. */
public class Comment2 extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String result = "";
	private String msg = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
