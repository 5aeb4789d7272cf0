/*
 * Exercises BlogSetActivity for a signed-in user against the test server. The settings load into
 * the screen, are changed through its dialogs, get a new head picture from the camera, are saved,
 * and are then read back from the server with BlogSettingParse. The login fields in Constants are
 * static and must be set before the activity is built, because setup starts the screen that loads
 * the settings.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.fetch;
import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingEntity;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingParse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The blog settings as MoreActivity opens them, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class BlogSetActivityTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the field and takes the newest AlertDialog, whose custom view is the EditText. It
	 * fills that view, confirms with the positive button and idles the main looper, so posted UI
	 * updates run before the caller reads the field.
	 */
	static void edit(Activity a, int id, String value) {
		a.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsFetchedEditedSavedWithANewHeadAndFetchedAgain() throws Exception {
		TestSupport.startServer();
		Constants.isLogIn = true;
		Constants.mobileNumber = "13800000005";
		BlogSetActivity s = Robolectric.buildActivity(BlogSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlogSetActivity.class)).setup().get();
		// The fields fill in only after the server answers, so the nickname is polled before the
		// other fields are read.
		waitFor(() -> text(s, R.id.user_nick).equals("Wang5"));
		assertEquals("Wang", text(s, R.id.user_name));
		assertEquals("Trade", text(s, R.id.user_category));

		edit(s, R.id.user_nick, "Wang Five");
		edit(s, R.id.user_home_tel, "020-5");
		edit(s, R.id.user_email, "w@x.cn");
		s.findViewById(R.id.user_sex).performClick();
		// The negative button of the sex dialog is the choice whose stored value is checked at the
		// end; idling lets the dismissal and the label update run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.user_category).performClick();
		Dialog categories = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) categories.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals("Steel", text(s, R.id.user_category));

		Robolectric.buildContentProvider(BlogWriteActivityTest.MediaStandIn.class).create("media");
		// a picture from a provider that gives no cursor is left out
		s.findViewById(R.id.user_icon).performClick();
		// The negative button takes the gallery path, and its result is fed straight back with a
		// document uri under that authority.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/document/7")));
		s.findViewById(R.id.user_icon).performClick();
		// The positive button takes the camera path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(s).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs here, so the test copies a real PNG to the EXTRA_OUTPUT file itself and
		// then reports RESULT_OK with no data intent.
		Files.copy(new File("src/test/resources/pic.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(s).receiveResult(camera.intent, Activity.RESULT_OK, null);

		s.findViewById(R.id.save_blog).performClick();
		// The toast text is compared literally, and because the save finishes asynchronously the
		// toast is polled.
		waitFor(() -> "设置已保存".equals(ShadowToast.getTextOfLatestToast()));
		String url = s.getString(R.string.mainurl4);
		// Polls the server until the stored head URL stops ending in /pic.png, which marks the new
		// head as stored. It then fetches once more to check the edited fields.
		waitFor(() -> !((BlogSettingEntity) fetch(new BlogSettingParse(), url)).getHeadUrl().endsWith("/pic.png"));
		BlogSettingEntity saved = (BlogSettingEntity) fetch(new BlogSettingParse(), url);
		assertEquals("Wang Five", saved.getNickName());
		assertEquals("020-5", saved.getHomeTel());
		assertEquals("w@x.cn", saved.getEmail());
		// The stored sex must equal the exact string the server keeps for the negative-button
		// choice.
		assertEquals("女", saved.getSex());
		assertEquals("b1", saved.getSelected());
	}
}
