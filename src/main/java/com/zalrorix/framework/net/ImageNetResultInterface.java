/*
 * Callback of ImageNetConnection: one call per fetched picture, then at most one call listing the
 * failures.
 */
package com.zalrorix.framework.net;

public interface ImageNetResultInterface {
	/** On the main thread, for each picture fetched: its id and its bytes. */
	void imageNetResultSuccessInterface(String id, byte[] data);

	/** On the main thread, at the end, when some pictures could not be fetched: one message each. */
	void imageNetResultFailInterface(String[] errorMsg);
}
