/*
 * Holds the two text fields of a server answer: the result code and its message, which starts as
 * "" so it can be shown without a null check.
 */
package com.zalrorix.portals_package197.login;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * The answer to a sign-in, a registration or a saved blog setting.
 */
public class LoginResult extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * "true", "false", "1" no such mobile, "2" no password, "3" wrong password, "no" registration
	 * refused.
	 */
	private String result;
	/** The server's message. */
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
