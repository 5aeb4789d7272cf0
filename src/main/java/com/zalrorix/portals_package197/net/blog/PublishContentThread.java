/*
 * Sends one form POST with the signed-in number, the text and, for a relay or a comment, the
 * referenced post id, then reports the reply through the handler. The constructor picks both the
 * URL and whether content_id is sent. The blocking call runs on this thread, and the handler
 * delivers the result on its own looper.
 */
package com.zalrorix.portals_package197.net.blog;

import android.os.Handler;
import android.os.Message;

import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.util.ArrayList;

/**
 * Posts a circle text as the signed-in user: a new post, a relay of another post or a comment
 * on it, chosen by the constructor. The reply text ("0" = done) goes to the handler as what 8, a
 * failure as what 5; with no handler nothing is sent.
 */
public class PublishContentThread extends Thread {
	/**
	 * Message codes the receiving handler switches on.
	 */
	private final int COMM_ACTIVITY_ERROR = 5;
	private final int PUBLISH_REDIRECT_RESULT = 8;

	private String strUrl;
	private String content;
	private String referContentID;
	private boolean hasRefer;
	private Handler handler;

	/** A new post. */
	public PublishContentThread(String content, Handler handler) {
		this.strUrl = Constants.SERVER_IP_BLOGSEND;
		this.content = content;
		this.handler = handler;
		this.hasRefer = false;
	}

	/** A relay of the post referContentID. */
	public PublishContentThread(String content, String referContentID, Handler handler) {
		this.strUrl = Constants.SERVER_IP_BLOGREDIRECT;
		this.content = content;
		this.referContentID = referContentID;
		this.handler = handler;
		this.hasRefer = true;
	}

	/** A comment on the post referContentID; the last argument only picks this constructor. */
	public PublishContentThread(String content, String referContentID, Handler handler, String comment) {
		this.strUrl = Constants.SERVER_IP_BLOGCOMMENT;
		this.content = content;
		this.referContentID = referContentID;
		this.handler = handler;
		this.hasRefer = true;
	}

	@Override
	public void run() {
		try {
			ArrayList<String> arrParamName = new ArrayList<String>();
			ArrayList<String> arrParamValue = new ArrayList<String>();
			// The signed-in number is sent under the parameter name email.
			arrParamName.add("email");
			arrParamValue.add(Constants.mobileNumber);
			arrParamName.add("content_body");
			arrParamValue.add(content);
			// Only relays and comments set hasRefer, so a new post sends two parameters and the
			// others send three.
			if (hasRefer) {
				arrParamName.add("content_id");
				arrParamValue.add(referContentID);
			}
			String strResult = ZakiUtil.postHttpContent(strUrl, arrParamName, arrParamValue);
			if (handler != null) {
				// obtainMessage binds the message to this handler, so sendToTarget delivers the
				// reply text as obj with what 8.
				Message msg = handler.obtainMessage();
				msg.what = PUBLISH_REDIRECT_RESULT;
				msg.obj = strResult;
				msg.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				// A failure sends only what 5, with no text.
				handler.sendEmptyMessage(COMM_ACTIVITY_ERROR);
			}
		}
	}
}
