/*
 * Shows one screen with two frames, a login form and a registration form, and switches between
 * them by visibility instead of starting another activity. Both forms check the phone number and
 * password locally, then build a LoginParser with the action "login" or "regist" and run it
 * through a NetTask against the URL read in onCreate, with a shared progress dialog showing
 * meanwhile. The single callback back passes the LoginResult to handleLogin, which uses the
 * isFromLogin flag to pick which form's fields and which result codes apply. On success it sets
 * the static login state in Constants, saves the credentials to preferences and finishes. A
 * separate dialog requests a password reset by SMS.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.login.LoginParser;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.views.BaseActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private CheckBox checkBox;// 登录下方选择框

	private CheckBox registCheck;//注册下方选择框

	/**
	 * Filled from the loginurl string resource in onCreate; both login and regist run their task
	 * against it.
	 */
	private String url = "";

	/**
	 * Created by the first login or regist call and reused after that; the callback closes it, so
	 * it always exists by the time a result arrives.
	 */
	private MyProgressDialog myProgressDialog;

	private View mMinView;

	private View login_frame;// 登录界面

	private View regist_frame;// 注册界面

	private EditText numberEdit;// 登录下输入手机号的EditText

	private EditText passwordEdit;// 登录下输入密码的EditText

	private EditText registNumberEdit;// 注册下输入手机号的EditText

	private EditText registPasswordEdit;// 注册下输入密码的EditText

	/**
	 * True exactly while the registration frame is shown: switchToRegist sets it and switchToLogin
	 * clears it. handleLogin and onKeyDown both branch on it, so the two switch methods must stay
	 * its only writers.
	 */
	private boolean isFromLogin = false;// 是否从登录进入

	private EditText verifypwd;//注册下再次输入密码的EditText

	/**
	 * Name of the preferences file that holds the saved number, password and isChecked flag;
	 * MoreActivity clears isChecked in the same file by its literal name, so the two names must
	 * stay equal.
	 */
	private final String REMEMBERNAME = "portals_package197_user";// 记住密码的常量


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMinView = getLayoutInflater().inflate(R.layout.login, null);
		setContentView(mMinView);
		url = getString(R.string.loginurl);
		// initLoginView looks up its widgets inside login_frame, so this lookup has to come first;
		// the same holds for regist_frame before initRegistView.
		login_frame = findViewById(R.id.login_frame);

		initLoginView();

		regist_frame = findViewById(R.id.regist_frame);

		initRegistView();
	}

	/**
	 * 初始化登录界面
	 */
	private void initLoginView() {
		Button back = (Button) login_frame.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		numberEdit = (EditText) login_frame.findViewById(R.id.login_number);
		numberEdit.setHintTextColor(getResources().getColor(R.color.pwhintfontcolor));

		passwordEdit = (EditText) login_frame
				.findViewById(R.id.login_password);
		passwordEdit.setHintTextColor(getResources().getColor(R.color.pwhintfontcolor));

		checkBox = (CheckBox) login_frame.findViewById(R.id.check);

		Button login_btn = (Button) login_frame.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(clickInPW);
		Button regist_btn = (Button) login_frame.findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(clickInPW);
		TextView forget_pwd=(TextView)login_frame.findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(clickInPW);
	}

	/**
	 * 初始化注册界面
	 */
	private void initRegistView() {
		Button back_btn = (Button) regist_frame.findViewById(R.id.back);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back on the registration form returns to the login form instead of closing the
				// activity.
				switchToLogin();
			}
		});

		registNumberEdit = (EditText) regist_frame
				.findViewById(R.id.regist_number);
		registNumberEdit.setHintTextColor(getResources().getColor(R.color.pwhintfontcolor));

		registPasswordEdit = (EditText) regist_frame
				.findViewById(R.id.regist_password);
		registPasswordEdit.setHintTextColor(getResources().getColor(R.color.pwhintfontcolor));

		verifypwd = (EditText) regist_frame.findViewById(R.id.regist_password2);
		verifypwd.setHintTextColor(getResources().getColor(R.color.pwhintfontcolor));

		Button regist_btn = (Button)regist_frame.findViewById(R.id.regist_btn_inregist);
		regist_btn.setOnClickListener(clickInPW);
	}

	/**
	 * 登录和注册点击事件监听
	 */
	private View.OnClickListener clickInPW = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both frames and dispatches on the view id, so each button must
			// keep the id matched here.
			switch (v.getId()) {
				case R.id.login_btn:
					login();// 登陆
					break;
				case R.id.regist_btn:
					switchToRegist();
					break;
				case R.id.regist_btn_inregist:
					regist();// 注册
					break;
				case R.id.forget_pwd:
					forgetPwd();
					break;
			}
		}
	};
	/**
	 * 忘记密码
	 */
	private void forgetPwd(){

		final Dialog dlg = new Dialog(LoginActivity.this, R.style.reset_pwd);
		LayoutInflater inflater = getLayoutInflater();
		View mView = inflater.inflate(R.layout.forget_pwd, null);
		
		final EditText pwd = (EditText) mView.findViewById(R.id.new_login_pass);
		final EditText pwd2 = (EditText) mView.findViewById(R.id.new_login_pass2);

		Button mButton = (Button) mView.findViewById(R.id.ok);
		Button mCancel = (Button) mView.findViewById(R.id.cancel);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pwdString = pwd.getText().toString().trim();
				String pwdString2 = pwd2.getText().toString().trim();
		
				// Accepts only 6 to 10 ASCII letters or digits, e.g. "abc123" passes while "abc12"
				// or "abc-123" fail; this is stricter than the 6 to 15 length check in login and
				// regist.
				if (!pwdString.matches("^[A-Za-z0-9]{6,10}$")) {
							Toast.makeText(LoginActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
							return ;
				}			
				if (!pwdString.equals(pwdString2)) {
							Toast.makeText(LoginActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
							return ;
				}			
						
					//开始发送短信
					String content = "moapp 1 "+ pwdString + " : "+getString(R.string.appenterpriseId);
					SmsManager manage=SmsManager.getDefault();
					// divideMessage splits text too long for one SMS into parts, and each part is
					// sent separately to the same fixed number.
					List<String> all=manage.divideMessage(content);
					for(String s:all){
						manage.sendTextMessage("12114", null, s, null, null);
					}
					dlg.cancel();
			}
				
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.cancel();
			}
		});
		
		dlg.setContentView(mView);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	
	}
	
	/**
	 * 转向注册界面
	 */
	private void switchToRegist() {
		// Hiding one frame and showing the other keeps the typed values in both forms, which
		// handleLogin reads later.
		isFromLogin = true;
		if (login_frame != null) {
			login_frame.setVisibility(View.GONE);
		}
		if (regist_frame != null) {
			regist_frame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 转向登录界面
	 */
	private void switchToLogin() {
		isFromLogin = false;
		if (login_frame != null) {
			login_frame.setVisibility(View.VISIBLE);
		}
		if (regist_frame != null) {
			regist_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * 手机号码正则验证
	 */
	private boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits: a listed three-digit prefix such as 138 or 150 followed by
		// eight more digits, so "13812345678" passes while "12812345678" or any 10-digit number
		// fails.
		Pattern p = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0|1|2|3|5|6|7|8|9]|18[0|2|5|6|7|8|9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 登陆方法
	 */
	private void login() {
		String number = "";
		number = numberEdit.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty.
		if ("".equals(number) || "".equals(passwordEdit.getText().toString().trim())) {
			Toast.makeText(this, R.string.enter_phone_password, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isMobileNO(number)) {
			Toast.makeText(this, R.string.mobile_pre, Toast.LENGTH_SHORT).show();
			return;
		}
		String pass = passwordEdit.getText().toString().trim();
		// Only the length is checked here, with no limit on characters; 6 through 15 characters
		// pass.
		if(pass.length() < 6 || pass.length() > 15){
			Toast.makeText(this, getResources().getString(R.string.passlengthlimitstr), Toast.LENGTH_SHORT).show();
			return;
		}
		String appId = getString(R.string.appid);
		String infoId = getString(R.string.infoaddress);

		LoginParser baseParse = new LoginParser(number, pass, infoId,
				appId, "login");
		// The parser carries the number, the password, both resource values and the action string;
		// the shared back callback receives the parsed result whichever form started the task.
		NetTask task = new NetTask(back, baseParse, this);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		// The dialog is given the task before the task starts, so it stays up for the whole
		// request.
		myProgressDialog.showProgressDialog(task);
		task.execute(url);
	}

	/**
	 * 注册方法
	 */
	private void regist() {
		String number = "";
		number = registNumberEdit.getText().toString().trim();
		String passWordstr = registPasswordEdit.getText().toString().trim();
		if ("".equals(number) || "".equals(registPasswordEdit.getText().toString().trim())) {
			Toast.makeText(this, R.string.enter_phone_password, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isMobileNO(number)) {
			Toast.makeText(this, R.string.mobile_pre, Toast.LENGTH_SHORT).show();
			return;
		}
		if(passWordstr.length() < 6 || passWordstr.length() > 15){
			Toast.makeText(this, getResources().getString(R.string.passlengthlimitstr), Toast.LENGTH_SHORT).show();
			return;
		}
		// Reads the same field as passWordstr again; the match with the confirmation field is
		// checked after the length check, so a too-short password reports its length first.
		String newpassword1 = registPasswordEdit.getText().toString().trim();
		String newpassword2 = verifypwd.getText().toString().trim();
		if (!newpassword1.equals(newpassword2)) {
			Toast.makeText(this, R.string.two_pass_different, Toast.LENGTH_SHORT).show();
			return;
		}

		String appId = getString(R.string.appid);
		String infoId = getString(R.string.infoaddress);

		// Same request as login except for the action "regist"; handleLogin tells the two apart
		// only by isFromLogin, not by anything in the result.
		LoginParser baseParse = new LoginParser(number, passWordstr, infoId,
				appId, "regist");
		NetTask task = new NetTask(back, baseParse, this);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(task);
		task.execute(url);
	}

	/**
	 * 回调接口实现
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A null entity or one that is not a LoginResult skips handling but still closes the
			// progress dialog, so the user stays on the current form with no message.
			if (myBaseEntity != null && myBaseEntity instanceof LoginResult) {
				LoginResult entity = (LoginResult) myBaseEntity;
				handleLogin(entity);
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * 处理登录和注册的回调
	 */
	private void handleLogin(LoginResult login) {
		String result = login.getResult();
		// Registration replies use "true", "false" and "no"; login replies use "true", "false" and
		// "1" to "3". Any other value, or null, shows nothing.
		if (result != null && isFromLogin) {
			if (result.equals("true")) {
				// The values are read back from the form fields when the callback runs, not taken
				// from what was sent, so edits made during the request are the ones saved.
				String RegistName = registNumberEdit.getText().toString()
						.trim();
				String RegistPass = registPasswordEdit.getText().toString()
						.trim();
				// Constants holds login state for the whole process that other screens read, such
				// as MoreActivity checking isLogIn.
				Constants.mobileNumber = RegistName;
				Constants.isLogIn = true;
				msgManager.InstantMessage(Constants.mobileNumber);
				if (registCheck != null && registCheck.isChecked()) {
					setSharedPreferenceWithNameAndPwd(RegistName, RegistPass,
							true);
				} else {
					setSharedPreferenceWithNameAndPwd(RegistName, RegistPass,
							false);
				}
				handleFromLogin();
				finish();
			} else if (result.equals("false")) {
				String message = getString(R.string.login_false);
				showDialog(message);
			} else if(result.equals("no")){
				String message = getString(R.string.login_no);
				showDialog(message);
				
			}
		} else {
			// Login branch: unlike registration it also stores the password in Constants, which
			// MoreActivity's logout later clears.
			if (result != null) {
				if (result.equals("true")) {
					String loginName = numberEdit.getText().toString().trim();
					String loginPass = passwordEdit.getText().toString().trim();
					Constants.mobileNumber = loginName;
					Constants.password = loginPass;
					Constants.isLogIn = true;
					// The checkbox only decides the stored isChecked flag; the number and password
					// are written to preferences either way.
					if (checkBox.isChecked()) {
						setSharedPreferenceWithNameAndPwd(loginName, loginPass,
								true);
					} else {
						setSharedPreferenceWithNameAndPwd(loginName, loginPass,
								false);
					}
					handleFromLogin();
					finish();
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
		
	}
	
	/**
	 * 显示信息
	 * @param message
	 */
	private void showDialog(String message){
		// A single OK button with no listener just dismisses the dialog.
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialogtip)
		.setMessage(message)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

	/**
	 * 账号密码存储
	 */
	private void setSharedPreferenceWithNameAndPwd(String logintel,
			String loginpwd, boolean isChecked) {
		SharedPreferences sharedPreferences = getSharedPreferences(REMEMBERNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("logintel", logintel);
		editor.putString("loginpwd", loginpwd);
		editor.putBoolean("isChecked", isChecked);
		// commit writes synchronously, so the values are on disk before the activity finishes
		// right after.
		editor.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not repeat it; while the
		// registration frame shows, back returns to login and consumes the event, otherwise the
		// default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFromLogin) {
				switchToLogin();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
