/*
 * Lets the user write a new post, comment on a post or forward one, with the mode taken from the
 * "blogMode" intent extra, and caps the text at 140 characters with a live counter. In write mode
 * a photo from the camera or gallery can be attached. It is scaled to 440 pixels wide and saved
 * with a 66-pixel-wide thumbnail, and both are moved into the send directory. The thumbnail then
 * makes postImg visible. blogWrite reads postImg's visibility to choose between a text-only
 * PublishContentThread and a PublishContent_Pic upload of the file now held in
 * localTempImgFileName. Results come back through the handler or the upload callback, which close
 * the progress dialog, show a toast and usually finish the activity.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.net.blog.PublishContentThread;
import com.zalrorix.portals_package197.net.blog.PublishContent_Pic;
import com.zalrorix.portals_package197.net.blog.PublishContent_Pic_Interface;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * One screen serves all three modes, and BLOGMODE decides which views are wired up in
 * showDifferent and which request publishBlog sends.
 */
public class BlogWriteActivity extends Activity {

	private TextView limitView = null;
	private EditText publishEdit = null;
	private TextView topTitle = null;
	private ImageView postImg = null;
	private CheckBox mCheckBox = null;

	private String localTempImgDir = "portals_package197/blog"; // 存放照片的目录
	private String localTempImgFileName = "camera_photo.png";// 照片保存到sdcard上的临时文件名

	private int REQUEST_PHOTO = 1; // 选择图库中的照片
	private int REQUEST_CAMERA = 2; // 拍照

	/**
	 * Upper bound used by the text watcher to trim input and by every counter shown in the limit
	 * view.
	 */
	final private int MAX_TEXT_LENGTH = 140;
	/**
	 * Set from the intent in onCreate; only 1, 2 and 3 configure the screen, and any other value
	 * falls into the default branches and leaves it unconfigured.
	 */
	private int BLOGMODE = 0;
	private final int BLOGWRITE = 1;// 发微博
	private final int BLOGREPLY = 2;// 评论微博
	private final int BLOGREFER = 3;// 转发微博

	private MyProgressDialog myProgressDialog = null;

	// referContentID: 转发或者评论某条微博时，上个页面传过来的微博ID值；
	// ReferNickName:要评论的微博的作者；
	// content:上个页面传过来的文本内容。
	private String referContentID, ReferNickName, content;

	/* 点击监听器 */
	private OnClickListener clickBtn = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				BlogWriteActivity.this.finish();
				break;
			case R.id.publish_blog_btn:// 发布/转发/评论的按钮
				publishBlog();
				break;
			case R.id.take_photo:
				takePhoto();
				break;
			case R.id.photo:
				invokePhoto();
				break;
			case R.id.refer:
				refer();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Camera output path chosen in takePhoto; onActivityResult reads it back for camera results
	 * because that result carries no path of its own.
	 */
	private String m_strFilePhoto = "";// 本地的图片

	/* 输入框监听 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// While text changes, the counter shows characters used, e.g. "12/140";
			// afterTextChanged then overwrites it.
			limitView.setText(s.length() + "/" + MAX_TEXT_LENGTH);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Captures the cursor before trimming, so the character just before it, normally the
			// one just typed, is the one removed.
			int nSelStart = publishEdit.getSelectionStart();
			int nSelEnd = publishEdit.getSelectionEnd();
			boolean OverMaxLength = s.length() > MAX_TEXT_LENGTH;
			// Typing a 141st character at the end gives selection 141..141, so delete(140, 141)
			// drops that character and the length goes back to 140.
			if (OverMaxLength) {
				s.delete(nSelStart - 1, nSelEnd);
				publishEdit.setText(s);
				publishEdit.setTextKeepState(s);
			}
			// After the edit the counter shows characters remaining, e.g. 100 typed gives
			// "40/140".
			limitView.setText(MAX_TEXT_LENGTH - s.length() + "/"
					+ MAX_TEXT_LENGTH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_write);

		// 获取上一个页面传过来的值
		BLOGMODE = getIntent().getIntExtra("blogMode", 0);
		referContentID = getIntent().getStringExtra("referContentID");
		ReferNickName = getIntent().getStringExtra("ReferNickName");
		content = getIntent().getStringExtra("content");

		// 返回按钮
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(clickBtn);
		topTitle = (TextView) findViewById(R.id.top_title);
		// 发布按钮。不管是转发、评论、还是文本消息都用此发布
		ImageView publishImg = (ImageView) findViewById(R.id.publish_blog_btn);
		publishImg.setOnClickListener(clickBtn);
		publishEdit = (EditText) findViewById(R.id.publish_edit);

		// 内容改变事件实现
		publishEdit.addTextChangedListener(watcher);

		// 三种状态分别显示，发微博，转发微博，评论微博
		showDifferent();
	}

	// 三种状态分别显示，发微博，转发微博，评论微博
	private void showDifferent() {
		// Write mode uses the "bottom" bar with camera, gallery and @ buttons; reply and forward
		// use "bottom2" through bottomView.
		switch (BLOGMODE) {
		case BLOGWRITE:// 发微博
			topTitle.setText(getString(R.string.blog_publish));
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);

			// postImg is only looked up here, so the image handling in blogWrite and
			// onActivityResult depends on write mode.
			postImg = (ImageView) findViewById(R.id.img_mblog);

			ImageView takePhoto = (ImageView) findViewById(R.id.take_photo);
			takePhoto.setOnClickListener(clickBtn);

			ImageView photoImg = (ImageView) findViewById(R.id.photo);
			photoImg.setOnClickListener(clickBtn);

			ImageView referImg = (ImageView) findViewById(R.id.refer);
			referImg.setOnClickListener(clickBtn);
			limitView = (TextView) findViewById(R.id.edit_limit);

			int writeLength = publishEdit.getText().toString().trim().length();
			limitView.setText(writeLength + "/" + MAX_TEXT_LENGTH);
			break;
		case BLOGREPLY:// 评论
			topTitle.setText(getString(R.string.blog_reply_desc));
			bottomView();

			mCheckBox = (CheckBox) findViewById(R.id.check);
			// The checkbox label is the prefix "同时转发" plus the author's nickname; blogReply reads
			// its state to decide whether to also forward.
			mCheckBox.setText("同时转发" + ReferNickName);

			break;
		case BLOGREFER:// 转发微博
			topTitle.setText(getString(R.string.blog_refer_desc));
			bottomView();

			mCheckBox = (CheckBox) findViewById(R.id.check);
			// Forwarding has no extra option, so the checkbox, the @ button and the divider are
			// hidden but still take up their space.
			mCheckBox.setVisibility(View.INVISIBLE);
			findViewById(R.id.refer_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.bottom_divider).setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 当前页面布局中包含有 bottom2 的话，此方法可以用。否则会出现空指针异常
	 */
	private void bottomView() {
		View bottom = findViewById(R.id.bottom2);
		bottom.setVisibility(View.VISIBLE);
		ImageView referImage = (ImageView) bottom.findViewById(R.id.refer_id);
		referImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refer();
			}
		});
		// Points limitView at the second bar's counter, so the shared text watcher updates
		// whichever counter this mode shows.
		limitView = (TextView) bottom.findViewById(R.id.edit_limit2);
		int writeLength = publishEdit.getText().toString().trim().length();
		limitView.setText(writeLength + "/" + MAX_TEXT_LENGTH);
	}

	private void publishBlog() // 发布/转发/评论的点击事件
	{
		// Dispatches on BLOGMODE; for any value other than the three modes the click does nothing.
		if (BLOGMODE == BLOGWRITE) {
			blogWrite();
		} else if (BLOGMODE == BLOGREFER) {
			blogRefer();
		} else if (BLOGMODE == BLOGREPLY) {
			blogReply();
		}
	}

	/** 发微博 */
	private void blogWrite() {
		String publishContent = publishEdit.getText().toString().trim();

		// Empty text is allowed only with a picture attached; the picture then goes out with the
		// default share_img text.
		if (publishContent.equals("")) {

			if (postImg.getVisibility() == View.GONE) {
				Toast.makeText(this, getString(R.string.publish_hint),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				publishContent = getString(R.string.share_img);
			}
		}

		// postImg is GONE until onActivityResult shows a thumbnail, so visibility is what tells
		// the code whether an image is attached.
		if (postImg.getVisibility() == View.GONE) {
			try {
				showDialog();
				PublishContentThread pcThread = new PublishContentThread(
						publishContent, handler);
				pcThread.start();

			} catch (Exception e) {
				myProgressDialog.closeProgressDialog();
				e.printStackTrace();
			}
		} else {
			try {
				// After a successful pick this holds the full path of the scaled image in the send
				// directory, not the default file name.
				String filePath = localTempImgFileName;
				File fileDir = new File(filePath);
				if (!fileDir.exists()) {
					// A missing file is reported through the handler, which closes any dialog and
					// shows the no_img_file toast.
					Message msgCurr = handler.obtainMessage();
					msgCurr.what = COMM_SHOW_TOAST;
					msgCurr.sendToTarget();
				} else {
					PublishContent_Pic uploadThread = new PublishContent_Pic(
							publishContent, filePath);
					uploadThread
							.setBackInterface(new PublishContent_Pic_Interface() {
								@Override
								public void uploadResult(String result) {
									BlogWriteActivity.this.myProgressDialog
											.closeProgressDialog();

									String resultStr = "微博发布失败，请重试！";
									// The upload task reports "0" for success; only then is the
									// activity closed, and on any other result it stays open for a
									// retry.
									if (result.equals("0")) {
										resultStr = "微博发布成功！";
										BlogWriteActivity.this.finish();
									}
									Toast.makeText(BlogWriteActivity.this,
											resultStr, Toast.LENGTH_SHORT)
											.show();
								}
							});

					// The content is URL-encoded as UTF-8 because it goes into the query string
					// next to the account number.
					String urlStr = Constants.SERVER_IP_BLOGPICTURE
							+ "&email="
							+ Constants.mobileNumber
							+ "&content_body="
							+ URLEncoder.encode(publishContent, "utf-8");
					uploadThread.execute(new String[] { urlStr });
					// The dialog is shown after the upload starts; the callback closes it through
					// the field that showDialog fills.
					showDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 转发微博 */
	private void blogRefer() {
		String publishContent = publishEdit.getText().toString().trim();

		// Unlike a new post, an empty forward is allowed and gets the default referstr text.
		if (publishContent.equals("")) {
			publishContent = getString(R.string.referstr);
		}
		try {
			showDialog();
			PublishContentThread pcThread = new PublishContentThread(
					publishContent, referContentID, handler);
			pcThread.start();
		} catch (Exception e) {
			myProgressDialog.closeProgressDialog();
			e.printStackTrace();
		}
	}

	/** 评论微博 */
	private void blogReply() {
		String publishContent = publishEdit.getText().toString().trim();

		// A comment must have text; an empty one only shows the no_comment toast.
		if (publishContent.equals("")) {
			Toast.makeText(this, getString(R.string.no_comment),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			showDialog();

			// 评论
			PublishContentThread pcThread = new PublishContentThread(
					publishContent, referContentID, handler, "");
			// The extra empty-string argument selects the comment form of PublishContentThread
			// rather than the forward form used by blogRefer.
			pcThread.start();
		} catch (Exception e) {
			myProgressDialog.closeProgressDialog();
			e.printStackTrace();
		}

		// 如果同时转发
		if (mCheckBox.isChecked()) {
			// The forward goes out with the same text and null in place of the handler, and is
			// started separately from the comment.
			try {
				// 转发
				PublishContentThread pcThread = new PublishContentThread(
						publishContent, referContentID, null);
				pcThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 显示进度对话框 */
	private void showDialog() {
		// The dialog is created once and reused on later publishes.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(null);
	}

	/**
	 * What-codes checked by the handler; COMM_SHOW_TOAST is sent by blogWrite,
	 * PUBLISH_REDIRECT_RESULT carries a result string in obj.
	 */
	private final int COMM_ACTIVITY_ERROR = 5;
	private final int COMM_SHOW_TOAST = 6;

	private final int PUBLISH_REDIRECT_RESULT = 8;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message first closes the progress dialog, so an error message ends the waiting
			// state without further action.
			if (myProgressDialog != null) {
				myProgressDialog.closeProgressDialog();
			}

			if (msg.what == COMM_SHOW_TOAST) {
				Toast.makeText(BlogWriteActivity.this,
						R.string.no_img_file, Toast.LENGTH_SHORT).show();
			} else if (msg.what == COMM_ACTIVITY_ERROR) {
				// 通信错误时只关闭进度对话框
			} else if (msg.what == PUBLISH_REDIRECT_RESULT) {

				String result = "成功！";
				// "0" means success; e.g. obj "0" in forward mode shows "微博转发成功！", while any other
				// value shows "微博转发失败！".
				if (!((String) msg.obj).equals("0")) {
					result = "失败！";
				}

				String temp = "";
				if (BLOGMODE == BLOGWRITE) {
					temp = "微博发布";
				} else if (BLOGMODE == BLOGREFER) {
					temp = "微博转发";
				} else if (BLOGMODE == BLOGREPLY) {
					temp = "微博评论";
				}
				Toast.makeText(BlogWriteActivity.this, temp + result,
						Toast.LENGTH_SHORT).show();
				// The screen closes after the toast whether the request succeeded or failed.
				finish();
			}
		}
	};

	/*************************** 图片处理 **************************************/
	private void invokeCamera() {
		// Saves the camera image under localTempImgDir on external storage, creating the directory
		// first, and shows no_sdcard when storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				// EXTRA_OUTPUT makes the camera app write the full image to the given file instead
				// of returning a small bitmap in the result intent.
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.no_camera_dir),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_sdcard),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// 清理缓存目录
		ZakiUtil.clearCachePath();
		// The cache is cleared first, so each shot starts from an empty cache; the millisecond
		// timestamp gives the file a fresh name.
		String strTempPath = ZakiUtil.getCachePath();
		String strTimeTag = "" + System.currentTimeMillis();
		m_strFilePhoto = strTempPath + strTimeTag + ".jpg";

		try {
			File picture = new File(m_strFilePhoto);
			if (picture.exists()) {
				picture.delete();
			}
		} catch (Exception err) {
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full-size photo to this file, which onActivityResult later
		// loads from m_strFilePhoto.
		Uri uriPicture = Uri.fromFile(new File(m_strFilePhoto));

		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPicture);

		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 图片列表
	 */
	private void invokePhoto() {
		// The picker returns a content Uri, which onActivityResult turns into a file path with
		// getPath.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	// 关联人按钮事件触发
	private void refer() {
		int nIndex = publishEdit.getSelectionStart();
		Editable edit = publishEdit.getEditableText();
		// A cursor at the very end or an invalid position appends; e.g. with text "ab" and the
		// cursor at 2, "@" is appended, and at 1 it is inserted between the letters.
		if (nIndex < 0 || nIndex >= edit.length()) {
			edit.append("@");
		} else {
			edit.insert(nIndex, "@");
		}
	}

	/**
	 * Paths of the scaled image and thumbnail in the send directory, and the decoded thumbnail
	 * shown in postImg; they are set only after both files are moved.
	 */
	private String m_strNailFile = "";
	private String m_strDestFile = "";
	private Bitmap m_bmpNailFile = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes are ignored, leaving any earlier attachment as
		// it was.
		if ((resultCode == RESULT_OK)
				&& ((requestCode == REQUEST_PHOTO) || (requestCode == REQUEST_CAMERA))) {
			// Camera results reuse the path chosen in takePhoto; gallery results replace it with
			// the path resolved from the Uri.
			String strTempFile = m_strFilePhoto;
			if (requestCode == REQUEST_PHOTO) {
				Uri urlSelectedImage = data.getData();
				if (null == urlSelectedImage) {
					return;
				}
				strTempFile = getPath(urlSelectedImage);
			}

			// 获取原始图片
			if ((strTempFile == null) || strTempFile.equals(""))
				return;
			// Both outputs share one timestamp, e.g. 1234_s.jpg for the scaled image and
			// 1234_n.jpg for the thumbnail, so the pair is easy to match.
			String strTempPath = ZakiUtil.getCachePath();
			String strTimeTag = "" + System.currentTimeMillis();
			String strDestFileTemp = strTempPath + strTimeTag + "_s.jpg";
			String strNailFileTemp = strTempPath + strTimeTag + "_n.jpg";
			try {
				File picture = new File(strDestFileTemp);
				if (picture.exists()) {
					picture.delete();
				}
				picture = new File(strNailFileTemp);
				if (picture.exists()) {
					picture.delete();
				}
			} catch (Exception err) {
			}

			try {
				File fileTemp = new File(strTempFile);
				if (!fileTemp.exists()) {
					Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
					return;
				}

				// Every early return below leaves postImg hidden or showing the earlier picture,
				// so blogWrite keeps using its previous choice.
				Bitmap bitmapSrc = ZakiUtil.getLocalBitmap(strTempFile);
				if (bitmapSrc == null)
					return;

				// 调整到合适的图片大小
				int nWidthDst = 440;
				int nHeightSrc = bitmapSrc.getHeight();
				int nWidthSrc = bitmapSrc.getWidth();

				Matrix matrix = new Matrix();
				// The scale fits the width to 440 and keeps the aspect ratio; e.g. 1000x750 gives
				// 0.44 and a 440x330 image.
				float fWidthScale = (float) nWidthDst / (float) nWidthSrc;
				matrix.postScale(fWidthScale, fWidthScale);
				Bitmap bitmapDst = Bitmap.createBitmap(bitmapSrc, 0, 0,
						nWidthSrc, nHeightSrc, matrix, true);
				// 回收源文件
				if (null != bitmapSrc && !bitmapSrc.isRecycled()) {
					// The source bitmap is freed as soon as the scaled copy exists, keeping only
					// one large bitmap in memory.
					bitmapSrc.recycle();
				}

				if (bitmapDst == null) {
					return;
				}

				try {
					File fileDstBmp = new File(strDestFileTemp);
					BufferedOutputStream bos;

					bos = new BufferedOutputStream(new FileOutputStream(
							fileDstBmp));
					// Saved as JPEG at quality 80 into the cache before it is moved.
					bitmapDst.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				} catch (Exception err) {
					if ((null != bitmapDst) && !bitmapDst.isRecycled()) {
						bitmapDst.recycle();
					}
					return;
				}

				// 保存略缩图
				int nWidthNail = 66;
				nWidthSrc = bitmapDst.getWidth();
				nHeightSrc = bitmapDst.getHeight();
				// Uses the scaled image's width; e.g. 66/440 = 0.15 turns 440x330 into a thumbnail
				// of about 66x50.
				fWidthScale = nWidthNail / (float) nWidthSrc;
				int nHeightNail = (int) (nWidthNail * fWidthScale);
				matrix = new Matrix();
				matrix.postScale(fWidthScale, fWidthScale);
				Bitmap bitmapNail = Bitmap.createBitmap(bitmapDst, 0, 0,
						nWidthSrc, nHeightSrc, matrix, true);
				if (bitmapNail == null) {
					if ((null != bitmapDst) && !bitmapDst.isRecycled()) {
						bitmapDst.recycle();
					}
					return;
				}

				try {
					File fileNailBmp = new File(strNailFileTemp);
					BufferedOutputStream bos;

					bos = new BufferedOutputStream(new FileOutputStream(
							fileNailBmp));

					bitmapNail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				} catch (Exception err) {
					if ((null != bitmapDst) && !bitmapDst.isRecycled()) {
						bitmapDst.recycle();
					}
					if ((null != bitmapNail) && !bitmapNail.isRecycled()) {
						bitmapNail.recycle();
					}
					return;
				}
				// 回收图片
				if ((null != bitmapNail) && !bitmapNail.isRecycled()) {
					// Only the thumbnail bitmap is freed here; the thumbnail is decoded again from
					// its file below for display.
					bitmapNail.recycle();
				}

				// 移动文件到发送目录
				String strDestFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag
						+ "_s.jpg";
				String strNailFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag
						+ "_n.jpg";
				// Both files are renamed from the cache into the send directory, and a failed
				// rename or a missing file stops the whole pick.
				File picture = new File(strDestFileTemp);
				if (picture.exists()) {
					if (!picture.renameTo(new File(strDestFile))) {
						return;
					}
				} else {
					return;
				}
				picture = new File(strNailFileTemp);
				if (picture.exists()) {
					if (!picture.renameTo(new File(strNailFile))) {
						return;
					}
				} else {
					return;
				}

				m_strDestFile = strDestFile;
				m_strNailFile = strNailFile;
				// blogWrite reads this field as the upload path, so from now on the send-directory
				// image is what gets posted.
				localTempImgFileName = m_strDestFile;

				// 显示图片
				m_bmpNailFile = ZakiUtil.getLocalBitmap(m_strNailFile);
				// The thumbnail becomes visible only if it decodes, and that visibility is what
				// makes blogWrite upload the image.
				if (m_bmpNailFile != null) {
					postImg.setImageBitmap(m_bmpNailFile);
					postImg.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/** 根据uri得到文件路径 */
	public String getPath(Uri uri) {
		// Only the DATA column, which holds the file path of the image, is requested.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// Reads the file path from the DATA column of the first row of the activity-managed
		// cursor; null when the provider gives no cursor, no DATA column or no row.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
			return null;
		}
		int nIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(nIndex);
	}

	/**
	 * Writes the bitmap as PNG into localTempImgDir on external storage, creating the directory
	 * when absent; the quality value has no effect for PNG.
	 */
	private void copyPhotoToCameraDir(Bitmap bitmap) {
		try {
			// 把图片保存到sdcard上
			File dir = new File(Environment.getExternalStorageDirectory() + "/"
					+ localTempImgDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name comes from localTempImgFileName, which onActivityResult may already
			// have replaced with a full path.
			File imgFile = new File(dir, localTempImgFileName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(imgFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
