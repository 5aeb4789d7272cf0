/*
 * Builds the portal_channel request for one portal and turns the XML reply into a ChannelList.
 * getSendXML supplies the request body, and myParser walks the reply with a pull parser. It opens
 * a Vector at channel_list and a Channel at each channel, fills the Channel from section_id and
 * section_name, and appends it at the channel end tag. The download_url text goes straight onto
 * the entity. Any exception during the walk is printed and makes the result null.
 */
package com.zalrorix.portals_package197.parse.channel;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.entity.channel.Channel;
import com.zalrorix.portals_package197.entity.channel.ChannelList;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** portal_channel: the portal's channels in tab order and the app's download link. */
public class ChannelParse extends AbstractBaseParser {
	/**
	 * Tag names the reply is matched against with case-sensitive equals, so they must equal the
	 * reply's element names exactly.
	 */
	private final String download_url = "download_url";
	private final String channel_list = "channel_list";
	private final String channel = "channel";
	private final String section_id = "section_id";
	private final String section_name = "section_name";
	private String portalId;

	public ChannelParse(String portalId) {
		super();
		this.portalId = portalId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// portalId is concatenated as is, so a null id goes out as the text null.
		String portalXml = "<portal_id>" + portalId + "</portal_id>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal_channel</mode>"
				+ portalXml + "<from>android</from>" + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		ChannelList entity = new ChannelList();
		Channel mChannel = null;
		Vector<Channel> channelVec = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Moves to the root start tag. The next() at the loop's end then steps past
					// it, so the root element itself is never matched.
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (channel_list.equals(start_tag)) {
						// The Vector reaches the entity only at the channel_list end tag. A reply
						// that never closes channel_list leaves setChannelVec uncalled.
						channelVec = new Vector<Channel>();
					} else if (download_url.equals(start_tag)) {
						// nextText reads the element's text and leaves the parser on that
						// element's end tag. The following next() steps past it, so field end tags
						// never reach the END_TAG case.
						entity.setDownloadUrl(parser.nextText());
					} else if (channel.equals(start_tag)) {
						mChannel = new Channel();
					} else if (section_id.equals(start_tag)) {
						// section_id outside a channel element finds mChannel null, and the
						// exception is caught below and nulls the whole result.
						mChannel.setSectionId(parser.nextText());
					} else if (section_name.equals(start_tag)) {
						mChannel.setSectionName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (channel.equals(end_tag)) {
						channelVec.add(mChannel);
						// Cleared so that each channel element starts a fresh Channel.
						mChannel = null;
					} else if (channel_list.equals(end_tag)) {
						entity.setChannelVec(channelVec);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
