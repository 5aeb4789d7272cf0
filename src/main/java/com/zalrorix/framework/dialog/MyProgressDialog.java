/*
 * Wraps one ProgressDialog per screen; showProgressDialog builds it once and reuses it across
 * requests. Each show rebinds the dialog to the newest task, so Back cancels that one.
 * closeProgressDialog may be called whether or not the dialog was ever shown.
 */
package com.zalrorix.framework.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrorix.framework.net.NetTask;

/**
 * A modal spinner bound to the request it waits for: Back cancels that request. Made on first
 * show, since screens create it before their window exists.
 */
public class MyProgressDialog {
	private final Context context;
	private final String message;
	private ProgressDialog dialog;
	private NetTask task;

	public MyProgressDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void showProgressDialog(NetTask task) {
		// The field is set before showing because the cancel listener reads it when Back is
		// pressed.
		this.task = task;
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					if (MyProgressDialog.this.task != null) {
						// cancel(true) interrupts the request, and NetTask then reports null
						// through onCancelled.
						MyProgressDialog.this.task.cancel(true);
					}
				}
			});
		}
		// A second request while the spinner is up keeps the same window rather than showing it
		// again.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeProgressDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// the screen is gone already
		}
	}
}
