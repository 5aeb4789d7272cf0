/*
 * Callback through which the file-decoding task hands its Bitmap to a screen.
 */
package com.zalrorix.framework.local;

import android.graphics.Bitmap;

public interface LocalTaskLoadImageFromSDCardInterface {
	/** On the main thread: the decoded picture, or null when the file is missing or no picture. */
	void localTaskLoadImageFromSDCardInterface(Bitmap bitmap);
}
