/*
 * Lets the user view and edit blog profile settings and upload a new head image. onCreate clears a
 * cache directory, binds the views, loads the current settings with a NetTask and then creates a
 * Handler for toasts. The shared callback back sorts results by type: a BlogSettingEntity fills
 * the fields and the category list, and a LoginResult shows its message. Edits go through dialogs
 * that write straight into the TextViews, and saving reads them back into a new entity that is
 * posted to the same URL. A picked or captured photo is scaled in onActivityResult and then
 * uploaded on a separate thread at save time.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.ImageNetConnection;
import com.zalrorix.framework.net.ImageNetResultInterface;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.login.LoginResult;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingEntity;
import com.zalrorix.portals_package197.parse.blog.setting.BlogSettingParse;
import com.zalrorix.portals_package197.parse.search2_2.Category;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * 博客设置界面
 */
public class BlogSetActivity extends Activity {
	private TextView userNick;
	private TextView userCategory;
	private TextView userSex;
	private TextView homeTel;
	private TextView userEmail;
	private ImageView userIcon;
	private TextView userNameView;
	private FileManager blogMessageFM = null;
	/**
	 * Replaced by each loaded BlogSettingEntity and null until the first load, so setCategory
	 * shows nothing and category_name_to_id returns "" before that.
	 */
	private List<Category> categoryList = null;
	/**
	 * Head image location from the last load; setImg treats it as a local path when such a file
	 * exists and as a URL to download otherwise.
	 */
	private String headIconUrl = null;
	/**
	 * One listener shared by every clickable view; it picks the action by view id.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save_blog:
				saveBlogSetting();
				break;
			case R.id.user_icon:
				setUserIcon();
				break;
			case R.id.user_nick:
				setUserNick();
				break;
			case R.id.user_category:
				setCategory();
				break;
			case R.id.user_sex:
				setSex();
				break;
			case R.id.user_home_tel:
				setHomeTel();
				break;
			case R.id.user_email:
				setEmail();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_setting);
		blogMessageFM = new FileManager("portals_package197/blog/message");
		blogMessageFM.deleteAllFile(); // 先删除缓存
		initView();
		// The fetch starts before the Handler exists; every sender checks m_handler for null, so a
		// message sent before createHandler would be dropped rather than fail.
		netWork_getBlogMessage();
		createHandler();
	}
	
	@Override
	public void onDestroy() {
		removeHandler();
		super.onDestroy();
	}

	/**
	 * Loads the current settings with a parser that is given no entity, while saveBlogSetting
	 * passes a filled one; both post to mainurl4, and the result arrives in back, which also
	 * closes the progress dialog.
	 */
	private void netWork_getBlogMessage() {
		NetTask netTask = new NetTask(back, new BlogSettingParse(), this);
		// The dialog is created once and reused by both load and save, so back can always close
		// it.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		String url = getString(R.string.mainurl4);
		netTask.execute(url);
	}

	private void initView() {
		Button btn = (Button) findViewById(R.id.back);
		btn.setOnClickListener(clickBtn);
		btn = (Button) findViewById(R.id.save_blog);
		btn.setOnClickListener(clickBtn);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userIcon.setOnClickListener(clickBtn);
		userNameView = (TextView) findViewById(R.id.user_name);
		userNick = (TextView) findViewById(R.id.user_nick);
		userNick.setOnClickListener(clickBtn);
		userCategory = (TextView) findViewById(R.id.user_category);
		userCategory.setOnClickListener(clickBtn);
		userSex = (TextView) findViewById(R.id.user_sex);
		userSex.setOnClickListener(clickBtn);
		homeTel = (TextView) findViewById(R.id.user_home_tel);
		homeTel.setOnClickListener(clickBtn);
		userEmail = (TextView) findViewById(R.id.user_email);
		userEmail.setOnClickListener(clickBtn);
	}

	/**
	 * Two separate sends: the text settings go through a NetTask, and the prepared head image goes
	 * through an upload thread; neither waits for the other.
	 */
	private void saveBlogSetting() {
		BlogSettingEntity blogMessage = new BlogSettingEntity();
		fill_BlogSettingEntity(blogMessage);
		NetTask netTask = new NetTask(back, new BlogSettingParse(blogMessage), this);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		String url = getString(R.string.mainurl4);
		netTask.execute(url);
		
		// m_strDestFile stays "" until onActivityResult has moved both images into place; it is
		// never reset afterwards, so each later save uploads the same file again.
		if( !m_strDestFile.equals("") ){ 
			try {
				File picture = new File(m_strDestFile);
				if( !picture.exists() ){
					if( m_handler != null ){
						Message msgCurr = m_handler.obtainMessage();
						msgCurr.what = COMM_SHOW_TOAST;
						msgCurr.obj = "未发现文件";
						msgCurr.sendToTarget();
					}
				}else{
					// The form field sent with the image has an empty body.
					new ThreadUploadPicture(m_strDestFile, "").start();
				}
			} catch (Exception e) {
			}
		}
	}

	private void updateHeadIcon() {
		if (headIconUrl == null || headIconUrl.equals("")) {
			return;
		}
	}

	/**
	 * Copies the trimmed text of each view into the entity; the category id is looked up again
	 * from the displayed name, not taken from the tag that setCategory stores.
	 */
	private void fill_BlogSettingEntity(BlogSettingEntity blogMessage) {
		blogMessage.setUserName(userNameView.getText().toString().trim());
		String nick = userNick.getText().toString().trim();
		if (nick == null)
			nick = "";
		blogMessage.setNickName(nick);
		String categoryName = userCategory.getText().toString().trim();
		if (categoryName == null)
			categoryName = "";
		// Example: a displayed name that matches no loaded category, or an empty name, gives id ""
		// while the name itself is still sent.
		blogMessage.setCategoryId(category_name_to_id(categoryName));
		blogMessage.setCategoryName(categoryName);
		if (userSex.getText() != null) {
			blogMessage.setSex(userSex.getText().toString().trim());
		} else {
			blogMessage.setSex("");
		}
		String email = userEmail.getText().toString().trim();
		if (email == null)
			email = "";
		blogMessage.setEmail(email);
		String tel = homeTel.getText().toString().trim();
		if (tel == null) {
			tel = "";
		}
		blogMessage.setHomeTel(tel);
	}

	/**
	 * Linear scan that returns the id of the first category whose name matches exactly; with
	 * duplicate names the earlier entry wins, and no match gives "".
	 */
	private String category_name_to_id(String name) {
		if (name.equals("")) {
			return "";
		}
		if (categoryList == null || categoryList.size() <= 0) {
			return "";
		}
		Iterator<Category> categoryIterator = categoryList.iterator();
		while (categoryIterator.hasNext()) {
			Category category = categoryIterator.next();
			if (category.getCategoryName().equals(name)) {
				return category.getCategoryId();
			}
		}
		return "";
	}

	/**
	 * The positive button opens the camera through takePhoto and the negative one opens the
	 * gallery through invokePhoto; both return their image through onActivityResult.
	 */
	private void setUserIcon() {
		// 从本地相册中选择一张图片，或者拍照
		new AlertDialog.Builder(BlogSetActivity.this).setTitle("上传头像")
				.setPositiveButton("拍照上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						takePhoto();
					}
				}).setNegativeButton("本地上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invokePhoto();
					}
				}).show();
		 
		
	}

	private void setUserNick() {
		showDialog(getString(R.string.set_nick), userNick);
	}

	/**
	 * Builds a vertical list with one inflated TextView per loaded category; a tap copies its name
	 * and id to userCategory and closes the dialog.
	 */
	private void setCategory() {
		LinearLayout mLayout = new LinearLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setLayoutParams(lp);
		if (categoryList != null) {
			final Dialog dlg = new Dialog(this);
			for (int i = 0; i < categoryList.size(); i++) {
				final String idString = categoryList.get(i).getCategoryId();
				final String nameString = categoryList.get(i).getCategoryName();
				TextView mTextView = (TextView) getLayoutInflater().inflate(R.layout.array_textview, null);
				mTextView.setText(nameString);
				mTextView.setTag(idString);
				mTextView.setClickable(true);
				mTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userCategory.setText(nameString);
						userCategory.setTag(idString);
						dlg.cancel();
					}
				});
				mLayout.addView(mTextView);
			}
			dlg.setTitle(getString(R.string.set_category));
			dlg.setContentView(mLayout);
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
		}
	}

	/**
	 * Writes the literal label into userSex, which fill_BlogSettingEntity later sends as the sex
	 * value.
	 */
	private void setSex() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.set_sex))
				.setPositiveButton("男", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userSex.setText("男");
					}
				}).setNegativeButton("女", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userSex.setText("女");
					}
				}).show();

	}

	private void setHomeTel() {
		showDialog(getString(R.string.set_home_tel), homeTel);
	}

	private void setEmail() {
		showDialog(getString(R.string.set_email), userEmail);
	}

	private void showDialog(String title, final TextView textView) {
		final EditText edit = new EditText(this);
		edit.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		edit.setSingleLine();
		new AlertDialog.Builder(this).setTitle(title).setView(edit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String setContent = edit.getText().toString().trim();
						if (!setContent.equals("")) {
							textView.setText(setContent);
						}
					}

				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result for one of the two request codes; a camera result reads
		// the file that takePhoto chose, and a gallery result resolves the returned URI with
		// getPath.
		if (resultCode == Activity.RESULT_OK && ((requestCode == REQUEST_PHOTO) || (requestCode == REQUEST_CAMERA))) { 
			
			String strTempFile = m_strFilePhoto;
			if( requestCode == REQUEST_PHOTO ){
				Uri urlSelectedImage = data.getData();
	            if( urlSelectedImage == null ){
	            	return;
	            }
	            
	            strTempFile = getPath(urlSelectedImage); 
			}
			
			if( (strTempFile == null) || strTempFile.equals("") ){
				return;
			}
			
			// Both temporary names share one millisecond tag, e.g. tag 12345 gives 12345_s.jpg for
			// the scaled image and 12345_n.jpg for the thumbnail.
			String strTempPath = ZakiUtil.getCachePath();
			String strTimeTag = "" + System.currentTimeMillis();
			final String strDestFileTemp = strTempPath + strTimeTag + "_s.jpg";
			final String strNailFileTemp = strTempPath + strTimeTag + "_n.jpg";
			
			try {
				File picture = new File(strDestFileTemp);
			    if (picture.exists()) {
			    	picture.delete();
			    }
				File nailPicture = new File(strNailFileTemp);
			    if (nailPicture.exists()) {
			    	nailPicture.delete();
			    }
			} catch (Exception e) {
			}
			
			Bitmap bitmapSrc = null;
			boolean bRet = true;
			int nWidthSrc = 0;
			int nHeightSrc = 0;
			// The scaled image is 440 px wide and the thumbnail 66 px wide; heights follow the
			// source aspect ratio.
			final int nWidthDst = 440;
			final int nWidthNail = 66;
			Bitmap bitmapDst = null;
			float fWidthScale = 0.0f;
			try {
				File fileTest = new File(strTempFile);
				if (fileTest.exists()) {
			    	bitmapSrc = ZakiUtil.getLocalBitmap(strTempFile);
			    }else{
			    	bRet = false;
			    	if( m_handler != null ){
						Message msg = m_handler.obtainMessage();
						msg.what = COMM_SHOW_TOAST;
						msg.obj = "文件不存在";
						msg.sendToTarget();
					}
			    }
				
			    if( !bRet || (bitmapSrc == null) ){
			    	bRet = false;
			    }else{
			    	nWidthSrc = bitmapSrc.getWidth();
			 	    nHeightSrc = bitmapSrc.getHeight();
				    
				    // A uniform scale keeps the aspect ratio: a 1320x990 source gives 440/1320 ≈
				    // 0.333 and a result of about 440x330.
				    fWidthScale = (float) nWidthDst / nWidthSrc;
				    Matrix matrix = new Matrix();
			        matrix.postScale(fWidthScale, fWidthScale);
			        bitmapDst = Bitmap.createBitmap(bitmapSrc, 0, 0, nWidthSrc, nHeightSrc, matrix, true);
			        
			        // The source bitmap is released once the scaled copy exists, so the two
			        // full-size bitmaps are not kept in memory through the rest of the work.
			        if( !bitmapSrc.isRecycled() && (bitmapSrc != null) ){
			        	bitmapSrc.recycle();
			        }
			        bitmapSrc = null;
			    }
			} catch (Exception e) {
				bRet = false;
			}
			// Any failure so far, whether a missing file, a failed decode or an exception, frees
			// the scaled bitmap and leaves m_strDestFile unchanged, so a later save uploads
			// nothing new.
			if( !bRet || bitmapDst == null ){
				if( bitmapDst != null ){
		        	if( !bitmapDst.isRecycled() && (bitmapDst != null) ){
		        		bitmapDst.recycle();
		        	}
		        	bitmapDst = null;
		        }
				return;
			}else{
				try {
					File fileDstBmp = new File(strDestFileTemp);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDstBmp));
	                // JPEG at quality 80; the same setting is used for the thumbnail.
	                bitmapDst.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		    	    bos.flush();
		    	    bos.close();
				} catch (Exception e) {
					bRet = false;
				}
				if( !bRet ){
					if( bitmapDst != null ){
			        	if( !bitmapDst.isRecycled() && (bitmapDst != null) ){
			        		bitmapDst.recycle();
			        	}
			        	bitmapDst = null;
			        }
					return;
				}
			}
			
			try {
				nWidthSrc = bitmapDst.getWidth();
				nHeightSrc = bitmapDst.getHeight();
				
				// Scale computed from the 440 px image: 66/440 = 0.15, so 440x330 becomes about
				// 66x50.
				fWidthScale = (float) nWidthNail / nWidthSrc;
				int nHeightNail = (int)(nWidthNail * fWidthScale);
				Matrix matrix = new Matrix();
		        matrix.postScale(fWidthScale, fWidthScale);
		        Bitmap bitmapNail = Bitmap.createBitmap(bitmapDst, 0, 0, nWidthSrc, nHeightSrc, matrix, true);
		        if( bitmapNail == null ){
		        	if( bitmapDst != null ){
			        	if( !bitmapDst.isRecycled() && (bitmapDst != null) ){
			        		bitmapDst.recycle();
			        	}
			        	bitmapDst = null;
			        }
		        	return;
		        }else{
		        	try {
		        		File fileNailBmp = new File(strNailFileTemp);
		        		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileNailBmp));
		        		bitmapNail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			    	    bos.flush();
			    	    bos.close();
		        	} catch (Exception e) {
		        		bRet = false;
		        	}
		        	if( !bRet ){
						if( bitmapDst != null ){
				        	if( !bitmapDst.isRecycled() && (bitmapDst != null) ){
				        		bitmapDst.recycle();
				        	}
				        	bitmapDst = null;
				        }
						if( bitmapNail != null ){
				        	if( !bitmapNail.isRecycled() && (bitmapNail != null) ){
				        		bitmapNail.recycle();
				        	}
				        	bitmapNail = null;
				        }
						return;
					}
		        }
		        // The thumbnail bitmap is released after it is written; the icon is later shown
		        // from the file that is read back.
		        if( !bitmapNail.isRecycled() && (bitmapNail != null) ){
	        		bitmapNail.recycle();
	        	}
				bitmapNail = null;
				
				// Final names in the send directory reuse the same tag as the temporary files, so
				// the image and its thumbnail stay paired.
				String strDestFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_s.jpg";
				String strNailFile = ZakiUtil.getBlogBmpSendPath() + strTimeTag + "_n.jpg";
				
				// Both temporary files must exist and be renamed. If either step fails the method
				// returns before the paths are recorded, even when the large image has already
				// been moved.
				File picture = new File(strDestFileTemp);
			    if (picture.exists()) {
			    	if( !picture.renameTo(new File(strDestFile)) ) {
			    		return;
			    	}else{
			    		File nailPicture = new File(strNailFileTemp);
					    if (nailPicture.exists()) {
					    	if( !nailPicture.renameTo(new File(strNailFile)) ) {
					    		return;
					    	}
					    }else{
					    	return;
					    }
			    	}
			    }else{
			    	return;
			    }
				
				// Recorded only after both moves succeed: saveBlogSetting uploads the 440 px file,
				// and the thumbnail is shown as the icon.
				m_strDestFile = strDestFile;
				m_strNailFile = strNailFile;
				
				m_bmpNailFile = ZakiUtil.getLocalBitmap(m_strNailFile);
				if( m_bmpNailFile != null )
					userIcon.setImageBitmap(m_bmpNailFile);
				else
					return;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fields that come back null keep their current text, except sex, which is set
	 * unconditionally. The category list is replaced before getDefaultCateName, which depends on
	 * it.
	 */
	private void handleBlogMessage(BlogSettingEntity entity) {
		headIconUrl = entity.getHeadUrl();
		setImg(headIconUrl);
		String userName = entity.getUserName();
		if (userName != null)
			userNameView.setText(userName);
		String nickName = entity.getNickName();
		if (nickName != null)
			userNick.setText(nickName);

		categoryList = entity.getBlogCateList();
		String categoryName = getDefaultCateName(entity);

		userCategory.setText(categoryName);
		String sex = entity.getSex();
		userSex.setText(sex);
		String email = entity.getEmail();
		if (email != null)
			userEmail.setText(email);
		String tel = entity.getHomeTel();
		if (tel != null) {
			homeTel.setText(tel);
		}
	}

	/**
	 * Maps the entity's selected id to a name in categoryList; a null list, an empty or null
	 * selection, or no match gives "".
	 */
	private String getDefaultCateName(BlogSettingEntity entity) {
		if (categoryList == null)
			return "";
		if (entity.getSelected() != null && !entity.getSelected().equals("")) {
			for (int i = 0; i < categoryList.size(); i++) {
				if (entity.getSelected().equals(categoryList.get(i).getCategoryId())) {
					return categoryList.get(i).getCategoryName();
				}
			}
		}
		return "";
	}
	/**
	 * A local file is decoded and shown directly; otherwise a single request with id "detailimg"
	 * is started, and inri applies its result.
	 */
	private void setImg(String path) {
		
		File file = new File(path);
		if( file.exists() ){
			Bitmap bitmap = Constants.getLoacalBitmap(path);
			if( bitmap != null )
				userIcon.setImageBitmap(bitmap);
		}else{
			String[][] strs = new String[1][2];
			strs[0][0] = "detailimg";
			strs[0][1] = path;
			ImageNetConnection inc = new ImageNetConnection(strs, inri, this, false);
			inc.execute();
		}
	}
	
	/**
	 * Decodes the downloaded bytes and shows them only for the "detailimg" id that setImg uses;
	 * empty data, an undecodable image and failures leave the icon as it is.
	 */
	private ImageNetResultInterface inri = new ImageNetResultInterface() {

			@Override
			public void imageNetResultSuccessInterface(String id, byte[] data) {
			
				if (data != null && data.length > 0) {
					
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if( bitmap != null ){
						if( id.equals("detailimg") ){
							userIcon.setImageBitmap(bitmap);
							Debug.out(ZakiUtil.getCachePath());
						}
					}
				}
			}

			@Override
			public void imageNetResultFailInterface(String[] errorMsg) {
				
			}

		};

	private void handleBlogUpdate(LoginResult entity) {
		Toast.makeText(this, entity.getMsg(), Toast.LENGTH_SHORT).show();
	}

	private MyProgressDialog myProgressDialog = null;
	/**
	 * Sorts results by runtime type: the load returns a BlogSettingEntity and the save a
	 * LoginResult. The dialog is closed for every result, including null.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			if (myBaseEntity != null) {
				if (myBaseEntity instanceof BlogSettingEntity) {
					BlogSettingEntity entity = (BlogSettingEntity) myBaseEntity;
					handleBlogMessage(entity);
				} else if (myBaseEntity instanceof LoginResult) {
					LoginResult entity = (LoginResult) myBaseEntity;
					handleBlogUpdate(entity);
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	private String localTempImgDir = "portals_package197/blog";
	private String localTempImgFileName = "camera_photo.png";
	/**
	 * Request codes that let onActivityResult tell gallery results from camera results.
	 */
	private int REQUEST_PHOTO = 1;
	private int REQUEST_CAMERA = 2;
	/**
	 * Set by takePhoto before the camera starts, because a camera result that writes to
	 * EXTRA_OUTPUT carries no path of its own.
	 */
	private String m_strFilePhoto = "";
	
	/**
	 * Needs mounted external storage; asks the camera to write camera_photo.png under
	 * portals_package197/blog there, and shows a toast when storage is missing or the launch
	 * throws.
	 */
	private void invokeCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
				if (!dir.exists())
					dir.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.no_camera_dir), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Clears the cache directory first, then names the capture by the current milliseconds there;
	 * onActivityResult later writes its temporary files to the same directory.
	 */
	private void takePhoto(){
		ZakiUtil.clearCachePath();
		String strTempPath = ZakiUtil.getCachePath();
		String strTimeTag = "" + System.currentTimeMillis();
		m_strFilePhoto = strTempPath + strTimeTag + ".jpg";
		try {
			File picture = new File(m_strFilePhoto);
		    if (picture.exists()) {
		    	picture.delete();
		    }
		} catch (Exception e) {
		}
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uriPicture = Uri.fromFile(new File(m_strFilePhoto));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPicture);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Generic image picker; the returned content URI is resolved to a file path by getPath.
	 */
	private void invokePhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	
	/**
	 * Resolves a content URI to a file path through the media DATA column, using the first row;
	 * null when the provider gives no cursor, no DATA column or no row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
			return null;
		}
		
		int nIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
				
		return cursor.getString(nIndex);
	}
	
	private String m_strNailFile = "";
	private String m_strDestFile = "";
	private Bitmap m_bmpNailFile = null;
	/**
	 * Message code that the handler turns into a toast of the String in msg.obj; a null or empty
	 * text is skipped.
	 */
	int COMM_SHOW_TOAST		= 0x0b;
	private Handler m_handler = null;
	private void createHandler() {
		// A Handler created without a Looper binds to the creating thread, the main thread here,
		// so worker threads can post toasts through it.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if( msg.what == COMM_SHOW_TOAST ){
					String strContent = (String) msg.obj;
					if( (strContent != null) && !strContent.equals("") ){
						Toast.makeText( BlogSetActivity.this, strContent, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	private void removeHandler() {
	}
	
	/**
	 * Sends one file as a multipart POST to mainurl5 and passes the response text, or a fixed
	 * error or cancel string, to the handler. setStop sets the flag that is checked before the
	 * first chunk, before each later chunk and while the response is read.
	 */
	public class ThreadUploadPicture extends Thread{
		private String m_strUploadFile = ""; 
		private String m_strContentBody = "";
		private boolean m_bEndFlag = false;
		
		public ThreadUploadPicture(String strUploadFile, String strContentBody){
			m_strUploadFile = strUploadFile;
			m_strContentBody = strContentBody;
		}
		
		public void setStop(boolean bEndFlag){
			m_bEndFlag = bEndFlag;
		}
		
		@Override
		public void run() {
			
			String strRet = uploadPhoto();
			if( m_handler != null ){
				Message msg = m_handler.obtainMessage();
				// The handler acts only on COMM_SHOW_TOAST (0x0b), so this upload result is not
				// shown.
				msg.what = 0x1;
				msg.obj = strRet;
				msg.sendToTarget();
			}
		}
		
		public String uploadPhoto() {
			File uploadFile = new File(m_strUploadFile);
			if( !uploadFile.exists() ){
				return "未发现图片";
			}
			
			HttpURLConnection conn = null;
	        // Each part opens with "--" plus the boundary and CRLF; the body closes with "--", the
	        // boundary and "--" again, which is why strEnd repeats strHeader.
	        String strHeader = "--";
	        String strBoundary = "*****pushmessage.vendor.example****";
	        String strEnd = strHeader;
	        String strNewLine = "\r\n";
	        
	        try{
	        	// The query carries the user, app and info ids from Constants and mode 11.3.
	        	String strUrl = getString(R.string.mainurl5) + "?userId=" + Constants.mobileNumber + "&appId=" + Constants.app_id + "&infoId=" + Constants.info_id
	    		+ "&mode=11.3";
	        	
		        conn = (HttpURLConnection) new URL(strUrl).openConnection();
	        	
		        conn.setDoInput(true);
		        conn.setDoOutput(true);
		        conn.setUseCaches(false); 

		        conn.setRequestMethod("POST");            
		        conn.setRequestProperty("Connection", "Keep-Alive");
		        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary);

		        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		        
		        //无法直接通过重定向UTF-8编码，利用byte数组
				dos.writeBytes(strHeader + strBoundary + strNewLine);
				dos.writeBytes("Content-Disposition: form-data; name=\"content_body\"" + strNewLine);
				dos.writeBytes(strNewLine);
				dos.write(m_strContentBody.getBytes("UTF-8"));
				dos.writeBytes(strNewLine);	
		        
		        dos.writeBytes(strHeader + strBoundary + strNewLine);
		        // The file part is always named temppicture.jpg whatever the local file is called.
		        dos.writeBytes("Content-Disposition: form-data; name=\"pushmessage\"; filename=\"temppicture.jpg\"" + strNewLine);
		        dos.writeBytes("Content-Type: application/octet-stream" + strNewLine);
		        dos.writeBytes(strNewLine);
		        
		        // Chunk size is min(bytes available, 4096). A 10,000-byte file goes out as 4096,
		        // 4096 and 1808 bytes; then available is 0, the read of length 0 returns 0 and the
		        // loop ends. An empty file writes no file bytes at all.
		        int maxBufferSize= 1024 * 4;//开辟小段空间多次传送
		        FileInputStream fileIs = new FileInputStream(new File(m_strUploadFile));
		        int bytesAvailable = fileIs.available();
		        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		        // Sized by the first chunk; later sizes never exceed it, because the remaining
		        // byte count only shrinks.
		        byte[] byteBuffer = new byte[bufferSize];
		          
		        int bytesRead = fileIs.read(byteBuffer, 0, bufferSize);
		        
		        if( m_bEndFlag ){
		        	fileIs.close();
			        dos.close();
			        
			        Debug.out("取消发送图片");
			        return "取消发送图片";
		        }
		        
		        while (bytesRead > 0){  
		        	if( m_bEndFlag ){
		        		fileIs.close();
				        dos.close();
		        		
			        	return "取消发送图片";
			        }
		        	
		            dos.write(byteBuffer, 0, bufferSize);  
		            bytesAvailable = fileIs.available();  
		            bufferSize = Math.min(bytesAvailable, maxBufferSize);  
		            bytesRead = fileIs.read(byteBuffer, 0, bufferSize);  
		        }
	
		        // CRLF ends the file data before the closing boundary.
		        dos.writeBytes(strNewLine);
		        dos.writeBytes(strHeader + strBoundary + strEnd + strNewLine);
		        fileIs.close();
		        
		        dos.flush();
		        dos.close();
	        }catch (Exception e) {
			   e.printStackTrace();
			   Debug.out("发送图片出错");
		       return "发送图片出错";
		    }
	        
	        // Response lines are joined without separators, so a multi-line reply arrives as one
	        // string.
	        String strContent = "";
		    DataInputStream inStream = null;
		    try {
		    	inStream = new DataInputStream(conn.getInputStream());
		    	String strRsp = "";
		    	
		        while ( ((strRsp = inStream.readLine()) != null) ){
		        	if( m_bEndFlag ){
		        		inStream.close();
		        		
			        	return "取消发送图片";
			        }
		        	
		        	strContent += strRsp;
		        }
		        inStream.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	Debug.out("发送图片出错");
		    	return "发送图片出错";
		    }
		    
		    Debug.out(strContent);
		    return strContent;
		}
}
}
