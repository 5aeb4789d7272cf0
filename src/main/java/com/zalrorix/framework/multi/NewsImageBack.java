/*
 * Runs as a MultiNetConnection job whose tag also names the cached file. On success the screen
 * reads the decoded Bitmap from getResult(), while the raw bytes stay in the folder for later
 * reads.
 */
package com.zalrorix.framework.multi;

import android.graphics.BitmapFactory;

import com.zalrorix.framework.net.ImageNetConnection;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a picture into fm's folder under the tag as file name; the result is the decoded
 * Bitmap. The file shows up only whole and only when the picture decodes, so the lists that test
 * for the file never meet a half-written or broken one.
 */
public class NewsImageBack extends NetTask {
	private final String url;
	private final FileManager fm;

	/** The third argument is passed as null by every caller and is not used. */
	public NewsImageBack(String tag, String url, Object unused, FileManager fm) {
		super(tag);
		this.url = url;
		this.fm = fm;
	}

	@Override
	protected Object doTask() throws IOException {
		byte[] data = ImageNetConnection.download(url);
		Object bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// An undecodable body counts as a failure, and nothing is written.
		if (bitmap == null) {
			return null;
		}
		File dir = new File(fm.getDirPath());
		dir.mkdirs();
		// The bytes go to "tag.part" first, e.g. "12.part", and are renamed to "12" only once
		// fully written.
		File part = new File(dir, getTag() + ".part");
		try {
			FileOutputStream out = new FileOutputStream(part);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// The tag came in as a String, so the cast holds; a failed rename is reported as an
			// IOException and so as a failed job.
			if (!part.renameTo(new File(dir, (String) getTag()))) {
				throw new IOException("cannot write " + getTag());
			}
		} finally {
			// This runs on every path: after a rename it finds no .part file, and after a failure
			// it removes the partial one.
			part.delete();
		}
		return bitmap;
	}
}
