package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Writing in the circle: a post (CircleView's start), a photo post, a reply and a relay from BlogDescActivity. */
@RunWith(RobolectricTestRunner.class)
public class BlogWriteActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000005";
	}

	/**
	 * Stands in for the system's media provider, which the host lacks: Android hands it a camera's
	 * file output to scan and passes on the address it answers; this one answers the same file.
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is a file uri for the path in arg. The
		 * method and extras are ignored, so every call maps back to the file it was given.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * TestSupport.blogs, given an empty first argument and a content ID, yields a list whose first
	 * entry is taken as the newest; after publishing, "-1" is passed to read the top of the list.
	 */
	static BlogInfo newest(String contentID) {
		return TestSupport.blogs("", contentID).getBlogInfoList().get(0);
	}

	static BlogWriteActivity open(Intent it) {
		return Robolectric.buildActivity(BlogWriteActivity.class, it).setup().get();
	}

	/**
	 * blogMode 1 is the plain write mode; the reply and relay intents that BlogDescActivity builds
	 * carry 2 and 3.
	 */
	static Intent writeMode1() {
		return new Intent(RuntimeEnvironment.getApplication(), BlogWriteActivity.class).putExtra("blogMode", 1);
	}

	/** Types the text and publishes; the screen closes once the server answered. */
	static void publish(BlogWriteActivity w, String text) {
		((EditText) w.findViewById(R.id.publish_edit)).setText(text);
		w.findViewById(R.id.publish_blog_btn).performClick();
		waitFor(() -> w.isFinishing());
	}

	@Test
	public void postWrittenWithinTheLengthLimit() {
		BlogWriteActivity w = open(writeMode1());
		// Publishing with an empty box is refused, and the refusal shows the publish_hint toast.
		w.findViewById(R.id.publish_blog_btn).performClick();
		assertEquals(w.getString(R.string.publish_hint), ShadowToast.getTextOfLatestToast());

		EditText edit = (EditText) w.findViewById(R.id.publish_edit);
		// Fills the box with 140 'a' characters, the limit, and then tries to insert a 141st at
		// the end. The length stays 140 and the counter reads 0/140, so the counter shows the
		// characters left.
		edit.setText(new String(new char[140]).replace('\0', 'a'));
		edit.setSelection(140);
		edit.getText().insert(140, "b");
		assertEquals(140, edit.length());
		assertEquals("0/140", ((TextView) w.findViewById(R.id.edit_limit)).getText().toString());

		publish(w, "first words here");
		assertEquals("微博发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("first words here", newest("-1").getContent());
	}

	@Test
	public void photoFromTheCameraPostedWithTheText() throws Exception {
		BlogWriteActivity w = open(writeMode1());
		Robolectric.buildContentProvider(MediaStandIn.class).create("media");
		// a picture from a provider that gives no cursor is left out
		w.findViewById(R.id.photo).performClick();
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/document/7")));
		// Because the provider returns no cursor, the gallery pick leaves the preview hidden.
		assertNotEquals(View.VISIBLE, w.findViewById(R.id.img_mblog).getVisibility());
		w.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the PNG is copied to the EXTRA_OUTPUT file before the result is
		// delivered with null data; after that the preview is visible.
		Files.copy(new File("src/test/resources/pic.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, w.findViewById(R.id.img_mblog).getVisibility());

		publish(w, "look at this");
		BlogInfo top = newest("-1");
		assertEquals("look at this", top.getContent());
		// A non-empty url on the newest post shows that the picture went up with the text.
		assertNotEquals("", top.getUrl());
	}

	@Test
	public void replyAndRelayFromTheBlogDetail() {
		// The entry fetched with ID "3" is expected to carry content ID "2", the post that is then
		// replied to and relayed.
		BlogInfo post = newest("3");
		assertEquals("2", post.getContentID());
		ActivityController<BlogDescActivity> desc = Robolectric.buildActivity(BlogDescActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BlogDescActivity.class).putExtra("BlogInfo", post)).setup();

		desc.get().findViewById(R.id.reply_blog).performClick();
		Intent reply = shadowOf(desc.get()).getNextStartedActivity();
		// The reply button starts BlogWriteActivity in blogMode 2.
		assertEquals(2, reply.getIntExtra("blogMode", 0));
		BlogWriteActivity w = open(reply);
		// The check box label is a fixed prefix followed by the post author's nickname.
		assertEquals("同时转发" + post.getNickName(), ((TextView) w.findViewById(R.id.check)).getText().toString());
		publish(w, "well said");
		assertEquals("微博评论成功！", ShadowToast.getTextOfLatestToast());
		// Pausing and then resuming is what makes the detail screen show the new reply, which is
		// expected at position 1.
		desc.pause().resume();
		ListView list = (ListView) desc.get().findViewById(R.id.blog_replay_list);
		waitFor(() -> list.getAdapter().getCount() > 1 && "well said".equals(
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.reply_content)).getText().toString()));

		desc.get().findViewById(R.id.refer_blog).performClick();
		Intent relay = shadowOf(desc.get()).getNextStartedActivity();
		// blogMode 3 is the relay; the published post must reference content ID "2".
		assertEquals(3, relay.getIntExtra("blogMode", 0));
		publish(open(relay), "pass on");
		BlogInfo top = newest("-1");
		assertEquals("pass on", top.getContent());
		assertEquals("2", top.getReferContentID());
	}
}
