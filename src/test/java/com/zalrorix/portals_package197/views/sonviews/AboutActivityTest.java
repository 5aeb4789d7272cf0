/*
 * Builds AboutActivity the way it is normally started, with no extras, and waits until the about
 * data from the local server has filled five rows and the logo. It then taps rows and checks the
 * intent each tap starts. Row labels come from the data, followed by " : ".
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Checks the row's label, clicks its right-hand view, and returns the next started activity.
	 * The result is null if the click started nothing.
	 */
	static Intent tap(AboutActivity a, LinearLayout frame, int row, String name) {
		assertEquals(name + " : ", ((TextView) frame.getChildAt(row).findViewById(R.id.left)).getText().toString());
		frame.getChildAt(row).findViewById(R.id.right).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsLogoAndRowsThatDialBrowseAndMail() {
		TestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// As MoreActivity starts it: no extras.
		final AboutActivity a = Robolectric.buildActivity(AboutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
		final LinearLayout frame = (LinearLayout) a.findViewById(R.id.frame);
		// Waits for both the five rows and the logo drawable.
		waitFor(() -> frame.getChildCount() == 5 && ((ImageView) a.findViewById(R.id.img)).getDrawable() != null);

		// The first row starts no activity when tapped.
		assertNull(tap(a, frame, 0, "公司名称"));
		Intent web = tap(a, frame, 1, "网站");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The site URL from the data opens with ACTION_VIEW.
		assertEquals(TestSupport.SERVER + "/page?portal=3&section=2&id=e1", web.getDataString());
		Intent mail = tap(a, frame, 2, "电子邮箱");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@example.com", mail.getDataString());
		Intent dial = tap(a, frame, 3, "热线1");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hotline number is dialed through a tel: URI.
		assertEquals("tel:400-800-8000", dial.getDataString());
	}
}
