/*
 * Reply entity listing the portal's channels. The Vector keeps the order in which channels are
 * added and starts empty, so a reply with no channels gives an empty list rather than null.
 * downloadUrl is "" until set.
 */
package com.zalrorix.portals_package197.entity.channel;

import java.util.Vector;

import com.zalrorix.framework.entity.BaseEntity;

/** The portal's channels in tab order, and the app's download link. */
public class ChannelList extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private Vector<Channel> channelVec = new Vector<Channel>();
	private String downloadUrl = "";

	public ChannelList() {
		super();
	}

	public Vector<Channel> getChannelVec() {
		return channelVec;
	}

	public void setChannelVec(Vector<Channel> channelVec) {
		this.channelVec = channelVec;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
