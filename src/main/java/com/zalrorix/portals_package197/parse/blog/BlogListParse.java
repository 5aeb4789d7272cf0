/*
 * Builds the request for one page of circle posts and reads the reply into a BlogsParseEntity. The
 * request names the portal, the signed-in number, the keyword, the paging content id and the page
 * size. Everything except the two constructor values is read from Constants at send time. myParser
 * fills one BlogInfo per blog element from its child tags and stores the built list in the entity
 * when blog_list closes; total_count is kept as text.
 */
package com.zalrorix.portals_package197.parse.blog;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mode portal11.4 on mainurl4: one page of circle posts matching a keyword ("" = all). The
 * content id "-1" asks for the newest page; any other id asks for the page of posts older than
 * that post. The page size is Constants.preInfoNum.
 */
public class BlogListParse extends AbstractBaseParser {
	/**
	 * Tag names of the reply; the refer_ tags carry the fields of the post that a relay points to.
	 */
	private final String total_count = "total_count";
	private final String blog_list = "blog_list";

	private final String blog = "blog";
	private final String content_id = "content_id";
	private final String user_pic = "user_pic";
	private final String nick_name = "nick_name";
	private final String vip_level = "vip_level";
	private final String publish_date = "publish_date";
	private final String content = "content";
	private final String url = "url";
	private final String publish_type = "publish_type";
	private final String refer_times = "refer_times";
	private final String reply_times = "reply_times";
	private final String refer_content_id = "refer_content_id";
	private final String refer_nick_name = "refer_nick_name";
	private final String refer_content = "refer_content";
	private final String refer_url = "refer_url";
	private String keyWord;
	private String contentID;

	public BlogListParse(String keyWord, String contentID) {
		super();
		this.keyWord = keyWord;
		this.contentID = contentID;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// The user and page size are read when the request is built, so a sign-in between
		// construction and sending changes what is sent.
		String portalXml = "<portal_id>" + Constants.companyId + "</portal_id>";
		String userXml = "<user_id>" + Constants.mobileNumber + "</user_id>";
		String keyWordXml = "<key_word>" + keyWord + "</key_word>";
		String contentIdXml = "<content_id>" + contentID + "</content_id>";
		// The page size goes in as its string form.
		String countXml = "<count>" + Constants.preInfoNum + "</count>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal11.4</mode>"
				+ portalXml + userXml + "<from>android</from>" + keyWordXml + contentIdXml + countXml + "</dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		BlogsParseEntity entity = new BlogsParseEntity();
		BlogInfo mBlogInfo = null;
		ArrayList<BlogInfo> blogList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (blog_list.equals(start_tag)) {
						// A reply without blog_list keeps the entity's initial empty list; with
						// one, that list is replaced at its end tag, even when it holds no posts.
						blogList = new ArrayList<BlogInfo>();
					} else if (total_count.equals(start_tag)) {
						// Kept as text; callers convert it.
						entity.setCount(parser.nextText());
					} else if (blog.equals(start_tag)) {
						// Every child tag below writes into the current post, so its fields may
						// come in any order, and a repeated tag overwrites the earlier value.
						mBlogInfo = new BlogInfo();
					} else if (content_id.equals(start_tag)) {
						mBlogInfo.setContentID(parser.nextText());
					} else if (user_pic.equals(start_tag)) {
						mBlogInfo.setUserPic(parser.nextText());
					} else if (nick_name.equals(start_tag)) {
						mBlogInfo.setNickName(parser.nextText());
					} else if (vip_level.equals(start_tag)) {
						mBlogInfo.setVip_level(parser.nextText());
					} else if (publish_date.equals(start_tag)) {
						mBlogInfo.setPublishDate(parser.nextText());
					} else if (content.equals(start_tag)) {
						mBlogInfo.setContent(parser.nextText());
					} else if (url.equals(start_tag)) {
						mBlogInfo.setUrl(parser.nextText());
					} else if (publish_type.equals(start_tag)) {
						mBlogInfo.setPublishType(parser.nextText());
					} else if (refer_times.equals(start_tag)) {
						mBlogInfo.setReferTimes(parser.nextText());
					} else if (reply_times.equals(start_tag)) {
						mBlogInfo.setReplyTimes(parser.nextText());
					} else if (refer_content_id.equals(start_tag)) {
						// Only posts that carry these tags get these fields; absent tags leave
						// them untouched.
						mBlogInfo.setReferContentID(parser.nextText());
					} else if (refer_nick_name.equals(start_tag)) {
						mBlogInfo.setReferNickName(parser.nextText());
					} else if (refer_content.equals(start_tag)) {
						mBlogInfo.setReferContent(parser.nextText());
					} else if (refer_url.equals(start_tag)) {
						mBlogInfo.setReferUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (blog.equals(end_tag)) {
						// Posts are added at their end tags, so the list keeps reply order; three
						// blog elements give a list of three in that order.
						blogList.add(mBlogInfo);
						mBlogInfo = null;
					} else if (blog_list.equals(end_tag)) {
						entity.setBlogInfoList(blogList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any error, such as a post field outside a blog element, discards the whole page and
			// returns null.
			entity = null;
		}
		return entity;
	}
}
