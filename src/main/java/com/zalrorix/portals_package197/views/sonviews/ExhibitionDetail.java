/*
 * Shows one exhibition in a WebView with two pages, details and comments, plus a bottom bar for
 * writing a comment, bookmarking into the local database and sharing. The exhibition arrives as a
 * serializable intent extra, and btnSelect records which page is loaded; it steers the back
 * button, the comment button and the state saved with a bookmark. Posting a comment goes through
 * netWork, whose callback reloads the comment page on success. Pages can call two JavaScript
 * bridges: one downloads a tapped image into a popup that can save it as PNG, the other hides or
 * shows the top and bottom bars.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.comment.Comment2;
import com.zalrorix.portals_package197.net.DownloadTask;
import com.zalrorix.portals_package197.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package197.parse.comment.CommentParse;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.views.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

/**
 * 展览详情
 */
public class ExhibitionDetail extends BaseActivity {
	private Exhibition mExhibition;
	private WebView mWebview;
	private final String COMMENT = "comment";
	private final String EXHIBITION = "exhibition";
	/**
	 * Set to 1 whenever a comment URL is loaded and back to 0 when the back button returns to the
	 * details page.
	 */
	private int btnSelect = 0;// 0：详情 1：评论
	private Handler mHandler = new Handler();
	/**
	 * Flipped by the fullScreen bridge so each call reverses the previous one.
	 */
	private boolean isFullScreen;
	/**
	 * Stays false until the downloaded bitmap is set on imgview, so the save button does nothing
	 * before the image has arrived.
	 */
	private boolean isShow = false;
	
	
	/**
	 * Built by parserName from the tapped image URL and reused by the popup's save button as the
	 * file name.
	 */
	private String saveImageName = null;
	/**
	 * Name under which pages reach the image-download bridge.
	 */
	private final String showImg = "showImg";
	DbProvider<Exhibition> db;
	private NetTask netTask = null;
	/**
	 * Built with this activity as context before onCreate runs; shown by netWork and closed by the
	 * send callback.
	 */
	private MyProgressDialog myProgressDialog = new MyProgressDialog(this,
			"正在加载中...");
	private TextView btnComment;
	private Button button;
	private EditText edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibition_detail);
		// Every listener below reads this field; when the extra is absent, most branches skip
		// their work through null checks.
		mExhibition = (Exhibition) getIntent().getSerializableExtra("mExhibition");
		if(db == null){
			db = new DbProvider<Exhibition>(this,Exhibition.class);
		}
		initMainView();
		initCollectionBtn();
		initShareBtn();
		initWebContent();
		//收藏状态为评论时，直接显示评论
		if(mExhibition != null && COMMENT.equals(mExhibition.getCollectionState())){
			mWebview.loadUrl(mExhibition.getCommentUrl());
			btnComment.setVisibility(View.INVISIBLE);
			btnSelect = 1;
		}
	}
	private void initMainView(){
		TextView btnBack = (TextView) findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On the comment page, back returns to the details page instead of closing the
				// activity.
				if (btnSelect == 1) {
					String tempUrl = mExhibition.getContentUrl();
					String str_url = tempUrl;
					// Local content URLs are loaded as they are; remote ones get the font size,
					// the y/n flag from Constants.isTurn and the user name appended as query
					// parameters, the same way as every other load in this class.
					if(!tempUrl.contains("content://")){
						str_url = tempUrl+"&from=android&fontsize=" + Constants.textSize + "&p="
								+ (Constants.isTurn ? "y" : "n")
								+ "&username=" + Constants.mobileNumber;
					}
					if (mExhibition != null) {
						mWebview.loadUrl(str_url);
						btnComment.setVisibility(View.VISIBLE);
					}
					btnSelect = 0;
				} else {
					finish();
				}
			}
		});
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		mainView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		final LinearLayout bottom = (LinearLayout)findViewById(R.id.bottom);
		bottom.setVisibility(View.VISIBLE);
		bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		btnComment = (TextView) findViewById(R.id.comment);
		btnComment.setVisibility(View.VISIBLE);
		btnComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only acts on the details page; the button is hidden while comments are shown.
				if (btnSelect == 0 && mExhibition != null) {
					String tempUrl = mExhibition.getCommentUrl();
					String str_comment = tempUrl;
					if(!tempUrl.contains("content://")){
						str_comment = tempUrl+ "&from=android&fontsize="+ Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")
								+ "&username=" + Constants.mobileNumber;
					}
					mWebview.loadUrl(str_comment);
					btnComment.setVisibility(View.INVISIBLE);
					btnSelect = 1;
				}
			}
		});
		
		edit = (EditText)this.findViewById(R.id.comment_edit);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard, puts the pencil icon back when the field is
				// empty, and swaps the send button out for the bookmark and share icons.
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);	
					if(edit.getText().toString().length() == 0){
						Drawable drawable = getResources().getDrawable(R.drawable.write_comment);
						edit.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);//设置左边的图标
					}
					edit.invalidate();//刷新界面
					// Every child is removed before any is added again, because addView throws if
					// the view still has a parent; removeView on a view that is not a child does
					// nothing.
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initCollection());
					bottom.addView(initShare());
				}else{
					// Gaining focus clears the icon and leaves only the send button beside the
					// input field.
					edit.setCompoundDrawables(null,null,null,null);
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initButton());
				}
				
			}
		});
	}
	//分享按钮
	private View share;
	private OnClickListener clickShare = new OnClickListener() {
		
		public void onClick(View v) {
			WeiBoDialog(mExhibition);
		}
	};
	/**
	 * Looks the view up once and caches it, so the focus listener removes and re-adds the same
	 * instance.
	 */
	public View initShare(){
		if(share == null){
			share = this.findViewById(R.id.share);
		}
		
		return share;
	}
	//收藏按钮
	private View collectionView;
	public View initCollection(){
		if(collectionView == null){
			collectionView = this.findViewById(R.id.collection);
		}
		
		return collectionView;
	}
	
	//发送按钮
	public Button initButton(){
		// Created and wired only on the first call; later calls return the same button so it can
		// be removed and added repeatedly.
		if(button == null){
			button = new Button(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_VERTICAL;
			layout.setMargins(10,10, 10, 10);
			button.setLayoutParams(layout);
			button.setBackgroundResource(R.drawable.click_comment_enter);
			button.setText(R.string.send_comment);
			button.setTextColor(Color.BLACK);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					edit.clearFocus();
					// Sending needs a login with a non-empty mobile number, and a comment that is
					// not blank after trimming.
					if (!Constants.isLogIn
							|| Constants.mobileNumber.equals("")) {
						showLoginTipDialog();
						return;
					}
					String contentString = edit.getText().toString();
					String id = mExhibition.getId();
					if (contentString.trim().equals("")) {
						Toast.makeText(ExhibitionDetail.this,
								R.string.nocomment, Toast.LENGTH_SHORT).show();
						return;
					}
					//发送评论
					netWork(back,
							new CommentParse(Constants.companyId,
									Constants.ExhibitionSection, id,
									contentString, Constants.mobileNumber), true);
				}
			});
		}
		
		return button;
		
	}
	/**
	 * Shows the progress dialog when asked, then starts a new NetTask that posts the parser's
	 * request to the mainurl3 address and hands the parsed entity to ntri.
	 */
	public void netWork(NetTaskResultInterface ntri, AbstractBaseParser baseparser, boolean isShowLoading) {
		if (isShowLoading) {
			myProgressDialog.showProgressDialog(null);
		}
		if (netTask != null) {
			netTask = null;
		}
		final String url = getString(R.string.mainurl3);
		netTask = new NetTask(ntri,baseparser,this);
		netTask.execute(url);
	}
	/**
	 * 发送评论
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		// Only a Comment2 result is acted on; any other or null result just closes the progress
		// dialog.
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof Comment2) {
				String resrut = ((Comment2) myBaseEntity)
						.getResult();
				String mes = ((Comment2) myBaseEntity).getMsg();
				// A "yes" result opens the comment page so the new comment can be seen; otherwise
				// the server's message is shown.
				if ("yes".equals(resrut)) {
					Toast.makeText(ExhibitionDetail.this,
							R.string.send_comment_success,
							5000).show();
					if (mExhibition != null) {
						String tempUrl = mExhibition.getCommentUrl();
						String str_comment =	tempUrl;
						if(!tempUrl.contains("content://")){
							str_comment = tempUrl+ "&from=android&fontsize="+ Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")
									+ "&username=" + Constants.mobileNumber;
						}
						mWebview.loadUrl(str_comment);
						btnComment.setVisibility(View.INVISIBLE);
						btnSelect = 1;
					}
				} else {
					Toast.makeText(ExhibitionDetail.this, mes, 5000)
							.show();
				}
			}
			// Runs on every path, so the dialog opened by netWork is always closed.
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * 收藏
	 */
	private void initCollectionBtn() {
		ImageView collection = (ImageView) findViewById(R.id.collection);
		collection.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mExhibition != null) {
					// Matches by example so an exhibition already in the database is not stored
					// twice.
					List<Exhibition> temp = db.findAllByExample(mExhibition);
					int i = temp.size();
					// The saved state records which page was open, and onCreate uses it to reopen
					// on that page.
					if (i == 0) {
						if (btnSelect == 0) {
							mExhibition.setCollectionState(EXHIBITION);
						} else {
							mExhibition.setCollectionState(COMMENT);
						}
						mExhibition.collectionData = new Date().toString();
						db.store(mExhibition);
						Toast.makeText(ExhibitionDetail.this,
								R.string.collection_success, 5000).show();
					} else {
						Toast.makeText(ExhibitionDetail.this,
								R.string.collection_successed, 5000).show();
					}
					db.close();
				}
			}
		});
	}
	@Override
	protected void onStop() {
		// Closes the provider each time the activity stops.
		db.close();
		super.onStop();
	}

	private void initShareBtn() {
		ImageButton share = (ImageButton) findViewById(R.id.share);
		share.setOnClickListener(clickShare);
	}
	public String[] weiboTypes = { "sina", "qq", "163" };
	private void WeiBoDialog(Exhibition mExhibition) {

		// Share text is the two share strings around the app name, then category, title and the
		// download address, each separated by a space.
		String sharecontent = getString(R.string.share1)
				+ " " + getString(R.string.app_name) + " " + getString(R.string.share2) 
				+ " "+mExhibition.getCategoryName()
				+" "+ mExhibition.getTitle() 
				+ " " + getString(R.string.downloadurl) 
				+ Constants.shareUrl;
		// Plain-text send intent wrapped in a chooser so the user picks the target app.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, sharecontent);
		it.putExtra(Intent.EXTRA_SUBJECT, "标题");
		it.setType("text/plain");
		startActivity(Intent.createChooser(it,
				getString(R.string.share_select)));
	}

	private void initWebContent() {
		mWebview = (WebView) findViewById(R.id.content);
		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebview.setWebViewClient(new WebViewClient() {
			// Links on the same host as the exhibition's content URL stay inside this WebView;
			// others open through an ACTION_VIEW intent. Returning true in both cases stops the
			// WebView loading the link itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站的页面在本WebView中打开；其他网站交给浏览器，不让外站页面调用本地接口
				if (Uri.parse(mExhibition.getContentUrl()).getHost().equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		mWebview.requestFocus(View.FOCUS_DOWN);
		// Bridge reached as showImg.clickMethod(url) from page scripts.
		mWebview.addJavascriptInterface(new Object() {
			public void clickMethod(final String url) {
				// 网页在WebView的线程上调用本方法，弹窗和下载交给主线程
				runOnUiThread(new Runnable() {
					public void run() {
						saveImageName = parserName(url);
						isShow = false;
						// maxWidth asks the server for an image no wider than the screen.
						String temp = url + "&maxWidth="+Constants.screenWidth;
						DownloadTask task = new DownloadTask();
						task.setDownloadInterface(new DownLoadImage() {

							public void onUpload(int index, Object tag, final Bitmap bitmap) {
								// Sets the bitmap as imgview's background, which the save button
								// later reads back, and marks it ready through isShow.
								imgview.post(new Runnable() {
								    public void run() {
								    	if(imgview != null){
											BitmapDrawable drawable = new BitmapDrawable(bitmap);
											imgview.setBackgroundDrawable(drawable);
											isShow = true;
								    	}
								    }
								});
						
							}

							public void onEnd() {
							}
						},ExhibitionDetail.this);
						task.execute(temp);
						// The popup opens at once and shows the image when the download delivers
						// it.
						popup(temp);
					}
				});
			}
		}, showImg);
		if (mExhibition != null) {
			String tempUrl = mExhibition.getContentUrl();
			String str = tempUrl;
			// Same parameter suffix as the back and comment buttons use.
			if(!tempUrl.contains("content://")){
				str = mExhibition.getContentUrl()+ "&from=android&fontsize="+ Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")
						+ "&username=" + Constants.mobileNumber;
			}
			
			mWebview.loadUrl(str);
		}
		// Bridge reached as fullScreen.clickMethod(); the work is posted through mHandler, created
		// with the activity on the main thread, because view visibility must change there.
		mWebview.addJavascriptInterface(new Object() {
			public void clickMethod() {
				mHandler.post(new Runnable() {
					public void run() {
						// Does nothing unless Constants.isFull is set; otherwise hides both bars,
						// or shows them again if they are hidden.
						if (Constants.isFull) {
							if (isFullScreen) {
								findViewById(R.id.top).setVisibility(
										View.VISIBLE);
								findViewById(R.id.bottom).setVisibility(
										View.VISIBLE);
								isFullScreen = false;
							} else {
								findViewById(R.id.top).setVisibility(View.GONE);
								findViewById(R.id.bottom).setVisibility(
										View.GONE);
								isFullScreen = true;
							}
						}
					}
				});
			}
		}, "fullScreen");
	}

	/**
	 * Expects a '!' in the URL and both '=' and '?' after it, or the indexing throws. Example:
	 * "a!img.jpg?id=7" gives tail "img.jpg?id=7"; name1 is "7" and name2 is ".jpg", the text
	 * between the first 'g' and the '?', so the result is "7.jpg".
	 */
	private String parserName(String url) {
		String[] temps = url.split("!");
		String urlEnd = temps[1];
		String name1 = urlEnd.split("=")[1];
		CharSequence c = urlEnd.subSequence(urlEnd.indexOf("g") + 1,
				urlEnd.indexOf("?"));
		String name2 = String.valueOf(c);
		return name1 + name2;
	}

	private ImageView imgview;

	 

	/**
	 * Each call builds a new dialog and repoints imgview at its image view, so a download
	 * finishing later writes into the newest popup.
	 */
	private void popup(String url) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.pic_download);
		imgview = (ImageView) dialog.findViewById(R.id.imageView);
		
		imgview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		
		dialog.findViewById(R.id.download)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Saving needs the bitmap to have arrived and a name with no ".." path
						// segment.
						if (isShow && !hasParentSegment(saveImageName)) {
							byte[] b = Bitmap2Bytes(((BitmapDrawable)imgview.getBackground()).getBitmap());
							// Written as PNG under a folder named after the app.
							FileManager.saveFile(getString(R.string.app_name)+"/"+saveImageName+".png", b);
							Toast.makeText(ExhibitionDetail.this,
									R.string.downlaod2photo, 5000).show();
							dialog.dismiss();
							dialog.cancel();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Splits on both slash kinds and trims each piece, so "a/../b" and "a\ .. \b" give true; null
	 * or names without a ".." piece give false.
	 */
	private boolean hasParentSegment(String name) {
		if (name == null) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the bitmap as lossless PNG into memory; the quality argument has no effect for PNG.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//在软键盘点击返回键时关闭键盘，关闭键盘时设置输入框失去焦点，
		//如直接关闭键盘，实现输入框状态的改变，改变：图标、按钮、显示
		if(KeyEvent.KEYCODE_BACK == event.getKeyCode() && edit.getText().toString().length() == 0){
				edit.clearFocus();
			}
	
		
		// The event is always passed on, so back still works normally after the focus change.
		return super.dispatchKeyEvent(event);
	
	}
}
