/*
 * Main portal screen: it shows a loading layout, fetches the channel list, then builds a tab bar
 * from that list and swaps section views (news, yellow pages, opportunities, circle) into one
 * content area. Requests run as NetTask objects with a parser. Channel-list, news and opportunity
 * results come back to this activity's own netTaskResultInterface, while yellow-page,
 * enterprise-intro and product-category results go to the inner back listener. AppState holds the
 * selected tab and drives tab highlighting, the search channel and banner visibility. isLock keeps
 * tab clicks from starting a second fetch until a result listener clears it.
 */
package com.zalrorix.portals_package197;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.Channel;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.messbase.MessageBrowser;
import com.zalrorix.portals_package197.messbase.MsgManagerView;
import com.zalrorix.portals_package197.parse.channel.ChannelParse;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package197.parse.prod_category.ProductCategoryParser;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.views.BaseActivity;
import com.zalrorix.portals_package197.views.BaseView;
import com.zalrorix.portals_package197.views.CircleView;
import com.zalrorix.portals_package197.views.CompanyPage;
import com.zalrorix.portals_package197.views.IndustryNews;
import com.zalrorix.portals_package197.views.Opportunity;
import com.zalrorix.portals_package197.views.ProductPage;
import com.zalrorix.portals_package197.views.sonviews.LoginActivity;
import com.zalrorix.portals_package197.views.sonviews.MoreActivity;
import com.zalrorix.portals_package197.views.sonviews.SearchActivity;
import com.zalrorix.portals_package197.views.sonviews.YelloPageActivity;
import com.mobisage.android.IMobiSageAdViewListener;
import com.mobisage.android.MobiSageAdBanner;

import java.io.File;
import java.util.Vector;

/**
 * Implements NetTaskResultInterface so that it can pass itself to netWork for the channel-list,
 * news and opportunity requests.
 */
public class PortalsActivity extends BaseActivity implements
		NetTaskResultInterface {
	/**
	 * init() looks it up only while it is null.
	 */
	private LinearLayout mainView = null;/* 页面Layout */
	private LinearLayout mTabView = null/* 导航Layout */;
	/**
	 * These values double as tab tags via String.valueOf and match the server section ids "1",
	 * "2", "3" and "5"; More uses 6, and section "4" never becomes a tab.
	 */
	private final int AppState_News = 1;
	private final int AppState_Yellowpage = 2;
	private final int AppState_Opportunity = 3;
	private final int AppState_Exhibition = 4;
	private final int AppState_Circle = 5;
	private final int AppState_More = 6;
	/**
	 * Starts as News, but beginLoadSection overwrites it from the first channel in the list.
	 */
	private int AppState = AppState_News;


	private View mMainView/* 页面 */;
	private TextView msgNum;
	private CircleView mCirclePage;
	private IndustryNews mViewNews;
	private Opportunity mOpportunity;
	private CompanyPage mYellowPage;
	private ProductPage mProductPage;
	/**
	 * handleMessage is empty; the handler is used only to postDelayed the section load onto the
	 * main thread.
	 */
	private Handler loadPage = new Handler() {
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * Each button gets a tag in init that clickBtn dispatches on.
	 */
	private TextView Btn_Login = null, Btn_Search = null, Btn_Msg = null;

	private View adLayout = null;

	private MobiSageAdBanner adv;
	private LinearLayout banner;

	/**
	 * Shown as content from onCreate until beginLoadSection switches to mMainView.
	 */
	private View loadingView = null;
	/**
	 * Set by the banner listener; the banner stays hidden until an ad has actually been shown.
	 */
	boolean isloaded = false;
	/**
	 * Counts how many times onResume has sent the user to login for the circle tab; it is reset to
	 * zero once that case no longer holds.
	 */
	private int times = 0;
	/**
	 * The section view currently in the content area; leaveView is called on it before it is
	 * replaced.
	 */
	private BaseView oldBaseView = null;

	/**
	 * Starts empty so that a failed first request can be detected with getChannelVec().isEmpty()
	 * before any list has arrived.
	 */
	private ChannelList mChannelList = new ChannelList();

	// 导航频道搜索按钮切换
	private OnClickListener clickBtn = new OnClickListener() {
		public void onClick(View v) {

			// Search passes the section id of the current tab as the channel code. In the More
			// state, no case matches and nothing starts.
			String tag = v.getTag().toString();
			if (tag.equals("login")) {
				showInputPassWordDialog();
			} else if (tag.equals("search")) {
				if (AppState == AppState_News) {
					startSearch("1");
				} else if (AppState == AppState_Yellowpage) {
					startSearch("2");
				} else if (AppState == AppState_Opportunity) {
					startSearch("3");
				} else if (AppState == AppState_Circle) {
					startSearch("5");
				}

			} else if (tag.equals("message")) {
				// 消息
				Intent it = new Intent(PortalsActivity.this,
						MessageBrowser.class);
				PortalsActivity.this.startActivity(it);
			}

		}
	};

	/**
	 * 锁定状态
	 */
	private boolean isLock = false;
	// 导航频道切换
	private OnClickListener clickTabChannel = new OnClickListener() {
		public void onClick(View v) {
			String tag = v.getTag().toString();
			if (tag.equals(String.valueOf(AppState_News))) {
				// changeAppState2 returns false only when the tab bar has not been built yet. A
				// section view that already exists is redisplayed with a null entity instead of
				// being fetched again.
				if (changeAppState2(AppState_News, AppState)) {
					if (mViewNews != null) {
						loadIndustryNewsView2(null);
					} else {
						// The lock is set before the request and cleared by whichever result
						// listener receives it, so repeated taps during one fetch start only one
						// request.
						if (isLock == false) {
							isLock = true;
							netWork(PortalsActivity.this,
									new IndustryNewsParse(Constants.companyId,
											"1", "20"), true);
						}
					}
				}

			} else if (tag.equals(String.valueOf(AppState_Yellowpage))) {
				if (changeAppState2(AppState_Yellowpage, AppState)) {
					if (mYellowPage != null) {
						loadCompanyPage(null);
					} else {
						if (isLock == false) {
							isLock = true;
							// The yellow-page list returns through the back listener, not through
							// this activity's result method.
							netWork1_2(Constants.companyId, "2","");
						}
					}

				}

			} else if (tag.equals(String.valueOf(AppState_Opportunity))) {
				if (changeAppState2(AppState_Opportunity, AppState)) {
					if (mOpportunity != null) {
						loadOpportunityView(null);
					} else {
						if (isLock == false) {
							isLock = true;
							netWork(PortalsActivity.this,
									new OpportunityParse(Constants.companyId,
											"3", "20", "", ""), true);
						}
					}
				}

			} else if (tag.equals(String.valueOf(AppState_Circle))) {
				/**
				 * 点击圈子功能按钮 判断是否登陆，未登陆跳转到登陆界面
				 */

				if (Constants.isLogIn) {
					// The circle tab is selected only when logged in. Otherwise AppState stays
					// unchanged and the login screen opens.
					if (changeAppState2(AppState_Circle, AppState)) {
						loadCirclePage();
					}
				} else {
					Intent it = new Intent(PortalsActivity.this,
							LoginActivity.class);
					PortalsActivity.this.startActivity(it);
				}

			}
			// Recomputed after every tab click so the banner follows the ad flag of the newly
			// selected tab.
			isShowAd();
		}

	};

	/**
	 * 通用接口返回
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {

		// A yellow-page list is drawn only if the yellow tab is still selected, so a late reply
		// does not replace another tab's content. An enterprise intro opens its detail screen
		// whatever tab is active.
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof YellowPageListEntity) {
					YellowPageListEntity entity = (YellowPageListEntity) myBaseEntity;

					if (AppState == AppState_Yellowpage) {
						loadCompanyPage(entity);
					}

				} else if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
					Intent it = new Intent(PortalsActivity.this,
							YelloPageActivity.class);
					it.putExtra("enterpriseIntro", entity);
					PortalsActivity.this.startActivity(it);
				} else if (myBaseEntity instanceof ProductCateEntity) {
					ProductCateEntity entity = (ProductCateEntity) myBaseEntity;
					loadProdCateListPage(entity);

				}
			}
			// Runs even for a null result, so a failed request still dismisses the dialog and
			// unlocks the tabs.
			myProgressDialog.closeProgressDialog();
			isLock = false;

		};
	};

	/**
	 * The order matters. The loading view is shown while mMainView is only inflated, and init
	 * binds its views before the channel request can return. initConfig sets companyId before
	 * ChannelParse reads it. myProgressDialog exists before any netWork call. The screen width is
	 * stored for addTabText.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingView = this.getLayoutInflater().inflate(R.layout.main_loading,
				null);
		CreateCacheFileDir();
		mMainView = this.getLayoutInflater().inflate(R.layout.main, null);
		msgNum = (TextView) mMainView.findViewById(R.id.msgNum);
		this.setContentView(loadingView);
		myProgressDialog = new MyProgressDialog(PortalsActivity.this,
				this.getString(R.string.loading));
		initConfig();
		init();

		getNetOrderVec();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeigth = dm.heightPixels;
		registBroadCast();

		// 自动登陆
		autoLogin();
		initAd();

	}

	/**
	 * Each section's ad flag is true only when its string resource reads exactly "show".
	 */
	private void initAd() {
		this.adLayout = mMainView.findViewById(R.id.bannerlayout);
		Constants.isShowAD_Circle = this.getString(R.string.ad_lable1).equals(
				"show");
		Constants.isShowAD_News = this.getString(R.string.ad_lable2).equals(
				"show");
		Constants.isShowAD_Opportunity = this.getString(R.string.ad_lable3)
				.equals("show");
		Constants.isShowAD_Yellowpage = this.getString(R.string.ad_lable4)
				.equals("show");

		this.banner = (LinearLayout) this.mMainView.findViewById(R.id.banner);

		final Button mclose = (Button) this.mMainView
				.findViewById(R.id.bannerclose);

		// Closing hides the banner and clears the flag of the current tab only. The other tabs
		// keep their setting for the rest of the run, because the flags live in Constants.
		mclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adLayout.setVisibility(View.GONE);
				switch (AppState) {
				case AppState_News:
					Constants.isShowAD_News = false;
					break;
				case AppState_Yellowpage:
					Constants.isShowAD_Yellowpage = false;
					break;
				case AppState_Opportunity:
					Constants.isShowAD_Opportunity = false;
					break;
				case AppState_Circle:
					Constants.isShowAD_Circle = false;
					break;

				default:
					break;
				}
			}
		});
		// The banner view is created only from API level 7 up; on older versions the ad area is
		// hidden for good.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			advertiseBanner();
		} else {
			adLayout.setVisibility(View.GONE);
		}
		isShowAd();
	}

	/**
	 * The banner is visible only when the current tab's flag is on and an ad has loaded. The More
	 * state and any unlisted state leave isShow false.
	 */
	private void isShowAd() {
		boolean isShow = false;
		switch (AppState) {
		case AppState_News:

			isShow = Constants.isShowAD_News;
			break;
		case AppState_Yellowpage:
			isShow = Constants.isShowAD_Yellowpage;
			break;
		case AppState_Opportunity:
			isShow = Constants.isShowAD_Opportunity;
			break;
		case AppState_Circle:
			isShow = Constants.isShowAD_Circle;
			break;

		default:
			break;
		}
		this.adLayout.setVisibility((isShow&&isloaded) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The message badge is rebuilt on every resume from the current message count.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 刷新消息数量
		int num = msgManager.messages.size();
		MsgManagerView msgManagerView = new MsgManagerView(Btn_Msg, msgNum,
				num, Btn_Login);

		msgManager.setMsgManagerView(msgManagerView);

		// When the circle tab is selected but the user is not logged in, the first resume opens
		// the login screen and sets times to 1. If the user comes back still logged out, times > 0
		// and the tab falls back to News, loading it the same way a News tab click does.
		if (AppState == AppState_Circle && Constants.isLogIn == false) {
			if (times > 0) {
				if (changeAppState2(AppState_News, AppState)) {
					if (mViewNews != null) {
						loadIndustryNewsView2(null);
					} else {
						if (isLock == false) {
							isLock = true;
							netWork(PortalsActivity.this,
									new IndustryNewsParse(Constants.companyId,
											"1", "20"), true);
						}
					}
				}
			} else {
				Intent it = new Intent(PortalsActivity.this, LoginActivity.class);
				PortalsActivity.this.startActivity(it);
				times++;
			}

		} else {
			times = 0;
		}

	}

	private void initConfig() {
		// Copies resource strings into the static Constants that the parsers and other screens
		// read. info_id and infoAddress both come from the same resource.
		Constants.companyId = this.getString(R.string.companyid);
		Constants.app_id = this.getString(R.string.appid);
		Constants.info_id = this.getString(R.string.infoaddress);
		Constants.infoAddress = this.getString(R.string.infoaddress);

	}
	/**
	 * 切换到黄页界面
	 */
	public void showCompanyView() {
		// Redisplays the yellow page as it stands, if it has been built.
		if(mYellowPage!=null){
			loadCompanyPage(null);
		}
	
	}

	/**
	 * A null or empty list shows the main layout with a failure dialog whose OK button finishes
	 * the activity. Otherwise the switch runs after 1500 ms and selects the first channel's
	 * section.
	 */
	private void beginLoadSection(final Vector<Channel> mChannelVec) {
		if (mChannelVec != null && mChannelVec.size() > 0) {

			loadPage.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					setContentView(mMainView);

					Constants.isFull = true;
					Constants.isTurn = false;

					// 判断首先显示那个频道页

					if (mChannelVec.get(0) != null) {
						// Only the first channel decides the opening tab. For example, with ids
						// ["3","1"], Opportunity is highlighted and fetched. For circle, the tab
						// is only highlighted and no content is loaded. Any other id leaves the
						// content area empty.
						String sectionId = mChannelVec.get(0).getSectionId();
						if (sectionId.equals("1")) {
							AppState = AppState_News;
							// AppState was just set to the same value, so the old and new states
							// match: the tab is reset and then highlighted again.
							changeAppState2(AppState, AppState_News);
							netWork(PortalsActivity.this, new IndustryNewsParse(
									Constants.companyId, "1", "20"), true);

						} else if (sectionId.equals("2")) {
							AppState = AppState_Yellowpage;
							changeAppState2(AppState, AppState_Yellowpage);
							netWork1_2(Constants.companyId, sectionId,"");
						} else if (sectionId.equals("3")) {
							AppState = AppState_Opportunity;
							changeAppState2(AppState, AppState_Opportunity);
							netWork(PortalsActivity.this, new OpportunityParse(
									Constants.companyId, "3", "20", "", ""),
									true);
						} else if (sectionId.equals("5")) {
							AppState = AppState_Circle;
							changeAppState2(AppState, AppState_Circle);
						}
					}
				}

			}, 1500);

		} else {
			loadingView.setVisibility(View.GONE);
			setContentView(mMainView);
			new AlertDialog.Builder(PortalsActivity.this)
					.setTitle(
							PortalsActivity.this
									.getString(R.string.dialogtip))
					.setMessage(
							PortalsActivity.this
									.getString(R.string.login_message_failure))

					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PortalsActivity.this.finish();
								}
							}).show();
		}

	}

	/**
	 * 获取网络数据栏目排序
	 */
	private void getNetOrderVec() {
		// Runs without the progress dialog; the ChannelList result arrives at
		// netTaskResultInterface, which calls loadView.
		this.netWork(this, new ChannelParse(Constants.companyId), false);
	}

	/**
	 * 追加行业资讯
	 * 
	 * @param mNews
	 */
	private void loadIndustryNewsView2(
			com.zalrorix.portals_package197.entity.industrynews.IndustryNews mNews) {
		// Each load method creates its section view once, on first use, and hands the view
		// returned by loadView to addViewToMainContent.
		if (mViewNews == null)
			mViewNews = new IndustryNews(this);
		this.addViewToMainContent(mViewNews.loadView(mNews));
		

	}

	/**
	 * 追加商机
	 * 
	 * @param mOpp
	 */
	private void loadOpportunityView(
			com.zalrorix.portals_package197.entity.opportunity.Opportunity mOpp) {
		if (mOpportunity == null)
			mOpportunity = new Opportunity(this);
		this.addViewToMainContent(mOpportunity.loadView(mOpp));
		

	}
    /**
     * 追加黄页
     * @param entity
     */
	private void loadCompanyPage(YellowPageListEntity entity) {
		if (mYellowPage == null)
			mYellowPage = new CompanyPage(this);
		this.addViewToMainContent(mYellowPage.loadView(entity));
		

	}

	/**
	 * 追加品类列表
	 * 
	 * @param entity
	 */
	private void loadProdCateListPage(ProductCateEntity entity) {

		if (mProductPage == null)
			mProductPage = new ProductPage(this);
		this.addViewToMainContent(mProductPage.loadView(entity));
		

	}

	/**
	 * 追加圈子
	 */
	private void loadCirclePage() {
		if (mCirclePage == null)
			mCirclePage = new CircleView(this);
		this.addViewToMainContent(mCirclePage.loadView());
		

	}

	/**
	 * 追加View到内容区域
	 * 
	 * @param newBaseView
	 */
	public void addViewToMainContent(BaseView newBaseView) {

		// The previous section is told it is leaving before its view is detached.
		if (oldBaseView != null) {
			oldBaseView.leaveView();
		}
		if (mainView.getChildCount() > 0)
			mainView.removeAllViews();

		// If the section returns no view, or a view without a mainView, the content area stays
		// empty, a load-error toast is shown, and oldBaseView is not changed.
		if (newBaseView != null && newBaseView.mainView != null) {
			mainView.addView(newBaseView.mainView);
			oldBaseView = newBaseView;
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.loaderror), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化界面组件
	 */
	private void init() {

		// Every lookup is guarded by a null check, so calling init again from loadView neither
		// looks views up a second time nor rebinds listeners.
		if (mainView == null) {
			mainView = (LinearLayout) mMainView.findViewById(R.id.view);

		}
		if (mTabView == null) {
			mTabView = (LinearLayout) mMainView.findViewById(R.id.tabview);

		}

		if (Btn_Login == null) {

			Btn_Login = (TextView) mMainView.findViewById(R.id.logoin);
			Btn_Login.setTag("login");
			Btn_Login.setOnClickListener(clickBtn);

		}
		if (Btn_Search == null) {

			Btn_Search = (TextView) mMainView.findViewById(R.id.search);
			Btn_Search.setTag("search");
			Btn_Search.setOnClickListener(clickBtn);

		}

		if (Btn_Msg == null) {

			Btn_Msg = (TextView) mMainView.findViewById(R.id.message);
			Btn_Msg.setTag("message");
			Btn_Msg.setOnClickListener(clickBtn);

		}

	}

	@SuppressWarnings({ "unused", "deprecation" })
	private void loadView() {
		init();

		// Tabs follow the server order. Section "2.1" is skipped, and section "4" only supplies
		// its name to the More screen. For example, ids 1, 2, 2.1, 4, 3 give the tabs 1, 2, 3 and
		// More.
		Vector<Channel> mChannelVec = mChannelList.getChannelVec();

		int size = mChannelVec.size();
		for (int i = 0; i < size; i++) {

			String sectionId = mChannelVec.get(i).getSectionId();
			String sectionName = mChannelVec.get(i).getSectionName();
			if (!sectionId.equals("2.1")) {
				if (!sectionId.equals("4")) {
					mTabView.addView(addTabText(sectionId, sectionName));
				} else {
					Constants.more_exhibition = sectionName;
				}
			}
		}
		// addTabText attaches clickTabChannel, and setOnClickListener then replaces it with
		// clickMore, so the More tab opens a screen instead of switching state.
		TabView_more = addTabText(String.valueOf(AppState_More), "更多内容");
		TabView_more.setOnClickListener(clickMore);
		mTabView.addView(TabView_more);

		// 优化界面切换,将加载动作延迟执行
		beginLoadSection(mChannelVec);

	}

	/**
	 * 登陆成功后界面的处理
	 */
	private void LoginSuccess() {
		// Called from the login broadcast: the login button is hidden and the message button
		// shown.
		Btn_Login.setVisibility(View.INVISIBLE);
		Btn_Msg.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始搜索
	 */
	private void startSearch(String channel) {

		// The search screen gets the whole channel list plus the code of the tab it was started
		// from.
		Intent it = new Intent(this, SearchActivity.class);
		it.putExtra("mChannelList", mChannelList);
		it.putExtra("channel", channel);
		this.startActivity(it);

	}

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public final int DIALOG_EXITAPP_MESSAGE = -1;

	/**
	 * 添加并获取导航按钮
	 * 
	 * @param sectionId
	 * @return
	 */
	private TextView addTabText(String sectionId, String name) {
		// Five tabs share the screen width. For example, 480 px gives 96 px per tab. The height is
		// taken from the decoded tab background bitmap, which is decoded again on every call.
		int buttonWidth = Constants.screenWidth / 5;
		Bitmap button = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_itembg);

		int buttonHight = button.getHeight();

		Button mView = (Button) this.getLayoutInflater().inflate(
				R.layout.tabtextview, null);
		mView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
				buttonHight));
		mView.setText(name);
		mView.setTag(sectionId);
		mView.setEnabled(true);
		mView.setOnClickListener(clickTabChannel);

		// The icon is chosen by section id. An id with no case here gets a button with no icon.
		if (sectionId.equals("1")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_news), null,
					null);
		} else if (sectionId.equals("2")) {

			mView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_yellow), null,
					null);
		} else if (sectionId.equals("3")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_opp), null, null);

		} else if (sectionId.equals("6")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_more), null,
					null);
		} else if (sectionId.equals("5")) {
			mView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_circle), null,
					null);
		}
		return mView;
	}

	/**
	 * 获取企业介绍
	 * 
	 * @param enterpriseId
	 */
	public void netWork1_7(String portalId, String enterpriseId) {

		// Unlike the other requests, the task itself is passed to showProgressDialog. The
		// EnterpriseIntro result goes to back, which opens the detail screen.
		YellowParser1_7 baseParse = new YellowParser1_7(portalId, enterpriseId);

		NetTask task = new NetTask(back, baseParse, this);

		myProgressDialog.showProgressDialog(task);
		String url = this.getString(R.string.mainurl3);

		task.execute(url);

	}

	/** 1_2接口 */
	public void netWork1_2(String portalId, String sectionId,String count) {
		// 有等待滚轮 会阻挡请求
		myProgressDialog.showProgressDialog(null);

		// The result is a YellowPageListEntity delivered to back; it is drawn only while the
		// yellow tab is selected.
		YellowParse1_2 baseParse = new YellowParse1_2(portalId, sectionId,count);

		NetTask task = new NetTask(back, baseParse, this);

		String url = this.getString(R.string.mainurl3);

		task.execute(url);

	}

	/**
	 * 品类产品列表
	 * 
	 * @param categoryId
	 */
	public void netWork_prodCateList(String categoryId) {
		// 有等待滚轮 会阻挡请求
		myProgressDialog.showProgressDialog(null);

		// The ProductCateEntity result arrives at back, which renders it through
		// loadProdCateListPage.
		ProductCategoryParser baseParse = new ProductCategoryParser(categoryId);

		NetTask task = new NetTask(back, baseParse, this);

		String url = this.getString(R.string.mainurl3);

		task.execute(url);

	}

	/**
	 * 转换到某一个导航状态
	 * 
	 * @param oldState
	 * @param newState
	 */
	private boolean changeAppState2(int newState, int oldState) {
		// Precondition: each state used here must have a tab with that tag in mTabView, or
		// findViewWithTag returns null.
		boolean result = false;
		if (mTabView == null)
			return result;

		// The old tab is reset to a transparent background, the normal text colour and its plain
		// icon. It is skipped for -1 and for states above 5.
		if (oldState != -1 && oldState <= 5) {
			((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
					.setBackgroundColor(Color.TRANSPARENT);

			((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
					.setTextColor(this.getResources().getColor(
							R.color.btncolor));

			if (oldState == AppState_News) {
				((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(R.drawable.icon_news),
								null, null);
			} else if (oldState == AppState_Yellowpage) {

				((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(
										R.drawable.icon_yellow), null, null);
			} else if (oldState == AppState_Opportunity) {
				((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.icon_opp),
								null, null);

			} else if (oldState == AppState_More) {
				((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.icon_more),
								null, null);
			} else if (oldState == AppState_Circle) {
				((Button) mTabView.findViewWithTag(String.valueOf(oldState)))
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(R.drawable.icon_circle),
								null, null);
			}

		}
		// A new state of -1 falls back to News.
		if (newState == -1) {
			newState = AppState_News;
		}
		// AppState changes here, before the new tab is styled; callers then read it in the result
		// listeners and in isShowAd.
		AppState = newState;

		((Button) mTabView.findViewWithTag(String.valueOf(newState)))
				.setBackgroundResource(R.drawable.tab_itembg);
		((Button) mTabView.findViewWithTag(String.valueOf(newState)))
				.setTextColor(this.getResources().getColor(R.color.white));

		if (newState == AppState_News) {
			((Button) mTabView.findViewWithTag(String.valueOf(newState)))
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(R.drawable.icon_news_ed),
							null, null);
		} else if (newState == AppState_Yellowpage) {

			((Button) mTabView.findViewWithTag(String.valueOf(newState)))
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(R.drawable.icon_yellow_ed),
							null, null);
		} else if (newState == AppState_Opportunity) {
			((Button) mTabView.findViewWithTag(String.valueOf(newState)))
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(R.drawable.icon_opp_ed),
							null, null);

		} else if (newState == AppState_More) {
			((Button) mTabView.findViewWithTag(String.valueOf(newState)))
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(R.drawable.icon_more_ed),
							null, null);
		} else if (newState == AppState_Circle) {
			((Button) mTabView.findViewWithTag(String.valueOf(newState)))
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_circle_check), null, null);
		}
		// Returns true whenever the tab bar exists; callers use this to decide whether to load
		// content.
		result = true;
		return result;

	}

	/**
	 * 同步方式到网络数据
	 * 
	 * @param ntri
	 *            接口返回
	 * @param baseparser
	 *            数据解析类
	 * @param isShowLoading
	 *            是否显示等待滚轮
	 */
	private NetTask netTask = null;

	public void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser, boolean isShowLoading) {

		// The shared progress dialog is shown only on request. Every result listener closes it
		// whatever the outcome.
		if (isShowLoading) {
			// 有等待滚轮 会阻挡请求
			myProgressDialog.showProgressDialog(null);
		}

		// Only the field is cleared; the earlier task is not cancelled, so its result can still
		// reach its listener.
		if (netTask != null) {
			netTask = null;
		}
		String url = this.getString(R.string.mainurl3);

		netTask = new NetTask(ntri, baseparser, this);

		netTask.execute(url);
	}

	/**
	 * 网络访问
	 * 
	 * @param url
	 * @param ntri
	 * @param baseparser
	 * @param isShowLoading
	 */
	public void netWork(String url, NetTaskResultInterface ntri,
			AbstractBaseParser baseparser, boolean isShowLoading) {

		// Same as the other overload, except that the caller supplies the URL instead of the
		// default service address.
		if (isShowLoading) {
			// 有等待滚轮 会阻挡请求
			myProgressDialog.showProgressDialog(null);
		}

		if (netTask != null) {
			netTask = null;
		}

		netTask = new NetTask(ntri, baseparser, this);

		netTask.execute(url);
	}

	@Override
	protected void onDestroy() {
		// Unregistering is paired with registBroadCast in onCreate. The news view's timer is
		// cancelled, the package is restarted through ActivityManager, and the banner view's
		// children are removed.
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		if (mViewNews != null)
			mViewNews.cancelTimer();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());

		if (adv != null) {
			adv.destroyDrawingCache();
			adv.clearDisappearingChildren();
			adv.removeAllViews();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down is consumed and opens the exit dialog. The matching key-up and all other
		// keys go to the default dispatch.
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitApp();
			result = true;
		} else {

			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		// showDialog creates the dialog through onCreateDialog on first use.
		this.showDialog(DIALOG_EXITAPP_MESSAGE);
	}

	/**
	 * 退出确认提示
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String text;
		AlertDialog alertDialog;
		switch (id) {

		case DIALOG_EXITAPP_MESSAGE:
			// The title is the exit prompt text, then the app name, then "?".
			text = getResources().getString(R.string.exitapp)
					+ getResources().getString(R.string.app_name) + "?";
			alertDialog = new AlertDialog.Builder(PortalsActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(text)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								// Confirming ends the whole process rather than only finishing
								// this activity.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 应用程序终止，系统退出
									android.os.Process.killProcess(android.os.Process.myPid());

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 无动作

								}
							}).create();

			break;

		// Any other id returns null, so no dialog is created for it.
		default:
			alertDialog = null;
		}

		return alertDialog;
	}

	/** 更多 */
	private TextView TabView_more;
	/**
	 * Opens the More screen with the full channel list, including the sections that get no tab.
	 */
	private OnClickListener clickMore = new OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent(PortalsActivity.this, MoreActivity.class);
			it.putExtra("mChannelList", mChannelList);

			PortalsActivity.this.startActivity(it);
		}
	};

	private MyProgressDialog myProgressDialog = null;

	/**
	 * A ChannelList builds the tab bar and sets the share URL. News and opportunity results are
	 * rendered into the content area. A failure before the channel list arrives shows the failure
	 * dialog.
	 */
	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		// A null result after the channel list has loaded is ignored, apart from closing the
		// dialog and unlocking.
		if (myBaseEntity != null) {
			if (myBaseEntity instanceof ChannelList) {
				mChannelList = (ChannelList) myBaseEntity;
				Constants.shareUrl = mChannelList.getDownloadUrl();

				// Builds the tabs and schedules the first section.
				loadView();
			} else if (myBaseEntity instanceof com.zalrorix.portals_package197.entity.industrynews.IndustryNews) {
				com.zalrorix.portals_package197.entity.industrynews.IndustryNews mNews = (com.zalrorix.portals_package197.entity.industrynews.IndustryNews) myBaseEntity;
				loadIndustryNewsView2(mNews);
			} else if (myBaseEntity instanceof com.zalrorix.portals_package197.entity.opportunity.Opportunity) {
				com.zalrorix.portals_package197.entity.opportunity.Opportunity mOpp = (com.zalrorix.portals_package197.entity.opportunity.Opportunity) myBaseEntity;
				loadOpportunityView(mOpp);
			}
		} else if (mChannelList.getChannelVec().isEmpty()) {
			// 栏目列表取不到（如无网络）时提示后退出
			beginLoadSection(null);
		}
		// Runs on every outcome, so isLock can never stay set after a reply.
		myProgressDialog.closeProgressDialog();
		isLock = false;

	}

	/**
	 * Each of the six cache folders is created if missing and then emptied. The app therefore
	 * starts every launch with no cached images or files from earlier runs.
	 */
	private void CreateCacheFileDir() {

		// 黄页项目 缩略图
		FileManager yellow = new FileManager(
				this.getString(R.string.portalphoto)
						+ File.separator
						+ this.getString(R.string.yellowphoto));
		if (!FileManager.isExistDir(this.getString(R.string.portalphoto)
				+ File.separator + this.getString(R.string.yellowphoto))) {

			yellow.createDir(this.getString(R.string.portalphoto)
					+ File.separator + this.getString(R.string.yellowphoto));
		}
		// Emptied even when just created, so the folder is guaranteed empty before any section
		// writes to it.
		yellow.deleteAllFile();

		FileManager fm_industry = new FileManager("portals_package197"
				+ "/fm_industrynews");
		if (!FileManager.isExistDir("portals_package197" + "/fm_industrynews")) {
			fm_industry.createDir("portals_package197" + "/fm_industrynews");
		}
		fm_industry.deleteAllFile();

		FileManager fileManager = new FileManager("portals_package197"
				+ "/enterprise");
		if (!FileManager.isExistDir("portals_package197" + "/enterprise")) {

			fileManager.createDir("portals_package197" + "/enterprise");
		}
		fileManager.deleteAllFile();
		FileManager productManager = new FileManager("portals_package197"
				+ "/mh_product");
		if (!FileManager.isExistDir("portals_package197" + "/mh_product")) {
			fileManager.createDir("portals_package197" + "/mh_product");
		}
		productManager.deleteAllFile();

		FileManager messageManager = new FileManager(
				this.getString(R.string.portalphoto)
						+ File.separator
						+ this.getString(R.string.messagebig));
		if (!FileManager.isExistDir(this.getString(R.string.portalphoto)
				+ File.separator + this.getString(R.string.messagebig))) {

			fileManager.createDir(this.getString(R.string.portalphoto)
					+ File.separator + this.getString(R.string.messagebig));
		}
		messageManager.deleteAllFile();

		FileManager mesInfoManager = new FileManager(
				this.getString(R.string.portalphoto)
						+ File.separator
						+ this.getString(R.string.messagesmall));
		if (!FileManager.isExistDir(this.getString(R.string.portalphoto)
				+ File.separator + this.getString(R.string.messagesmall))) {

			fileManager.createDir(this.getString(R.string.portalphoto)
					+ File.separator + this.getString(R.string.messagesmall));
		}
		mesInfoManager.deleteAllFile();
	}

	/**
	 * 注册登陆广播接受者
	 */
	private MyBroadcastReciver loginReceiver = new MyBroadcastReciver();

	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy; the two calls must
	 * stay paired.
	 */
	private void registBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.dns.login.broadcast");
		this.registerReceiver(loginReceiver, intentFilter);
	}

	/**
	 * 登陆广播处理类
	 * 
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, although the filter already registers only that
			// action.
			if (intent.getAction().equals("cn.com.dns.login.broadcast")) {
				// 广播处理登陆
				PortalsActivity.this.LoginSuccess();
			}

		}

	}

	/**
	 * The banner is added inside the banner layout. Whether the surrounding ad area shows is still
	 * decided by isShowAd, using isloaded from the listener below.
	 */
	public void advertiseBanner() {
		adv = new MobiSageAdBanner(this,
				this.getString(R.string.mobisage_publishID), null, null);
		adv.setMobiSageAdViewListener(new NoBannerListener());
		// Refresh interval and animation type are fixed values passed straight to the ad banner.
		adv.setAdRefreshInterval(1);
		adv.setAnimeType(67);
		banner.addView(adv);
	}

	/**
	 * Tracks whether an ad is on screen: show and hide update isloaded and recompute the ad area's
	 * visibility, while updates change nothing.
	 */
	private class NoBannerListener implements IMobiSageAdViewListener {

		@Override
		public void onMobiSageAdViewHide(Object adView) {
			// 隐藏广告
			isloaded = false;
			// Hides the ad area at once, whatever the current tab's flag.
			isShowAd();
		}

		@Override
		public void onMobiSageAdViewShow(Object adView) {
			// 显示广告
			isloaded = true;
			// Shows the ad area only if the current tab's flag is still on.
			isShowAd();
		}

		@Override
		public void onMobiSageAdViewUpdate(Object adView) {
			// 更换广告
			
		}

	}
}
