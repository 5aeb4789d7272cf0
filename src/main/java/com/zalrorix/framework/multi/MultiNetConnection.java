/*
 * Drains a list of multi.NetTask jobs on a plain background thread, posting each success to the
 * callback on the main thread and collecting the failures. When the worker finds no task at index
 * next, it posts a check to the main thread. That check either starts a fresh worker for tasks
 * added meanwhile, or marks FINISHED and reports the failures once.
 */
package com.zalrorix.framework.multi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tasks of a screen's shared list one after another on its own thread. The screen keeps
 * appending to the list while this runs, so the list is walked by index and its size read anew
 * each step; the end is decided on the main thread, where the screen appends, so a task added
 * just before the end is still run.
 */
public class MultiNetConnection {
	private final MultiNetResultInterface back;
	private final List<NetTask> tasks;
	private final List<NetTask> failed = new ArrayList<NetTask>();
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Mirrors AsyncTask's states so screens can tell whether a run is under way; execute and the
	 * final main-thread check are the places that change it.
	 */
	private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
	/**
	 * Index of the next task to run; the worker advances it, and the main-thread check reads it
	 * after that worker has stopped looping.
	 */
	private volatile int next = 0;

	public MultiNetConnection(MultiNetResultInterface back, List<NetTask> tasks, Context context) {
		this.back = back;
		this.tasks = tasks;
	}

	public AsyncTask.Status getStatus() {
		return status;
	}

	public void execute(String... unused) {
		status = AsyncTask.Status.RUNNING;
		startWorker();
	}

	private void startWorker() {
		new Thread("MultiNetConnection") {
			public void run() {
				NetTask task;
				while ((task = taskAt(next)) != null) {
					next++;
					final NetTask done = task;
					// run() does the job on this thread; failures are set aside and handed over
					// together at the end.
					if (done.run()) {
						main.post(new Runnable() {
							public void run() {
								back.NetResultSuccessInterface(done);
							}
						});
					} else {
						// Locked because the final report copies this list on the main thread.
						synchronized (failed) {
							failed.add(done);
						}
					}
				}
				main.post(new Runnable() {
					public void run() {
						if (taskAt(next) != null) {
							startWorker();
							return;
						}
						status = AsyncTask.Status.FINISHED;
						synchronized (failed) {
							// A copy is passed so the callback does not hold the live failure
							// list.
							back.NetResultOverInterface(new ArrayList<NetTask>(failed));
						}
					}
				});
			}
		}.start();
	}

	private NetTask taskAt(int index) {
		// Locked on the list itself, so appends made under the same lock can't slip between the
		// size test and the get.
		synchronized (tasks) {
			return index < tasks.size() ? tasks.get(index) : null;
		}
	}
}
