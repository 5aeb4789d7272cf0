/*
 * Exercises the framework classes against a local HttpServer that is started before each test on a
 * free port. The reply body depends on how the path ends, a /slow path parks its handler until
 * release opens, and the handler records the last request body. Callbacks append to results and
 * fold into offMain whether any of them ran off the main looper, so each test checks both what
 * came back and on which thread. The DbProvider and Constants.isException tests do not use the
 * server.
 */
package com.zalrorix.framework;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_9.CommentListEntity;
import com.zalrorix.portals_package197.parse.yellow1_9.YellowParse1_9;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {
	/**
	 * Two evaluation entries; the second lacks user_name and pub_date, so parsing must tolerate
	 * missing fields.
	 */
	static final String TWO = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns><page_num>1</page_num><page_flag>down</page_flag>"
			+ "<evaluation_list><evaluation><user_id>7</user_id><user_name>li</user_name><pub_date>2012-05-01</pub_date>"
			+ "<pub_content>good</pub_content></evaluation><evaluation><user_id>8</user_id><pub_content>bad</pub_content>"
			+ "</evaluation></evaluation_list></dns>";
	/**
	 * Cut off mid-element, so the parser meets unclosed tags and the task must hand back null.
	 */
	static final String BROKEN = "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns><evaluation_list><evaluation><pub_content>x";

	HttpServer server;
	String base;
	byte[] png;
	/**
	 * volatile because a server pool thread writes it and the test thread reads it.
	 */
	volatile String body;
	/**
	 * slowHit opens once a /slow request has arrived, so a test knows that request is in flight
	 * before acting; release keeps its handler waiting, for at most 30 seconds.
	 */
	final CountDownLatch slowHit = new CountDownLatch(1);
	final CountDownLatch release = new CountDownLatch(1);
	final List<Object> results = new ArrayList<Object>();
	boolean offMain;

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool serves each request on its own thread, so a parked /slow request does not
		// hold up the others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
					String path = ex.getRequestURI().getPath();
					if (path.startsWith("/slow")) {
						slowHit.countDown();
						release.await(30, TimeUnit.SECONDS);
					}
					// Every path ending in two gets the XML, c/two included, so a picture asked
					// for there gets a non-image reply; unknown endings get 404 with no body
					// (length -1).
					byte[] reply = path.endsWith("two") ? TWO.getBytes("UTF-8") : path.endsWith("broken")
							? BROKEN.getBytes("UTF-8") : path.endsWith(".png") ? png : null;
					ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
					if (reply != null) {
						ex.getResponseBody().write(reply);
					}
					ex.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// Opening release first lets any handler still parked return before the server stops with
		// no grace delay.
		release.countDown();
		server.stop(0);
	}

	/**
	 * Fully qualified because the multi package's NetTask is imported under the same simple name.
	 */
	private com.zalrorix.framework.net.NetTask netTask(YellowParse1_9 parser) {
		return new com.zalrorix.framework.net.NetTask(new NetTaskResultInterface() {
			public void netTaskResultInterface(BaseEntity entity) {
				offMain |= Looper.myLooper() != Looper.getMainLooper();
				results.add(entity);
			}
		}, parser, RuntimeEnvironment.getApplication());
	}

	@Test
	public void netTaskPostsTheRequestAndHandsTheParsedReplyOrNullToTheMainThread() throws Exception {
		YellowParse1_9 parser = new YellowParse1_9("3", "12", "1", "20");
		// The task must post the parser's send XML as the request body and hand back the parsed
		// two-entry reply.
		netTask(parser).execute(base + "two");
		waitFor(() -> results.size() == 1);
		assertEquals(parser.getSendXML(), body);
		CommentListEntity page = (CommentListEntity) results.get(0);
		assertEquals("down", page.getPageFlag());
		assertEquals("good", page.getEvaList().get(0).getPubContent());
		assertEquals("bad", page.getEvaList().get(1).getPubContent());
		assertEquals(2, page.getEvaList().size());

		// Binding and then closing a socket yields a port with nothing listening, so this request
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		netTask(parser).execute("http://127.0.0.1:" + closed.getLocalPort() + "/two");
		netTask(parser).execute(base + "missing");
		netTask(parser).execute(base + "broken");
		// A refused connection, a 404 and a truncated reply each reach the callback once, as null,
		// and every callback ran on the main thread.
		waitFor(() -> results.size() == 4);
		assertEquals(4, results.size());
		assertNull(results.get(1));
		assertNull(results.get(2));
		assertNull(results.get(3));
		assertFalse(offMain);
	}

	@Test
	public void backOnTheDialogCancelsItsTaskAndTheCallbackStillRunsOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyProgressDialog dialog = new MyProgressDialog(activity, "wait");
		dialog.closeProgressDialog();
		com.zalrorix.framework.net.NetTask task = netTask(new YellowParse1_9("3", "12", "1", "20"));
		dialog.showProgressDialog(task);
		task.execute(base + "slow/two");
		assertTrue(slowHit.await(30, TimeUnit.SECONDS));
		// Back is pressed while the request is parked, and release then lets the server answer
		// anyway.
		ShadowDialog.getLatestDialog().onBackPressed();
		release.countDown();
		waitFor(() -> results.size() == 1);
		assertTrue(task.isCancelled());
		assertNull(results.get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The sleep and one more wait give a late second callback time to arrive; the count must
		// stay at one.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(1, results.size());
	}

	@Test
	public void multiNetConnectionRunsTasksAppendedWhileItRunsAndSavesOnlyWholePictures() throws Exception {
		final FileManager fm = new FileManager("fwtest");
		// The connection walks this same list, so entries added after execute can still be picked
		// up.
		final List<NetTask> tasks = new ArrayList<NetTask>();
		final List<Object> done = new ArrayList<Object>();
		final List<NetTask> failed = new ArrayList<NetTask>();
		MultiNetConnection conn = new MultiNetConnection(new MultiNetResultInterface() {
			public void NetResultSuccessInterface(NetTask task) {
				offMain |= Looper.myLooper() != Looper.getMainLooper();
				// A success is reported only after the picture file is on disk.
				assertTrue(new File(fm.getDirPath(), (String) task.getTag()).exists());
				done.add(task.getTag());
				done.add(task.getResult() instanceof Bitmap);
			}

			public void NetResultOverInterface(List<NetTask> failTask) {
				failed.addAll(failTask);
			}
		}, tasks, RuntimeEnvironment.getApplication());
		tasks.add(new NewsImageBack("a.png", base + "slow/a.png", null, fm));
		assertEquals(AsyncTask.Status.PENDING, conn.getStatus());
		conn.execute("");
		// a.png is now held by the server; b.png is appended while the walk is in progress.
		assertTrue(slowHit.await(30, TimeUnit.SECONDS));
		tasks.add(new NewsImageBack("b.png", base + "b.png", null, fm));
		release.countDown();
		// Polls up to 1500 times at 20 ms, about 30 seconds, for b.png to be written.
		for (int i = 0; i < 1500 && !new File(fm.getDirPath(), "b.png").exists(); i++) {
			Thread.sleep(20);
		}
		// the walk has ended by now, but its end is not yet told on the main thread
		Thread.sleep(300);
		assertEquals(AsyncTask.Status.RUNNING, conn.getStatus());
		// c/two answers with XML rather than a picture, so this task must land in the failure list
		// and leave no c.png behind.
		NetTask missing = new NewsImageBack("c.png", base + "c/two", null, fm);
		// Appended after the walk ended but before its end is delivered; the assertions below
		// expect it to be run as well.
		tasks.add(missing);
		waitFor(() -> conn.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(List.of("a.png", true, "b.png", true), done);
		assertEquals(List.of(missing), failed);
		// The saved b.png matches the served bytes exactly, and only the two good pictures are in
		// the directory.
		assertArrayEquals(png, Files.readAllBytes(new File(fm.getDirPath(), "b.png").toPath()));
		String[] files = new File(fm.getDirPath()).list();
		java.util.Arrays.sort(files);
		assertArrayEquals(new String[] { "a.png", "b.png" }, files);
		assertFalse(offMain);
	}

	/**
	 * Has public fields and one private field read through a getter; the round trip below checks
	 * both kinds.
	 */
	public static class Fav extends BaseEntity {
		public String title;
		public String collectionData;
		private String collectionDate;

		Fav(String title, String data, String date) {
			this.title = title;
			this.collectionData = data;
			this.collectionDate = date;
		}

		public String getCollectionDate() {
			return collectionDate;
		}
	}

	@Test
	public void dbProviderFindsByExampleDeletesAnEqualCopyAndReopensAfterClose() {
		DbProvider<Fav> db = new DbProvider<Fav>(RuntimeEnvironment.getApplication(), Fav.class);
		db.store(new Fav("a", "Mon", "Tue"));
		db.store(new Fav("b", "Wed", "Thu"));
		db.close();
		// A second close is tolerated, and the find after it still works on the closed provider.
		db.close();
		// Null fields in the example are ignored, so this matches on title alone.
		List<Fav> found = db.findAllByExample(new Fav("a", null, null));
		assertEquals(1, found.size());
		assertEquals("Mon", found.get(0).collectionData);
		assertEquals("Tue", found.get(0).getCollectionDate());
		// With the date null, this copy is not equal to the stored one, so nothing is deleted.
		db.delete(new Fav("a", "Mon", null));
		assertEquals(2, db.findAll().size());
		db.delete(new Fav("a", "Mon", "Tue"));
		db.close();
		// A fresh provider sees the delete, so it reached the store and was not only held in
		// memory.
		DbProvider<Fav> other = new DbProvider<Fav>(RuntimeEnvironment.getApplication(), Fav.class);
		List<Fav> left = other.findAll();
		other.close();
		assertEquals(1, left.size());
		assertEquals("b", left.get(0).title);
	}

	@Test
	public void isExceptionMatchesOnlyWholeKnownCodes() throws Exception {
		assertTrue(Constants.isException("13"));
		assertTrue(Constants.isException("18".getBytes("UTF-8")));
		assertFalse(Constants.isException("16"));
		// A code must match whole: a leading space is not accepted.
		assertFalse(Constants.isException(" 13"));
	}
}
