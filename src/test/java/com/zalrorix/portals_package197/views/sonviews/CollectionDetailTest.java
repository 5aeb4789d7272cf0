/*
 * Checks that CollectionDetail lists stored favourites of four kinds, newest first, opens the top
 * one in the matching detail screen, and deletes it after a confirmation dialog. Before the screen
 * is built, items are written straight into DbProvider tables, two per kind with different
 * collection times. The screen is started with the channel list fetched from the server. tab()
 * then walks each tab in turn on the one shared screen instance.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.channel.ChannelParse;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;

import java.util.Date;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailTest {
	/**
	 * Every DbProvider here uses the application context, so the test and the screen work on the
	 * same tables.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private CollectionDetail screen;

	/** The collection time as the detail screens store it: saved on 3 May (older) or on 7 May 2012. */
	private static String savedOn(int day) {
		// Only toString of the Date is kept, so the screen receives the time in Date's text form;
		// the two values differ only in the day.
		return new Date(112, 4, day, 10, 0).toString();
	}

	private String row(ListView list, int position) {
		// In this adapter each row view is itself a TextView.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	/** On the tab: newest first, the top entry opened in its detail screen, then deleted after confirming. */
	@SuppressWarnings("unchecked")
	private <T> void tab(int id, String name, Class<T> type, Function<T, String> text, Class<?> detail, String key) {
		TextView button = (TextView) screen.findViewById(id);
		assertEquals(name, button.getText().toString());
		button.performClick();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals("newer", row(list, 0));
		assertEquals("older", row(list, 1));
		// performItemClick with a null view needs only the position; row 0 must be the newer item.
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(detail.getName(), it.getComponent().getClassName());
		assertEquals("newer", text.apply((T) it.getSerializableExtra(key)));

		// consumed, so the lifted finger does not also open the detail screen
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message includes the item's text, so it names what is about to be
		// deleted.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("newer"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the deletion's posted work before the list count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("older", row(list, 0));
		DbProvider<T> db = new DbProvider<T>(context, type);
		// Only the older row is left in the database, which shows the delete reaches storage and
		// not just the adapter.
		assertEquals("older", text.apply(db.findAll().get(0)));
		db.close();
	}

	private <T> void store(Class<T> type, T item) {
		DbProvider<T> db = new DbProvider<T>(context, type);
		db.store(item);
		db.close();
	}

	@Test
	public void eachKindListedNewestFirstOpenedAndDeleted() {
		TestSupport.startServer();
		// Each pass stores one item of every kind with the same title and collection time.
		for (String title : new String[] { "older", "newer" }) {
			String saved = savedOn(title.equals("older") ? 3 : 7);
			InformationItem news = new InformationItem();
			news.setTitle(title);
			news.collectionData = saved;
			store(InformationItem.class, news);
			EnterpriseIntro enterprise = new EnterpriseIntro();
			enterprise.setEnterpriseName(title);
			enterprise.setCollectionDate(saved);
			store(EnterpriseIntro.class, enterprise);
			OpportunityItem deal = new OpportunityItem();
			deal.setContent(title);
			deal.collectionData = saved;
			store(OpportunityItem.class, deal);
			Exhibition fair = new Exhibition();
			fair.setTitle(title);
			fair.collectionData = saved;
			store(Exhibition.class, fair);
		}
		// started as MoreActivity starts it, with the portal's channels
		Intent it = new Intent();
		it.putExtra("mChannelList", (ChannelList) fetch(new ChannelParse("3"), context.getString(R.string.mainurl3)));
		screen = Robolectric.buildActivity(CollectionDetail.class, it).setup().get();

		// The screen instance is reused across the four calls; each tab click switches the list,
		// and each call deletes one item from its own table only.
		tab(R.id.btn_news, "News", InformationItem.class, InformationItem::getTitle, NewsDetail.class, "news");
		tab(R.id.btn_yellowpage, "Yellow", EnterpriseIntro.class, EnterpriseIntro::getEnterpriseName, YelloPageActivity.class, "enterpriseIntro");
		tab(R.id.btn_opportunity, "Deals", OpportunityItem.class, OpportunityItem::getContent, OppertunityDetail.class, "opportunity");
		tab(R.id.btn_exhibition, "Fairs", Exhibition.class, Exhibition::getTitle, ExhibitionDetail.class, "mExhibition");
	}
}
