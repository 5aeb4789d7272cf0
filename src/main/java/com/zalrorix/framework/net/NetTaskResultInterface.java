/*
 * Callback through which NetTask delivers one parsed reply to the screen that started it.
 */
package com.zalrorix.framework.net;

import com.zalrorix.framework.entity.BaseEntity;

public interface NetTaskResultInterface {
	/** Called once on the main thread: the parsed entity, or null when the request failed. */
	void netTaskResultInterface(BaseEntity entity);
}
