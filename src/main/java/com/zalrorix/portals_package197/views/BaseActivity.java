/*
 * Base activity that keeps a MessageManager for its lifetime and can log in again with a number
 * and password remembered in a private preferences file. autoLogin reads those values and sends
 * them through a NetTask to the login URL. The back callback then hands any LoginResult to
 * handleLogin. On success handleLogin copies the credentials into the static Constants fields and
 * starts instant messaging; for each known failure code it shows a short message. msgManager is
 * created in onCreate, so handleFromLogin and handleLogin need onCreate to have run first.
 */
package com.zalrorix.portals_package197.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.login.LoginParser;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.messbase.MessageManager;
import com.zalrorix.portals_package197.sms.MessageIntercepted_SMSreceiver;
import com.zalrorix.portals_package197.views.sonviews.LoginActivity;

/**
 * 在普通登录界面登录后，需要进行的后续处理工作；
 */
public class BaseActivity extends Activity {

	/**
	 * 消息类管理
	 */
	public MessageManager msgManager = null;

	private MyProgressDialog myProgressDialog = null;

	// handler on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Made once per activity instance; handleFromLogin and handleLogin use it without a null
		// check.
		msgManager = new MessageManager(this);
	}

	// handler on destroy
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// SMSreceiver stays null unless something assigns it; unregisterReceiver throws
		// IllegalArgumentException for a receiver never registered here, so any assigned receiver
		// must have been registered with this activity.
		if (SMSreceiver != null) {
			unregisterReceiver(SMSreceiver);
		}

		if (msgManager != null) {
			// Releasing the manager's receiver here ties its registration to this activity's
			// lifetime.
			msgManager.unregisterReceiver();
		}

	}

	/**
	 * 短信接收器
	 */
	public MessageIntercepted_SMSreceiver SMSreceiver = null;

	/**
	 * 显示 登录提示框，如果点击登录，则打开登录界面
	 */
	public void showLoginTipDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialogtip);
		// The negative button has no listener; AlertDialog dismisses itself on either button, so
		// Cancel only closes the tip.
		dialog.setMessage(R.string.pleaselogin).setPositiveButton(
				R.string.login, new DialogInterface.OnClickListener() {// 登录

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						showInputPassWordDialog();

					}

				}).setNegativeButton(R.string.cancel, null).show();

	}

	/**
	 * It shows no dialog; it starts LoginActivity.
	 */
	public void showInputPassWordDialog() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 执行从登录界面过来的登录成功后的处理
	 */
	public void handleFromLogin() {
		// The broadcast goes out before messaging starts; this method does not set
		// Constants.mobileNumber, so it must already hold the logged-in number.
		sendBroadCast();
		msgManager.InstantMessage(Constants.mobileNumber);
	}

	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// Runs only when the stored "isChecked" flag is true; otherwise no request is sent and no
		// callback fires.
		if (haveTelNum()) {
			try {
				String number = getTelNumInfo();
				String pass = getTelNumPass();
				String appId = getString(R.string.appid);
				String infoId = getString(R.string.infoaddress);
				LoginParser baseParse = new LoginParser(number, pass, infoId,
						appId, "login");
				NetTask task = new NetTask(back, baseParse, this);

				String url = getString(R.string.loginurl) ;

				// Runs asynchronously; the response arrives later in back, so this method returns
				// before the login finishes.
				task.execute(new String[] { url });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private NetTaskResultInterface back = new NetTaskResultInterface() {

		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			// A null result or an entity of another type is dropped and nothing is shown.
			if (myBaseEntity != null
					&& myBaseEntity instanceof LoginResult) {
				LoginResult entity = (LoginResult) myBaseEntity;

				handleLogin(entity);

			}
		}
	};

	/**
	 * One private preferences file holds the remember flag, the number and the password read by
	 * the three methods below.
	 */
	private final String REMEMBERNAME = "portals_package197_user";

	private boolean haveTelNum() {

		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME,
				MODE_PRIVATE);

		return preferences.getBoolean("isChecked", false);

	}

	private String getTelNumInfo() throws Exception {

		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME,
				MODE_PRIVATE);

		return preferences.getString("logintel", "");
	}

	private String getTelNumPass() throws Exception {
		SharedPreferences preferences = getSharedPreferences(REMEMBERNAME,
				MODE_PRIVATE);

		return preferences.getString("loginpwd", "");

	}

	private void handleLogin(LoginResult login) {
		String result = login.getResult();

		// "true" logs in; "false", "1", "2" and "3" each map to their own message string; a null
		// or any other value does nothing.
		if (result != null) {
			if (result.equals("true")) {

				try {
					// The credentials are read again from preferences, not from the response, so
					// the static fields hold the stored values.
					Constants.mobileNumber = getTelNumInfo();
					Constants.password = getTelNumPass();
					Constants.isLogIn = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If reading threw above, isLogIn is not set to true, but messaging still starts
				// with whatever mobileNumber already holds.
				msgManager.InstantMessage(Constants.mobileNumber);

			} else if (result.equals("false")) {

				String message = getString(R.string.login_false);
				showDialog(message);
			} else if (result.equals("1")) {
				String message = getString(R.string.login_no_mobile);
				showDialog(message);

			} else if (result.equals("2")) {
				String message = getString(R.string.login_no_pass);
				showDialog(message);

			} else if (result.equals("3")) {
				String message = getString(R.string.login_pass_error);
				showDialog(message);

			}
		}
	}

	/**
	 * Shows a short Toast, not a dialog.
	 */
	private void showDialog(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("cn.com.dns.login.broadcast");
		sendBroadcast(intent);
	}

}
