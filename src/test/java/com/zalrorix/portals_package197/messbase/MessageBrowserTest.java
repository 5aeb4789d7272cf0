/*
 * Checks that MessageManager loads the push messages for a signed-in number into its static
 * messages list and shows their count on the badge view. It also checks that MessageBrowser lists
 * those messages newest first and empties the list once shown. Both tests share that static list
 * and the Constants sign-in fields, so each test clears the list first, and signOut resets sign-in
 * afterwards.
 */
package com.zalrorix.portals_package197.messbase;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push messages of a signed-in number: fetched with the badge refreshed, then read in MessageBrowser. */
@RunWith(RobolectricTestRunner.class)
public class MessageBrowserTest {
	@After
	public void signOut() {
		// Constants fields are static and outlive a test, so later tests would otherwise start
		// signed in.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	@Test
	public void instantMessageFillsMessagesAndBadge() {
		TestSupport.startServer();
		Constants.isLogIn = true;
		Context context = RuntimeEnvironment.getApplication();
		TextView num = new TextView(context);
		MessageManager manager = new MessageManager(context);
		manager.setMsgManagerView(new MsgManagerView(new TextView(context), num, 0, new TextView(context)));
		// The list is static and may still hold messages from an earlier test.
		MessageManager.messages.clear();
		// With an empty number the asserts run at once, without waiting: nothing may be added and
		// the badge stays hidden.
		manager.InstantMessage("");
		assertEquals(0, MessageManager.messages.size());
		assertEquals(View.GONE, num.getVisibility());
		manager.InstantMessage("13800000001");
		// The server data holds two messages for this number.
		waitFor(() -> MessageManager.messages.size() == 2);
		assertEquals("Welcome", MessageManager.messages.get(0).get("text"));
		// The badge text is the number of messages, 2.
		assertEquals("2", num.getText().toString());
		assertEquals(View.VISIBLE, num.getVisibility());
	}

	@Test
	public void listsTheSignedInUsersMessagesNewestFirstAndReadsThem() {
		TestSupport.startServer();
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000001";
		MessageManager.messages.clear();
		// The messages are loaded before the activity is built, because its adapter count is read
		// right after setup.
		new MessageManager(RuntimeEnvironment.getApplication()).InstantMessage(Constants.mobileNumber);
		waitFor(() -> MessageManager.messages.size() == 2);

		MessageBrowser browser = Robolectric.buildActivity(MessageBrowser.class, new Intent()).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The first row carries the later message, which shows the list runs newest first.
		assertEquals("2012-05-03 10:30", ((TextView) first.findViewById(R.id.time)).getText().toString());
		assertEquals("Fair next week", ((TextView) first.findViewById(R.id.text)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Welcome", ((TextView) second.findViewById(R.id.text)).getText().toString());
		// the main screen's badge counts MessageManager.messages on return
		assertEquals(0, MessageManager.messages.size());
	}
}
