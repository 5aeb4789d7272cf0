/*
 * Builds the industry-news screen from a parsed news entity: a strip of category buttons, a
 * flipper of advertisement images that rotates by itself, and a paged list of news items. loadView
 * inflates the layout on the first call and builds the category strip; on later calls it only
 * restyles that strip, and it swaps in a fresh list each time. Ad images and list thumbnails
 * download through MultiNetConnection into one FileManager directory. The first ad image that
 * arrives starts a 10-second Timer, which posts to a Handler that advances the flipper. When the
 * list draws its last row it requests the next page, and backMore appends those items. A category
 * click asks the activity for page 1 of that category.
 */
package com.zalrorix.portals_package197.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.AdvisementItem;
import com.zalrorix.portals_package197.entity.industrynews.CategoryItem;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.views.sonviews.NewsDetail;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 查看资讯需要的一系列操作
 */
public class IndustryNews extends BaseView implements
		GestureDetector.OnGestureListener {
	/**
	 * Used to inflate layouts, read resources and strings, start the detail screen and issue the
	 * category and ad-detail requests.
	 */
	private PortalsActivity activity = null;
	/** 新闻主视图 */
	private LinearLayout NewsContentView = null;
	/** 新闻类别 */
	private LinearLayout mNewsSection = null;

	/** ListView */
	private LinearLayout layout_ListView = null;
	private ListView listView_News;
	/**
	 * Rows come from this list. backMore appends next-page items to it, so getCount and getView
	 * see the grown list.
	 */
	private Vector<InformationItem> newsListItems;
	private MainNewsListAdapter adapterMainNews = null;
	
	/** 判断是否要删除广告 */
	private boolean isDeleteAd = false;
	/**
	 * Directory where ad and list images are stored. getView checks getDirPath() + "/" + file name
	 * to decide between downloading an image and reading it from storage.
	 */
	private FileManager fm_industry = new FileManager("portals_package197/fm_industrynews");
	/** 资讯对象 */
	private com.zalrorix.portals_package197.entity.industrynews.IndustryNews mIndustryNews = null;
	
	/**
	 * Holds the tag of the selected category button, which is a category id. It starts as the
	 * Integer 1 and is sent with toString() in requests. loadNewsSectionStyle compares it with
	 * equals, so it only matches a tag of the same type.
	 */
	public Object selectedIndex = 1;

	/**
	 * Only keeps the activity; every view is created later in loadView.
	 */
	public IndustryNews(PortalsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * One Timer for the whole view. A java.util.Timer that has been cancelled accepts no new
	 * tasks.
	 */
	Timer timer = new Timer();
	/**
	 * The TimerTask runs on the timer's own thread, so it only posts an empty Message. The handler
	 * does the view work on the thread that created it. The first run comes after 10 s and then
	 * every 10 s.
	 */
	private void timerWork() {
		// 定时执行
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// 发送Message
				Message mesasge = new Message();
				handler.sendMessage(mesasge);
			}
		}, 10000L, 10000L);
	}

	/**
	 * Each message moves the flipper one page forward with the push-top animations, the same
	 * effect as a leftward fling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_top_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.push_top_out));
	        mViewFlipper.showNext();
		}

	};

	/**
	 * Stops the automatic rotation and sets IsTimer. With the flag set, loadView no longer
	 * rebuilds the ads and AdImgBack no longer schedules.
	 */
	public void cancelTimer() {
		timer.cancel();
		IsTimer = true;
	}
	 /**
	  * Becomes true either on the first ad image that loads or in cancelTimer. From then on
	  * loadView skips intiEnterprise, so the ad pages keep the images they already have.
	  */
	 private boolean IsTimer = false;
	/** 广告图片id集合 */
	private String[] ids = null;
	private Vector<AdvisementItem> adListItems;
	/**
	 * Ends up pointing only at the title view of the last ad page that buildRelative created.
	 */
	private TextView newsTitle = null;
	/** 图片滚动 */
	private ViewFlipper mViewFlipper = null;
	private HorizontalScrollView hsv = null;

	/**
	 * 加载
	 * 
	 * @param mNews 资讯对象
	 */
	public BaseView loadView(com.zalrorix.portals_package197.entity.industrynews.IndustryNews mNews) {
		// A null entity changes nothing, and the view returns itself as it was.
		if (mNews != null) {
			mIndustryNews = mNews;
			newsListItems = mIndustryNews.getInfo_list();
			// The first call inflates R.layout.news, creates the image cache and builds the
			// category buttons. Later calls reuse those buttons and only re-highlight the one
			// matching selectedIndex, so the set of categories is not rebuilt.
			if (mainView == null) {
				mainView = activity.getLayoutInflater().inflate(
						R.layout.news, null);

				listImgCache = new HashMap<String, SoftReference<Bitmap>>();
				loadNewsSection();

			} else {
				// mainView已经存在，则只需要初始化新闻类表
				loadNewsSectionStyle();
			}
			// These lookups and listeners are refreshed on every call. The GestureDetector is
			// recreated here with this object as its listener.
			hsv = (HorizontalScrollView) mainView.findViewById(R.id.hslide);
			hsv.setOnTouchListener(touchNewItem);
			mViewFlipper = (ViewFlipper) mainView.findViewById(R.id.viewflipper);
			detector = new GestureDetector(this);
			NewsContentView = (LinearLayout) mainView.findViewById(R.id.news_text);
			// A new list layout is inflated on every load; initMainNews removes the old one before
			// adding it.
			layout_ListView = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.news_listview, null);
			initMainNews();
			if(!IsTimer){
				intiEnterprise();
			}
		}
		return this;
	}
	
	/**
	 * Builds one flipper page per advertisement and queues one download for each image. The file
	 * name is the last path segment of the URL, so "a/b/c.png" gives "c.png". That name tags the
	 * page and fills ids[i], so index i links a tag back to adListItems. execute is only called
	 * while the connection is PENDING, which is on the first ad; later ads are just added to the
	 * list the connection holds. With no ads, nothing is started.
	 */
	private void intiEnterprise(){
		// 重新加载时先去掉上一次的广告页，避免重复
		mViewFlipper.removeAllViews();
		adListItems = mIndustryNews.getAdvisementList();
		ids = new String[adListItems.size()];
		List<NetTask> netTasks = new ArrayList<NetTask>(1);
		MultiNetConnection AdMultiDown = new MultiNetConnection(AdImgBack,
				netTasks, activity);
		for(int i = 0;i < adListItems.size();i++){
			String picPath = adListItems.get(i).getAdviseUrl();
			String[] name = picPath.split("/");
			String id = name[name.length-1];
			NewsImageBack netTask = new NewsImageBack(id, picPath, null,
					fm_industry);
			netTasks.add(netTask);
			buildRelative(adListItems.get(i).getAdviseTitle(),id,i);
			if (AdMultiDown.getStatus().equals(AsyncTask.Status.PENDING)) {
				AdMultiDown.execute("");
			} 
			ids[i] = id;
		}
	}
	
	/**
	 * Feeds touches on an ad image into the gesture detector so that a swipe reaches onFling.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
	};
	
	/**
	 * The same id goes on the page layout and on its ImageView. AdImgBack and adClickListener both
	 * read the ImageView's tag. The position label is index+1 over the total, so the third of five
	 * ads shows "3/5".
	 */
	private void buildRelative(String adTitle,String id,int index) {
		RelativeLayout iView = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.image, null);
		iView.setTag(id);
		ImageView newImg = (ImageView) iView.findViewById(R.id.newsimg);
		newImg.setOnClickListener(adClickListener);
		newImg.setOnTouchListener(touchListener);
		newImg.setTag(id);
		newsTitle = (TextView) iView.findViewById(R.id.newsid);
		newsTitle.setText(adTitle);
		TextView positionText = (TextView) iView.findViewById(R.id.position);
		String pstr = (index+1) + "/" + adListItems.size();
		positionText.setText(pstr);
		mViewFlipper.addView(iView);
	}
	
	/**
	 * Called for each downloaded ad image. It makes a hidden flipper visible unless isDeleteAd is
	 * set, then gives the bitmap to every page whose image tag equals the task's tag.
	 */
	private MultiNetResultInterface AdImgBack = new MultiNetResultInterface() {
		
		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if(successTask != null){
				// 出现图片，则显示广告
				if (!isDeleteAd && mViewFlipper.getVisibility() == View.GONE) {
					mViewFlipper.setVisibility(View.VISIBLE);
				}
				// Every page is checked, not just the first match, so two ads with the same file
				// name both receive the image.
				int count = mViewFlipper.getChildCount();
				for(int i = 0; i < count; i++) {
					View view = mViewFlipper.getChildAt(i);
					String netTag = successTask.getTag().toString();
					String imgTag = ((ImageView)view.findViewById(R.id.newsimg)).getTag().toString();
					if(netTag.equals(imgTag)){
						((ImageView)view.findViewById(R.id.newsimg)).setImageBitmap((Bitmap) successTask
						.getResult());
					}					
					}
				// IsTimer keeps a second image from starting another schedule on the same Timer, and a late
				// one from scheduling on the Timer that cancelTimer has stopped.
				if(!IsTimer) {
					timerWork();
					IsTimer = true;
				}
			}
		}
		
		// Failed downloads are ignored, so those pages keep their layout's default image.
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
			
		}
	};
	
	private GestureDetector detector;
	/**
	 * Position of the highlighted button inside mNewsSection. It is set while highlighting and
	 * moved by the left and right arrows.
	 */
	private int index;
	/**
	 * Looks up every ad whose file-name id equals the clicked image's tag, and asks the activity
	 * for that ad's detail using the company id and the ad's id.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			for(int i = 0;i<ids.length;i++){
				if(tag.equals(ids[i]))
				activity.netWork1_7(Constants.companyId,
						adListItems.get(i).getId());
		
			}
		}
		
	};
	
	// ***************************************************************************上部分是焦点图设置相关代码
	
	private int mNewItemPreScrollX = 0;
	/**
	 * Sets the arrow visibility from the strip's horizontal scroll position. The left arrow hides
	 * at scroll 0. The right arrow hides when the position is nonzero and unchanged since the
	 * previous touch, taken as the right end; for example 120 then 120 hides it, while 120 then 80
	 * shows it. Returning false lets the scroll view still handle the touch.
	 */
	private View.OnTouchListener touchNewItem = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int mNewItemScrollX = hsv.getScrollX();
			if (hsv.getScrollX() == 0) {
				mChannelLeftButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelLeftButton.setVisibility(View.VISIBLE);
			}

			if (mNewItemPreScrollX == mNewItemScrollX && mNewItemScrollX != 0) {
				mChannelRightButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelRightButton.setVisibility(View.VISIBLE);
			}
			mNewItemPreScrollX = mNewItemScrollX;
			return false;
		}
	};

	// 新闻分类标题

	/** 新闻分类list */
	private Vector<TextView> NewsSectionVec = new Vector<TextView>();
	private NewsSectionAdapter adapter = null;
	
	/** 新闻分类选择事件 */
	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tag is required because it carries the category id. selectedIndex is updated
			// before the request, so a later next-page request uses this category.
			if (v != null && v.getTag() != null) {
				selectedIndex = v.getTag();
				// 重新向服务器请求并组织List图
				activity.netWork(activity, new IndustryNewsParse(
						Constants.companyId,
						"1",
						"20", selectedIndex.toString(),"1"), true);
			}
		}
	};
	
	/** 加载顶部新闻信息 */
	private void loadNewsSection() {
		// Creates one TextView button per category and wires the left and right arrows.
		NewsSectionVec.clear();

		mChannelLeftButton = (ImageView) mainView
				.findViewById(R.id.channel_leftbutton);
		mChannelLeftButton.setClickable(true);
		mChannelLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the highlight position one step left and acts as a click on that button.
				// The visual highlight is only changed by loadNewsSectionStyle.
				if (index > 0) {
					View view = mNewsSection.getChildAt(--index);
					clickItem.onClick(view);
				}
			}
		});
		mNewsSection = (LinearLayout) mainView.findViewById(R.id.news_section);
		Vector<CategoryItem> newsTypes = mIndustryNews.getCategoryList();
		// A null or empty category list adds no buttons.
		if (newsTypes != null && newsTypes.size() > 0) {
			for (int i = 0; i < newsTypes.size(); i++) {
				TextView textView = (TextView) activity.getLayoutInflater()
						.inflate(R.layout.buttontext, null);
				textView.setText(newsTypes.get(i).getCategory_name());
				textView.setTag(newsTypes.get(i).getCategory_id());
				// The button id is its position in the strip.
				textView.setId(i);
				textView.setOnClickListener(clickItem);
				// 默认分类为空时选中第一项
				if (!mIndustryNews.getDefaultIndex().equals(newsTypes.get(i).getCategory_id())
						&& !(mIndustryNews.getDefaultIndex().equals("") && i == 0)) {
					textView.setBackgroundResource(0);
				} else {
					textView.setTextColor(Color.WHITE);
					index = i;
					selectedIndex = newsTypes.get(i).getCategory_id();
					textView.setBackgroundResource(R.drawable.buttonbg);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				mNewsSection.addView(textView);
			}
		}
		mChannelRightButton = (ImageView) mainView
				.findViewById(R.id.channel_rightbutton);
		// The right arrow is forced visible only when there are more than three categories;
		// otherwise it keeps the layout's own visibility.
		if (newsTypes != null && newsTypes.size() > 3) {
			mChannelRightButton.setVisibility(View.VISIBLE);
		}
		mChannelRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last button, so the index never passes getChildCount() - 1.
				if (index < mNewsSection.getChildCount() - 1) {
					View view = mNewsSection.getChildAt(++index);
					clickItem.onClick(view);
				}
			}
		});

		if (adapter == null) {
			adapter = new NewsSectionAdapter();
		}
	}

	/**
	 * 加载顶部新闻标题
	 */
	private void loadNewsSectionStyle() {
		// Highlights the button whose tag equals selectedIndex. It also highlights the first
		// button when selectedIndex equals the Integer 0, and moves index to each highlighted
		// button. Every other button gets black text and no background.
		for (int i = 0; i < mNewsSection.getChildCount(); i++) {
			TextView tv = (TextView) mNewsSection.getChildAt(i);
			if (tv.getTag().equals(selectedIndex)
					|| (i == 0 && selectedIndex.equals(0))) {
				index = i;
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/** 新闻分类适配器 */
	private class NewsSectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Serves the stored TextViews directly as rows.
			return NewsSectionVec.size();
		}

		@Override
		public Object getItem(int position) {
			return NewsSectionVec.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return NewsSectionVec.get(position);
		}
	}

	// ***********************************************************************************
	// 新闻Listview
	/** 存储内存中的 图片集合 **/
	private HashMap<String, SoftReference<Bitmap>> listImgCache = null;

	/** 初始化资讯主页视图 */
	private void initMainNews() {
		// Removes the previous list layout so only the new one stays in the content area.
		NewsContentView.removeAllViews();
		NewsContentView.addView(layout_ListView);
		// A new adapter also means a new download connection and task list.
		adapterMainNews = new MainNewsListAdapter();
		listView_News = (ListView) layout_ListView.findViewById(R.id.listview);
		listView_News.setAdapter(adapterMainNews);
		listView_News.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The no-data row and the load-more row open nothing.
				if (position < newsListItems.size()) {
					Intent intent = new Intent(activity, NewsDetail.class);
					intent.putExtra("news", newsListItems.get(position));
					activity.startActivity(intent);
				}
			}
		});
	}

	/** 列表列表 适配器 */
	private class MainNewsListAdapter extends BaseAdapter {
		/** 网络下载任务 */
		MultiNetConnection multiImgDown = null;
		/** 任务集合 */
		List<NetTask> netTasks = null;

		/**
		 * netTasks is the list the connection was built with; getView adds downloads to it.
		 */
		public MainNewsListAdapter() {
			netTasks = new ArrayList<NetTask>(3);
			multiImgDown = new MultiNetConnection(multiImgBack, netTasks, activity);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, the no-data row. Otherwise the count is the
			// items plus one load-more row when the page flag is "down" or "up/down". For example,
			// 20 items with "down" gives 21 rows, and position 20 is the load-more row.
			int size = 0;
			if (newsListItems.size() <= 0) {
				size = 1;
			} else {
				if ("down".equals(mIndustryNews.getPage_flag())
						|| "up/down".equals(mIndustryNews.getPage_flag())) {
					size++;
				}
				size += newsListItems.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (newsListItems.size() <= 0) {
				// 无数据显示
				convertView = activity.getLayoutInflater().inflate(
						R.layout.nodata, null);
			} else if (position == (getCount() - 1)
					&& ("down".equals(mIndustryNews.getPage_flag())
							|| "up/down".equals(mIndustryNews.getPage_flag()))) {
				// 显示到最后一行时加载下一页
				convertView = activity.getLayoutInflater().inflate(
						R.layout.loadmore, null);
				// Drawing the load-more row is what requests the next page; isLoadingMore stops
				// repeated redraws from sending duplicate requests.
				netWork_More();
			} else {
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.news_item, null);
				}

				ImageView img = (ImageView) convertView
						.findViewById(R.id.newstext_img);
				// A recycled view may be a no-data or load-more layout that has no thumbnail view,
				// so a fresh news_item is inflated.
				if (img == null && convertView != null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.news_item, null);
					img = (ImageView) convertView.findViewById(R.id.newstext_img);
				}
				TextView title = (TextView) convertView
						.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView
						.findViewById(R.id.newstext_content);
				InformationItem newsListItem = newsListItems.get(position);
				convertView.setTag(newsListItem.getContent_url());
				// Rows alternate colours: even positions use list2 and odd positions use list1.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(activity.getResources().getColor(
							R.color.list2));
				} else {
					convertView.setBackgroundColor(activity.getResources().getColor(
							R.color.list1));
				}
				String picPath = newsListItems.get(position).getImg_url();
				// A blank image URL shows the default icon and downloads nothing.
				if (!picPath.trim().equals("")) {
					String id = fm_industry.getFileName(picPath);
					final String path = fm_industry.getDirPath() + "/" + id;
					// 有图片地址则不显示默认图标，进行图片加载
					img.setVisibility(View.VISIBLE);
					File file = new File(path);
					if (!file.exists()) {

						// listImageUrlCache maps a row position to the URL queued for it. A URL
						// that is already present is not queued again when the row is redrawn.
						if (!listImageUrlCache.containsValue(picPath)) {
							listImageUrlCache.put(position, picPath);
							img.setImageResource(R.drawable.newsicon);
							NewsImageBack netTask = new NewsImageBack(id,
									picPath, null, fm_industry);
							netTasks.add(netTask);
							// A running connection just gets the task added to its list. A
							// finished AsyncTask cannot be executed again, so the list is reset to
							// this one task and a new connection is started.
							if (multiImgDown.getStatus().equals(
									AsyncTask.Status.PENDING)) {
								multiImgDown.execute("");
							} else if (multiImgDown.getStatus().equals(
									AsyncTask.Status.FINISHED)) {
								netTasks.clear();
								netTasks.add(netTask);
								multiImgDown = new MultiNetConnection(
										multiImgBack, netTasks, activity);
								multiImgDown.execute("");
							}
						} else {
							img.setImageResource(R.drawable.newsicon);
						}

					} else {

						// The image is already on disk. A cached bitmap is used if its
						// SoftReference has not been cleared. Otherwise the icon is shown while
						// the file is decoded in the background, then cached, and a redraw picks
						// it up from the cache.
						if (listImgCache.get(id) != null
								&& listImgCache.get(id).get() != null) {
							img.setImageBitmap(listImgCache.get(id).get());
						} else {
							img.setImageResource(R.drawable.newsicon);
							LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
							localTask
									.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
										@Override
										public void localTaskLoadImageFromSDCardInterface(
												Bitmap bitmap) {
											listImgCache
													.put(id,
															new SoftReference<Bitmap>(
																	bitmap));
											adapterMainNews
													.notifyDataSetChanged();
										}
									});
							localTask.execute(path);
						}
					}
				} else {
					img.setImageResource(R.drawable.newsicon);
				}
				title.setText(newsListItem.getTitle());
				// The content is trimmed before it is shown.
				String contentText = newsListItem.getContent().trim();
				content.setText(contentText);
			}
			return convertView;
		}
	}

	/**
	 * Shared by netWork and netWork_More. netWork_More replaces it with a new dialog each time,
	 * and backMore closes whichever one is current.
	 */
	private MyProgressDialog myProgressDialog = null;
	/** 下一页正在加载时为true，最后一行再次绘制时不重复请求 */
	private boolean isLoadingMore = false;
	// 更多返回信息回调接口
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		// Copies the page flag and page number from the response into mIndustryNews, which drives
		// getCount and the next page index, then appends the new items. On a null or unexpected
		// response nothing is added, but the dialog still closes and isLoadingMore is cleared, so
		// a later redraw of the last row tries again.
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null
					&& myBaseEntity instanceof com.zalrorix.portals_package197.entity.industrynews.IndustryNews) {
				com.zalrorix.portals_package197.entity.industrynews.IndustryNews entity = (com.zalrorix.portals_package197.entity.industrynews.IndustryNews) myBaseEntity;
				// 更新分页信息并追加数据
				mIndustryNews.setPage_flag(entity.getPage_flag());
				mIndustryNews.setPage_num(entity.getPage_num());
				Vector<InformationItem> newList = entity.getInfo_list();

				for (int i = 0; i < newList.size(); i++) {
					newsListItems.add(newList.get(i));
				}
				adapterMainNews.notifyDataSetChanged();

			}
			myProgressDialog.closeProgressDialog();
			isLoadingMore = false;
		}
	};

	/**
	 * 网络连接
	 * 
	 * @param ntri
	 * @param baseparser
	 * @param isShowLoading
	 */
	public void netWork(NetTaskResultInterface ntri,
			AbstractBaseParser baseparser, boolean isShowLoading) {
		// Every request goes to the URL held in the mainurl3 string. The dialog is created once
		// and reused.
		String url = activity.getString(R.string.mainurl3);
		/************* 开始请求网络 START ******************/
		com.zalrorix.framework.net.NetTask netTask = new com.zalrorix.framework.net.NetTask(
				ntri, baseparser, activity);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);

		netTask.execute(url);
		/************* 请求网络结束 END ******************/
	}

	/** 加载下一页数据 */
	private void netWork_More() {
		// A page request is already in flight, so this redraw does nothing.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		String pageIndex = "1";
		// The next page is page_num plus one: with "2", 2 + 1 is added first and then turned into
		// the string "3". If page_num does not parse as an integer, the request falls back to page
		// "1".
		try {
			pageIndex = Integer.parseInt(mIndustryNews.getPage_num()) + 1
					+ "";
		} catch (Exception e) {

		}
		myProgressDialog = new MyProgressDialog(activity,
				activity.getString(R.string.loading));
		IndustryNewsParse baseParse = new IndustryNewsParse(
				Constants.companyId, "1",
				"20", selectedIndex.toString(),pageIndex);
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(
				backMore, baseParse, activity);
		myProgressDialog.showProgressDialog(task);
		task.execute(activity.getString(R.string.mainurl3));
	}

	/**
	 * Of the gesture callbacks only onFling acts; the others consume nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The start X minus the end X decides the direction. More than 10 px (a leftward swipe)
		// shows the next ad with the top animations. Less than -10 px shows the previous ad with
		// the right animations. Smaller flings change nothing but are still reported as handled.
		if (e1.getX() - e2.getX() > 10) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_top_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.push_top_out));
			mViewFlipper.showNext();
		} else if (e1.getX() - e2.getX() < -10) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_right_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					activity, R.anim.push_right_out));
			mViewFlipper.showPrevious();
		}
		return true;
	}

	// 处理网络图片加载
	private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {

		// Failed thumbnail downloads are ignored, and those rows keep the default icon.
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {

		}

		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			// Stores the downloaded bitmap under the task's tag and redraws. Rows whose file now
			// exists then read the image from listImgCache.
			if (successTask != null) {
				String fileName = (String) successTask.getTag();
				Bitmap bm = (Bitmap) successTask.getResult();
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm);
				listImgCache.put(fileName, softRef);
				adapterMainNews.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Position to URL for thumbnails already queued. Only containsValue is consulted, so a URL is
	 * queued at most once whichever row asks for it.
	 */
	private Map<Integer, String> listImageUrlCache = new HashMap<Integer, String>();
	/** 左向导航 */
	private ImageView mChannelLeftButton = null;

	/** 右向导航 */
	private ImageView mChannelRightButton = null;
}
