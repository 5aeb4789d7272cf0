/*
 * Each request type subclasses this. NetTask posts getSendXML and gives the reply's XmlPullParser
 * to myParser, which builds the matching BaseEntity subclass. A null from myParser travels on to
 * the callback as a failed request.
 */
package com.zalrorix.framework.parser;

import com.zalrorix.framework.entity.BaseEntity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** One request and its reply: the XML to send, and the reader that turns the reply into an entity. */
public abstract class AbstractBaseParser {

	public AbstractBaseParser() {
	}

	/** Named for a canned test reply; every parser returns null and NetTask does not read it. */
	public abstract String getBackTestXML();

	/** The whole request document. */
	public abstract String getSendXML();

	/** Reads the reply from START_DOCUMENT on; null when it can't. */
	public abstract BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException;
}
