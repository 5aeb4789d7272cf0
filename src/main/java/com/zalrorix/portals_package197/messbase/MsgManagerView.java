/*
 * Wraps the three TextViews of the main screen's header and sets their visibility from the login
 * flag and a message count. The constructor applies the initial count at once, and MessageManager
 * calls setCount again whenever its unread list changes.
 */
package com.zalrorix.portals_package197.messbase;

import android.view.View;
import android.widget.TextView;

import com.zalrorix.portals_package197.constants.Constants;

/**
 * The message badge of the main screen and the two buttons it sits with. Not a View itself.
 */
public class MsgManagerView {
	private TextView msgButton;
	private TextView msgNum;
	private TextView loginButton;

	public MsgManagerView(TextView msgButton, TextView msgNum, int count, TextView loginButton) {
		this.msgButton = msgButton;
		this.msgNum = msgNum;
		this.loginButton = loginButton;
		setCount(count);
	}

	/**
	 * Follows Constants.isLogIn, which auto-login and logout change without a broadcast: signed
	 * in, the message button and the number of messages (no badge at 0); signed out, the login
	 * button and no badge.
	 */
	public void setCount(int count) {
		// INVISIBLE keeps the login button's space in the layout, while GONE frees the message
		// button's space. Example: signed in with 3 messages hides login, shows the message button
		// and a badge of "3".
		loginButton.setVisibility(Constants.isLogIn ? View.INVISIBLE : View.VISIBLE);
		msgButton.setVisibility(Constants.isLogIn ? View.VISIBLE : View.GONE);
		msgNum.setText(String.valueOf(count));
		msgNum.setVisibility(Constants.isLogIn && count > 0 ? View.VISIBLE : View.GONE);
	}
}
