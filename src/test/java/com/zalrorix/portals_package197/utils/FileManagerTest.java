/*
 * Checks that FileManager.SaveFile writes a picture that decodes again, and that it leaves a
 * directory already standing at the target name untouched. It also checks that
 * ZakiUtil.getLocalBitmap does not keep files open. Native graphics mode makes compressing and
 * decoding real, so the files are actual PNGs, and each test starts with external storage marked
 * mounted.
 */
package com.zalrorix.portals_package197.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Pictures saved by FileManager and read back by ZakiUtil, on a mounted card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerTest {
	Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void savesInAPlainFolderByTheLastExtension() {
		FileManager pictures = new FileManager("pictures");
		// A name with two dots is saved under its full name, and the saved file decodes as a
		// picture.
		pictures.SaveFile("logo.v2.png", picture);
		assertNotNull(BitmapFactory.decodeFile(pictures.getDirPath() + "/logo.v2.png"));
	}

	@Test
	public void aFileThatCannotBeOpenedIsLeftAlone() {
		FileManager pictures = new FileManager("pictures");
		File taken = new File(pictures.getDirPath(), "taken.png");
		// A directory at the target path, with a child, makes the file impossible to open for
		// writing. The save must return without replacing it.
		new File(taken, "inside").mkdirs();
		pictures.SaveFile("taken.png", picture);
		assertTrue(taken.isDirectory());
	}

	@Test
	public void readingPicturesLeavesNoFileOpen() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "read.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Counts this process's open descriptors through /proc/self/fd. Twenty reads that each
		// leaked one would raise the count by 20 and exceed the margin of 10.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			assertNotNull(ZakiUtil.getLocalBitmap(file.getPath()));
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
