/*
 * Checks the circle's data layer against the local server: paging and keyword search in the post
 * list, the settings round trip, posting, relaying and commenting through PublishContentThread,
 * and picture upload through PublishContent_Pic. The server keeps its state for the whole JVM and
 * tests add posts. Asserts on the newest page therefore check only order or the top post, and the
 * fixed posts are read from the page older than id 4. Handler messages are collected on the main
 * looper, so they arrive only while waitFor idles it.
 */
package com.zalrorix.portals_package197.parse.blog;

import static com.zalrorix.portals_package197.TestSupport.blogs;
import static com.zalrorix.portals_package197.TestSupport.fetch;
import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.net.blog.PublishContentThread;
import com.zalrorix.portals_package197.net.blog.PublishContent_Pic;
import com.zalrorix.portals_package197.net.blog.PublishContent_Pic_Interface;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingEntity;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingParse;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The circle's data layer against the portal stand-in. Posts and settings are made as users of their own. */
@RunWith(RobolectricTestRunner.class)
public class BlogDataTest {
	/**
	 * setUp sets this number as the signed-in user, so the requests in these tests are made as
	 * this user.
	 */
	static final String ME = "13800000009";
	final List<Message> told = new ArrayList<Message>();
	/**
	 * The handler is bound to the main looper, so its messages are delivered only when the looper
	 * is idled.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// The Looper recycles a message after dispatch, so a copy is kept rather than the
			// original.
			told.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		TestSupport.startServer();
		Constants.mobileNumber = ME;
	}

	@After
	public void signOut() {
		Constants.mobileNumber = "";
	}

	static int id(BlogInfo b) {
		// The ids are numeric strings, and they are compared as numbers.
		return Integer.parseInt(b.getContentID());
	}

	/** Posts with the handler and returns what it was told. */
	Message publish(PublishContentThread thread) {
		// Clearing first means the wait below counts only this post's message.
		told.clear();
		// start, not run, so the post runs on its own thread while this thread idles the looper.
		thread.start();
		waitFor(() -> told.size() == 1);
		return told.get(0);
	}

	@Test
	public void newestPageThenOlderPageByContentIdThenKeywordSearch() throws Exception {
		// The content id "-1" asks for the newest page.
		List<BlogInfo> newest = blogs("", "-1").getBlogInfoList();
		assertTrue(newest.size() >= 3);
		for (int i = 1; i < newest.size(); i++) {
			// The ids must strictly decrease, which means newest first with no repeats.
			assertTrue(id(newest.get(i - 1)) > id(newest.get(i)));
		}
		// Posts made by tests have ids above the data's reply 4: older than 4 are the data's posts.
		List<BlogInfo> data = blogs("", "4").getBlogInfoList();
		assertEquals(Arrays.asList("3", "2", "1"), ids(data));
		// The type is pinned as ArrayList.
		assertTrue(data instanceof ArrayList);
		BlogInfo relay = data.get(0);
		assertEquals("Relay: good", relay.getContent());
		assertEquals("1", relay.getReferContentID());
		assertEquals("OldZhang", relay.getReferNickName());
		assertEquals("Busy steel market", relay.getReferContent());
		BlogInfo first = data.get(2);
		// The picture URL is relative. The upload test appends it to SERVER_IP_BLOGATTACH to fetch
		// the file.
		assertEquals("/pic.png", first.getUrl());
		assertEquals("person", first.getVip_level());
		// Only a lower bound is checked, because other runs may add replies.
		assertTrue(Integer.parseInt(first.getReplyTimes()) >= 1);
		// A post that relays nothing has an empty refer id, not null.
		assertEquals("", first.getReferContentID());

		BlogsParseEntity steel = blogs("steel", "-1");
		assertEquals(Arrays.asList("2", "1"), ids(steel.getBlogInfoList()));
		// The count comes back as a string, here matching the two ids found.
		assertEquals("2", steel.getCount());
	}

	static List<String> ids(List<BlogInfo> list) {
		List<String> ids = new ArrayList<String>();
		for (BlogInfo b : list) {
			ids.add(b.getContentID());
		}
		return ids;
	}

	@Test
	public void settingsFetchedSavedAndFetchedAgain() {
		String url = RuntimeEnvironment.getApplication().getString(R.string.mainurl4);
		// This user has settings in the data. The later save uses "13800000008", a number that
		// starts with an empty nick name.
		Constants.mobileNumber = "13800000001";
		BlogSettingEntity zhang = (BlogSettingEntity) fetch(new BlogSettingParse(), url);
		assertEquals("OldZhang", zhang.getNickName());
		assertEquals("b1", zhang.getSelected());
		assertEquals(TestSupport.SERVER + "/pic/pic.png", zhang.getHeadUrl());
		assertEquals("Trade", zhang.getBlogCateList().get(1).getCategoryName());

		Constants.mobileNumber = "13800000008";
		BlogSettingEntity mine = (BlogSettingEntity) fetch(new BlogSettingParse(), url);
		assertEquals("", mine.getNickName());
		// The &, < and > in the nick name must survive the request XML and come back unchanged.
		mine.setNickName("Li & <Co>");
		mine.setCategoryId("b2");
		mine.setCategoryName("Trade");
		mine.setHomeTel("010-9");
		// Built with an entity, the parser saves the settings, and the reply parses as a
		// LoginResult.
		LoginResult saved = (LoginResult) fetch(new BlogSettingParse(mine), url);
		assertEquals("true", saved.getResult());
		assertNotEquals("", saved.getMsg());
		BlogSettingEntity again = (BlogSettingEntity) fetch(new BlogSettingParse(), url);
		assertEquals("Li & <Co>", again.getNickName());
		assertEquals("b2", again.getSelected());
		assertEquals("010-9", again.getHomeTel());
	}

	@Test
	public void postRelayAndCommentReachTheListsAndTellTheHandler() throws Exception {
		Message posted = publish(new PublishContentThread("hello circle", handler));
		// Success shows as what 8 with obj "0".
		assertEquals(8, posted.what);
		assertEquals("0", posted.obj);
		BlogInfo top = blogs("", "-1").getBlogInfoList().get(0);
		assertEquals("hello circle", top.getContent());
		// The poster's number shows in the list as its nick name.
		assertEquals(ME, top.getNickName());
		assertEquals("", top.getReferContentID());

		// The form with a content id relays post "2". The list then fills in that post's text as
		// the refer content.
		assertEquals("0", publish(new PublishContentThread("pass it on", "2", handler)).obj);
		top = blogs("", "-1").getBlogInfoList().get(0);
		assertEquals("pass it on", top.getContent());
		assertEquals("2", top.getReferContentID());
		assertEquals("Buying steel plate", top.getReferContent());

		// Relaying along with a comment goes without a handler.
		Thread quiet = new PublishContentThread("also", "1", null);
		quiet.start();
		// join replaces waitFor here, since no handler message will come.
		quiet.join();
		assertEquals("1", blogs("", "-1").getBlogInfoList().get(0).getReferContentID());

		// The trailing argument makes this a comment on post "2" rather than a new post, so it
		// must not top the post list.
		assertEquals("0", publish(new PublishContentThread("nice plate", "2", handler, "")).obj);
		assertNotEquals("nice plate", blogs("", "-1").getBlogInfoList().get(0).getContent());
		// The comment list is fetched by a raw POST with the user and the post id. It parses with
		// BlogListParse, the same shape as the post list.
		String reply = ZakiUtil.postHttpContent(Constants.SERVER_IP_COMMENTLIST, new ArrayList<String>(Arrays.asList("email", "content_id")),
				new ArrayList<String>(Arrays.asList(ME, "2")));
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader(reply));
		List<BlogInfo> replies = ((BlogsParseEntity) new BlogListParse("", "-1").myParser(xpp)).getBlogInfoList();
		assertEquals("nice plate", replies.get(0).getContent());
		assertEquals(ME, replies.get(0).getNickName());
	}

	@Test
	public void pictureUploadAnsweredZeroAndServedBack() throws Exception {
		final List<String> results = new ArrayList<String>();
		PublishContent_Pic_Interface back = new PublishContent_Pic_Interface() {
			public void uploadResult(String result) {
				results.add(result);
			}
		};
		// The 5000 bytes follow a pattern, i * 7 cut to a byte: i = 40 gives 280, which wraps to
		// 24. A byte-for-byte compare then shows whether the file changed.
		byte[] jpeg = new byte[5000];
		for (int i = 0; i < jpeg.length; i++) {
			jpeg[i] = (byte) (i * 7);
		}
		File file = File.createTempFile("send", ".jpg");
		file.deleteOnExit();
		Files.write(file.toPath(), jpeg);
		// The text is URL-encoded into the query, and the same text is also given to the uploader.
		String url = Constants.SERVER_IP_BLOGPICTURE + "&email=" + ME + "&content_body=" + URLEncoder.encode("看图", "utf-8");
		PublishContent_Pic upload = new PublishContent_Pic("看图", file.getPath());
		upload.setBackInterface(back);
		upload.execute(new String[] { url });
		waitFor(() -> results.size() == 1);
		assertEquals("0", results.get(0));

		BlogInfo top = blogs("", "-1").getBlogInfoList().get(0);
		assertEquals("看图", top.getContent());
		InputStream in = new URL(Constants.SERVER_IP_BLOGATTACH + top.getUrl()).openStream();
		// Equal bytes show the picture is stored and served back unchanged.
		assertArrayEquals(jpeg, in.readAllBytes());
		in.close();

		// A missing file is answered too, never with null.
		PublishContent_Pic missing = new PublishContent_Pic("x", file.getPath() + ".gone");
		missing.setBackInterface(back);
		missing.execute(new String[] { url });
		waitFor(() -> results.size() == 2);
		// A file that does not exist still yields exactly one callback, and its result is not "0".
		assertNotEquals("0", results.get(1));
	}
}
