/*
 * Checks ExhibitionActivity started with no extras. The first category shows two fairs and the tab
 * row starts with "Home". A second tab loads a full page of 20, and scrolling to the end brings
 * more. Tapping row 20 opens ExhibitionDetail with that fair, its category name and its content
 * URL. The server starts once for the whole class.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.scrollToEnd;
import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionActivityTest {
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** As MoreActivity starts it: the default category, another tab, its next page, one opened. */
	@Test
	public void categoryNextPageAndOpen() {
		ExhibitionActivity a = Robolectric.buildActivity(ExhibitionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExhibitionActivity.class)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		// The list fills asynchronously, so the adapter and its two child views are polled.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("Steel Fair", ((TextView) list.getChildAt(0).findViewById(R.id.extitle)).getText().toString());
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.inner_layout);
		assertEquals("Home", ((TextView) tabs.getChildAt(0)).getText().toString());

		tabs.getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 20);
		// Row 20 exists only after the next page loads, and scrolling to the end is what triggers
		// that load.
		scrollToEnd(list, 21);

		// Index 20 is the first row after the first page of 20; the fair there is titled "Fair 23"
		// and carries the selected tab's category name.
		list.performItemClick(null, 20, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExhibitionDetail.class.getName(), next.getComponent().getClassName());
		Exhibition shown = (Exhibition) next.getSerializableExtra("mExhibition");
		assertEquals("Fair 23", shown.getTitle());
		assertEquals("Abroad", shown.getCategoryName());
		assertEquals(TestSupport.SERVER + "/page?portal=3&section=4&id=x23", shown.getContentUrl());
	}
}
