/*
 * Runs YelloPageActivity under Robolectric with a real portal1.7 reply: before each test,
 * TestSupport starts the server, the reply from the mainurl3 address is parsed by YellowParser1_7,
 * and the resulting EnterpriseIntro is put into the starting intent under "enterpriseIntro". The
 * first test follows the intro fields, the dial button, the paged product list, the opening of
 * ProductIntro at the clicked product, and the reset of the list on returning to it. The second
 * test toggles the favourite through the database and checks the share intent.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.scrollToEnd;
import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YelloPageActivityTest {
	/**
	 * Rebuilt by start() before every test, so no test sees the clicks or loaded pages of another.
	 */
	private YelloPageActivity a;

	/** As its callers start it: with the EnterpriseIntro of a portal1.7 reply. */
	@Before
	public void start() {
		TestSupport.startServer();
		// The reply is fetched and parsed before the activity exists, so the activity gets an
		// already built intro and the server is only asked again for products.
		EnterpriseIntro intro = (EnterpriseIntro) TestSupport.fetch(new YellowParser1_7("3", "e3"),
				RuntimeEnvironment.getApplication().getString(R.string.mainurl3));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), YelloPageActivity.class);
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked at once.
		a = Robolectric.buildActivity(YelloPageActivity.class, it.putExtra("enterpriseIntro", intro)).setup().get();
	}

	/**
	 * Throws if the id is not found in the current layout (null) or is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void introProductsNextPageAndProductOpened() {
		assertEquals("Pipe Co", text(R.id.companyName));
		assertEquals("Steel", text(R.id.categroy));
		assertEquals("Pipes only", text(R.id.intro));
		// Tapping the number must open the dialer with the number filled in, not place a call:
		// ACTION_DIAL with a tel: URI.
		a.findViewById(R.id.tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:022-3", dial.getDataString());

		a.findViewById(R.id.company_project_button).performClick();
		// The product rows appear only after the list has loaded, so the test waits for the first
		// row before reading it.
		waitFor(() -> a.findViewById(R.id.produ_name) != null);
		final ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals("Tube 1", text(R.id.produ_name));
		// A first page of 20 products.
		assertEquals(20, list.getAdapter().getCount());
		// Scrolling to the end loads further pages; the 45-entry productList checked below
		// confirms that the two scrolls leave 45 products, 20 + 20 + 5.
		scrollToEnd(list, 40);
		scrollToEnd(list, 45);

		// Position 44 is the last of the 45 products, counted from zero, so it is "Tube 45".
		list.performItemClick(null, 44, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductIntro.class.getName(), open.getComponent().getClassName());
		// ProductIntro receives every loaded product, not only the clicked one, so that it can
		// page through them.
		assertEquals(45, open.getParcelableArrayListExtra("productList").size());
		ProductIntro p = Robolectric.buildActivity(ProductIntro.class, open).setup().get();
		Gallery gallery = (Gallery) p.findViewById(R.id.gallery_frame);
		// The gallery opens at the clicked position rather than at the first product.
		assertEquals(44, gallery.getSelectedItemPosition());
		assertEquals("Tube 45", ((TextView) gallery.getSelectedView().findViewById(R.id.name)).getText().toString());
		assertEquals("450", ((TextView) gallery.getSelectedView().findViewById(R.id.price)).getText().toString());
		LinearLayout points = (LinearLayout) p.findViewById(R.id.pointLayout);
		// One indicator point per product: only the selected one, 44, uses the pointed drawable,
		// and its neighbour 43 uses the plain one.
		assertEquals(45, points.getChildCount());
		assertEquals(R.drawable.pointed, shadowOf(((ImageView) points.getChildAt(44)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point, shadowOf(((ImageView) points.getChildAt(43)).getDrawable()).getCreatedFromResId());

		// back to the intro and to the products again: the list from its first page
		a.findViewById(R.id.company_intro_button).performClick();
		a.findViewById(R.id.company_project_button).performClick();
		// The ListView captured earlier is expected to be reattached rather than replaced, so the
		// test waits on that same instance.
		waitFor(() -> list.isAttachedToWindow());
		// Back to 20 items: the list restarts from its first page instead of keeping the 45 it had
		// loaded.
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void favouriteOnThenOffAndShare() {
		Button fav = (Button) a.findViewById(R.id.collection);
		// A second DbProvider on the same context reads what the activity stored. It is closed
		// before the share step.
		DbProvider<EnterpriseIntro> db = new DbProvider<EnterpriseIntro>(a, EnterpriseIntro.class);
		fav.performClick();
		assertEquals(a.getString(R.string.collectionedstr), fav.getText().toString());
		// get(0) relies on the table being empty before the click; Robolectric gives each test
		// fresh app data.
		assertEquals("Pipe Co", db.findAll().get(0).getEnterpriseName());
		fav.performClick();
		assertEquals(a.getString(R.string.collectionstr), fav.getText().toString());
		// The second click removes the stored enterprise again instead of storing a duplicate.
		assertEquals(0, db.findAll().size());
		db.close();

		a.findViewById(R.id.company_share_button).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Sharing goes through a chooser, so the SEND intent itself is the chooser's EXTRA_INTENT.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pipe Co"));
		// Pipe Co has no picture: the text alone
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
