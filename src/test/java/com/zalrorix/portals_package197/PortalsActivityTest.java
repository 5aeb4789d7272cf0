/*
 * Drives the whole PortalsActivity under Robolectric against the server that
 * TestSupport.startServer brings up, checking what the user sees. The helpers find views by exact
 * shown text, tap them, pick channel tabs by tag and read the current channel page. until advances
 * the main looper's clock between polls, so network replies posted back get handled. Constants
 * keeps the login state in static fields, so setUp signs out before each test and tests that need
 * a login set those fields directly.
 */
package com.zalrorix.portals_package197;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.messbase.MessageBrowser;
import com.zalrorix.portals_package197.messbase.MessageManager;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.utils.ZakiUtil;
import com.zalrorix.portals_package197.views.sonviews.BlogDescActivity;
import com.zalrorix.portals_package197.views.sonviews.BlogWriteActivity;
import com.zalrorix.portals_package197.views.sonviews.LoginActivity;
import com.zalrorix.portals_package197.views.sonviews.MoreActivity;
import com.zalrorix.portals_package197.views.sonviews.ProductListActivity;
import com.zalrorix.portals_package197.views.sonviews.SearchActivity;
import com.zalrorix.portals_package197.views.sonviews.SubProductCategory;
import com.zalrorix.portals_package197.views.sonviews.YelloPageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PortalsActivityTest {
	private PortalsActivity a;

	@Before
	public void setUp() {
		TestSupport.startServer();
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	/** Runs the main looper, its clock moving, until the condition holds. */
	private void until(BooleanSupplier done) {
		waitFor(() -> {
			// Each poll moves the looper's fake clock 100 ms, running posted callbacks and any
			// delayed messages now due before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** The launcher's start, up to its first channel (News) on screen. */
	private void start() {
		a = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		until(() -> shows("News 1"));
	}

	private TextView find(View v, String text) {
		// A hidden view ends the search of its whole subtree, so pages left in the hierarchy but
		// hidden are skipped.
		if (!v.isShown()) {
			return null;
		}
		// Exact match: "News 1" does not find a row reading "News 12".
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean shows(String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	private void tap(String text) {
		// Throws NullPointerException when no shown view has that text, which fails the test.
		find(a.getWindow().getDecorView(), text).performClick();
	}

	private void tab(String tag) {
		// Tab tags are channel ids as strings, as the first test lists.
		a.findViewById(R.id.tabview).findViewWithTag(tag).performClick();
	}

	private View page(int id) {
		// Only the current page, the first child of R.id.view, is searched, so matching ids
		// elsewhere in the window are not found.
		return ((ViewGroup) a.findViewById(R.id.view)).getChildAt(0).findViewById(id);
	}

	private Intent started(Class<?> screen) {
		final Intent[] it = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so successive calls check the
		// screens in the order they were started.
		until(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), it[0].getComponent().getClassName());
		return it[0];
	}

	private void row(int id, int position) {
		ListView list = (ListView) page(id);
		// getChildAt counts on-screen rows, so position matches the adapter position only while
		// the list is at its top.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void loadingThenChannelTabsInOrderAndTheFirstChannel() {
		a = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		// Before the channel list arrives, only the loading text is up and there is no tab bar.
		assertTrue(shows(a.getString(R.string.loading)));
		assertNull(a.findViewById(R.id.tabview));
		until(() -> shows("News 1"));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabview);
		ArrayList<String> seen = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			seen.add(tabs.getChildAt(i).getTag() + ":" + ((TextView) tabs.getChildAt(i)).getText());
		}
		// The tabs follow the channel list's order, not their ids.
		assertEquals(Arrays.asList("1:News", "3:Deals", "2:Yellow", "5:Circle", "6:更多内容"), seen);
		assertTrue(shows("Trade") && shows("Policy"));
		assertFalse(shows(a.getString(R.string.loading)));
	}

	@Test
	public void newsCategoriesAdsAndNextPage() {
		start();
		until(() -> shows("Steel Co"));
		page(R.id.newsimg).performClick();
		assertEquals("Steel Co", ((EnterpriseIntro) started(YelloPageActivity.class)
				.getSerializableExtra("enterpriseIntro")).getEnterpriseName());
		final ListView list = (ListView) page(R.id.listview);
		// 20 news rows plus the load-more row.
		assertEquals(21, list.getAdapter().getCount());
		// a tap on the load-more row opens nothing; drawing it asks for the next page
		list.performItemClick(null, 20, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		TestSupport.nextPageOnce(list, 22);
		list.setSelection(21);
		until(() -> shows("News 22"));
		// A category tap replaces the list, so the second page's rows are gone.
		tap("Policy");
		until(() -> shows("Export rules"));
		assertFalse(shows("News 22"));
	}

	@Test
	public void opportunitiesHaveThreeTabs() {
		start();
		tab("3");
		until(() -> shows("Sell steel coil"));
		assertTrue(shows("全部") && shows("供应") && shows("求购") && shows("Buy lathe parts"));
		// the end of 全部, the default tab, brings the rest of 全部
		final ListView list = (ListView) page(R.id.listview);
		list.performItemClick(null, 20, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		TestSupport.nextPageOnce(list, 25);
		// Switching tabs reloads the list: the sell entry goes while the buy entry stays.
		tap("求购");
		until(() -> !shows("Sell steel coil"));
		assertTrue(shows("Buy lathe parts"));
	}

	@Test
	public void turningThePhoneWhileTheAdImageLoads() {
		ActivityController<PortalsActivity> main = Robolectric.buildActivity(PortalsActivity.class).setup();
		a = main.get();
		// one task at a time: the news list is on screen, its ad image not yet handed back
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time, parking 20 ms when none is queued so background
		// replies can post, until the list shows; stopping there leaves the ad image undelivered.
		for (long end = System.currentTimeMillis() + 30000; !shows("News 1");) {
			assertTrue(System.currentTimeMillis() < end);
			if (looper.getNextScheduledTaskTime().isZero()) {
				LockSupport.parkNanos(20000000L);
			} else {
				looper.runOneTask();
			}
		}
		// Recreates the activity, as a rotation would, while the image task is outstanding; the
		// new activity must still get both the list and the picture.
		a = main.recreate().get();
		until(() -> shows("News 1") && ((ImageView) page(R.id.newsimg)).getDrawable() != null);
	}

	@Test
	public void yellowPagesCategoriesNextPageAndEnterprise() {
		start();
		tab("2");
		until(() -> shows("Pipe Co"));
		assertTrue(shows("Steel") && shows("Machines") && !shows("Tool Co"));
		row(R.id.listview, 0);
		assertEquals("Steel Co", ((EnterpriseIntro) started(YelloPageActivity.class)
				.getSerializableExtra("enterpriseIntro")).getEnterpriseName());
		tap("Machines");
		until(() -> shows("Tool Co"));
		final ListView list = (ListView) page(R.id.listview);
		// The Machines category opens with 20 rows; scrolling to the last row grows the adapter to
		// 21.
		assertEquals(20, list.getAdapter().getCount());
		list.smoothScrollToPosition(19);
		until(() -> list.getAdapter().getCount() == 21);
		// the product page's company button shows this page as it stands
		page(R.id.product_img).performClick();
		until(() -> shows("Beams"));
		// The company page comes back as it was, still with 21 rows, instead of reloading from the
		// first page.
		page(R.id.company_img).performClick();
		assertEquals(21, list.getAdapter().getCount());
		// another category starts at its first page
		tap("Steel");
		until(() -> shows("Pipe Co"));
	}

	@Test
	public void productCategoriesFromTheYellowPageFloatButton() {
		start();
		tab("2");
		until(() -> shows("Pipe Co"));
		// away and back: the company button still leads here
		tab("1");
		tab("2");
		page(R.id.product_img).performClick();
		until(() -> shows("Beams"));
		assertTrue(shows("Steel") && shows("Lathes") && !shows("Plate"));
		// The two rows lead to different screens, each handed its own category id.
		row(R.id.listview, 0);
		assertEquals("p1", started(SubProductCategory.class).getStringExtra("categoryId"));
		row(R.id.listview, 1);
		assertEquals("p2", started(ProductListActivity.class).getStringExtra("categoryId"));
		page(R.id.company_img).performClick();
		until(() -> shows("Pipe Co"));
	}

	@Test
	public void circleAsksLoginThenShowsPostsWritesAndRefreshes() {
		start();
		tab("5");
		// While signed out, Circle starts the login screen and the News page stays on screen.
		started(LoginActivity.class);
		assertTrue(shows("News 1"));
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000001";
		// other test classes post to the same stand-in: the first row is its newest post
		String newest = TestSupport.blogs("", "-1").getBlogInfoList().get(0).getContent();
		tab("5");
		until(() -> shows(newest));
		page(R.id.write_blog).performClick();
		assertEquals(1, started(BlogWriteActivity.class).getIntExtra("blogMode", 0));
		// Posted straight to the server, so the page cannot know of it until the refresh button
		// reloads.
		ZakiUtil.postHttpContent(Constants.SERVER_IP_BLOGSEND, new ArrayList<String>(Arrays.asList("email",
				"content_body")), new ArrayList<String>(Arrays.asList("13800000001", "fresh from the mill")));
		assertFalse(shows("fresh from the mill"));
		page(R.id.refresh_blog).performClick();
		until(() -> shows("fresh from the mill"));
		row(R.id.blog_list, 0);
		assertEquals("fresh from the mill",
				((BlogInfo) started(BlogDescActivity.class).getSerializableExtra("BlogInfo")).getContent());
	}

	@Test
	public void bannerShowsOnItsChannelAndCloseHidesItThereOnly() {
		start();
		View banner = a.findViewById(R.id.bannerlayout);
		// Hidden at start on News, and visible on Circle once signed in.
		assertEquals(View.GONE, banner.getVisibility());
		Constants.isLogIn = true;
		tab("5");
		assertEquals(View.VISIBLE, banner.getVisibility());
		a.findViewById(R.id.bannerclose).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// With News ads switched on, the banner returns there, but Circle stays closed: the close
		// holds per channel.
		Constants.isShowAD_News = true;
		tab("1");
		assertEquals(View.VISIBLE, banner.getVisibility());
		tab("5");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void searchMoreAndMessagesOpenTheirScreens() {
		start();
		a.findViewById(R.id.search).performClick();
		Intent search = started(SearchActivity.class);
		// Search is handed the current channel id and the full list of six channels.
		assertEquals("1", search.getStringExtra("channel"));
		assertEquals(6, ((ChannelList) search.getSerializableExtra("mChannelList")).getChannelVec().size());
		tab("3");
		a.findViewById(R.id.search).performClick();
		assertEquals("3", started(SearchActivity.class).getStringExtra("channel"));
		// This tab opens MoreActivity instead of showing a page.
		tab("6");
		started(MoreActivity.class);
		// as LoginActivity signs in
		Constants.isLogIn = true;
		// The login broadcast makes the activity swap the login button for the messages button.
		a.sendBroadcast(new Intent("cn.com.dns.login.broadcast"));
		until(() -> a.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		// INVISIBLE keeps the button's space in the header.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.logoin).getVisibility());
		// Clearing the static message store first makes the badge count only what this fetch
		// brings, two messages.
		MessageManager.messages.clear();
		a.msgManager.InstantMessage("13800000001");
		final TextView badge = (TextView) a.findViewById(R.id.msgNum);
		until(() -> badge.isShown() && badge.getText().toString().equals("2"));
		a.findViewById(R.id.message).performClick();
		started(MessageBrowser.class);
	}

	@Test
	public void autoLoginShowsTheMessagesAndLogoutTheLoginButton() {
		// Saved credentials with isChecked set make the activity sign in by itself at start.
		RuntimeEnvironment.getApplication().getSharedPreferences("portals_package197_user", 0).edit()
				.putString("logintel", "13800000001").putString("loginpwd", "123456").putBoolean("isChecked", true).commit();
		ActivityController<PortalsActivity> main = Robolectric.buildActivity(PortalsActivity.class).setup();
		a = main.get();
		until(() -> shows("News 1"));
		final TextView badge = (TextView) a.findViewById(R.id.msgNum);
		until(() -> badge.isShown() && badge.getText().toString().equals("2"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.message).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.logoin).getVisibility());
		tab("6");
		// Paused as it would be under MoreActivity; a logout confirmed there must show once the
		// activity resumes.
		main.pause();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started(MoreActivity.class)).setup().get();
		more.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.logoin).getVisibility());
		assertFalse(a.findViewById(R.id.message).isShown() || badge.isShown());
	}

	@Test
	public void backAsksBeforeItExits() {
		start();
		// The back key brings up a confirm dialog instead of finishing, and its negative button
		// leaves the app running.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(a.isFinishing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
	}

	/** The failure dialog is up; its OK closes the app. */
	private void failureDialogCloses() {
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failure.isShowing());
		assertEquals(a.getString(R.string.login_message_failure), shadowOf(failure).getMessage());
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the OK button posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void anEmptyChannelListOrNoNetworkShowsTheFailureDialog() {
		a = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		// what the channel request hands back when the portal has no channels
		a.netTaskResultInterface(new ChannelList());
		failureDialogCloses();
		// With no network the channel request fails and the same dialog appears.
		TestSupport.offline(() -> {
			a = Robolectric.buildActivity(PortalsActivity.class).setup().get();
			until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		});
		failureDialogCloses();
	}
}
