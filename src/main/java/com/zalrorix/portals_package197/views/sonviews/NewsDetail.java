/*
 * Shows one news item, passed in the intent under "news", in a WebView, and lets the user switch
 * between its article page and its comment page, share it, save it as a favourite in a local
 * database, view and save images, and post comments. The btnSelect field tracks which page is
 * showing (0 article, 1 comments). The back button, comment button, favourite button and the
 * comment-post result all read or set it. Posting goes through netWork, whose NetTask reports back
 * to netTaskResultInterface, which reloads the comment page on success. The page calls into Java
 * through two JavaScript bridges: showImg opens an image popup and fullScreen toggles the top and
 * bottom bars.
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
import android.util.Log;
import android.view.GestureDetector;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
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
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.net.DownloadTask;
import com.zalrorix.portals_package197.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package197.parse.comment.CommentParse;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.views.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

public class NewsDetail extends BaseActivity implements NetTaskResultInterface {
	InformationItem mNews;
	private WebView mWebview;
	private TextView btnComment;
	private EditText edit;
	private Button button;
	private View collectionView;
	private View share;
	DbProvider<InformationItem> db;
	/**
	 * 0 while the article page is loaded and 1 while the comment page is loaded; it decides what
	 * back does and which state a favourite is saved with.
	 */
	private int btnSelect = 0;
	private Handler mHandler = new Handler();
	private boolean isFullScreen;
	private PopupWindow mPopup;
	/**
	 * Set true only after a downloaded bitmap has been placed in imgview; the popup's download
	 * button does nothing until then.
	 */
	private boolean isShow = false;
	/**
	 * Points at the image view of the most recently opened popup; each popup call replaces it.
	 */
	private ImageView imgview;
	/**
	 * File name for the image being viewed, derived by parserName from the image URL and used when
	 * the image is saved.
	 */
	private String saveImageName = null;
	private final String showImg = "showImg";// js调用java代码的标志
    
	private OnClickListener clickShare=new OnClickListener() {
		@Override
		public void onClick(View v) {
			NewsDetail.this.WeiBoDialog(mNews);//分享新闻
		}
	};
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		initMainView();
		mNews = (InformationItem) getIntent().getSerializableExtra("news");
		

		// The database provider is created once here and shared by the favourite button and
		// onStop.
		if (null == db) {
			db = new DbProvider<InformationItem>(this, InformationItem.class); // 初始化数据库
		}
		initCollectionBtn();
		initShareBtn();
		initWebContent();
		// An item saved as a comment favourite opens straight on its comment page, so state is set
		// to 1 and the comment button is hidden as if it had been tapped.
		if (mNews != null && "comment".equals(mNews.getCollectionState())) {
			mWebview.loadUrl(mNews.getComment_url());
			btnComment.setVisibility(View.INVISIBLE);
			btnSelect = 1;
		}
	}
	private void initShareBtn() {
		ImageButton share=(ImageButton)findViewById(R.id.share);
		share.setOnClickListener(clickShare);
		
    }
	/**
	 * 为webview加载界面
	 * 
	 */
	@SuppressWarnings("unused")
	private void initWebContent() {
		mWebview = (WebView) findViewById(R.id.content);

		mWebview.getSettings().setSupportZoom(false); 
		mWebview.getSettings().setJavaScriptEnabled(true);// 支持javascript
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 弹出窗口
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站的页面使用自己的WebView组件来响应Url加载事件；其他网站交给浏览器，不让外站页面调用本地接口
				if (Uri.parse(mNews.getContent_url()).getHost().equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		mWebview.requestFocus(View.FOCUS_DOWN);
		mWebview.addJavascriptInterface(new Object() {

			@SuppressWarnings("unused")
			public void clickMethod(final String filename) {
				// 网页在WebView的线程上调用本方法，弹窗和下载交给主线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The name is derived from the bare image URL before the width parameter
						// is appended.
						saveImageName = parserName(filename);
						isShow = false;
						// The server is asked for an image no wider than the screen, e.g.
						// "&maxWidth=720" when Constants.screenWidth is 720.
						String url = filename + "&maxWidth=" + Constants.screenWidth;
						DownloadTask downloadtask = new DownloadTask();
						downloadtask.setDownloadInterface(new DownLoadImage() {
							@Override
							public void onEnd() {
							}

							@Override
							public void onUpload(int process, Object tag, final Bitmap bitmap) {
								// The bitmap is applied through imgview's own queue so the view is
								// updated on the UI thread.
								imgview.post(new Runnable() {
									@Override
									public void run() {
										if (imgview!=null) { // 图片控件仍存在时才显示
											Drawable drawable=new BitmapDrawable(bitmap);
											imgview.setBackgroundDrawable(drawable);
											isShow = true;
										}
									}
								});
							}
						}, NewsDetail.this);
						downloadtask.execute(url);

						// popup runs in the same UI-thread runnable right after the download
						// starts, so it assigns imgview for this image.
						popup(url);

					}
				});
			}
			

		}, showImg);
		if (mNews != null) {
			String tempUrl = mNews.getContent_url();
			String  contentUrl;
			if (!tempUrl.contains("content://")) {
				 contentUrl = mNews.getContent_url() + "&from=android&fontsize=" + Constants.textSize + "&p="
				 + (Constants.isTurn?"y":"n")+"&username="+Constants.mobileNumber;
			}else{
				contentUrl = tempUrl;
			}
			mWebview.loadUrl(contentUrl);
		}
		
		mWebview.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickMethod() {

				// mHandler was created when the activity was constructed on the main thread, so
				// this runnable runs there. Without that, the bars could not be changed from the
				// bridge thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The toggle acts only when Constants.isFull is on; isFullScreen remembers
						// whether both bars are currently hidden.
						if (Constants.isFull) { // 判断是否是全屏
							if (isFullScreen) {
								findViewById(R.id.top).setVisibility(View.VISIBLE);
								findViewById(R.id.bottom).setVisibility(View.VISIBLE);
								isFullScreen = false;
								Log.v("file", "full");
							} else {
								Log.v("file", "not full");
								findViewById(R.id.top).setVisibility(View.GONE);
								findViewById(R.id.bottom).setVisibility(View.GONE);
								isFullScreen = true;
							}
						}
					}
				});

			}
		}, "fullScreen");
	}
	
	private void WeiBoDialog( InformationItem mNews) {
		// The text combines resource strings, the item's title and Constants.shareUrl. The chooser
		// lets the user pick any app that accepts plain text.
		String sharecontent=this.getString(R.string.share1)+" "+this.getString(R.string.app_name)+" "+this.getString(R.string.share2)+" "+mNews.getTitle()+" "+this.getString(R.string.downloadurl)+Constants.shareUrl;//分享内容
		
		Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);   
		shareintent.putExtra(Intent.EXTRA_TEXT, sharecontent);   
		shareintent.putExtra(Intent.EXTRA_SUBJECT, "标题");// 分享的标题
		shareintent.setType("text/plain"); 
		NewsDetail.this.startActivity(Intent.createChooser(shareintent, getString(R.string.share_select)));  
	}
	/**
	 * 截取下载图片的名字
	 * @param url String
	 * @return String 图片名字
	 */
	private String parserName(String url){
		// Takes the part after the first '!' (throws if there is none). It joins the text after
		// its first '=' with the text between its first 'g' and its first '?'. Example:
		// "x!img/p.jpg?w=7" gives "7" plus "/p.jpg", which becomes "7_p.jpg" once slashes are
		// replaced so the result is a single file name.
		String[] temps = url.split("!");
		url = temps[1];
		String name1 = url.split("=")[1];//  定义2个截取字段 
		CharSequence name2 = url.subSequence(url.indexOf("g")+1, url.indexOf("?"));
		return  (name1 + String.valueOf(name2)).replace('/', '_').replace('\\', '_');
	}
	/**
	 * 将bitmap转化为字节数组
	 * 
	 * @param bm
	 *            Bitmap
	 * @return byte[]字节数组
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not affect the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 显示快照预览和下载图片的控件
	 * 
	 * @param url String
	 */
	private void popup(String url) {
		// A new dialog is built on every call. Tapping the image closes it, and the download
		// button saves the shown bitmap as a PNG under a folder named after the app.
		final Dialog dialog = new Dialog(this,R.style.Dialog);
		dialog.setContentView(R.layout.pic_download);
		imgview = (ImageView) dialog.findViewById(R.id.imageView);
		imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShow) {
					// The bitmap is read back from imgview's background, where onUpload stored it.
					byte[] b = Bitmap2Bytes(((BitmapDrawable) imgview.getBackground()).getBitmap());
					FileManager.saveFile(getString(R.string.app_name) + "/" + saveImageName + ".png", b);
					Toast.makeText(NewsDetail.this, R.string.downlaod2photo, 5000).show();
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});
		dialog.show();
		
	}

	/**
	 * 为前面的底部栏加载界面
	 * 
	 */
	private void initMainView() {
		TextView btnBack = (TextView) findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the comment page, back returns to the article and resets state to 0; on the
				// article page it closes the activity.
				if (btnSelect == 1) {
					String str_url;
					String tempUrl = mNews.getContent_url();
					if (tempUrl.contains("content://")) {
						str_url = tempUrl;
					}else{
						str_url = mNews.getContent_url() + "&from=android&fontsize=" + 
						Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")+"&username="+Constants.mobileNumber;
					}
					if (mNews != null) {
						mWebview.loadUrl(str_url);
						btnComment.setVisibility(View.VISIBLE);
					}
					btnSelect = 0;
				} else {
					NewsDetail.this.finish();
				}
			}
		});

		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		mainView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Returning false leaves the touch to be handled by other listeners.
				return false;
			}
		});
		LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);// 获取底部条
		bottom.setVisibility(View.VISIBLE);
		bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		btnComment = (TextView) findViewById(R.id.comment);
		btnComment.setVisibility(View.VISIBLE);
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnSelect == 0 && mNews != null) { // 点击跳转到评论界面
					String str_comment;
					String tempUrl = mNews.getComment_url();
					if (tempUrl.contains("content://")) {
						str_comment = tempUrl;
					}else{
						str_comment = mNews.getComment_url() + "&from=android&fontsize=" + 
						Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")+"&username="+Constants.mobileNumber;
					}
					mWebview.loadUrl(str_comment);
					btnComment.setVisibility(View.INVISIBLE);
					btnSelect = 1;
				}
			}
		});

		edit = (EditText) findViewById(R.id.comment_edit);
		// Gaining focus replaces the share and favourite views with the send button. Losing focus
		// hides the keyboard, restores the hint icon when the field is empty and puts the share
		// and favourite views back.
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View paramView, boolean hasFocus) { // 才点击评论后所触发的事件处理
				if (!hasFocus) { // 失去焦点
					InputMethodManager imm = (InputMethodManager) NewsDetail.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);// 当输入框失去焦点时隐藏键盘。
					if (edit.getText().toString().length() == 0) {
						Drawable d = getResources().getDrawable(R.drawable.write_comment);
						edit.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					}
					edit.invalidate();
					// All three views are removed first so that none is added while it still has a
					// parent, which addView rejects with an exception.
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initCollection());
					bottom.addView(initShare());
				} else { // 获取焦点
					edit.setCompoundDrawables(null, null, null, null);
					bottom.removeView(initShare());
					bottom.removeView(initCollection());
					bottom.removeView(initButton());
					bottom.addView(initButton());
				}
			}
		});

	}

	/**
	 * 发表评论按钮
	 * 
	 * @return btn
	 */
	public Button initButton() {
		// The button is created once and cached, so the same instance can be removed and re-added
		// by the focus listener.
		if (button == null) {
			button = new Button(this);
			LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_VERTICAL;
			layout.setMargins(10, 10, 10, 10);
			button.setLayoutParams(layout);
			button.setBackgroundResource(R.drawable.click_comment_enter);
			button.setText(R.string.send_comment);
			button.setTextColor(Color.BLACK);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Clearing focus runs the focus listener, which hides the keyboard and
					// restores the bottom bar before the post is sent.
					edit.clearFocus();
					String contentString = edit.getText().toString();// 获取评论内容
					String id = mNews.getId();	 //获取新闻id
					// Posting needs a logged-in user with a non-empty mobile number. Text that is
					// blank after trimming is refused with a toast instead of being sent.
					if (Constants.isLogIn&&!Constants.mobileNumber.equals("")) {
						if (contentString.trim().equals("")) { // 内容为空
							Toast.makeText(NewsDetail.this, R.string.nocomment, Toast.LENGTH_SHORT).show();
						} else {
							netWork(NewsDetail.this, new CommentParse(Constants.companyId, "1", id, contentString,Constants.mobileNumber),true); // 异步请求发布评论
						}
					} else {
						showLoginTipDialog();
					}
				}

				
			});
		}
		return button;
	}
	/**
	 * 收藏按钮
	 * 
	 * @return view
	 */
	public View initCollection() {
		if (null == collectionView) {
			// The view is looked up once and cached, so removeView in the focus listener gets the
			// same instance that was added.
			collectionView = findViewById(R.id.collection);
		}
		return collectionView;
	}
	/**
	 * 分享按钮
	 * 
	 * @return view
	 */
	public  View initShare(){
		if (null==share) {
			share=findViewById(R.id.share);
		};
		return share;
	}

	/**
	 * 初始化收藏按钮
	 */
	private void initCollectionBtn() {
		ImageView collection = (ImageView) findViewById(R.id.collection);
		collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNews != null) {
					// A match means the item is already a favourite, and only a toast is shown.
					// Otherwise it is stored with state "news" or "comment" from btnSelect and the
					// current time as text.
					List<InformationItem> items = db.findAllByExample(mNews); // 查询数据库中是否存在同样的item
					int count = items.size();
					if (count == 0) {
							if (btnSelect == 0) {
								mNews.setCollectionState("news"); // 设置为新闻收藏状态
							} else {
								mNews.setCollectionState("comment"); // 设置评论的收藏状态
							}
							mNews.collectionData = new Date().toString();
							db.store(mNews); // 把收藏saved到数据库中
							Toast.makeText(NewsDetail.this, R.string.collection_success, 5000).show();
							new InformationItem().setCollectionState("news");
					}else{
						Toast.makeText(NewsDetail.this, R.string.collection_successed, 5000).show();
					}
					// The provider is closed after every click and reused by the next one.
					db.close();
				}
			}
		});
	}

	/**
	 * 关闭数据库
	 * 点击最小化事件
	 */
	@Override
	protected void onStop() {
		// The database is also closed whenever the activity leaves the screen.
		db.close();
		super.onStop();
	}

	/*********************************************** 异步网络请求 ***********************************************/

	private MyProgressDialog myProgressDialog = new MyProgressDialog(this, "正在加载中...");
	private NetTask netTask = null;

	public void netWork(NetTaskResultInterface ntri, AbstractBaseParser baseparser, boolean isShowLoading) {
		if (isShowLoading) {
			myProgressDialog.showProgressDialog(null);
		}
		// Only the field is cleared; the earlier task object is not cancelled here.
		if (netTask != null) {
			netTask = null;
		}
		// Every request goes to the mainurl3 resource, and the parser object carries the request
		// details.
		String url = getString(R.string.mainurl3);
		// The first argument receives the parsed result; this activity passes itself, so results
		// arrive in netTaskResultInterface.
		netTask = new NetTask(ntri, baseparser, this);
		netTask.execute(url);
	}

	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		// Only Comment2 results are acted on. A result of "yes" reloads the comment page so the
		// new comment appears, and anything else shows the server's message.
		if (myBaseEntity != null && (myBaseEntity instanceof Comment2)) {
			String resrut = ((Comment2) myBaseEntity).getResult();
			String mes = ((Comment2) myBaseEntity).getMsg();
			if ("yes".equals(resrut)) {
				Toast.makeText(this, R.string.send_comment_success, 5000).show();
				if (mNews != null) {// 发布评论成功后，重新加载评论。
					String str_comment;
					String tempUrl = mNews.getComment_url();
					if (tempUrl.contains("content://")) {
						str_comment = tempUrl;
					}else{
						str_comment = mNews.getComment_url() + "&from=android&fontsize=" + 
						Constants.textSize + "&p=" + (Constants.isTurn ? "y" : "n")+"&username="+Constants.mobileNumber;
					}
					mWebview.loadUrl(str_comment);
					btnComment.setVisibility(View.INVISIBLE);
					btnSelect = 1;
				}
			} else {
				Toast.makeText(this, mes, 5000).show();
			}
		}
		// The progress dialog is closed for every result, including null or other entity types.
		myProgressDialog.closeProgressDialog();

	}
	public class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent paramMotionEvent)
		{
			return super.onDoubleTap(paramMotionEvent);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back with an empty comment field clears its focus, so the focus listener restores the
		// bottom bar. The event is still passed on, so back also keeps its normal effect.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK && edit.getText().toString().length()==0 ) {
			edit.clearFocus();
		}
		return super.dispatchKeyEvent(event);
	}
}
