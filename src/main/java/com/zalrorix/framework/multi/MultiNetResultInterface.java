/*
 * Callback of MultiNetConnection: one call per task as it succeeds, then a single closing call
 * with the failures.
 */
package com.zalrorix.framework.multi;

import java.util.List;

public interface MultiNetResultInterface {
	/** On the main thread, once for each task that succeeded. */
	void NetResultSuccessInterface(NetTask successTask);

	/** On the main thread, once when the connection has run every task: the ones that failed. */
	void NetResultOverInterface(List<NetTask> failTask);
}
