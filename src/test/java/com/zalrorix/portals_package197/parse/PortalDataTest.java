/*
 * Sends each gateway parser's request to the local server through TestSupport.fetch and checks the
 * fields it maps from the reply. A parser that drops, renames or reorders a field fails here. The
 * values come from portal-test-data.xml, except the comment that postedCommentIsListed posts and
 * then reads back. The last test skips NetTask: it posts each request by hand and cuts the reply
 * short, to check that parsers return null on broken XML.
 */
package com.zalrorix.portals_package197.parse;

import static com.zalrorix.portals_package197.TestSupport.SERVER;
import static com.zalrorix.portals_package197.TestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.comment.Comment2;
import com.zalrorix.portals_package197.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package197.entity.opportunity.Opportunity;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.about.AboutParse;
import com.zalrorix.portals_package197.parse.about.AboutParseEntity;
import com.zalrorix.portals_package197.parse.channel.ChannelParse;
import com.zalrorix.portals_package197.parse.comment.CommentParse;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.parse.prod_category.ProCategory;
import com.zalrorix.portals_package197.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package197.parse.prod_category.ProductCategoryParser;
import com.zalrorix.portals_package197.parse.search2_2.Search2_2_Parser;
import com.zalrorix.portals_package197.parse.search2_2.Search_Section_Entity;
import com.zalrorix.portals_package197.parse.search2_2.Section;
import com.zalrorix.portals_package197.parse.yellow10_mycomment.MyCommentEntity;
import com.zalrorix.portals_package197.parse.yellow10_mycomment.Yellow10_mycomment;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_3.YellowParse1_3;
import com.zalrorix.portals_package197.parse.yellow1_4.YellowParse1_4;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.parse.yellow1_8.ProductListEntity;
import com.zalrorix.portals_package197.parse.yellow1_8.YellowParse1_8;
import com.zalrorix.portals_package197.parse.yellow1_9.CommentListEntity;
import com.zalrorix.portals_package197.parse.yellow1_9.Evaluation;
import com.zalrorix.portals_package197.parse.yellow1_9.YellowParse1_9;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** Every parser family of the portal gateway (mainurl3) through NetTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalDataTest {
	/**
	 * Every parser in this class posts to this one URL. The request XML each parser builds selects
	 * which data comes back.
	 */
	static final String URL3 = SERVER + "/portal";

	@BeforeClass
	public static void server() {
		// Runs once for the class. startServer itself starts the server only once per JVM.
		TestSupport.startServer();
	}

	@Test
	public void channelsKeepTheServerOrder() {
		ChannelList list = (ChannelList) fetch(new ChannelParse("3"), URL3);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getChannelVec().size(); i++) {
			ids.add(list.getChannelVec().get(i).getSectionId());
		}
		// The ids are not sorted and include the nested "2.1", so the parser must keep the reply's
		// order and every entry.
		assertEquals(Arrays.asList("1", "3", "2", "2.1", "4", "5"), ids);
		assertEquals("Deals", list.getChannelVec().get(1).getSectionName());
		assertEquals(SERVER + "/pic/pic.png", list.getDownloadUrl());
	}

	@Test
	public void newsPagesAndCategories() {
		// The three-argument form names no category or page. The reply supplies the default index
		// "11" and a full page of 20 items, and its "down" flag says more pages follow.
		IndustryNews first = (IndustryNews) fetch(new IndustryNewsParse("3", "1", "20"), URL3);
		assertEquals("11", first.getDefaultIndex());
		assertEquals("Policy", first.getCategoryList().get(1).getCategory_name());
		assertEquals("Steel Co", first.getAdvisementList().get(0).getAdviseTitle());
		assertEquals("e1", first.getAdvisementList().get(0).getId());
		assertEquals(20, first.getInfo_list().size());
		assertEquals("News 1", first.getInfo_list().get(0).getTitle());
		assertEquals("down", first.getPage_flag());
		// Asks for category "11", page "2". Two items come back, so this category holds 22 in all:
		// 20 on page one and 2 here. The second item is "News 22", and the flag without "down"
		// marks the last page.
		IndustryNews next = (IndustryNews) fetch(new IndustryNewsParse("3", "1", "20", "11", "2"), URL3);
		assertEquals("2", next.getPage_num());
		assertEquals("News 22", next.getInfo_list().get(1).getTitle());
		assertEquals(2, next.getInfo_list().size());
		assertTrue(next.getPage_flag().indexOf("down") < 0);
		// Category "12" returns its own single item, with content, picture and page URLs filled
		// in.
		IndustryNews policy = (IndustryNews) fetch(new IndustryNewsParse("3", "1", "20", "12", "1"), URL3);
		assertEquals(1, policy.getInfo_list().size());
		assertEquals("tax", policy.getInfo_list().get(0).getContent());
		assertEquals(SERVER + "/pic/pic.png", policy.getInfo_list().get(0).getImg_url());
		// Only the prefix is fixed, so the query string may vary.
		assertTrue(policy.getInfo_list().get(0).getContent_url().startsWith(SERVER + "/page?"));
	}

	@Test
	public void opportunitiesByKeywordVipAndTab() {
		// The keyword "steel" and the final "yes" narrow the list to the one VIP entry.
		Opportunity vip = (Opportunity) fetch(new OpportunityParse("3", "3", "", "", "", "steel", "yes"), URL3);
		assertEquals(1, vip.getmOpportunityList().size());
		OpportunityItem item = vip.getmOpportunityList().get(0);
		assertEquals("Steel Co", item.getCompany());
		assertEquals("1", item.getBelong_id());
		assertEquals("yes", item.getIsVip());
		// The shorter form with "2" in its fourth place selects the demand list, which holds a
		// single entry.
		Opportunity demand = (Opportunity) fetch(new OpportunityParse("3", "3", "20", "2", ""), URL3);
		assertEquals("Buy lathe parts", demand.getmOpportunityList().get(0).getContent());
		assertEquals(1, demand.getmOpportunityList().size());
	}

	@Test
	public void yellowPagesListsAndSearch() {
		YellowPageListEntity page = (YellowPageListEntity) fetch(new YellowParse1_2("3", "2", ""), URL3);
		assertEquals("21", page.getDefaultIndex());
		assertEquals("Machines", page.getYcList().get(1).getCategoryName());
		assertEquals(2, page.getEnterpriseList().size());
		assertEquals("Pipe Co", page.getEnterpriseList().get(1).getName());
		assertEquals("yes", page.getEnterpriseList().get(0).getIsVip());

		// Section "4" with "42" returns exhibitions only. The enterprise and product lists stay
		// null rather than empty, so callers must check for null.
		SubSectionListEntity abroad = (SubSectionListEntity) fetch(new YellowParse1_3("3", "4", "42", "", ""), URL3);
		assertEquals("Metal Fair", abroad.getExhibitionList().get(0).getTitle());
		assertEquals("2012-11-20", abroad.getExhibitionList().get(0).getDate());
		assertNull(abroad.getEnterpriseList());
		assertNull(abroad.getProductList());
		// Section "2.1" with category "p1" returns products only, and the exhibition list is null.
		SubSectionListEntity plates = (SubSectionListEntity) fetch(new YellowParse1_3("3", "2.1", "p1", "", ""), URL3);
		assertEquals(2, plates.getProductList().size());
		assertEquals("Steel Co", plates.getProductList().get(1).getEnterpriseName());
		assertNull(plates.getExhibitionList());

		// Searching by the name fragment "Tool" matches exactly one enterprise, "e2".
		SubSectionListEntity tools = (SubSectionListEntity) fetch(new YellowParse1_4("2", "", "", "Tool", "", "", "", ""), URL3);
		assertEquals(1, tools.getEnterpriseList().size());
		assertEquals("e2", tools.getEnterpriseList().get(0).getId());
		// by dates takes the same path (SearchActivityTest picks them on the wheels)
	}

	@Test
	public void enterpriseIntroAndProducts() {
		EnterpriseIntro intro = (EnterpriseIntro) fetch(new YellowParser1_7("3", "e1"), URL3);
		assertEquals("e1", intro.getEnterpriseId());
		assertEquals("Steel Co", intro.getEnterpriseName());
		assertEquals("Steel", intro.getCategory());
		assertEquals("010-1", intro.getTelephone());
		assertEquals("Founded 1990", intro.getContent());
		assertEquals(SERVER + "/pic/pic.png", intro.getImgUrl());
		ProductListEntity products = (ProductListEntity) fetch(new YellowParse1_8("3", "e1", "", "2"), URL3);
		assertEquals("down", products.getPageFlag());
		assertEquals("Coil", products.getProductList().get(0).getProductName());
		assertEquals("4200", products.getProductList().get(0).getProductPrice());
	}

	@Test
	public void postedCommentIsListed() {
		// Posting changes the server's state: the new comment then comes first in the enterprise's
		// list, and it appears under the poster's own comments.
		Comment2 posted = (Comment2) fetch(new CommentParse("3", "2", "e1", "Fast delivery", "13811100001"), URL3);
		assertEquals("yes", posted.getResult());
		CommentListEntity onEnterprise = (CommentListEntity) fetch(new YellowParse1_9("3", "e1", "", ""), URL3);
		assertEquals("Fast delivery", onEnterprise.getEvaList().get(0).getPubContent());
		assertEquals("1", onEnterprise.getPageNum());
		Evaluation newest = onEnterprise.getEvaList().get(0);
		assertEquals("13811100001", newest.getUserId());
		// The number is used both as user id and as user name.
		assertEquals("13811100001", newest.getUserName());
		// The server stamps the date when the comment is posted, so only its format can be
		// checked.
		assertTrue(newest.getPubDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		MyCommentEntity mine = (MyCommentEntity) fetch(new Yellow10_mycomment("3", "13811100001", "", "20"), URL3);
		assertEquals(1, mine.getEvaluationList().size());
		assertEquals("2", mine.getEvaluationList().get(0).getSectionID());
		assertEquals("Steel Co", mine.getEvaluationList().get(0).getComTitle());
	}

	@Test
	public void productCategoriesSearchSectionsAndAbout() {
		// An empty argument asks for the top-level categories.
		ProductCateEntity top = (ProductCateEntity) fetch(new ProductCategoryParser(""), URL3);
		assertEquals(3, top.getProCategoryList().size());
		ProCategory steel = (ProCategory) top.getProCategoryList().get(0);
		assertEquals("p1", steel.getCategoryId());
		assertEquals("Steel", steel.getCategoryName());
		// The sub-section flag is the string "yes" or "no", which tells whether a category has
		// children.
		assertEquals("yes", steel.getSubSection());
		assertEquals("no", ((ProCategory) top.getProCategoryList().get(1)).getSubSection());

		List<Section> sections = ((Search_Section_Entity) fetch(new Search2_2_Parser(), URL3)).getSectionList();
		assertEquals(5, sections.size());
		// The section at index 2 has id "3", so the list keeps the reply's order rather than
		// sorting by id.
		assertEquals("3", sections.get(2).getSectionId());
		assertEquals("0", sections.get(2).getDefaultIndex());
		assertEquals("Demand", sections.get(2).getCategoryList().get(2).getCategoryName());
		assertEquals("p11", sections.get(4).getCategoryList().get(1).getCategoryId());

		AboutParseEntity about = (AboutParseEntity) fetch(new AboutParse(), URL3);
		assertEquals(5, about.getNameValueList().size());
		// The label is compared exactly as the data spells it.
		assertEquals("电子邮箱", about.getNameValueList().get(2).getName());
		assertEquals("service@example.com", about.getNameValueList().get(2).getValue());
		assertEquals(SERVER + "/pic/pic.png", about.getLogoUrl());
	}

	/** A reply cut short gives null, not half an entity, from every parser. */
	@Test
	public void brokenReplyGivesNull() throws Exception {
		AbstractBaseParser[] parsers = { new ChannelParse("3"), new IndustryNewsParse("3", "1", "20"),
				new OpportunityParse("3", "3", "20", "", ""), new YellowParse1_2("3", "2", ""), new YellowParse1_3("3", "2.1", "p1", "", ""),
				new YellowParser1_7("3", "e1"), new YellowParse1_8("3", "e1", "", ""), new ProductCategoryParser(""),
				new Search2_2_Parser(), new AboutParse(), new Yellow10_mycomment("3", "13800000001", "", "") };
		for (AbstractBaseParser parser : parsers) {
			// A raw connection repeats what NetTask would send, so the reply's bytes can be cut
			// before parsing.
			HttpURLConnection conn = (HttpURLConnection) new URL(URL3).openConnection();
			// Enabling output makes HttpURLConnection send a POST carrying the request XML as its
			// body.
			conn.setDoOutput(true);
			conn.getOutputStream().write(parser.getSendXML().getBytes("UTF-8"));
			byte[] reply = conn.getInputStream().readAllBytes();
			XmlPullParser xpp = Xml.newPullParser();
			// Keeps the first two thirds, rounded down: a 900-byte reply is cut to 600. The
			// document therefore ends before its closing tags.
			xpp.setInput(new ByteArrayInputStream(Arrays.copyOf(reply, reply.length * 2 / 3)), "UTF-8");
			// The parser's class name is the failure message, so a failing case names its parser.
			assertNull(parser.getClass().getSimpleName(), parser.myParser(xpp));
		}
	}
}
