/*
 * Runs the upgrade check through the shared NetTask machinery: the caller supplies the callback
 * and an AutoUpdateParse here and the server URL at execute, and nothing else is added.
 */
package com.zalrorix.framework.autoupdate;

import android.content.Context;

import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;

/**
 * The upgrade request: a NetTask whose callback gets an AutoUpdate, or null on failure; the
 * caller does all that is shown. The last argument (the only caller passes true, for a check the
 * user started) is not used.
 */
public class AutoUpdateTask extends NetTask {

	public AutoUpdateTask(NetTaskResultInterface back, AutoUpdateParse parse, Context context, boolean unused) {
		super(back, parse, context);
	}
}
