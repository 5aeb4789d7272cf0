/*
 * Checks MyAllCommentActivity, which lists the comments of the signed-in number and opens whatever
 * each comment is about. openComment() signs in through Constants and builds the screen, then
 * waits for the list and finds the row by its comment text. It checks that row's title, clicks it
 * and returns the Intent the click started, throwing if no row holds the text.
 * theNextPageIsAskedOnce posts 21 comments first, so the list has more than one page. signOut()
 * clears the static sign-in state after each test.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.parse.comment.CommentParse;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;

import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAllCommentActivityTest {
	@After
	public void signOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	private MyAllCommentActivity screen;

	/** Starts the screen for the signed-in number as MoreActivity does and taps the row holding the comment. */
	private Intent openComment(String mobile, String comment, String title) {
		TestSupport.startServer();
		Constants.isLogIn = true;
		Constants.mobileNumber = mobile;
		screen = Robolectric.buildActivity(MyAllCommentActivity.class, new Intent()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that are not laid
			// out on screen can be read too.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.comm_content)).getText().toString().equals(comment)) {
				assertEquals(title, ((TextView) row.findViewById(R.id.comm_title)).getText().toString());
				// Position is passed as the id as well; the item click listener receives the row,
				// the position and that id.
				list.performItemClick(row, i, i);
				// The next screen may be started only after the click's work completes, so the
				// test waits until one is queued before taking it.
				waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		throw new AssertionError(comment + " not listed");
	}

	@Test
	public void theNextPageIsAskedOnce() {
		TestSupport.startServer();
		String url = RuntimeEnvironment.getApplication().getString(R.string.mainurl3);
		// 21 comments under one number: one more than the 20 rows the first page is expected to
		// hold.
		for (int i = 1; i <= 21; i++) {
			TestSupport.fetch(new CommentParse(Constants.companyId, "1", "n2", "Note " + i, "13800000019"), url);
		}
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000019";
		screen = Robolectric.buildActivity(MyAllCommentActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 20);
		// the last row, drawn twice, asks for the next page once
		list.getAdapter().getView(19, null, list);
		list.getAdapter().getView(19, null, list);
		waitFor(() -> list.getAdapter().getCount() >= 21);
		// Once the count reaches 21, a half-second pause and an idle main looper give a second
		// request time to land; a duplicate page would push the count past 21.
		LockSupport.parkNanos(500000000L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void aNewsCommentOpensTheNewsOnItsComments() {
		Intent it = openComment("13800000001", "Too fast", "News 1");
		assertEquals(NewsDetail.class.getName(), it.getComponent().getClassName());
		InformationItem news = (InformationItem) it.getSerializableExtra("news");
		assertEquals("n1", news.getId());
		// The collection state "comment" and the comment URL built for section 1 and id n1 are
		// what the news screen receives.
		assertEquals("comment", news.getCollectionState());
		assertEquals(TestSupport.SERVER + "/comments?portal=3&section=1&id=n1", news.getComment_url());
	}

	@Test
	public void anEnterpriseCommentOpensTheEnterprise() {
		Intent it = openComment("13800000002", "Reliable", "Steel Co");
		assertEquals(YelloPageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("Steel Co", ((EnterpriseIntro) it.getSerializableExtra("enterpriseIntro")).getEnterpriseName());
	}
}
