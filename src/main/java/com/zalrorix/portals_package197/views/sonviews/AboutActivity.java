/*
 * Shows an about screen. On creation it starts a network task that fetches and parses the about
 * data, with a progress dialog shown until the callback runs. The callback fills one inflated row
 * per name/value pair and loads a logo from a cached file, or else downloads it. Each value view
 * carries its raw name as a tag, and one shared click listener compares that tag with label
 * strings to open a browser, mail composer or dialer. Rows only exist after the parsed entity
 * arrives, because frame_text is assigned in initView.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.parse.about.AboutNameValue;
import com.zalrorix.portals_package197.parse.about.AboutParse;
import com.zalrorix.portals_package197.parse.about.AboutParseEntity;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity {
	/**
	 * down_img uses this both to turn a logo URL into a file name and to build the cache path it
	 * checks, so a logo saved on one visit is read locally on the next.
	 */
	private FileManager fm_about = new FileManager("portals_package197/fm_about");

	private LinearLayout frame_text = null;
	private List<AboutNameValue> nameValues = null;

	/**
	 * Matches on the tag set in setTextView, so a row reacts only when its label exactly equals
	 * one of these string resources. The company name and contact address branches do nothing.
	 */
	private View.OnClickListener clickTextView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String tag = v.getTag().toString();
			if (tag.equals(AboutActivity.this
					.getString(R.string.company_name)))// 公司名称
			{

			} else if (tag.equals(AboutActivity.this
					.getString(R.string.mobile_website)))// 手机网站
			{
				String right = ((TextView) v).getText().toString();
				startIE(right);
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.web_website)))// 网站
			{

				String right = ((TextView) v).getText().toString();
				startIE(right);
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.email)))// 电子邮箱
			{
				String right = ((TextView) v).getText().toString();
				try {
					// The value is appended to a mailto: scheme. The catch keeps the screen alive
					// if no app can handle the intent.
					Uri uri = Uri.parse("mailto:" + right);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.tel)))// 热线1
			{
				String right = ((TextView) v).getText().toString();
				startTel(right);

			} else if (tag.equals(AboutActivity.this
					.getString(R.string.tel1)))// 热线2
			{
				String right = ((TextView) v).getText().toString();
				startTel(right);
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.mobile_number)))// 移动电话
			{

				String right = ((TextView) v).getText().toString();
				startTel(right);
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.chuanzhen)))// 传真
			{
				String right = ((TextView) v).getText().toString();
				startTel(right);
			} else if (tag.equals(AboutActivity.this
					.getString(R.string.contact_address)))// 联系地址
			{

			}
		}

	};
	private MyProgressDialog myProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the request starts here; the views are filled later, when the back callback runs.
		netWork_about();
	}

	private void initView(AboutParseEntity aboutParseEntity) {
		nameValues = aboutParseEntity.getNameValueList();
		ImageView imgView = (ImageView) findViewById(R.id.img);
		String picPath = aboutParseEntity.getLogoUrl();

		// A null or whitespace-only logo URL skips loading, so the layout's own image stays.
		if (picPath != null && !picPath.trim().equals("")) {
			down_img(picPath, imgView);
		}
		frame_text = (LinearLayout) findViewById(R.id.frame);

		// A null list leaves the frame empty.
		if (nameValues != null) {
			for (int i = 0; i < nameValues.size(); i++) {
				setTextView(nameValues.get(i).getName(), nameValues.get(i)
						.getValue());
			}
		}
	}

	private void setTextView(String left, String right) {
		View itemFrame = getLayoutInflater().inflate(
				R.layout.about_item, null);

		TextView leftView = (TextView) itemFrame.findViewById(R.id.left);
		// The " : " suffix is for display only; the tag below uses the bare label, so the suffix
		// never affects click matching.
		leftView.setText(left + " : ");

		TextView rightView = (TextView) itemFrame
				.findViewById(R.id.right);
		rightView.setText(right);

		rightView.setOnClickListener(clickTextView);
		rightView.setTag(left);

		frame_text.addView(itemFrame);
	}

	/**
	 * Any exception is swallowed silently, for example when the value has no scheme and no
	 * activity resolves it.
	 */
	private void startIE(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
		}

	}

	/**
	 * ACTION_DIAL only fills in the number in the dialer and does not place the call. Unlike the
	 * other launchers, this call has no try/catch.
	 */
	private void startTel(String telNumber) // 拨打电话
	{

		Uri uri = Uri.parse("tel:" + telNumber);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);

	}

	/**
	 * 加载单张图片
	 * 
	 * @param url
	 * @param imgView
	 */
	private void down_img(String url, final ImageView imgView) {
		String id = fm_about.getFileName(url);
		String path = fm_about.getDirPath() + "/" + id;
		File file = new File(path);
		if (!file.exists()) { // 本地文件不存在时
			// The download task is appended to this list after the list is handed to the
			// connection, but before execute runs.
			List<NetTask> netTasks = new ArrayList<NetTask>(3);
			MultiNetConnection multiImgDown = new MultiNetConnection(
					new MultiNetResultInterface() {

						@Override
						public void NetResultSuccessInterface(NetTask successTask) {
							// Only a non-null bitmap replaces the image; the failure callback is
							// empty, so a failed download leaves the view unchanged.
							if (successTask != null) {
								Bitmap bm = (Bitmap) successTask.getResult();
								if (bm != null) {
									if (null != imgView) {
										imgView.setImageBitmap(bm);
									}
								}
							}
						}

						@Override
						public void NetResultOverInterface(
								List<NetTask> failTask) {

						}
					}, netTasks, this);

			NewsImageBack netTask = new NewsImageBack(id, url, null, fm_about);
			netTasks.add(netTask);
			multiImgDown.execute("");
		} else { // 文件存在时
			LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
			localTask
					.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
						@Override
						public void localTaskLoadImageFromSDCardInterface(
								Bitmap bitmap) {
							// Unlike the network branch, this path checks neither imgView nor
							// bitmap for null.
							imgView.setImageBitmap(bitmap);
						}
					});
			localTask.execute(path);
		}
	}

	/**
	 * 网络获取数据
	 */
	private void netWork_about() {
		myProgressDialog = new MyProgressDialog(this,
				getString(R.string.loading));
		AboutParse baseParse = new AboutParse();
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(
				back, baseParse, this);
		// The dialog is shown before execute so it is visible during the request. The back
		// callback closes it whatever the result.
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * As a field initializer, this is set during construction, before onCreate calls
	 * netWork_about, so the task never receives null.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			AboutParseEntity aboutParseEntity = null;
			// A null result or an entity of another type skips initView, leaving the screen
			// without rows but still closing the dialog.
			if (null != myBaseEntity && myBaseEntity instanceof AboutParseEntity) {
				aboutParseEntity = (AboutParseEntity) myBaseEntity;
				if (aboutParseEntity != null) {
					initView(aboutParseEntity);
				}
			}
			myProgressDialog.closeProgressDialog();
		}

	};
}
