package com.zalrorix.portals_package197.sms;

import android.content.BroadcastReceiver;

/**
 * The receiver type of BaseActivity's SMSreceiver field. Nothing creates or registers one.
 */
public abstract class MessageIntercepted_SMSreceiver extends BroadcastReceiver {
}
