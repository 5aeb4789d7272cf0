/*
 * Walks the product screens. SubProductCategory lists a category's children, and picking one opens
 * either another SubProductCategory or ProductListActivity. A product row opens ProductIntro,
 * whose gallery shows the price and loads the picture into the product cache. start() builds a
 * screen with the categoryName and categoryId extras, then waits until its list has drawn at least
 * one child. The server is started once for the whole class rather than before each test.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.utils.FileManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** Starts a screen with the extras ProductPage sends and waits for its list. */
	private static <T extends Activity> T start(Class<T> screen, String id, String name, final int listId) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		final T a = Robolectric.buildActivity(screen, it.putExtra("categoryName", name).putExtra("categoryId", id))
				.setup().get();
		// getChildCount counts rows that have been laid out, so this waits until the data is
		// drawn, not merely delivered.
		waitFor(() -> ((ListView) a.findViewById(listId)).getChildCount() > 0);
		return a;
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesLeadToSubCategoriesAndProductList() {
		SubProductCategory steel = start(SubProductCategory.class, "p1", "Steel", R.id.listview);
		ListView list = (ListView) steel.findViewById(R.id.listview);
		assertEquals("Steel", text(steel.getWindow().getDecorView(), R.id.title));
		assertEquals(2, list.getCount());
		assertEquals("Strip", text(list.getChildAt(1), R.id.text));
		// Position 1 is expected to open another SubProductCategory for p12, and position 0 the
		// product list for p11 named Plate; both clicks pass a null view.
		list.performItemClick(null, 1, 0);
		Intent sub = shadowOf(steel).getNextStartedActivity();
		assertEquals(SubProductCategory.class.getName(), sub.getComponent().getClassName());
		assertEquals("p12", sub.getStringExtra("categoryId"));
		list.performItemClick(null, 0, 0);
		Intent products = shadowOf(steel).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("p11", products.getStringExtra("categoryId"));
		assertEquals("Plate", products.getStringExtra("categoryName"));
	}

	@Test
	public void productRowOpensProductIntro() {
		ProductListActivity plate = start(ProductListActivity.class, "p11", "Plate", R.id.product_list_view);
		ListView list = (ListView) plate.findViewById(R.id.product_list_view);
		assertEquals(2, list.getCount());
		assertEquals("Coil", text(list.getChildAt(0), R.id.prod_name));
		assertEquals("Steel Co", text(list.getChildAt(0), R.id.comp_name));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(plate).getNextStartedActivity();
		assertEquals(ProductIntro.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("position", -1));

		// ProductIntro is built from exactly the Intent the row started, so it sees the same
		// extras, including position.
		ProductIntro p = Robolectric.buildActivity(ProductIntro.class, open).setup().get();
		assertEquals("wide", text(p.getWindow().getDecorView(), R.id.remark));
		// The wait below needs both checks: a BitmapDrawable whose getCreatedFromResId is -1 was
		// not made from a resource, so it is the fetched picture and not a placeholder image.
		final Gallery gallery = (Gallery) p.findViewById(R.id.gallery_frame);
		assertEquals("4200", text(gallery.getSelectedView(), R.id.price));
		// the picture is fetched into the product cache and then shown
		waitFor(() -> ((ImageView) gallery.getSelectedView().findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) gallery.getSelectedView().findViewById(R.id.img)).getDrawable()).getCreatedFromResId() == -1);
		// The file in the product cache folder shows the picture was stored, not only displayed.
		assertTrue(new FileManager("portals_package197/mh_product").isFileExist("pic.png"));
	}
}
