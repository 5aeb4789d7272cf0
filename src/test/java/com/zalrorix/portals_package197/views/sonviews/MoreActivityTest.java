/*
 * Exercises MoreActivity, the screen of extra entries. Each entry's click is checked through the
 * next Intent that Robolectric recorded. The upgrade check is compared against the package
 * versionCode, and log out is tested as well. start() sets the sign-in state in the static
 * Constants before building the activity, and signOut() clears it after every test so it cannot
 * reach other test classes. confirm() taps the positive button of the latest AlertDialog, then
 * runs the main looper, so work posted by that click has finished before the test looks at its
 * effects.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.ChannelList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	@After
	public void signOut() {
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	/**
	 * Replaced on every start(), so calls after a second start act on the new screen.
	 */
	private MoreActivity more;

	/** Starts the screen as PortalsActivity does, signed in or not. */
	private void start(boolean loggedIn) {
		TestSupport.startServer();
		Constants.isLogIn = loggedIn;
		Constants.mobileNumber = loggedIn ? "13800000001" : "";
		Intent it = new Intent();
		it.putExtra("mChannelList", new ChannelList());
		more = Robolectric.buildActivity(MoreActivity.class, it).setup().get();
	}

	private String click(int id) {
		more.findViewById(id).performClick();
		Intent started = shadowOf(more).getNextStartedActivity();
		// Returns null when the click started nothing; that is how the signed-out comment entry,
		// which asks for sign-in instead, is detected.
		return started == null ? null : started.getComponent().getClassName();
	}

	private AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void eachEntryOpensItsScreen() {
		start(false);
		assertEquals(ExhibitionActivity.class.getName(), click(R.id.exhibition));
		assertEquals(BlogSetActivity.class.getName(), click(R.id.blog_set));
		assertEquals(AboutActivity.class.getName(), click(R.id.about));
		more.findViewById(R.id.collection).performClick();
		Intent collection = shadowOf(more).getNextStartedActivity();
		assertEquals(CollectionDetail.class.getName(), collection.getComponent().getClassName());
		// The channel list given to the screen at start is passed on to the collection screen.
		assertNotNull(collection.getSerializableExtra("mChannelList"));
		// my comments asks to sign in first
		assertNull(click(R.id.comment));
		confirm();
		// Confirming the sign-in prompt is what opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// A fresh, signed-in screen: the same entry now goes straight to the user's comments.
		start(true);
		assertEquals(MyAllCommentActivity.class.getName(), click(R.id.comment));
	}

	@Test
	public void upgradeOffersTheNewerVersionElseSaysUpToDate() {
		start(false);
		// the app is versionCode 1, the stand-in's data holds version 2
		click(R.id.upgrade);
		// The progress dialog shown during the check is also an AlertDialog, because
		// ProgressDialog extends it, so the wait skips it and stops at the first other dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("faster news", shadowOf(confirm()).getMessage().toString());
		// Confirming the offer opens the download address with ACTION_VIEW.
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(TestSupport.SERVER + "/pic/pic.png", download.getDataString());

		// Raising the installed versionCode to 2, the version offered above, makes the next check
		// answer with the update_new toast instead of an offer.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionCode = 2;
		click(R.id.upgrade);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(more.getString(R.string.update_new), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutForgetsTheUser() {
		start(true);
		// signed in with "remember" ticked, as LoginActivity saves it
		SharedPreferences saved = more.getSharedPreferences("portals_package197_user", 0);
		saved.edit().putString("logintel", "13800000001").putString("loginpwd", "123456").putBoolean("isChecked", true).commit();
		View logout = more.findViewById(R.id.logoutlayout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		// Log out must clear both static fields, hide the log-out row and unset the remember flag.
		click(R.id.logout);
		confirm();
		assertFalse(Constants.isLogIn);
		assertEquals("", Constants.mobileNumber);
		assertEquals(View.GONE, logout.getVisibility());
		// the next start (BaseActivity.autoLogin) must not sign in again
		assertFalse(saved.getBoolean("isChecked", false));
	}
}
