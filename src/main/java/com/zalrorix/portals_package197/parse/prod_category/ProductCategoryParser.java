/*
 * Builds the portal1.5 request for the product categories under one category and parses the reply
 * into a ProductCateEntity. The portal is always Constants.companyId; only the category id varies.
 * myParser creates a list at category_list and a ProCategory at each category. It fills the
 * ProCategory from category_id, category_name and sub_section and appends it at the category end
 * tag. The list goes to the entity when category_list closes. A failure returns null.
 */
package com.zalrorix.portals_package197.parse.prod_category;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * portal1.5: the product categories under a category ("" is the top level).
 */
public class ProductCategoryParser extends AbstractBaseParser {
	private final String category_list = "category_list";
	private final String category = "category";
	private final String category_id = "category_id";
	private final String category_name = "category_name";
	private final String sub_section = "sub_section";
	/**
	 * Parent category; "" asks for the top level.
	 */
	private String categoryId;

	public ProductCategoryParser(String categoryId) {
		super();
		this.categoryId = categoryId;
	}

	@Override
	public String getBackTestXML() {
		return null;
	}

	@Override
	public String getSendXML() {
		// No argument carries the portal, so it is the app's own.
		String portalXml = "<portal_id>" + Constants.companyId + "</portal_id>";
		// The category id is sent even when empty, as an empty element.
		String categoryXml = "<category_id>" + categoryId + "</category_id>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns version=\"\"><mode>portal1.5</mode>"
				+ portalXml + categoryXml + "<from>android</from></dns>";
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		ProductCateEntity entity = new ProductCateEntity();
		ProCategory mCategory = null;
		List<ProCategory> cateList = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (category_list.equals(start_tag)) {
						cateList = new ArrayList<ProCategory>();
					} else if (category.equals(start_tag)) {
						mCategory = new ProCategory();
					} else if (category_id.equals(start_tag)) {
						mCategory.setCategoryId(parser.nextText());
					} else if (category_name.equals(start_tag)) {
						mCategory.setCategoryName(parser.nextText());
					} else if (sub_section.equals(start_tag)) {
						// Keeps the flag text as sent; a missing element leaves the ProCategory's
						// "" default.
						mCategory.setSubSection(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (category.equals(end_tag)) {
						// A category element outside category_list finds cateList null, and the
						// exception nulls the whole result.
						cateList.add(mCategory);
						mCategory = null;
					} else if (category_list.equals(end_tag)) {
						// Hands over the whole list once; categories read after this end tag would
						// be lost to a second list.
						entity.setProCategoryList(cateList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partial entity.
			entity = null;
		}
		return entity;
	}
}
