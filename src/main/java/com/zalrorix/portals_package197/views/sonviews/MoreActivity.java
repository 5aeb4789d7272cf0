/*
 * Presents a menu of text items whose ids are dispatched to open other screens, check for an
 * update or log out. The update check reads the installed version code, sends it with the app and
 * company ids through an AutoUpdateTask, and the callback either offers a download dialog or shows
 * a toast saying the version is current. Login state lives in the static Constants fields; logout
 * clears them and the saved isChecked flag, and onResume applies that state to the logout row so
 * it shows only while logged in.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.autoupdate.AutoUpdate;
import com.zalrorix.framework.autoupdate.AutoUpdateParse;
import com.zalrorix.framework.autoupdate.AutoUpdateTask;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.views.BaseActivity;

/**
 * 更多界面
 * 
 */
public class MoreActivity extends BaseActivity {

	/**
	 * Taken from the launching intent's extras and only passed on to CollectionDetail; it stays
	 * null if the intent carried none.
	 */
	private ChannelList mChannelList = null;

	private MyProgressDialog myProgressDialog = null;

	private LinearLayout mLayout_unlogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_view);
		mChannelList = (ChannelList) getIntent().getSerializableExtra(
				"mChannelList");
		initListView();
		// Looked up after initListView but before onResume, which is the first caller of
		// showLoginOutBtn.
		mLayout_unlogin = (LinearLayout) findViewById(R.id.logoutlayout);

		myProgressDialog = new MyProgressDialog(this,
				getString(R.string.loading));

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		// Only a non-empty value replaces the label; otherwise the layout's own text stays.
		if (!Constants.more_exhibition.equals("")) {
			((TextView) this.findViewById(R.id.exhibition))
					.setText(Constants.more_exhibition);
		}
		((TextView) this.findViewById(R.id.exhibition))
				.setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.blog_set))
				.setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.upgrade))
				.setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.comment))
				.setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.collection))
				.setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.about)).setOnClickListener(clickText);
		((TextView) this.findViewById(R.id.logout)).setOnClickListener(clickText);
	}

	private View.OnClickListener clickText = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exhibition:// 展览厅
				exhibitionView();
				break;
			case R.id.blog_set:// 博客设置
				blogSetView();
				break;
			case R.id.upgrade:// 版本升级
				checkUpgrade();
				break;
			case R.id.comment:// 我的评论
				myComment();
				break;
			case R.id.collection:// 我的收藏
				myCollection();
				break;
			case R.id.about:
				aboutCompany();
				break;
			case R.id.logout:
				logout();
				break;
			}
		}
	};

	/**
	 * 检查版本升级
	 */
	private void checkUpgrade() {

		int currentversion = getVersionCode();
		String appId = getString(R.string.appid);
		// The version code is sent as a string, e.g. 12 becomes "12"; if the lookup failed it
		// becomes "0".
		detactionUpdate("" + currentversion, appId);

	}

	/**
	 * 我的评论
	 */
	private void myComment() {
		// Both the flag and a non-empty number are required, so a set flag with a cleared number
		// still shows the login prompt.
		if (Constants.isLogIn && !Constants.mobileNumber.equals("")) {
			Intent it = new Intent(this, MyAllCommentActivity.class);
			startActivity(it);
		} else {
			showLoginTipDialog();
		}
	}

	/**
	 * 我的收藏
	 */
	private void myCollection() {
		Intent it = new Intent(this, CollectionDetail.class);
		it.putExtra("mChannelList", mChannelList);
		startActivity(it);
	}

	/**
	 * 关于企业
	 */
	private void aboutCompany() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	/**
	 * 展览厅
	 */
	private void exhibitionView() {
		Intent it = new Intent(this, ExhibitionActivity.class);
		startActivity(it);
	}

	/**
	 * 博客设置
	 */
	private void blogSetView() {
		Intent it = new Intent(this, BlogSetActivity.class);
		startActivity(it);
	}
	
	/**
	 * 退出登录
	 */
	private void logout() {
		new AlertDialog.Builder(this).setMessage("确定要退出登录么？").setNegativeButton(
				"取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Constants.isLogIn = false;
						Constants.mobileNumber = "";
						Constants.password = "";
						// Uses the same preferences file as LoginActivity and resets only
						// isChecked; the stored number and password keys remain.
						getSharedPreferences("portals_package197_user", MODE_PRIVATE).edit().putBoolean("isChecked", false).commit();
						// Hides the logout row at once, because onResume does not run again while
						// this activity stays in front.
						showLoginOutBtn();
					}
				}).show();
	}

	/**
	 * 获取版本号
	 */
	private int getVersionCode() {
		int version = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// Stays 0 when the package lookup throws, since the exception is swallowed.
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * 系统检测升级操作
	 * 
	 * @param currentVersion
	 * @param appId
	 */
	private void detactionUpdate(String currentVersion, String appId) {

		AutoUpdateParse mBaseParse = new AutoUpdateParse(currentVersion,
				appId, Constants.companyId, getString(R.string.packstr));
		// The progress dialog is tied to the task before execute, so it covers the whole request.
		AutoUpdateTask task = new AutoUpdateTask(back, mBaseParse, this, true);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.upgradeurl);
		task.execute(url);

	}

	/**
	 * 回调接口实现
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null && myBaseEntity instanceof AutoUpdate) {
				AutoUpdate mUpdate = (AutoUpdate) myBaseEntity;
				String result = mUpdate.getUpdate();// 是否可更新
				String description = mUpdate.getDescribe();
				// Only the exact string "yes" offers the update; any other value is treated as
				// already current and shows the server's description if it has text, else the
				// update_new string.
				if (result.equals("yes")) {
					handleResult(mUpdate);
				} else {// 当前版本为最新版本
					if (description != null && description.trim().length() > 0) {
						Toast.makeText(MoreActivity.this, description,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoreActivity.this,
								getString(R.string.update_new),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs for every callback, including a null or unexpected entity, so the dialog never
			// stays open after the task reports back.
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * 处理系统升级结果
	 **/
	private void handleResult(final AutoUpdate mUpdate) {
			new AlertDialog.Builder(MoreActivity.this)
					.setTitle(R.string.dialogtip)
					.setMessage(mUpdate.getDescribe())
					.setPositiveButton(R.string.nowupdate,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens the URL given by the server with ACTION_VIEW, leaving
									// the download to whatever app handles that link.
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(mUpdate
													.getUrl()));
									startActivity(intent);
								}
							}).setNegativeButton(R.string.laterupdate, null)
					.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoginOutBtn();
	}

	private void showLoginOutBtn() {
		if (Constants.isLogIn) {
			mLayout_unlogin.setVisibility(LinearLayout.VISIBLE);
		} else {
			mLayout_unlogin.setVisibility(LinearLayout.GONE);
		}
	}
}
