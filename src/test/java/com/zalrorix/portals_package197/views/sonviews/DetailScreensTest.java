/*
 * Runs the three WebView detail screens, NewsDetail, OppertunityDetail and ExhibitionDetail,
 * through the same checks: sending a comment, storing a favourite once, sharing, saving a picture
 * reported by the page's JavaScript bridge, and routing links. Each item is fetched from the test
 * server with the parser its list screen uses and put under the extra key that screen reads.
 * open() then moves focus onto the WebView, so the comment box starts unfocused. Tests start
 * signed out, and commentIsSent signs in by itself. GraphicsMode NATIVE makes the picture dialog
 * decode real bitmaps.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.Opportunity;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** NewsDetail, OppertunityDetail and ExhibitionDetail, each opened with the extra its lists send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Base server URL for every list fetch, read from the app's mainurl3 string.
	 */
	String url = app.getString(R.string.mainurl3);

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Constants fields are static, so each test resets sign-in state to keep a previous test's
		// login from carrying over.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	InformationItem news() {
		return ((IndustryNews) TestSupport.fetch(new IndustryNewsParse(Constants.companyId, "1", "20"), url)).getInfo_list().get(0);
	}

	OpportunityItem opportunity() {
		return ((Opportunity) TestSupport.fetch(new OpportunityParse(Constants.companyId, "3", "20", "1", ""), url))
				.getmOpportunityList().get(0);
	}

	/** As ExhibitionActivity sends it: with the name of the selected category. */
	Exhibition exhibition() {
		YellowPageListEntity list = (YellowPageListEntity) TestSupport.fetch(new YellowParse1_2(Constants.companyId, "4", ""), url);
		Exhibition e = list.getExhibitionList().get(0);
		// The first category's name is copied onto the fair so that the share text can include it.
		e.setCategoryName(list.getYcList().get(0).getCategoryName());
		return e;
	}

	<T extends Activity> T open(Class<T> screen, String key, Serializable item) {
		T a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(key, item)).setup().get();
		// A device's WebView takes the focus onCreate asks for; the emulated one refuses it, and the
		// comment box got it instead. Give it to the WebView as View.requestFocus would.
		shadowOf(Looper.getMainLooper()).idle();
		// handleFocusGainInternal is not public, so it is called through reflection; FOCUS_DOWN
		// with a null rect matches a plain requestFocus().
		ReflectionHelpers.callInstanceMethod(View.class, a.findViewById(R.id.content), "handleFocusGainInternal",
				ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
		return a;
	}

	static String lastUrl(Activity a) {
		// String.valueOf turns a missing load into the text "null", so later startsWith checks
		// fail instead of throwing.
		return String.valueOf(shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadedUrl());
	}

	/** Types a comment, sends it with the button that takes the bar's place, and finds it on the comment page. */
	void commentIsSent(final Activity a, final String commentUrl) throws Exception {
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000001";
		// The comment page must not already be showing, or the wait below would pass on the old
		// page.
		assertFalse(lastUrl(a).startsWith(commentUrl));
		EditText edit = (EditText) a.findViewById(R.id.comment_edit);
		edit.requestFocus();
		LinearLayout bottom = (LinearLayout) a.findViewById(R.id.bottom);
		// Once the box has focus, the bottom bar's last child is the send button, and its label is
		// checked before it is used.
		View send = bottom.getChildAt(bottom.getChildCount() - 1);
		assertEquals(a.getString(R.string.send_comment), ((android.widget.Button) send).getText().toString());
		String text = "Seen " + a.getClass().getSimpleName();
		edit.setText(text);
		send.performClick();
		// The send is confirmed when the WebView loads the comment page with "&from=android"
		// appended.
		waitFor(() -> lastUrl(a).startsWith(commentUrl + "&from=android"));
		assertEquals(a.getString(R.string.send_comment_success), ShadowToast.getTextOfLatestToast());
		// The comment page is read straight from the server to confirm the text was stored there.
		assertTrue(new String(new URL(commentUrl).openStream().readAllBytes(), "UTF-8").contains(text));
	}

	<T> void favouriteIsStoredOnce(Activity a, Class<T> type) {
		// The first click stores the item and shows collection_success. The second finds it
		// already stored and shows collection_successed, and one row remains.
		a.findViewById(R.id.collection).performClick();
		assertEquals(a.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.collection).performClick();
		assertEquals(a.getString(R.string.collection_successed), ShadowToast.getTextOfLatestToast());
		DbProvider<T> saved = new DbProvider<T>(app, type);
		assertEquals(1, saved.findAll().size());
		saved.close();
	}

	static void shareSends(Activity a, String text) {
		a.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Sharing starts a chooser whose EXTRA_INTENT holds the actual SEND intent.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The expected text must appear with a space on each side; the message argument prints the
		// whole shared text if the check fails.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + text + " "));
	}

	/** The page's picture calls showImg.clickMethod(address); the picture shows and is saved under its name. */
	void pictureIsSaved(Activity a) throws Exception {
		// External storage must be mounted for the save to write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// showImg is the name the screen registered its JavaScript interface under; clickMethod is
		// looked up by reflection, as a page script would call it.
		Object bridge = shadowOf((WebView) a.findViewById(R.id.content)).getJavascriptInterface("showImg");
		Method click = bridge.getClass().getMethod("clickMethod", String.class);
		click.setAccessible(true);
		// the WebView calls the bridge on its own thread
		final Exception[] failed = new Exception[1];
		// The failure is captured in the array and rethrown after join, so an exception inside the
		// bridge fails the test instead of dying with the thread.
		Thread page = new Thread(() -> {
			try {
				// The address carries "?!img?name=" followed by a name, and the saved file is
				// expected to be that name plus ".png".
				click.invoke(bridge, TestSupport.SERVER + "/pic/pic.png?!img?name=pic" + a.getClass().getSimpleName());
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		page.start();
		page.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		// The dialog appears only after the bridge call reaches the UI, and its image is set once
		// downloaded, so both are polled.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		final Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> d.findViewById(R.id.imageView).getBackground() != null);
		d.findViewById(R.id.download).performClick();
		// The download button also closes the dialog.
		assertFalse(d.isShowing());
		// The expected file is cbPaper/<app_name>/<name>.png under external storage.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"cbPaper/" + a.getString(R.string.app_name) + "/pic" + a.getClass().getSimpleName() + ".png");
		assertTrue(saved.length() > 0);
	}

	/** A link to another site opens in the browser, so that site's page gets no bridge; the portal's own pages stay. */
	static void outsideLinkOpensInTheBrowser(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.content);
		String shown = lastUrl(a);
		// A true result means the WebView does not load the link itself: the shown URL stays the
		// same and an ACTION_VIEW intent carries the link out.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a.html"));
		assertEquals(shown, lastUrl(a));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://example.com/a.html", it.getDataString());
		// A link on the test server's own host also returns true, but it is loaded into the same
		// WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestSupport.SERVER + "/page?id=n2"));
		assertEquals(TestSupport.SERVER + "/page?id=n2", lastUrl(a));
	}

	@Test
	public void outsideLinksOpenInTheBrowser() {
		outsideLinkOpensInTheBrowser(open(NewsDetail.class, "news", news()));
		outsideLinkOpensInTheBrowser(open(ExhibitionDetail.class, "mExhibition", exhibition()));
	}

	@Test
	public void newsCommentIsSent() throws Exception {
		InformationItem n = news();
		commentIsSent(open(NewsDetail.class, "news", n), n.getComment_url());
	}

	@Test
	public void newsFavouriteIsStoredOnce() {
		favouriteIsStoredOnce(open(NewsDetail.class, "news", news()), InformationItem.class);
	}

	@Test
	public void newsIsShared() {
		InformationItem n = news();
		shareSends(open(NewsDetail.class, "news", n), n.getTitle());
	}

	@Test
	public void newsPictureIsSaved() throws Exception {
		pictureIsSaved(open(NewsDetail.class, "news", news()));
	}

	@Test
	public void exhibitionCommentIsSent() throws Exception {
		Exhibition e = exhibition();
		commentIsSent(open(ExhibitionDetail.class, "mExhibition", e), e.getCommentUrl());
	}

	@Test
	public void exhibitionFavouriteIsStoredOnce() {
		favouriteIsStoredOnce(open(ExhibitionDetail.class, "mExhibition", exhibition()), Exhibition.class);
	}

	@Test
	public void exhibitionIsShared() {
		Exhibition e = exhibition();
		// The exhibition share text is the category name, a space, then the title.
		shareSends(open(ExhibitionDetail.class, "mExhibition", e), e.getCategoryName() + " " + e.getTitle());
	}

	@Test
	public void exhibitionPictureIsSaved() throws Exception {
		pictureIsSaved(open(ExhibitionDetail.class, "mExhibition", exhibition()));
	}

	@Test
	public void opportunityCommentIsSent() throws Exception {
		OpportunityItem o = opportunity();
		commentIsSent(open(OppertunityDetail.class, "opportunity", o), o.getComment_url());
	}

	@Test
	public void opportunityFavouriteIsStoredOnce() {
		favouriteIsStoredOnce(open(OppertunityDetail.class, "opportunity", opportunity()), OpportunityItem.class);
	}

	@Test
	public void opportunityIsShared() {
		OpportunityItem o = opportunity();
		// Opportunity shares are checked against the company name.
		shareSends(open(OppertunityDetail.class, "opportunity", o), o.getCompany());
	}

	@Test
	public void opportunityPictureIsSaved() throws Exception {
		pictureIsSaved(open(OppertunityDetail.class, "opportunity", opportunity()));
	}

	@Test
	public void opportunityLinkOpensTheEnterprise() throws Exception {
		OpportunityItem o = opportunity();
		final OppertunityDetail a = open(OppertunityDetail.class, "opportunity", o);
		WebView web = (WebView) a.findViewById(R.id.content);
		// a tap on the company link of the page the stand-in serves
		String page = new String(new URL(o.getContent_url()).openStream().readAllBytes(), "UTF-8");
		// The regex keeps the first href value on the page, and &amp; is turned back into & so the
		// link matches what a WebView passes.
		String link = page.replaceFirst("(?s).*<a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		// The YelloPageActivity intent is started only after the enterprise is fetched, so the
		// started activity is polled.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(YelloPageActivity.class.getName(), it.getComponent().getClassName());
		// "Steel Co" is the enterprise the test server answers for the id in that link.
		assertEquals("Steel Co", ((EnterpriseIntro) it.getSerializableExtra("enterpriseIntro")).getEnterpriseName());
		// a link that names another parameter, with no value, before the id
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.replace("?id=", "?list&id=")));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("Steel Co", ((EnterpriseIntro) shadowOf(a).getNextStartedActivity().getSerializableExtra("enterpriseIntro")).getEnterpriseName());
	}
}
