package com.zalrorix.portals_package197.messbase;

import android.view.View;
import android.widget.TextView;

import com.zalrorix.portals_package197.constants.Constants;

/**
 * The message badge of the main screen and the two buttons it sits with. Not a View itself.
 */
public class MsgManagerView {
	private TextView msgNum;

	public MsgManagerView(TextView msgButton, TextView msgNum, int count, TextView loginButton) {
		this.msgNum = msgNum;
		// Auto-login sends no broadcast, so a signed-in user gets the message button here, when the
		// main screen comes back.
		if (Constants.isLogIn) {
			loginButton.setVisibility(View.INVISIBLE);
			msgButton.setVisibility(View.VISIBLE);
		}
		setCount(count);
	}

	/** Shows the number of messages; no badge at 0. */
	public void setCount(int count) {
		msgNum.setText(String.valueOf(count));
		msgNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
