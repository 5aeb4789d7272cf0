/*
 * Shared helpers for the Robolectric tests: they start a local portal HTTP server once per JVM,
 * point the Constants endpoints at it, run a parser through NetTask and return its entity, and
 * drive list scrolling and load-more paging. Every wait goes through waitFor. On each pass waitFor
 * idles the main looper, so work posted there from background threads gets delivered while the
 * test thread waits. startServer has to run before fetch or blogs, because those request URLs
 * built on SERVER.
 */
package com.zalrorix.portals_package197;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.blog.BlogListParse;
import com.zalrorix.portals_package197.parse.blog.BlogsParseEntity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

/** What the tests share: the portal stand-in and waiting for background work while the main looper runs. */
public final class TestSupport {

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is fixed once. The condition is checked before the clock, so a condition
		// that turns true just as time runs out still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first delivers anything background work posted to the main looper. Without
			// it, a condition set by a main-thread callback would never turn true, and the loop
			// would only end at the timeout.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which is what ends the loop on timeout.
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption is rethrown unchecked so callers need not declare it.
				throw new RuntimeException(e);
			}
		}
	}

	/** Scrolls the list to its last row, as a user stops there, and waits until it holds countAfter rows. */
	public static void scrollToEnd(final ListView list, final int countAfter) {
		// Selects the last index. With an empty adapter this would be -1.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the registered scroll listener directly with the idle state, which is the state a
		// finished scroll ends in.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The test is equality, not at-least. A page that arrives twice and overshoots keeps the
		// loop waiting until the timeout fails it.
		waitFor(() -> list.getAdapter().getCount() == countAfter);
	}

	/**
	 * Draws the list's last row, the load-more row, twice with no row to recycle, as layout passes
	 * do, and checks that the next page arrives once: the list then holds countAfter rows.
	 */
	public static void nextPageOnce(final ListView list, final int countAfter) {
		int last = list.getAdapter().getCount() - 1;
		// A null convertView forces a fresh row. The button check proves the last row really is
		// the load-more row before it is drawn again.
		assertNotNull(list.getAdapter().getView(last, null, list).findViewById(R.id.loadMoreButton));
		// The second draw also has no view to recycle. It must not start a second request for the
		// same page.
		list.getAdapter().getView(last, null, list);
		// At-least lets a duplicate load end the wait too, so the exact count below is what
		// catches it rather than a timeout.
		waitFor(() -> list.getAdapter().getCount() >= countAfter);
		// Parks 500,000,000 ns, half a second, so a duplicate request has time to answer. The idle
		// that follows delivers its rows, and the equality then fails if they were added.
		LockSupport.parkNanos(500000000L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(countAfter, list.getAdapter().getCount());
	}

	/** Runs the step as on a phone with no network: every connection goes to a closed port. */
	public static void offline(Runnable step) {
		ProxySelector all = ProxySelector.getDefault();
		// ProxySelector.of makes URL connections that consult the default selector go through
		// localhost port 1, so they fail to connect.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 1)));
		try {
			step.run();
		} finally {
			// The original selector comes back in finally, even when the step throws, so later
			// tests are online again.
			ProxySelector.setDefault(all);
		}
	}

	/** The stand-in's address; the string resources mainurl3 etc. are SERVER + "/portal" and so on. */
	public static final String SERVER = "http://localhost:8765";

	/**
	 * Starts the portal stand-in once per JVM (test classes may run in several class loaders, so the
	 * mark is a system property) with src/test/resources/portal-test-data.xml, and points
	 * Constants.SERVER_IP_* at it.
	 */
	public static void startServer() {
		// Builds of the same tree side by side share the port: wait up to two minutes for it.
		for (int tries = 0; System.getProperty("portalstub.started") == null; tries++) {
			try {
				// The port must match the one in SERVER.
				PortalServer.start(8765, new File("src/test/resources/portal-test-data.xml"));
				// The mark is set only after a successful start. System properties are JVM-wide,
				// so copies of this class in other class loaders see it and skip the start.
				System.setProperty("portalstub.started", "yes");
			} catch (java.net.BindException e) {
				// Retries are spaced half a second apart: 240 of them make the two minutes, and
				// the BindException after that is rethrown.
				if (tries == 240) {
					throw new RuntimeException(e);
				}
				LockSupport.parkNanos(500000000L);
			} catch (Exception e) {
				// Any failure other than a taken port is not retried.
				throw new RuntimeException(e);
			}
		}
		// These assignments run on every call, even when the server is already up. Static fields
		// belong to each class loader's own copy of Constants, so each copy has to be pointed at
		// the server.
		Constants.SERVER_IP_PUSHMAIL = SERVER + "/push";
		Constants.SERVER_IP_BLOGSEND = SERVER + "/easytalk?s=send";
		Constants.SERVER_IP_BLOGREDIRECT = SERVER + "/easytalk?s=relay";
		Constants.SERVER_IP_BLOGCOMMENT = SERVER + "/easytalk?s=comment";
		Constants.SERVER_IP_COMMENTLIST = SERVER + "/easytalk?s=commentlist";
		Constants.SERVER_IP_BLOGPICTURE = SERVER + "/easytalk?s=picture";
		Constants.SERVER_IP_BLOGATTACH = SERVER + "/attach";
	}

	/** Runs the parser through NetTask against the URL and returns what the callback got. */
	public static BaseEntity fetch(AbstractBaseParser parser, String url) {
		// One-element arrays let the anonymous callback write results, since it can only capture
		// effectively final locals.
		final BaseEntity[] got = new BaseEntity[1];
		final boolean[] done = new boolean[1];
		new NetTask(new NetTaskResultInterface() {
			public void netTaskResultInterface(BaseEntity entity) {
				got[0] = entity;
				// Completion is tracked apart from the entity, so a callback that receives null
				// still ends the wait and fetch returns null.
				done[0] = true;
			}
		}, parser, RuntimeEnvironment.getApplication()).execute(url);
		waitFor(() -> done[0]);
		return got[0];
	}

	/** The circle's posts (BlogListParse on mainurl4): the newest page for "-1", else the page older than that post. */
	public static BlogsParseEntity blogs(String keyWord, String contentID) {
		// A parser returning a different entity type throws ClassCastException here. A null result
		// passes the cast and comes back null.
		return (BlogsParseEntity) fetch(new BlogListParse(keyWord, contentID), RuntimeEnvironment.getApplication().getString(R.string.mainurl4));
	}
}
