/*
 * Fetches or saves the signed-in user's circle profile; the constructor argument decides which,
 * with null fetching and an entity saving. getSendXML builds the portal11.1 or portal11.2 request
 * from Constants and, for a save, from the entity's escaped values. myParser creates either a
 * BlogSettingEntity or a LoginResult to match, and fills only that one. Callers cast the returned
 * BaseEntity according to the mode they chose, and get null on any parse error.
 */
package com.zalrorix.portals_package197.parse.blog.setting;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.parse.search2_2.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The user's circle settings on mainurl4. Without an entity it fetches them (portal11.1, reply
 * read into a BlogSettingEntity); with one it saves the entity's values (portal11.2, reply read
 * into a LoginResult whose msg the screen shows).
 */
public class BlogSettingParse extends AbstractBaseParser {
	private final String head_url = "head_url";
	private final String user_name = "user_name";
	private final String nick_name = "nick_name";
	private final String sex = "sex";
	private final String email = "email";
	private final String home_tel = "home_tel";
	private final String selected = "selected";
	private final String category_list = "category_list";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";

	/**
	 * Tags of a save reply, read only in save mode.
	 */
	private final String result = "result";
	private final String msg = "msg";
	private BlogSettingEntity blogSetting;

	public BlogSettingParse() {
		// null selects fetch mode in both getSendXML and myParser.
		this(null);
	}

	public BlogSettingParse(BlogSettingEntity blogSetting) {
		super();
		this.blogSetting = blogSetting;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		String portalXml = "<portal_id>" + Constants.companyId + "</portal_id>";
		String userXml = "<user_id>" + Constants.mobileNumber + "</user_id>";
		// A fetch sends only the portal and the user.
		if (blogSetting == null) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal11.1</mode>"
					+ portalXml + userXml + "<from>android</from></dns>";
		}
		// The values are the user's own text, so they are escaped.
		String userNameXml = "<user_name>" + escape(blogSetting.getUserName()) + "</user_name>";
		String nickNameXml = "<nick_name>" + escape(blogSetting.getNickName()) + "</nick_name>";
		String categoryIdXml = "<category_id>" + escape(blogSetting.getCategoryId()) + "</category_id>";
		String categoryNameXml = "<category_name>" + escape(blogSetting.getCategoryName()) + "</category_name>";
		String sexXml = "<sex>" + escape(blogSetting.getSex()) + "</sex>";
		String emailXml = "<email>" + escape(blogSetting.getEmail()) + "</email>";
		String homeTelXml = "<home_tel>" + escape(blogSetting.getHomeTel()) + "</home_tel>";
		// The saved fields follow from in a fixed order; headUrl and selected are not sent.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal11.2</mode>"
				+ portalXml + userXml + "<from>android</from>" + userNameXml + nickNameXml + categoryIdXml
				+ categoryNameXml + sexXml + emailXml + homeTelXml + "</dns>";
	}

	private static String escape(String value) {
		// & is replaced first, so the & of the entities added after it is not doubled. Example:
		// "A<B & C" becomes "A&lt;B &amp; C". A null value throws, which the entity's "" defaults
		// avoid.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		// A save is answered with result and msg only; a fetch with the settings and the list of
		// categories to choose from.
		BlogSettingEntity entity = null;
		LoginResult loginResult = null;
		// Exactly one of entity and loginResult is non-null, chosen by the same test as
		// getSendXML, so the reply is read the way the request was built.
		if (blogSetting == null) {
			entity = new BlogSettingEntity();
		} else {
			loginResult = new LoginResult();
		}
		Category mCategory = null;
		List<Category> cateList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					// In save mode all other start tags are ignored.
					if (loginResult != null) {
						if (result.equals(start_tag)) {
							loginResult.setResult(parser.nextText());
						} else if (msg.equals(start_tag)) {
							loginResult.setMsg(parser.nextText());
						}
					} else if (category_list.equals(start_tag)) {
						// The category tags after it fill Category objects, which are added to
						// this list at their end tags.
						cateList = new ArrayList<Category>();
					} else if (category.equals(start_tag)) {
						mCategory = new Category();
					} else if (category_id.equals(start_tag)) {
						mCategory.setCategoryId(parser.nextText());
					} else if (category_name.equals(start_tag)) {
						mCategory.setCategoryName(parser.nextText());
					} else if (head_url.equals(start_tag)) {
						entity.setHeadUrl(parser.nextText());
					} else if (user_name.equals(start_tag)) {
						entity.setUserName(parser.nextText());
					} else if (nick_name.equals(start_tag)) {
						entity.setNickName(parser.nextText());
					} else if (sex.equals(start_tag)) {
						entity.setSex(parser.nextText());
					} else if (email.equals(start_tag)) {
						entity.setEmail(parser.nextText());
					} else if (home_tel.equals(start_tag)) {
						entity.setHomeTel(parser.nextText());
					} else if (selected.equals(start_tag)) {
						// The chosen category comes back here as text, not as a Category.
						entity.setSelected(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (category.equals(end_tag)) {
						cateList.add(mCategory);
						mCategory = null;
					} else if (category_list.equals(end_tag)) {
						// The built list replaces the entity's default empty list only when
						// category_list closes.
						entity.setBlogCateList(cateList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns at once, discarding whichever object was being filled.
			return null;
		}
		// entity is non-null only in fetch mode, so this returns the object that matches the mode.
		if (entity != null) {
			return entity;
		}
		return loginResult;
	}
}
