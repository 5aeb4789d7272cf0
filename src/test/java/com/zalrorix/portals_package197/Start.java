/*
 * Brings up the portal server on a fixed port with the chosen data file and marks it as started,
 * so TestSupport only redirects the app's server addresses. It then launches PortalsActivity and
 * waits until the first channel page is attached. After a few more seconds for pictures, it prints
 * every shown text and renders the decor view to a PNG file.
 */
package com.zalrorix.portals_package197;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import portalstub.PortalServer;

/**
 * The start, not a test: runs PortalsActivity in Robolectric, its host, against the portal
 * stand-in with stubs/portal-data.xml (or -Dportal.data=FILE), prints the texts on screen once the
 * first channel has loaded and writes a picture of the screen to target/screen.png (or
 * -Dscreen=FILE).
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("portal.data", "stubs/portal-data.xml"));
		PortalServer.start(8765, data);
		// TestSupport then only points Constants.SERVER_IP_* at the running stand-in.
		System.setProperty("portalstub.started", "yes");
		TestSupport.startServer();

		final PortalsActivity activity = Robolectric.buildActivity(PortalsActivity.class).setup().get();
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// R.id.view gains a child only once a channel page is put in, which serves as the
			// ready signal here.
			ViewGroup page = (ViewGroup) activity.findViewById(R.id.view);
			return page != null && page.getChildCount() > 0;
		});
		// a little longer for the pictures of the page
		long end = System.currentTimeMillis() + 3000;
		// Alternates fake-clock idling with real sleeps, so downloads on background threads can
		// finish and post back.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// Sized to the laid-out decor view; native graphics mode makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File(System.getProperty("screen", "target/screen.png"));
		// getAbsoluteFile gives a bare file name a parent, so mkdirs has a directory to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		// Hidden subtrees and empty texts are skipped, so only what the user would see is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
