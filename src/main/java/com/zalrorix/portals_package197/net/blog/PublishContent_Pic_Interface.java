/*
 * Callback that receives the upload's reply text or its fixed error text.
 */
package com.zalrorix.portals_package197.net.blog;

/** Told on the main thread what the picture upload answered ("0" = published). */
public interface PublishContent_Pic_Interface {
	void uploadResult(String result);
}
