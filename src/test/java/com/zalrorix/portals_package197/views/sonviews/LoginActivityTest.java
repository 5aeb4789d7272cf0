/*
 * Drives LoginActivity through Robolectric as a user would: it fills the login or registration
 * frame, taps its buttons, waits for the answer, then checks the static Constants.isLogIn and
 * Constants.mobileNumber, the saved preferences, toasts and alert dialogs. setUp clears that
 * static state before every test, because Constants fields outlive a single test. The helpers
 * type, logIn and register only fill and click, so any waiting is left to the caller.
 * waitForDialog polls, since the result shows up only after the request completes.
 * BaseActivity.autoLogin is covered here too, as it reads the same preferences the login screen
 * writes.
 */
package com.zalrorix.portals_package197.views.sonviews;

import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.login.LoginParser;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.views.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the activity writes, so tests can check what a login saved and can
	 * seed what autoLogin reads.
	 */
	SharedPreferences prefs = app.getSharedPreferences("portals_package197_user", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Reset before every test: sign-in state lives in static fields, so a login from an
		// earlier test would otherwise still count here.
		Constants.isLogIn = false;
		Constants.mobileNumber = "";
	}

	/** As BaseActivity.showInputPassWordDialog and PortalsActivity start it: no extras. */
	LoginActivity open() {
		// setup() runs create, start and resume, so the layout and click listeners exist when
		// get() returns.
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	/** Fills the fields of the frame (login_frame, regist_frame) or dialog, in the order given. */
	static void type(View in, int[] ids, String... texts) {
		// ids and texts are paired by index; if texts has fewer entries than ids, the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			((EditText) in.findViewById(ids[i])).setText(texts[i]);
		}
	}

	static void logIn(LoginActivity a, String number, String password) {
		type(a.findViewById(R.id.login_frame), new int[] { R.id.login_number, R.id.login_password }, number, password);
		a.findViewById(R.id.login_btn).performClick();
	}

	static void register(LoginActivity a, String number, String password, String again) {
		// Tapping regist_btn first switches to the registration frame, as a user would, before its
		// three fields are filled and submitted.
		a.findViewById(R.id.regist_btn).performClick();
		type(a.findViewById(R.id.regist_frame), new int[] { R.id.regist_number, R.id.regist_password, R.id.regist_password2 },
				number, password, again);
		a.findViewById(R.id.regist_btn_inregist).performClick();
	}

	static void waitForDialog(final String message) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null" instead of throwing, so the poll
			// just keeps waiting until the expected text appears.
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	@Test
	public void loginAcceptedRemembersUserAndBroadcasts() {
		// A one-element array, because the anonymous receiver can change an effectively final
		// local only through its contents.
		final int[] broadcasts = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				broadcasts[0]++;
			}
		}, new IntentFilter("cn.com.dns.login.broadcast"));
		final LoginActivity a = open();
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		logIn(a, "13800000001", "123456");
		// Finishing marks the point where the accepted reply has been handled; the static state,
		// the stored password and the checked flag only hold after it, and exactly one login
		// broadcast must have gone out.
		waitFor(() -> a.isFinishing());
		assertTrue(Constants.isLogIn);
		assertEquals("13800000001", Constants.mobileNumber);
		assertEquals("123456", prefs.getString("loginpwd", ""));
		assertTrue(prefs.getBoolean("isChecked", false));
		assertEquals(1, broadcasts[0]);
	}

	@Test
	public void loginRefusedShowsWhy() {
		LoginActivity a = open();
		// With both fields empty the click is refused at once with a toast, and no progress dialog
		// appears because no request was made.
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(a.getString(R.string.enter_phone_password), ShadowToast.getTextOfLatestToast());
		assertNull("no request, so no progress dialog", ShadowDialog.getLatestDialog());

		// An unknown number and a wrong password each get their own message in an alert dialog,
		// while the screen stays open and signed out.
		logIn(a, "13900000000", "123456");
		waitForDialog(a.getString(R.string.login_no_mobile));
		logIn(a, "13800000001", "999999");
		waitForDialog(a.getString(R.string.login_pass_error));
		assertFalse(a.isFinishing());
		assertFalse(Constants.isLogIn);
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() {
		final LoginActivity a = open();
		register(a, "13900000197", "abc123", "abc124");
		// Mismatched passwords are caught before any request, so the toast can be checked
		// immediately without waiting.
		assertEquals(a.getString(R.string.two_pass_different), ShadowToast.getTextOfLatestToast());
		register(a, "13900000197", "abc123", "abc123");
		waitFor(() -> a.isFinishing());
		assertEquals("13900000197", Constants.mobileNumber);
		assertTrue(Constants.isLogIn);
		// Logging in directly through LoginParser confirms that the account really exists with
		// that password, not only that the screen reports success.
		LoginResult r = (LoginResult) TestSupport.fetch(new LoginParser("13900000197", "abc123", "", "", "login"),
				a.getString(R.string.loginurl));
		assertEquals("true", r.getResult());

		LoginActivity b = open();
		// Registering the same number a second time must be turned away with the login_no message.
		register(b, "13900000197", "abc123", "abc123");
		waitForDialog(b.getString(R.string.login_no));
	}

	@Test
	public void forgottenPasswordSendsTheSms() throws Exception {
		// A phone has the SMS service the emulated device lacks; its answers don't matter here.
		Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
		ShadowServiceManager.addBinderService("isms", (Class) sms, (IInterface) ReflectionHelpers.createDeepProxy(sms));
		LoginActivity a = open();
		a.findViewById(R.id.forget_pwd).performClick();
		// The forgotten-password form is the latest dialog; its fields are reached through the
		// root view of its OK button.
		Dialog d = ShadowDialog.getLatestDialog();
		int[] fields = { R.id.new_login_pass, R.id.new_login_pass2 };
		type(d.findViewById(R.id.ok).getRootView(), fields, "abc123", "abc124");
		d.findViewById(R.id.ok).performClick();
		// Differing passwords send nothing, so no SMS has been recorded yet.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		type(d.findViewById(R.id.ok).getRootView(), fields, "abc123", "abc123");
		d.findViewById(R.id.ok).performClick();
		// Matching passwords close the dialog and send one SMS whose text carries the new password
		// followed by the app's enterprise id.
		assertFalse(d.isShowing());
		assertEquals("12114", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("moapp 1 abc123 : " + a.getString(R.string.appenterpriseId),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void autoLoginUsesTheSavedPreferences() {
		// The saved number, password and remember flag are exactly the values autoLogin reads.
		prefs.edit().putString("logintel", "13800000002").putString("loginpwd", "654321").putBoolean("isChecked", true).commit();
		// PortalsActivity.onCreate calls autoLogin(); any BaseActivity does the same.
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		a.autoLogin();
		waitFor(() -> Constants.isLogIn);
		assertEquals("13800000002", Constants.mobileNumber);

		// isLogIn is cleared first so the next check cannot pass on the earlier login; with the
		// saved password empty, autoLogin must stop with the login_no_pass toast and stay signed
		// out.
		Constants.isLogIn = false;
		prefs.edit().putString("loginpwd", "").commit();
		a.autoLogin();
		waitFor(() -> a.getString(R.string.login_no_pass).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Constants.isLogIn);
	}
}
