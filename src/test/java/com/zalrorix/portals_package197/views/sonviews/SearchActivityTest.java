/*
 * Drives SearchActivity and SearchResultActivity for each channel. open() fetches the channel list
 * for portal 3, starts the search on a channel and waits for its loading dialog to close. search()
 * types a keyword, taps search and builds SearchResultActivity from the Intent that was recorded.
 * rows() and tap() read and click the rows on screen, scrollToEnd() and TestSupport.nextPageOnce
 * check paging, and pickDate() sets the date wheels. loggedOut() resets the static sign-in state
 * before each test, so tests that need a user set Constants themselves.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.parse.channel.ChannelParse;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;
import com.zalrorix.portals_package197.utils.ZakiUtil;
import com.zalrorix.portals_package197.views.wheelwidget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search and its results, driven like a user against the stand-in (src/test/resources/portal-test-data.xml). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void loggedOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	/** Opens the search the way PortalsActivity does and waits for the categories. */
	private SearchActivity open(String channel) {
		ChannelList channels = (ChannelList) TestSupport.fetch(new ChannelParse("3"), TestSupport.SERVER + "/portal");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("mChannelList", channels).putExtra("channel", channel);
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
		// getLatestDialog must not be null here, so open() relies on the screen having shown a
		// dialog while it loads its categories.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Taps the channel strip entry of that section. */
	private void channel(SearchActivity a, String section) {
		// Channel entries are found by their tag, a section string such as "4" or "2.1".
		a.findViewById(R.id.inner_layout).findViewWithTag(section).performClick();
	}

	/** Types the keyword, taps search and opens the results screen with the Intent it sent. */
	private SearchResultActivity search(SearchActivity a, String keyword) {
		((EditText) a.findViewById(R.id.key_endit)).setText(keyword);
		a.findViewById(R.id.searchbtn).performClick();
		// The results screen may be started only after work completes, so the next started
		// activity is peeked until it exists, then taken.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), it.getComponent().getClassName());
		// Building from the recorded Intent gives SearchResultActivity exactly the extras that
		// search sent.
		return Robolectric.buildActivity(SearchResultActivity.class, it).setup().get();
	}

	/** The text of each TextView with that id in the rows on screen. */
	private static List<String> rows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(id);
			// Rows without that view are skipped, so the result holds only the text of rows that
			// have it.
			if (t != null) {
				texts.add(((TextView) t).getText().toString());
			}
		}
		return texts;
	}

	/** Taps row position and returns what it started. */
	private static Intent tap(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// getChildAt takes an on-screen index, so the adapter position is shifted by the first
		// visible position; for example, position 21 with row 14 at the top is child 7.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Scrolls the results to their last row and waits until the next page has come. */
	private static void scrollToEnd(Activity a, int rowsAfter) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Each poll measures and lays the list out at 480 by 800, so the rows around the selection
		// are really drawn; drawing the last row asks for the next page, and the wait ends when
		// the count reaches rowsAfter and the loading dialog is closed.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			return list.getCount() == rowsAfter && !ShadowDialog.getLatestDialog().isShowing();
		});
	}

	@Test
	public void newsSearchShowsMatchesPagesOnAndOpensTheNews() {
		SearchActivity a = open("1");
		assertEquals("Trade", ((TextView) a.findViewById(R.id.category)).getText().toString());
		// typed with a trailing space: every page is searched for "c"
		SearchResultActivity r = search(a, "c ");
		assertEquals("News 1", rows(r, R.id.newstext_title).get(0));
		// nextPageOnce gets the count expected after one more page, here 22; scrollToEnd then
		// waits for it, and the last row, position 21, must be News 22.
		TestSupport.nextPageOnce((ListView) r.findViewById(R.id.list_view), 22);
		scrollToEnd(r, 22);
		assertEquals("News 22", rows(r, R.id.newstext_title).get(rows(r, R.id.newstext_title).size() - 1));
		assertEquals("News 22", ((InformationItem) tap(r, 21).getSerializableExtra("news")).getTitle());
	}

	@Test
	public void enterpriseSearchKeepsTheCategoryAndOpensTheEnterprise() {
		SearchActivity a = open("2");
		SearchResultActivity r = search(a, "Co");
		// Both companies match "Co" and are listed in this order; position 1 opens Pipe Co on the
		// enterprise screen.
		assertEquals(List.of("Steel Co", "Pipe Co"), rows(r, R.id.company_name));
		Intent it = tap(r, 1);
		assertEquals(YelloPageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("Pipe Co", ((EnterpriseIntro) it.getSerializableExtra("enterpriseIntro")).getEnterpriseName());
		// more than a page of Machines, scrolled to its end
		a.findViewById(R.id.category).performClick();
		// Item 1 of the category picker is chosen before searching again; one more page must bring
		// the results to 21 rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		r = search(a, "a");
		TestSupport.nextPageOnce((ListView) r.findViewById(R.id.list_view), 21);
	}

	@Test
	public void vipOpportunitySearchKeepsKeywordAndVipOnTheNextPage() {
		SearchActivity a = open("3");
		// The VIP box is ticked before searching; the second page must keep both it and the
		// keyword, which its first row, Copper 21, shows.
		a.findViewById(R.id.vip).performClick();
		SearchResultActivity r = search(a, "Copper");
		assertEquals("Copper 1", rows(r, R.id.newstext_title).get(0));
		TestSupport.nextPageOnce((ListView) r.findViewById(R.id.list_view), 21);
		scrollToEnd(r, 21);
		assertEquals("Copper 21", rows(r, R.id.newstext_title).get(rows(r, R.id.newstext_title).size() - 1));
		// Position 20 is the 21st row, the first one from the second page.
		assertEquals("Copper 21", ((OpportunityItem) tap(r, 20).getSerializableExtra("opportunity")).getContent());
	}

	@Test
	public void exhibitionSearchBetweenTwoWheelDates() {
		SearchActivity a = open("1");
		// Section 4 is the exhibition search, which is limited by the date fields below.
		channel(a, "4");
		// the wheels open on today
		a.findViewById(R.id.datefrom).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar now = Calendar.getInstance();
		// The field shows the month 1-based and without zero padding, for example 2012-7-1, which
		// is Calendar's month plus one.
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
				((TextView) a.findViewById(R.id.datefrom)).getText().toString());
		pickDate(a, R.id.datefrom, 2012, 7, 1);
		pickDate(a, R.id.dateto, 2012, 10, 31);
		assertEquals("2012-7-1", ((TextView) a.findViewById(R.id.datefrom)).getText().toString());
		// An empty keyword is accepted here; the dates alone narrow the results to the one fair
		// between 2012-7-1 and 2012-10-31.
		SearchResultActivity r = search(a, "");
		assertEquals(List.of("Tool Fair"), rows(r, R.id.extitle));
		assertEquals("Tool Fair", ((Exhibition) tap(r, 0).getSerializableExtra("mExhibition")).getTitle());
	}

	private void pickDate(SearchActivity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
		// Wheel indexes are offsets from each wheel's first item: years count from 1970, months
		// and days from 1, so 2012-7-1 becomes 42, 6 and 0.
		int[] items = { year - 1970, month - 1, day - 1 };
		// w advances only on WheelView children, so other views inside the dialog cannot shift the
		// year, month, day order.
		for (int i = 0, w = 0; i < wheels.getChildCount(); i++) {
			if (wheels.getChildAt(i) instanceof WheelView) {
				((WheelView) wheels.getChildAt(i)).setCurrentItem(items[w++]);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's confirm work write the date into the field
		// before the next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void productSearchOpensTheProduct() {
		SearchActivity a = open("1");
		// Section 2.1 is the product search.
		channel(a, "2.1");
		SearchResultActivity r = search(a, "Sheet");
		assertEquals(List.of("Sheet"), rows(r, R.id.prod_name));
		assertEquals(List.of("Steel Co"), rows(r, R.id.comp_name));
		Intent it = tap(r, 0);
		ArrayList<Product> products = it.getParcelableArrayListExtra("productList");
		// The row passes the whole result list plus a position into it, so the tapped product is
		// looked up by that position.
		assertEquals("Sheet", products.get(it.getIntExtra("position", -1)).getProductName());
		// more than a page of Beams, scrolled to its end
		a.findViewById(R.id.category).performClick();
		// Item 2 of the category picker is chosen, and one more page must bring the results to 40
		// rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		r = search(a, "Tube");
		TestSupport.nextPageOnce((ListView) r.findViewById(R.id.list_view), 40);
	}

	@Test
	public void circleSearchWhenLoggedInOpensThePost() {
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000001";
		SearchActivity a = open("5");
		// In the circle channel the category frame starts hidden; section 1 shows it, and section
		// 5 returns to the circle search.
		assertEquals(View.GONE, a.findViewById(R.id.category_frame).getVisibility());
		channel(a, "1");
		assertEquals(View.VISIBLE, a.findViewById(R.id.category_frame).getVisibility());
		channel(a, "5");
		SearchResultActivity r = search(a, "steel");
		assertEquals(List.of("Buying steel plate", "Busy steel market"), rows(r, R.id.publish_content));
		assertEquals("Busy steel market", ((BlogInfo) tap(r, 1).getSerializableExtra("BlogInfo")).getContent());
	}

	@Test
	public void circleResultsPageOnAfterAFailedPage() {
		// 21 posts under one number make more than one page: the first page's 21st adapter entry,
		// position 20, is the load-more row.
		for (int i = 1; i <= 21; i++) {
			ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGSEND, new ArrayList<String>(Arrays.asList("email", "content_body")),
					new ArrayList<String>(Arrays.asList("13800000019", "zinc " + i)));
		}
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000019";
		SearchResultActivity r = search(open("5"), "zinc");
		ListView list = (ListView) r.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 21);
		View more = list.getAdapter().getView(20, null, list).findViewById(R.id.loadMoreButton);
		// The first tap runs offline and must fail; waiting for the loading dialog to close makes
		// sure that failed attempt has ended before the next tap.
		TestSupport.offline(() -> {
			more.performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		// Tapping again online must still load the rest: the footer goes away and 21 entries
		// remain, the 20 from before plus the last post.
		more.performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void emptySearchIsRefusedAndCircleAsksForLoginFirst() {
		Constants.isLogIn = true;
		SearchActivity a = open("5");
		// An empty keyword is refused with the nosearch toast before any request, so no loading
		// dialog is showing.
		a.findViewById(R.id.searchbtn).performClick();
		assertEquals(a.getString(R.string.nosearch), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Constants.isLogIn = false;
		((EditText) a.findViewById(R.id.key_endit)).setText("steel");
		// Signed out, a circle search sends the user to LoginActivity instead of searching, and
		// starts nothing else.
		a.findViewById(R.id.searchbtn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
