/*
 * Shows search results for one of six sections, chosen by the "section" Intent extra: "1" news,
 * "2" enterprises, "3" opportunities, "4" exhibitions, "2.1" products and "5" blogs. initData
 * reads the search parameters and the first page of results from the Intent, and initView binds
 * the one adapter that fits that section. Later pages are fetched in three ways: for news,
 * enterprises, products and opportunities, drawing the last row starts the fetch; for exhibitions,
 * the scroll listener starts it; for blogs, a footer button starts it. All fetches share the
 * isLoading flag and one progress dialog. Results are appended to the section's entity and the
 * adapter is notified; tapping a row opens a detail activity.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.adpater.BlogHomeListAdapter;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.Opportunity;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.parse.blog.BlogListParse;
import com.zalrorix.portals_package197.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_4.YellowParse1_4;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 搜索结果显示界面
 */
public class SearchResultActivity extends Activity {

	/**
	 * Search parameters copied from the Intent in initData and reused unchanged for every
	 * next-page request, so later pages match the first; getStringExtra replaces the "" defaults
	 * with null when an extra is absent.
	 */
	private String section = "";
	private String keyWord = "";
	private String categoryID = "";
	private String isVip = "";
	private String beginTime ="";
	private String endTime = "";
	private Button mBack;
	private ListView mListView;
	/**
	 * Only the entity field matching section is filled from the Intent; the others stay null, and
	 * their adapters are never created.
	 */
	private IndustryNews mNews;
	private Opportunity mOpportunity;
	private SubSectionListEntity mExhibition;
	private SubSectionListEntity mEnterprise;
	private SubSectionListEntity mProduct;
	private BlogsParseEntity mBlogsParseEntity;
	/**
	 * Each adapter reads its section's entity field directly rather than holding its own copy, so
	 * appending to the entity and calling notifyDataSetChanged is enough to show new rows.
	 */
	private MyNewsAdapter mNewsAdapter;
	private MyOpporAdapter mOpporAdapter;
	private MyEnterAdapter mEnterAdapter;
	private MyExhibitionAdapter mExhibitionAdapter;
	private MyProductAdapter mProdcutAdapter;
	
	private BlogHomeListAdapter homeBlogListAdapter;

	/**
	 * Footer row holding the blog load-more button; it is attached only while the server count
	 * says more blogs remain.
	 */
	private View loadMoreView;
	/**
	 * Rows shown by homeBlogListAdapter: the first page comes from the Intent entity, and
	 * backCircleSearch appends each later page to it.
	 */
	private ArrayList<BlogInfo> blogInfoList;

	/**
	 * initData must run before initView, because initView picks the adapter from section and from
	 * whether the matching entity arrived.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		initData();
		initView();
	}

	/**
	 * Each section value maps to one entity type for the "entity" extra; a section outside these
	 * six, or a null one, leaves every entity null, so the list gets no adapter.
	 */
	private void initData() {
		section = getIntent().getStringExtra("section");
		keyWord = getIntent().getStringExtra("keyWord");
		categoryID = getIntent().getStringExtra("categoryID");
		isVip = getIntent().getStringExtra("isVip");
		beginTime = getIntent().getStringExtra("beginTime");
		endTime = getIntent().getStringExtra("endTime");
		if (section != null) {
			if (section.equals("1")) {
				mNews = (IndustryNews) getIntent().getSerializableExtra("entity");
			} else if (section.equals("2")) {
				mEnterprise = (SubSectionListEntity) getIntent().getSerializableExtra("entity");
			} else if (section.equals("3")) {
				mOpportunity = (Opportunity) getIntent().getSerializableExtra("entity");
			} else if (section.equals("4")) {
				mExhibition = (SubSectionListEntity) getIntent().getSerializableExtra("entity");
			} else if (section.equals("2.1")) {
				mProduct = (SubSectionListEntity) getIntent().getSerializableExtra("entity");
			}else if (section.equals("5")){
				mBlogsParseEntity = (BlogsParseEntity) getIntent().getSerializableExtra("entity");
			}
		}
	}

	/**
	 * Wires the back button and then sets up the list for the current section only; a branch whose
	 * entity is null leaves the ListView without an adapter.
	 */
	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list_view);
		if (section != null) {
			if (section.equals("1")) {
				if (mNews != null) {
					mNewsAdapter = new MyNewsAdapter();
					mListView.setAdapter(mNewsAdapter);
					mListView.setOnItemClickListener(itemClickNews);
				}
			} else if (section.equals("2")) {
				if (mEnterprise != null) {
					mEnterAdapter = new MyEnterAdapter();
					mListView.setAdapter(mEnterAdapter);
					mListView.setOnItemClickListener(itemClickEnter);
				}
			} else if (section.equals("3")) {
				if (mOpportunity != null) {
					mOpporAdapter = new MyOpporAdapter();
					mListView.setAdapter(mOpporAdapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
							// When the list is empty the adapter shows a single "nodata" row at
							// position 0; this check keeps a tap on that row from indexing an
							// empty list.
							if (mOpportunity.getmOpportunityList().size() > 0) {
								Intent intent = new Intent(SearchResultActivity.this, OppertunityDetail.class);
								intent.putExtra("opportunity", mOpportunity.getmOpportunityList().get(position));
								startActivity(intent);
							}
						}
					});
				}
			} else if (section.equals("4")) {
				if (mExhibition != null) {
					mExhibitionAdapter = new MyExhibitionAdapter();
					// Only exhibitions page through scrolling, since MyExhibitionAdapter has no
					// load-more row.
					mListView.setOnScrollListener(scrollListenerExhibtion);
					mListView.setAdapter(mExhibitionAdapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
							if (mExhibition.getExhibitionList().size() > 0) {
								Intent it = new Intent(SearchResultActivity.this, ExhibitionDetail.class);
								Exhibition mEntity = mExhibition.getExhibitionList().get(position);
								it.putExtra("mExhibition", mEntity);
								startActivity(it);
							}

						}
					});
				}
			} else if (section.equals("2.1")) {
				if (mProduct != null) {
					mProdcutAdapter = new MyProductAdapter();
					// Products page from MyProductAdapter.getView instead, so no scroll listener
					// is needed.
					mListView.setOnScrollListener(null);
					mListView.setAdapter(mProdcutAdapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
							if (mProduct.getProductList().size() > 0) {
								openProDetail(position);
							}
						}
					});
				}
			} else if (section.equals("5")){
				if (mBlogsParseEntity != null) {
					// The same list object is handed to the adapter and extended later by
					// backCircleSearch.
					blogInfoList = (ArrayList<BlogInfo>) mBlogsParseEntity.getBlogInfoList();
					homeBlogListAdapter = new BlogHomeListAdapter(this,blogInfoList);
					mListView.setDivider(getResources().getDrawable(R.drawable.divider));
					loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
					Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
					loadMoreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// isLoading stops repeated taps from sending overlapping requests;
							// refreshBlogs clears it after a page arrives, and backCircleSearch
							// clears it on failure.
							if (!isLoading) {
								isLoading = true;
								// pageNum counts blog pages loaded and is raised before the
								// request, so the footer check in refreshBlogs already counts the
								// new page; backCircleSearch lowers it again if the request fails.
								pageNum++;
								// backCircleSearch replaces mBlogsParseEntity with each newly
								// loaded page, so this content id is taken from the entry at index
								// 19 of the most recent page and sent as the position to continue
								// from.
								String contentid = mBlogsParseEntity.getBlogInfoList().get(19).getContentID();
								netWork(backCircleSearch,keyWord,contentid);
							}
						}
					});
					// Footer rule: more remain while count exceeds pageNum × 20. For example, with
					// count 45 and pageNum 1, 45 − 20 = 25 > 0, so the footer is shown; after page
					// 3, 45 − 60 < 0, so it is not.
					count = Integer.valueOf(mBlogsParseEntity.getCount());
					if ((count - pageNum * 20) > 0)
						mListView.addFooterView(loadMoreView);
					// The footer is added before setAdapter, which older Android ListView versions
					// require for footer views.
					mListView.setAdapter(homeBlogListAdapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int index,
								long id) {
							// The list has no header views, so the click index maps straight into
							// blogInfoList.
							Intent it = new Intent(SearchResultActivity.this,BlogDescActivity.class);
							it.putExtra("BlogInfo", blogInfoList.get(index));	
							startActivity(it);	
						}
					});
				}
			}
		}
	}

	// 第一块：相关资讯
	private OnItemClickListener itemClickNews = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// Same empty-list guard as the opportunity listener: with no items, position 0 is the
			// "nodata" row.
			if (mNews.getInfo_list().size() > 0) {
				Intent intent = new Intent(SearchResultActivity.this, NewsDetail.class);
				intent.putExtra("news", mNews.getInfo_list().get(position));
				startActivity(intent);
			}
		}
	};

	/**
	 * Draws news rows with thumbnails. Each image is looked up first in the soft-reference memory
	 * cache, then in the file on disk, and is otherwise downloaded by a shared MultiNetConnection.
	 */
	private class MyNewsAdapter extends BaseAdapter {

		/**
		 * An AsyncTask can execute only once, so getView replaces this connection with a new one
		 * after it has finished.
		 */
		MultiNetConnection multiImgDown = null;

		/**
		 * Download jobs handed to MultiNetConnection; getView appends a NewsImageBack for each
		 * image not yet requested.
		 */
		List<NetTask> netTasks = null;
		{
			netTasks = new ArrayList<NetTask>(3);
			multiImgDown = new MultiNetConnection(multiImgBack, netTasks, SearchResultActivity.this);
		}

		@Override
		public int getCount() {
			// Returns the number of items, or 1 when the list is empty so the "nodata" row can
			// show, or 0 when mNews is null. For example, 0 items gives 1 and 7 items give 7.
			return mNews != null && mNews.getInfo_list().size() > 0 ? mNews.getInfo_list().size() : (mNews != null && mNews.getInfo_list().size() <= 0 ? 1 : 0);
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
			if (mNews.getInfo_list().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else if (position == getCount() - 1 && ("down".equals(mNews.getPage_flag()) || "up/down".equals(mNews.getPage_flag()))) {
				convertView = getLayoutInflater().inflate(R.layout.loadmore, null);
				// nextPageNum turns the current page, e.g. "3", into "4"; netWork_More ignores the
				// call while a request is already running.
				netWork_More("1", nextPageNum(mNews.getPage_num()));
			} else {
				// A recycled view may be a nodata or load-more layout that has no newstext_img, so
				// the item layout is inflated again.
				if (convertView == null || convertView.findViewById(R.id.newstext_img) == null) {
					convertView = getLayoutInflater().inflate(R.layout.news_item, null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.newstext_img);
				TextView title = (TextView) convertView.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView.findViewById(R.id.newstext_content);
				final InformationItem newsListItem = mNews.getInfo_list().get(position);
				// Even positions use list2 and odd positions use list1, giving alternating row
				// colours.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				String picPath = mNews.getInfo_list().get(position).getImg_url();
				// An item with a blank image URL keeps the default icon and starts no download.
				if (!picPath.trim().equals("")) {
					// Downloaded images are stored as files under fm_industry's directory, named
					// from the URL; the same name serves as the memory-cache key.
					final String id = fm_industry.getFileName(picPath);
					String path = fm_industry.getDirPath() + "/" + id;
					File file = new File(path);
					if (!file.exists()) {
						// listImageUrlCache records each URL already requested, so redrawing a row
						// while its download is in flight does not queue it twice.
						if (!listImageUrlCache.containsValue(picPath)) {
							listImageUrlCache.put(position, picPath);
							img.setImageResource(R.drawable.newsicon);
							NewsImageBack netTask = new NewsImageBack(id, picPath, null, fm_industry);
							netTasks.add(netTask);
							// PENDING means the connection has not started, so it is executed.
							// RUNNING means the job was only added to netTasks. FINISHED means a
							// new connection is needed, with netTasks cleared to hold just this
							// job.
							if (multiImgDown.getStatus().equals(AsyncTask.Status.PENDING)) {
								multiImgDown.execute("");
							} else if (multiImgDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
								netTasks.clear();
								netTasks.add(netTask);
								multiImgDown = new MultiNetConnection(multiImgBack, netTasks, SearchResultActivity.this);
								multiImgDown.execute("");
							}
						} else {
							img.setImageResource(R.drawable.newsicon);
						}
					} else if (listImgCache.get(id) != null && listImgCache.get(id).get() != null) {
						img.setImageBitmap(listImgCache.get(id).get());
					} else {
						// The file is on disk but not in memory, or the soft reference was
						// cleared, so the placeholder shows while the file is decoded in the
						// background. The callback caches the bitmap and redraws, and the next
						// getView then finds it.
						img.setImageResource(R.drawable.newsicon);
						LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
						localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
							@Override
							public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap) {
								listImgCache.put(id, new SoftReference<Bitmap>(bitmap));
								mNewsAdapter.notifyDataSetChanged();
							}
						});
						localTask.execute(path);
					}
				} else {
					img.setImageResource(R.drawable.newsicon);
				}
				title.setText(newsListItem.getTitle());
				// Content is trimmed before it is shown; this assumes getContent is non-null.
				String contentText = newsListItem.getContent().trim();
				content.setText(contentText);
			}
			return convertView;
		}
	}

	/**
	 * Directory manager for downloaded news thumbnails; getView builds each image's file path from
	 * it.
	 */
	private FileManager fm_industry = new FileManager("portals_package197/fm_industrynews");
	/**
	 * Keyed by row position, with the URL as value; only the values are checked, through
	 * containsValue.
	 */
	private Map<Integer, String> listImageUrlCache = new HashMap<Integer, String>();
	/**
	 * Soft references let the garbage collector free thumbnails under memory pressure; getView
	 * then reloads them from disk.
	 */
	private HashMap<String, SoftReference<Bitmap>> listImgCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Download callback. Failures are ignored, so the row keeps its placeholder icon; each success
	 * caches the bitmap under the task's String tag and redraws the news list.
	 */
	private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {
		@Override
		public void NetResultOverInterface(List<NetTask> failTask) {
		}

		@Override
		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				String fileName = (String) successTask.getTag();
				Bitmap bm = (Bitmap) successTask.getResult();
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm);
				listImgCache.put(fileName, softRef);
				mNewsAdapter.notifyDataSetChanged();
			}
		}
	};

	// 第二块 相关企业
	private OnItemClickListener itemClickEnter = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// The list must exist and be non-empty; otherwise position 0 is the "nodata" row.
			if (mEnterprise != null && mEnterprise.getEnterpriseList() != null && mEnterprise.getEnterpriseList().size() > 0) {
				// Rather than opening a page straight away, the full enterprise intro is fetched;
				// the back callback opens YelloPageActivity when it arrives.
				netWork1_7(Constants.companyId, mEnterprise.getEnterpriseList().get(position).getId());
			}

		}

	};

	/**
	 * Draws enterprise rows; mEnterprise is non-null here because initView creates this adapter
	 * only when the entity arrived.
	 */
	private class MyEnterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// List size, or 1 for the nodata row when the list is empty, or 0 when the list is
			// null.
			return mEnterprise.getEnterpriseList() != null && mEnterprise.getEnterpriseList().size() > 0 ? mEnterprise.getEnterpriseList().size() : (mEnterprise.getEnterpriseList() != null && mEnterprise.getEnterpriseList().size() <= 0 ? 1 : 0);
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
			if (mEnterprise.getEnterpriseList().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else if (position == getCount() - 1 && mEnterprise.getPageFlag().indexOf("down") != -1) {
				convertView = getLayoutInflater().inflate(R.layout.loadmore, null);
				netWork_More("2", nextPageNum(mEnterprise.getPageNum()));
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.yellowpage_listitem, null);
				}
				TextView name = (TextView) convertView.findViewById(R.id.company_name);
				// A recycled nodata or load-more view has no company_name, so the item layout is
				// inflated again before it is filled.
				if (name == null && convertView != null) {
					convertView = getLayoutInflater().inflate(R.layout.yellowpage_listitem, null);
					name = (TextView) convertView.findViewById(R.id.company_name);
				}
				name.setText(mEnterprise.getEnterpriseList().get(position).getName());
				// Any isVip value other than "no" shows the badge.
				if (!mEnterprise.getEnterpriseList().get(position).getIsVip().equals("no")) {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
				} else {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);
				}
				TextView content = (TextView) convertView.findViewById(R.id.content);
				content.setText(mEnterprise.getEnterpriseList().get(position).getIntro());
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
			}
			return convertView;
		}
	}

	// 第三块 招商合作
	private class MyOpporAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Same result as the other counts with the checks in reverse order: 1 for an empty
			// list, its size otherwise, and 0 for a null list.
			return mOpportunity.getmOpportunityList() != null && mOpportunity.getmOpportunityList().size() <= 0 ? 1 : (mOpportunity.getmOpportunityList() != null && mOpportunity.getmOpportunityList().size() > 0 ? mOpportunity.getmOpportunityList().size() : 0);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			if (mOpportunity.getmOpportunityList().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else if (position == getCount() - 1 && ("down".equals(mOpportunity.getPage_flag()) || "up/down".equals(mOpportunity.getPage_flag()))) {
				convertView = getLayoutInflater().inflate(R.layout.loadmore, null);
				// Opportunities use netWork(), which reads the next page number from mOpportunity
				// itself instead of taking it as an argument.
				netWork();
			} else {
				// Recycled nodata or load-more views lack newstext_img and are replaced with a
				// fresh item layout.
				if (convertView == null || convertView.findViewById(R.id.newstext_img) == null) {
					convertView = getLayoutInflater().inflate(R.layout.opportunity_item, null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.newstext_img);
				ImageView vip = (ImageView) convertView.findViewById(R.id.vip);
				TextView company = (TextView) convertView.findViewById(R.id.newstext_title);
				TextView content = (TextView) convertView.findViewById(R.id.newstext_content);
				final OpportunityItem newsListItem = mOpportunity.getmOpportunityList().get(position);
				// The row is tagged with the item's content URL.
				convertView.setTag(newsListItem.getContent_url());
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				// belong_id "1" selects the opportunity1 icon; every other value selects
				// opportunity2.
				if (newsListItem.getBelong_id().equals("1")) {
					img.setImageResource(R.drawable.opportunity1);
				} else {
					img.setImageResource(R.drawable.opportunity2);
				}
				// Unlike enterprises and products, the badge here shows only for an exact "yes".
				if (newsListItem.getIsVip().equals("yes")) {
					vip.setVisibility(View.VISIBLE);
				} else {
					vip.setVisibility(View.GONE);
				}
				// The title view gets the item's content and the content view gets the company
				// name.
				company.setText(newsListItem.getContent());
				String contentText = newsListItem.getCompany();
				content.setText(contentText);
			}
			return convertView;
		}

	}

	// 第四块：会展汇总
	private class MyExhibitionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Size of the exhibition list, or 1 for the nodata row when it is empty, or 0 when it
			// is null.
			return mExhibition.getExhibitionList() != null && mExhibition.getExhibitionList().size() > 0 ? mExhibition.getExhibitionList().size() : (mExhibition.getExhibitionList() != null && mExhibition.getExhibitionList().size() <= 0 ? 1 : 0);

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
			// This adapter has no load-more row; exhibitions page through scrollListenerExhibtion
			// instead.
			if (mExhibition.getExhibitionList().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.exhibition_list_item, null);
				}
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				((TextView) convertView.findViewById(R.id.extitle)).setText(mExhibition.getExhibitionList().get(position).getTitle());
				((TextView) convertView.findViewById(R.id.exdate)).setText(mExhibition.getExhibitionList().get(position).getDate());
			}
			return convertView;
		}

	}

	// 第五块 新产品展示
	private class MyProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Same count rule as the other adapters, with an extra null check on mProduct itself.
			return (mProduct != null && mProduct.getProductList() != null && mProduct.getProductList().size() > 0) ? mProduct.getProductList().size() : ((mProduct != null && mProduct.getProductList() != null && mProduct.getProductList().size() <= 0) ? 1 : 0);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mProduct.getProductList().size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else if (position == getCount() - 1 && mProduct.getPageFlag().indexOf("down") != -1) {
				convertView = getLayoutInflater().inflate(R.layout.loadmore, null);
				// Requests the next product page through the shared netWork_More path, which
				// builds a YellowParse1_4 for "2.1".
				netWork_More("2.1", nextPageNum(mProduct.getPageNum()));
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.prod_list_item, null);
				}
				String prodName = mProduct.getProductList().get(position).getProductName();
				TextView productText = (TextView) convertView.findViewById(R.id.prod_name);
				// A recycled load-more or nodata view has no prod_name, so the item layout is
				// inflated again.
				if (productText == null) {
					convertView = getLayoutInflater().inflate(R.layout.prod_list_item, null);
					productText = (TextView) convertView.findViewById(R.id.prod_name);
				}
				productText.setText(prodName);
				String companyName = mProduct.getProductList().get(position).getEnterpriseName();
				// Without a name comp_name is emptied, so a recycled row keeps no earlier name.
				if (companyName != null) {
					TextView companyText = (TextView) convertView.findViewById(R.id.comp_name);
					companyText.setText(companyName);
				} else {
					((TextView) convertView.findViewById(R.id.comp_name)).setText("");
				}
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				// Any isVip value other than "no" shows the badge, as for enterprises.
				if (!mProduct.getProductList().get(position).getIsVip().equals("no")) {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
				} else {
					((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Copies the product list into an ArrayList, the type putParcelableArrayListExtra requires,
	 * and sends the whole list together with the tapped index.
	 */
	private void openProDetail(int position) {
		Intent intent = new Intent(SearchResultActivity.this, ProductIntro.class);
		ArrayList<Product> newProductList = new ArrayList<Product>();
		List<Product> productList = mProduct.getProductList();
		for (int i = 0; i < productList.size(); i++) {
			newProductList.add(productList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", newProductList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Fetches one enterprise's intro from mainurl3, reusing the shared dialog and creating it if
	 * this is the first request; the back callback handles the result.
	 */
	private void netWork1_7(final String portalId, final String enterpriseId) {
		YellowParser1_7 baseParse = new YellowParser1_7(portalId, enterpriseId);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		String url = this.getString(R.string.mainurl3);
		task.execute(url);
	}

	/**
	 * Closes the dialog first. Only an EnterpriseIntro result opens YelloPageActivity; null or any
	 * other result just ends the wait.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null && myBaseEntity instanceof EnterpriseIntro) {
				EnterpriseIntro intro = (EnterpriseIntro) myBaseEntity;
				Intent intent = new Intent(SearchResultActivity.this, YelloPageActivity.class);
				intent.putExtra("enterpriseIntro", intro);
				startActivity(intent);
			}
		}
	};

	/**
	 * One dialog is shared by every request in this screen and is created by whichever request
	 * runs first.
	 */
	private MyProgressDialog myProgressDialog = null;
	/**
	 * pageNum counts blog pages loaded, starting at 1 for the page passed in the Intent; count
	 * holds the server's total blog count.
	 */
	private int pageNum = 1;
	private int count = 0;

	/**
	 * Builds the next-page parser for sections "1", "2", "3", "4" and "2.1", always asking for 20
	 * items with the original keyword and category. Only exhibitions pass the time range, and only
	 * opportunities pass isVip.
	 */
	private void netWork_More(String section, String pageNum) {
		// 下一页正在加载时，最后一行再次绘制不重复请求
		if (isLoading) {
			return;
		}
		// Set before the request is sent; backMore clears it whether or not a result came back, so
		// a later draw of the last row can retry.
		isLoading = true;
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		AbstractBaseParser baseParse = null;
		if (section.equals("1")) {
			baseParse = new IndustryNewsParse(Constants.companyId, "1", "20", categoryID, pageNum, keyWord, "", "");
		} else if (section.equals("2")) {
			baseParse = new YellowParse1_4("2", pageNum, "20", keyWord, categoryID, "", "", "");
		} else if (section.equals("3")) {
			baseParse = new OpportunityParse(Constants.companyId, "3", "20", categoryID, pageNum, keyWord, isVip);
		} else if (section.equals("4")) {
			baseParse = new YellowParse1_4("4", pageNum, "20", keyWord, categoryID, "", beginTime, endTime);
		} else if (section.equals("2.1")) {
			baseParse = new YellowParse1_4("2.1", pageNum, "20", keyWord, categoryID, "", "", "");
		}
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * Routes each next-page result by its type. A SubSectionListEntity is told apart by which list
	 * is non-null, checked in the order enterprise, exhibition, product.
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			myProgressDialog.closeProgressDialog();
			isLoading = false;
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					if (entity.getEnterpriseList() != null) {
						handleMoreCompanyList(entity);
					} else if (entity.getExhibitionList() != null) {
						handleMoreExhibtionList(entity);
					} else if (entity.getProductList() != null) {
						handleMoreProductList(entity);
					}
				} else if (myBaseEntity instanceof IndustryNews) {
					IndustryNews entity = (IndustryNews) myBaseEntity;
					handleMoreNewsList(entity);
				} else if (myBaseEntity instanceof Opportunity) {
					Opportunity entity = (Opportunity) myBaseEntity;
					handleMoreOpportunityList(entity);
				}
			}
		}
	};

	// 获取更多信息
	private void netWork() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		int pageNumber = 1;
		try {
			pageNumber = Integer.parseInt(mOpportunity.getPage_num()) + 1;
		} catch (NumberFormatException e) {
			pageNumber = 1;
		}
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore, new OpportunityParse(Constants.companyId, "3", "20", categoryID, pageNumber + "", keyWord, isVip), SearchResultActivity.this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * The page flag and number are copied before the items are appended, so the next last-row draw
	 * asks for the following page, or stops once the flag no longer contains "down".
	 */
	private void handleMoreNewsList(IndustryNews entity) {
		mNews.setPage_flag(entity.getPage_flag());
		mNews.setPage_num(entity.getPage_num());
		Vector<InformationItem> newList = entity.getInfo_list();
		for (int i = 0; i < newList.size(); i++) {
			mNews.getInfo_list().add(newList.get(i));
		}
		mNewsAdapter.notifyDataSetChanged();
	}

	private void handleMoreCompanyList(SubSectionListEntity entity) {
		mEnterprise.setPageFlag(entity.getPageFlag());
		mEnterprise.setPageNum(entity.getPageNum());
		List<Enterprise> newEnterList = entity.getEnterpriseList();
		for (int i = 0; i < newEnterList.size(); i++) {
			mEnterprise.getEnterpriseList().add(newEnterList.get(i));
		}
		mEnterAdapter.notifyDataSetChanged();
	}

	/**
	 * oldList is the entity's own Vector, so the new items land in it directly, and the setter
	 * stores the same object again.
	 */
	private void handleMoreOpportunityList(Opportunity entity) {
		mOpportunity.setPage_flag(entity.getPage_flag());
		mOpportunity.setPage_num(entity.getPage_num());
		Vector<OpportunityItem> oldList = mOpportunity.getmOpportunityList();
		Vector<OpportunityItem> newList = entity.getmOpportunityList();
		for (int i = 0; i < newList.size(); i++) {
			oldList.add(newList.get(i));
		}
		mOpportunity.setmOpportunityList(oldList);
		mOpporAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends a page of exhibitions and updates the flag that the scroll listener checks before it
	 * fetches again.
	 */
	private void handleMoreExhibtionList(SubSectionListEntity entity) {
		mExhibition.setPageFlag(entity.getPageFlag());
		mExhibition.setPageNum(entity.getPageNum());
		List<Exhibition> newExhibitionList = entity.getExhibitionList();
		for (int i = 0; i < newExhibitionList.size(); i++) {
			mExhibition.getExhibitionList().add(newExhibitionList.get(i));
		}
		mExhibitionAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends a page of products; openProDetail later copies the grown list, so detail views see
	 * every loaded product.
	 */
	private void handleMoreProductList(SubSectionListEntity entity) {
		mProduct.setPageFlag(entity.getPageFlag());
		mProduct.setPageNum(entity.getPageNum());
		List<Product> newProdcutList = entity.getProductList();
		for (int i = 0; i < newProdcutList.size(); i++) {
			mProduct.getProductList().add(newProdcutList.get(i));
		}
		mProdcutAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds one to a numeric page string, e.g. "3" gives "4"; a null or non-numeric value is caught
	 * and gives "1".
	 */
	private String nextPageNum(String pageNum) {
		int page = 1;
		try {
			page = Integer.parseInt(pageNum) + 1;
		} catch (Exception e) {
		}
		return page + "";
	}

	private final int Max_Number = 20;
	/**
	 * Single guard shared by netWork_More, netWork and the blog load-more button, so only one
	 * next-page request runs at a time.
	 */
	private boolean isLoading = false;

	// 翻页刷新
	private OnScrollListener scrollListenerExhibtion = new OnScrollListener() {
		// One past the last visible position. When it equals the adapter count, the end of the
		// list is on screen.
		int lastItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fetches only when scrolling stops with the end visible. For example, first visible
			// 15 with 5 visible rows out of 20 gives 20, and 20 == 20.
			if (lastItem == mExhibitionAdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mExhibition.getPageFlag().indexOf("down") != -1) {
					netWork_More("4", nextPageNum(mExhibition.getPageNum()));
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	};

	/**
	 * On success, mBlogsParseEntity is replaced by the new page, which supplies the next cursor
	 * and count, and its items are appended before the redraw. On failure during a load-more, the
	 * page counter is rolled back. The dialog closes in both cases.
	 */
	private NetTaskResultInterface backCircleSearch = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			Debug.out("backCircleSearch");

			if (myBaseEntity != null) {
				mBlogsParseEntity = (BlogsParseEntity) myBaseEntity;
				blogInfoList.addAll(mBlogsParseEntity.getBlogInfoList());
				refreshBlogs();
			} else if (isLoading) {
				// 加载更多失败：页码退回，加载更多按钮可再次使用
				pageNum--;
				isLoading = false;
			}

			myProgressDialog.closeProgressDialog();

		}
	};
	
	/**
	 * Sends a blog search for the keyword, continuing from contendID, to mainurl4, with the given
	 * callback receiving the result.
	 */
	public void netWork(NetTaskResultInterface ntri,String keyWord,String contendID) {
		BlogListParse mParse = new BlogListParse(keyWord,contendID);
		String url = getString(R.string.mainurl4);
		com.zalrorix.framework.net.NetTask netTask = new com.zalrorix.framework.net.NetTask(ntri, mParse, this);
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(url);

	}

	// 广场模块
	private void refreshBlogs() {
		homeBlogListAdapter.setBlogInfoList(blogInfoList);
		if (mListView.getFooterViewsCount() != 0)
			mListView.removeFooterView(loadMoreView);
		count = Integer.valueOf(mBlogsParseEntity.getCount());
		if ((count - pageNum * 20) > 0)
			mListView.addFooterView(loadMoreView);
		// A failed blog page clears isLoading in backCircleSearch instead.
		isLoading = false;
		// Attaches the adapter if the list has none yet; otherwise the adapter is notified of the
		// appended items.
		if (mListView.getAdapter() != null) {
			homeBlogListAdapter.notifyDataSetChanged();
		} else {
			mListView.setAdapter(homeBlogListAdapter);
		}

	}

}
