/*
 * Drives BlogDescActivity under Robolectric against the server that TestSupport starts. It checks
 * a post's header fields, its reply list, the hand-off of its picture to showBigImgAct, and how a
 * relayed post shows the post it quotes. Posts are looked up through BlogWriteActivityTest.newest,
 * so the test depends on the server's blog list for the content IDs it passes.
 * Constants.mobileNumber is set before any activity is built.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post opened from the blog list (extra "BlogInfo"), its replies, its quoted post and its picture. */
@RunWith(RobolectricTestRunner.class)
public class BlogDescActivityTest {

	/**
	 * Puts the post under the "BlogInfo" extra and runs setup, which takes the activity through
	 * create, start and resume, so any loading begun in those callbacks has already started when
	 * it is returned.
	 */
	static BlogDescActivity open(BlogInfo post) {
		return Robolectric.buildActivity(BlogDescActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BlogDescActivity.class).putExtra("BlogInfo", post)).setup().get();
	}

	/**
	 * Reads a TextView's text by id from any view tree, either the decor view or a list row; the
	 * cast throws if the id is not a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePostItsRepliesAndQuoteAndOpensItsPicture() {
		TestSupport.startServer();
		Constants.mobileNumber = "13800000005";
		BlogInfo post = BlogWriteActivityTest.newest("2");
		BlogDescActivity d = open(post);
		assertEquals("OldZhang", text(d.getWindow().getDecorView(), R.id.nick_name));
		assertEquals("Busy steel market", text(d.getWindow().getDecorView(), R.id.publish_content));
		// A post that quotes nothing hides the quote frame; the relay at the end checks the
		// opposite case.
		assertEquals(View.GONE, d.findViewById(R.id.refer_frame).getVisibility());
		ListView list = (ListView) d.findViewById(R.id.blog_replay_list);
		// Replies arrive asynchronously, so the count is polled, and more than one row is needed
		// before the last row is read.
		waitFor(() -> list.getAdapter().getCount() > 1);
		// The reply expected at the last index is the oldest one; with three rows this is index 2.
		int oldest = list.getAdapter().getCount() - 1;
		assertEquals("Right!", text(list.getAdapter().getView(oldest, null, list), R.id.reply_content));

		// The click is made only once the downloaded file exists, because the started intent is
		// expected to carry this file's path in its "path" extra.
		File pic = new File(new FileManager("portals_package197/blog/home").getDirPath(), "_pic.png");
		waitFor(() -> pic.exists());
		d.findViewById(R.id.publish_img).performClick();
		Intent big = shadowOf(d).getNextStartedActivity();
		assertEquals(pic.getPath(), big.getStringExtra("path"));
		// The big-image screen is built from the captured intent, so it reads the same path; its
		// drawable is set later, hence the poll.
		showBigImgAct b = Robolectric.buildActivity(showBigImgAct.class, big).setup().get();
		waitFor(() -> ((ImageView) b.findViewById(R.id.bigimg)).getDrawable() != null);
		b.findViewById(R.id.back).performClick();
		assertEquals(true, b.isFinishing());

		// Content ID "4" is expected to be a relay of the post above, so its quote reads "@" +
		// nick + ":" + content; a relay without a picture of its own hides publish_img.
		BlogDescActivity relay = open(BlogWriteActivityTest.newest("4"));
		assertEquals("@OldZhang:Busy steel market", text(relay.getWindow().getDecorView(), R.id.refer_other_blog));
		assertEquals(View.GONE, relay.findViewById(R.id.publish_img).getVisibility());
	}
}
