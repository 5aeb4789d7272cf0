/*
 * Wraps one piece of work for MultiNetConnection; run stores the outcome in result, which the
 * screen reads on the main thread afterwards.
 */
package com.zalrorix.framework.multi;

import com.zalrorix.framework.log.Debug;

/**
 * One job of a MultiNetConnection: done in the connection's background thread, then read by the
 * screen through its tag (the name it was queued under) and its result.
 */
public abstract class NetTask {
	private final Object tag;
	private Object result;

	protected NetTask(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public Object getResult() {
		return result;
	}

	/** The work itself; null or an exception means it failed. */
	protected abstract Object doTask() throws Exception;

	/**
	 * Package-private so MultiNetConnection can run it; any exception is logged and counted as a
	 * failure.
	 */
	boolean run() {
		try {
			result = doTask();
		} catch (Exception e) {
			Debug.out("multi.NetTask " + tag + ": " + e);
			result = null;
		}
		// A job that returns null counts as failed, just as one that throws.
		return result != null;
	}
}
