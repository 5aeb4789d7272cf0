/*
 * Shows one opportunity item, passed in the launching Intent, in a WebView and lets the user
 * switch between its content page and its comment page, post a comment, save the item locally,
 * share it as text, view and save pictures and open an enterprise's page. The shared field
 * btnSelect records which page is loaded (0 content, 1 comments), and the back button, comment
 * button, collection button and comment result all read or set it. Two JavaScript objects let the
 * page call back into the activity, and both hop to the main thread before touching views. Network
 * results arrive either at the activity itself (comment posting) or at the separate back listener
 * (enterprise lookup), and both close the shared progress dialog.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.net.DownloadTask;
import com.zalrorix.portals_package197.net.interfaces.DownLoadImage;
import com.zalrorix.portals_package197.parse.comment.CommentParse;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.views.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

/**feed新信息详情页
 */
public class OppertunityDetail extends BaseActivity implements NetTaskResultInterface {
	private TextView btnComment;
	private EditText edit;
	private Button button;
	private View collectionView,share;
	private WebView mWebview;
	private boolean isFullScreen;
	/**
	 * 0 while the content page is loaded, 1 while the comment page is; onCreate, the back and
	 * comment buttons and a successful comment post switch it.
	 */
	private int btnSelect = 0;
	OpportunityItem mOpportunity;
	DbProvider<OpportunityItem> db;
	private Handler mHandler = new Handler();
	private ImageView imgview ;
	/**
	 * Gates the popup's download button: cleared before each picture download and set only once
	 * the bitmap has been drawn into imgview.
	 */
	private boolean isShow = false;
	private String saveImageName = null;
	private PopupWindow mPopup;
	private final  String showImg = "showImg";
	private String enteriseID = null;
	/**
	 * Receives the enterprise lookup started by netWork1_7; it opens YelloPageActivity with the
	 * parsed EnterpriseIntro, shows a no-data toast for any other non-null entity, and always
	 * closes the progress dialog, even on a null result.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if(myBaseEntity!= null){
				if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
					Intent it = new Intent(OppertunityDetail.this,YelloPageActivity.class);
					it.putExtra("enterpriseIntro",entity);
					startActivity(it);
				}else {
					Toast.makeText(OppertunityDetail.this,getString(R.string.nodata), Toast.LENGTH_SHORT).show();
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		initMainView();
		// initMainView runs before the item is read, so its listeners only reach mOpportunity
		// later, when clicked.
		mOpportunity = (OpportunityItem) getIntent().getSerializableExtra("opportunity");
			if (db == null) {
				db = new DbProvider<OpportunityItem>(OppertunityDetail.this,OpportunityItem.class);
			}
			initCollectionBtn();
			initShareBtn();
			initWebContent();
		// An item saved from the comment page has collection state "comment" (see
		// initCollectionBtn), so reopening it starts on the comment page with the comment button
		// hidden.
		if (mOpportunity!= null&& "comment".equals(mOpportunity.getCollectionState())) {
			mWebview.loadUrl(mOpportunity.getComment_url());// 显示评论
			btnComment.setVisibility(View.INVISIBLE);
			btnSelect =1;
		}
	}
	/**
	 * 分享按钮
	 */
	private void initShareBtn(){
		ImageButton share = (ImageButton) findViewById(R.id.share);
		share.setOnClickListener(clickShare);
	}
	/*分享点击监听*/
	private OnClickListener clickShare = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WeiBoDialog(mOpportunity);
		}
	};

	private void initWebContent() {//WebView组件
		mWebview = (WebView) findViewById(R.id.content);
		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setJavaScriptEnabled(true);// 让js支持一些特殊的命令
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 打开一个新的WEBVIEW
																				// JS脚本弹框
		mWebview.setWebViewClient(new WebViewClient(){
			/**
			 * 从点击的链接中取出企业ID并加载企业信息
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With no "=" in the URL, indexOf returns -1 and begin becomes 0, which the check
				// below treats as no ID; for "x?id=42&t=1" begin points just past "=" and end at
				// "&", giving "42".
				int begin = url.indexOf("=")+1;
				int end = url.indexOf("&", begin);
				// 链接中没有企业ID时，不沿用上一次点击的ID
				enteriseID = null;
				if(begin!=0&&end!=-1){
					 
					enteriseID = url.substring(begin,end);
				}
				if(enteriseID!= null){
					netWork1_7(enteriseID);
				}
				// Returning true always stops the WebView from following the link itself, whether
				// or not an ID was found.
				return true;
			}
		});
		mWebview.requestFocus(View.FOCUS_DOWN);
		// Exposed to page scripts as showImg; the page passes a picture URL, which is named,
		// downloaded at screen width and shown in a popup.
		mWebview.addJavascriptInterface(new Object() {// 弹出图片悬浮窗
					public void clickMethod(final String picture) {
					// 网页在WebView的线程上调用本方法，弹窗和下载交给主线程
					runOnUiThread(new Runnable() {
						public void run() {
							String m = picture;
							saveImageName = parserName(m);
							isShow = false;
							// Asks for the picture at the screen width, e.g. a width of 720
							// appends "&maxWidth=720"; the widened URL is also what popup
							// receives.
							m = m+"&maxWidth="+Constants.screenWidth;
							DownloadTask t =new DownloadTask();
							t.setDownloadInterface(new DownLoadImage() {
						
								@Override
								public void onUpload(int index, Object tag,
										final Bitmap bitmap) {
									// The callback draws into imgview, which popup assigns on the
									// same main-thread pass, so the download must be started
									// before popup only because both run in this one Runnable.
									imgview.post(new Runnable() {
								
										@Override
										public void run() { 
											if(imgview!= null){
												Drawable drawable = new BitmapDrawable(bitmap);
												imgview.setBackgroundDrawable(drawable);
												isShow = true;
											}
										}
									});
							
								}
						
								@Override
								public void onEnd() {
							
								}
							}, OppertunityDetail.this);
							t.execute(m);
							popup(m);
						}
					});
				}
		}, showImg);
		if (mOpportunity != null){
			String tempUrl = mOpportunity.getContent_url();
			String contentUrl;
			if(tempUrl.contains("content://")){
				contentUrl = tempUrl;
			}else{
				contentUrl = mOpportunity.getContent_url() + "&from=android&fontsize="
						+ Constants.textSize + "&p="
						+ (Constants.isTurn ? "y" : "n") + "&username="+Constants.mobileNumber;
			}
			mWebview.loadUrl(contentUrl);
		}
		// Exposed as fullScreen; each call flips the top and bottom bars between visible and gone,
		// but only while Constants.isFull is set, with isFullScreen remembering the current state.
		mWebview.addJavascriptInterface(new Object() {//全屏点击事件监听
					public void clickMethod() {
						mHandler.post(new Runnable() {
							public void run() {
									if(Constants.isFull){
										if (isFullScreen) {
											findViewById(R.id.top).setVisibility(
													View.VISIBLE);
											findViewById(R.id.bottom).setVisibility(
													View.VISIBLE);
											isFullScreen = false;
										} else {
											findViewById(R.id.top).setVisibility(
													View.GONE);
											findViewById(R.id.bottom).setVisibility(
													View.GONE);
											isFullScreen = true;
										}
									}
							}
						});
					}
				}, "fullScreen");// 全屏方法
	}
	/*
	 * 企业百科网络连接
	 */
	
	private void netWork1_7(String enteriseID) {
		// The field starts out non-null, so this only creates a dialog if it was cleared; the task
		// is handed to the dialog, unlike netWork, which passes null.
		if(myProgressDialog== null){
			myProgressDialog = new MyProgressDialog(OppertunityDetail.this, getString(R.string.loading));
		}
		YellowParser1_7 baseParse = new YellowParser1_7(Constants.companyId,enteriseID);
		NetTask task = new NetTask(back, baseParse,OppertunityDetail.this);
		String url = getString(R.string.mainurl3);
		task.execute(new String[]{url});
		
		myProgressDialog.showProgressDialog(task);
	}
	/**
	 * 分享功能
	 * @param news
	 */
	private void WeiBoDialog(OpportunityItem news) {
		String sharecontent;
			// Builds one plain-text message from string resources, the item's company name and
			// Constants.shareUrl; a null item would fail at getCompany.
			sharecontent = getString(R.string.share1)+" "+getString(R.string.app_name)+" "+getString(R.string.share2)+" "+news.getCompany()+" "+getString(R.string.downloadurl)+Constants.shareUrl;
		Intent it=new Intent(Intent.ACTION_SEND); 
		it.putExtra(Intent.EXTRA_TEXT, sharecontent); 
		it.putExtra(Intent.EXTRA_SUBJECT, "标题"); 
		it.setType("text/plain"); 
		// A chooser lets the user pick any app that accepts text/plain sends.
		startActivity(Intent.createChooser(it, getString(R.string.share_select))); 
	}
		/*
		 * 返回的图片url中解析出图片的名字
		 */
		private String parserName(final String m){
			String result = "";
			try {
				// Expects a "!" in the URL and an "=" in the part after it; name1 is taken from
				// after that "=", name2 from between the first "g" and the first "?", and the two
				// are joined.
				String[] msg = m.split("!");
				String msg1 = msg[1];
				String[] head = msg1.split("=");
				String name1 = head[1];
				String name2 = msg1.subSequence(msg1.indexOf("g")+1, msg1.indexOf("?"))+"";
				result = name1+name2;
			} catch (Exception e) {
			}
			// File.getName keeps only the text after the last path separator, so a name containing
			// "/" cannot point into another folder under the save directory.
			return new File(result).getName();
		}
		/*
		 * 将bitmap类型的图片转成byte类型
		 */
		private byte[] Bitmap2Bytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		}
		/*
		 * 自定义图片悬浮框框
		 */
		private void popup(String url) {
			// A new Dialog is built on every picture click, and imgview is repointed to its
			// ImageView each time.
			final Dialog dialog = new Dialog(this,R.style.Dialog);
			dialog.setContentView(R.layout.pic_download);
			imgview = (ImageView)dialog.findViewById(R.id.imageView);
    		imgview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.cancel();
				}
			});
    		View download = dialog.findViewById(R.id.download);
    		download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps before the bitmap arrives do nothing, since there is no picture to save
					// yet.
					if(isShow){ 
						byte[] b =Bitmap2Bytes(((BitmapDrawable)imgview.getBackground()).getBitmap());
						// Saved as app_name/saveImageName.png, using the name parsed when the
						// picture was clicked.
						FileManager.saveFile(getString(R.string.app_name)+"/"+saveImageName+".png", b);
						Toast.makeText(OppertunityDetail.this,R.string.downlaod2photo,5000).show();
						dialog.dismiss();
						dialog.cancel();
					}
				}
			});
			dialog.show();
		}
		/*
		 * 四个按钮监听点击事件
		 */
		private void initMainView() {
			TextView btnBack = (TextView) findViewById(R.id.back);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the comment page the back button returns to the content page instead of
					// closing the activity.
					if (btnSelect==1) { //新闻资讯详情
						String tempUrl = mOpportunity.getContent_url();
						String str_url ;
						if(tempUrl.contains("content://")){
							str_url = tempUrl;
						}else{
							str_url = mOpportunity.getContent_url() + "&from=android&fontsize="
									+ Constants.textSize + "&p="
									+ (Constants.isTurn ? "y" : "n") + "&username="+Constants.mobileNumber;
						}
						if (mOpportunity != null) {
							mWebview.loadUrl(str_url);
							btnComment.setVisibility(View.VISIBLE);
							btnSelect = 0;
						}
					}else {
						OppertunityDetail.this.finish();
					}
				}
			});
			LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
			mainView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets every touch continue to the child views.
					return false;
				}
			});
			final LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom);
			bottom.setVisibility(View.VISIBLE);
			bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			btnComment = (TextView) findViewById(R.id.comment);
			btnComment.setVisibility(View.VISIBLE);
			btnComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only acts from the content page; after switching it hides itself, so it
					// cannot be pressed again until back restores it.
					if (btnSelect==0 && mOpportunity != null) {
						String tempUrl = mOpportunity.getComment_url();
						String str_comment ;
						if(tempUrl.contains("content://")){
							str_comment = tempUrl;
						}else{
							str_comment = mOpportunity.getComment_url() + "&from=android&fontsize="
									+ Constants.textSize + "&p="
									+ (Constants.isTurn ? "y" : "n") + "&username="+Constants.mobileNumber;
						}
						mWebview.loadUrl(str_comment);
						btnComment.setVisibility(View.INVISIBLE);
						btnSelect = 1;
					}
				}
			});
			edit = (EditText) findViewById(R.id.comment_edit);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus restores the write-comment icon on an empty field and swaps the
					// send button back out for collection and share; gaining focus does the
					// reverse.
					if (!hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						if (edit.getText().toString().length() == 0) {
							edit.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.write_comment), null, null, null);
						}
						edit.invalidate();
						// ViewGroup.removeView ignores a view that is not a child, so removing all
						// three first keeps each view added at most once whatever the bar
						// currently holds.
						bottom.removeView(initShare());
						bottom.removeView(initCollection());
						bottom.removeView(initButton());

						bottom.addView(initCollection());
						bottom.addView(initShare());
					} else {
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
		 * Created once and cached, so the same instance is removed from and added to the bottom
		 * bar on every focus change.
		 */
		public Button initButton() {
			if (button == null) {
				button = new Button(OppertunityDetail.this);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.CENTER_VERTICAL;
				layout.setMargins(10, 10, 10, 10);
				button.setLayoutParams(layout);
				button.setBackgroundResource(R.drawable.click_comment_enter);
				button.setText(R.string.send_comment);
				button.setTextColor(Color.BLACK);
				button.setGravity(Gravity.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing focus first puts collection and share back in the bar through
						// the focus listener before the comment is sent.
						edit.clearFocus();
						// Posting needs a logged-in user with a non-empty mobile number; otherwise
						// a login prompt is shown instead.
						if (Constants.isLogIn&&!Constants.mobileNumber.equals("")) {
							String contentString = edit.getText().toString();
							String id = mOpportunity.getId();
							// A comment of only whitespace is refused locally and never sent.
							if (contentString.trim().equals("")) {
								Toast.makeText(OppertunityDetail.this, R.string.nocomment, Toast.LENGTH_SHORT).show();
							} else {
								// The activity itself receives the result in
								// netTaskResultInterface.
								netWork(OppertunityDetail.this, new CommentParse(Constants.companyId,"3",id, contentString, Constants.mobileNumber), true);
							}
						} else {
							showLoginTipDialog();
						}
					}
				});
			}
			return button;
		}

		public View initCollection() {
			if (collectionView == null) {
				collectionView = findViewById(R.id.collection);
			}
			return collectionView;
		}
		public View initShare() {
			if (share == null) {
				share = findViewById(R.id.share);
			}
			return share;
		}
		private void initCollectionBtn() {
			ImageView collection = (ImageView) findViewById(R.id.collection);
			collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOpportunity != null) {
						// An item is stored only when the database has no matching entry, so
						// saving twice shows the already-saved message instead of a duplicate.
						int i = db.findAllByExample(mOpportunity).size();
						if (i == 0) {
							// The saved state records which page was open, which onCreate later
							// uses to reopen the item on that page.
							if (btnSelect==0) {
								mOpportunity.setCollectionState("news");
							}else {
								mOpportunity.setCollectionState("comment");
							}
							mOpportunity.collectionData = new Date().toString();
							db.store(mOpportunity);
							Toast.makeText(OppertunityDetail.this,R.string.collection_success,5000).show();
						}else {
							Toast.makeText(OppertunityDetail.this,R.string.collection_successed,5000).show();
						}
						
						db.close();
					}
				}
			});
		}
		
		@Override
		protected void onStop() {
			// Closes the provider each time the activity stops, just as each collection click does
			// after use.
			db.close();
			super.onStop();
		}
		
/**
 *评论网络连接
 */
	private NetTask netTask = null;
	private MyProgressDialog myProgressDialog = new MyProgressDialog(this, "正在加载中...");
	/**
	 * Shows the loading dialog when asked, drops the previous task reference and starts a new
	 * NetTask against mainurl3 that reports to ntri.
	 */
	public void netWork(NetTaskResultInterface ntri, AbstractBaseParser baseparser, boolean isShowLoading) {
		if (isShowLoading) {
			myProgressDialog.showProgressDialog(null);
		}
		if (netTask != null) {
			netTask = null;
		}
		String url = getString(R.string.mainurl3);
		netTask = new NetTask(ntri, baseparser,this);
		netTask.execute(new String[] { url });
	}

	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		if (myBaseEntity != null) {
		// Only Comment2 results are handled; any other entity is ignored apart from closing the
		// dialog.
		if (myBaseEntity instanceof Comment2) {
				String resrut = ((Comment2)myBaseEntity).getResult();
				String mes = ((Comment2)myBaseEntity).getMsg();
				// On "yes" the view jumps to the comment page so the new comment can be seen; any
				// other result shows the message text the server returned.
				if ("yes".equals(resrut)) {
					Toast.makeText(OppertunityDetail.this, R.string.send_comment_success, 5000).show();
					if (mOpportunity!= null) {
						String tempUrl = mOpportunity.getComment_url();
						String str_comment ;
						if(tempUrl.contains("content://")){
							str_comment = tempUrl;
						}else{
							str_comment = mOpportunity.getComment_url() + "&from=android&fontsize="
									+ Constants.textSize + "&p="
									+ (Constants.isTurn ? "y" : "n") + "&username="+Constants.mobileNumber;
						}
						mWebview.loadUrl(str_comment);// 显示评论
						btnComment.setVisibility(View.INVISIBLE);
						btnSelect = 1;
					}
				}else {
					Toast.makeText(OppertunityDetail.this, mes, 5000).show();
				}
		} 
		}
		// Runs for every outcome, including a null entity, so the dialog never stays open after a
		// reply.
		myProgressDialog.closeProgressDialog();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back with an empty comment field clears its focus, restoring the bottom bar; the event
		// is still passed on, so normal back handling follows.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && edit.getText().toString().length() == 0) {
			edit.clearFocus();
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Defers double taps to the default listener, which does not consume them.
	 */
	public class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}
}
