/*
 * Shows a list of exhibitions with a strip of category tabs above it. Work starts when the
 * category list arrives: backfirst receives the first response and passes it to initData, which
 * stores the list, paging state, categories and default category, then builds the tabs and list in
 * initView. Tapping a tab or an arrow sends a category request whose response, through back and
 * handleResult, replaces the list and restyles the tabs. Scrolling to the end while pageFlag
 * contains "down" requests the next page, and backMore appends it to the list. All three requests
 * share one progress dialog and the URL from R.string.mainurl3.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowParse1_2;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_3.YellowParse1_3;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionActivity extends Activity {
	private MyProgressDialog myProgressDialog;
	private String pageFlag = "";// 翻页标志, 含"down"表示还有下一页
	private String pageNum = "";// 页号
	/**
	 * Null until the first response arrives. A category switch replaces it, and paging appends to
	 * it in place.
	 */
	private List<Exhibition> mExhibitionList;
	private HorizontalScrollView hsView = null;
	private LinearLayout subMenuView = null;
	private ImageView mChannelLeftButton = null;
	private ImageView mChannelRightButton = null;
	/**
	 * The scroll offset seen on the previous touch, used to tell when the tab strip has stopped
	 * moving at its right end.
	 */
	private int mNewItemPreScrollX = 0;
	private String defaultIndex = "";// 标示所对应的数据项
	/**
	 * Static, so every instance shares it. It holds a category id taken from a tab tag or the
	 * default index, and is compared with equals against tab tags and category ids.
	 */
	public static Object selectedIndex = 1;// 被选中的序列号
	private List<YellowCategory> ycList = new ArrayList<YellowCategory>();
	private ListView mListView = null;
	private ListAdapter mListAdatper = null;
	/**
	 * The position of the highlighted tab in subMenuView. The arrow buttons step it by one.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellow_exhibitionl);
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Only the back button is wired at this point. The tabs, arrows and list are set up later
		// by initView, and only once backfirst receives a YellowPageListEntity.
		this.netWork1_2(Constants.companyId, Constants.ExhibitionSection, ""); // 首次访问1.2接口
	}

	/**
	 * Sets the static selectedIndex to the default category, so paging and the detail screen start
	 * from that category before any tab is tapped.
	 */
	private void initData(YellowPageListEntity entity) {
		this.pageFlag = entity.getPageFlag();
		this.pageNum = entity.getPageNum();
		this.mExhibitionList = entity.getExhibitionList();
		this.defaultIndex = entity.getDefaultIndex();
		selectedIndex = entity.getDefaultIndex();
		this.ycList = entity.getYcList(); // Back返回的类别数据(YellowCategory)
		initView();
	}

	// 初始化主界面listView视图
	private void initView() {
		hsView = (HorizontalScrollView) findViewById(R.id.submenu);
		hsView.setOnTouchListener(touchScroll); // 对控件绑定touchScroll()事件
		mChannelLeftButton = (ImageView) findViewById(R.id.channel_leftbutton);
		mChannelLeftButton.setClickable(true);
		mChannelLeftButton.setOnClickListener(new View.OnClickListener() { // 最左按钮绑定事件
					@Override
					public void onClick(View v) {
						// Moves index back one before reusing clickItem. The highlight itself
						// changes only when the new category's response reaches
						// loadNewsSectionStyle.
						if (index > 0) {
							View view = subMenuView.getChildAt(--index);
							clickItem.onClick(view);
						}
					}
				});
		mChannelRightButton = (ImageView) findViewById(R.id.channel_rightbutton);
		mChannelRightButton.setClickable(true);
		// The right arrow starts out visible only when there are more than three categories. For
		// example, four categories show it and three hide it.
		if (ycList != null && ycList.size() > 3) {
			mChannelRightButton.setVisibility(View.VISIBLE);
		} else {
			mChannelRightButton.setVisibility(View.INVISIBLE);
		}
		// The arrow listeners read subMenuView only when clicked, so assigning it after them is
		// harmless.
		mChannelRightButton.setOnClickListener(new View.OnClickListener() { // 最右按钮绑定事件
					@Override
					public void onClick(View v) {
						if (index < subMenuView.getChildCount() - 1) {
							View view = subMenuView.getChildAt(++index);
							clickItem.onClick(view);
						}
					}
				});

		subMenuView = (LinearLayout) findViewById(R.id.inner_layout); // 获取控件LinearLayout
		// 根据所得到的类别创建锚
		if (ycList != null && ycList.size() > 0) {
			int cateSize = ycList.size();
			for (int i = 0; i < cateSize; i++) {
				TextView textView = (TextView) getLayoutInflater().inflate(
						R.layout.buttontext, null);
				textView.setText(ycList.get(i).getCategoryName());
				textView.setTag(ycList.get(i).getCategoryId());
				textView.setOnClickListener(clickItem);
				// 设置默认选中项的背景
				if (defaultIndex.equals(ycList.get(i).getCategoryId())) {
					textView.setTextColor(android.graphics.Color.WHITE);
					index = i;
					textView.setBackgroundResource(R.drawable.buttonbg);
				} else {
					textView.setBackgroundResource(0);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so this gives 5 px on each side.
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				subMenuView.addView(textView); // LinearLayout添加锚样式设置
			}
		}
		mListView = (ListView) findViewById(R.id.listview);
		mListAdatper = new ListAdapter();
		mListView.setOnScrollListener(scrollListener);// 绑定滚动条事件
		mListView.setAdapter(mListAdatper); // 设置适配器
		mListView.setOnItemClickListener(clickListItem); // 设置条目监听事件
	}

	// 类别点击事件
	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tab's tag is its category id. A tab with a null tag is ignored. The id is turned
			// into a string, and the page number and count are sent empty.
			if (v != null && v.getTag() != null) {
				selectedIndex = v.getTag();
				netWork1_3(Constants.companyId, Constants.ExhibitionSection, ""
						+ v.getTag(), "", "");
			}
		}
	};
	
	/** 展览列表项点击事件 */
	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) { // 条目监听事件
			// When the list is empty the adapter shows a single no-data row. This check stops a
			// tap on that row from indexing the empty list.
			if (mExhibitionList.size() > 0) {
				Intent it = new Intent(ExhibitionActivity.this, ExhibitionDetail.class);
				Exhibition mExhibition = mExhibitionList.get(position);
				String categoryName = null;
				// If several categories match, the last one wins. If none matches selectedIndex,
				// the first category's name is used. If ycList is null or empty, the name stays
				// null.
				if (ycList != null && ycList.size() > 0) {
					for (int i = 0; i < ycList.size(); i++) {
						if (ycList.get(i).getCategoryId() != null
								&& ycList.get(i).getCategoryId().equals(selectedIndex)) {
							categoryName = ycList.get(i).getCategoryName();
						}
					}
					if (categoryName == null) {
						categoryName = ycList.get(0).getCategoryName();
					}
				}
				mExhibition.setCategoryName(categoryName);
				it.putExtra("mExhibition", mExhibition);
			    startActivity(it);
			}
		}
	};
	
	/** 对横拖控件绑定事件 */
	private View.OnTouchListener touchScroll = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The left arrow is hidden at offset 0. The right arrow is hidden when the offset is
			// nonzero and the same as on the previous touch, for example 240 then 240. Returning
			// false lets the scroll view still handle the touch.
			int scrollX = hsView.getScrollX();
			if (hsView.getScrollX() == 0) {
				mChannelLeftButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelLeftButton.setVisibility(View.VISIBLE);
			}
			if (mNewItemPreScrollX == scrollX && scrollX != 0) {
				mChannelRightButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelRightButton.setVisibility(View.VISIBLE);
			}
			mNewItemPreScrollX = scrollX;
			return false;
		}
	};
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// One past the last visible row, taken from onScroll. For example, with pageNum "2", 20
		// rows and rows 14 to 19 visible, 14 + 6 = 20 equals getCount. Once the list is idle and
		// pageFlag contains "down", page 3 is requested.
		int lastItem = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == mListAdatper.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& pageFlag.indexOf("down") != -1) {
				// pageNum must hold a decimal number here, or parseInt throws
				// NumberFormatException.
				int pageInt = Integer.parseInt(pageNum) + 1;
				netWork1_3More(Constants.companyId, Constants.ExhibitionSection, selectedIndex
						.toString(), pageInt + "", "");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			 lastItem = (firstVisibleItem + visibleItemCount);
		}
	};
	
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns the size when the list has items, 1 when it exists but is empty (for the
			// no-data row), and 0 when it is still null.
			return (mExhibitionList != null && mExhibitionList.size() > 0) ? mExhibitionList
					.size()
					: ((mExhibitionList != null && mExhibitionList.size() <= 0) ? 1
							: 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The no-data layout is inflated fresh each time, and any recycled convertView is
			// ignored.
			if (mExhibitionList.size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else {
				View v = convertView;
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.exhibition_list_item,
							null);

				}

				TextView title = (TextView) v.findViewById(R.id.extitle);
				// A recycled view may be the no-data layout, which has no extitle. In that case a
				// new exhibition row is inflated instead.
				if (title == null && v != null) {
					v = getLayoutInflater().inflate(R.layout.exhibition_list_item, null);
					title = (TextView) v.findViewById(R.id.extitle);
				}
				// Even positions use list2 and odd positions use list1, giving alternating row
				// colours. They are set on the view that is returned.
				if (position % 2 == 0) {
					v.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				title.setText(mExhibitionList.get(position).getTitle());

				TextView date = (TextView) v.findViewById(R.id.exdate);
				date.setText(mExhibitionList.get(position).getDate());
				return v;

			}
			return convertView;
		}

	}

	// 为锚设置各种样式，
	private void loadNewsSectionStyle() {
		// Highlights the tab whose tag equals selectedIndex. The first tab is also highlighted
		// when selectedIndex equals 0. The matching position is stored in index so the arrows step
		// from there, and every other tab is reset to black with no background.
		TextView tv;
		for (int i = 0; i < subMenuView.getChildCount(); i++) {
			tv = (TextView) subMenuView.getChildAt(i);
			// 表示已获取的序列号与类别中的序列号相同
			if (tv.getTag().equals(selectedIndex)
					|| ((i == 0) && (selectedIndex.equals(0)))) {
				index = i;
				tv.setTextColor(android.graphics.Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(android.graphics.Color.BLACK);
				tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/** 根据类别重新进行搜索 */
	private void netWork1_3(String portalId, String sectionId,
			String categoryId, String pageNum, String count) {
		// The dialog is created once and reused by all three requests. It is given the task so it
		// can track that request.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		YellowParse1_3 baseParse = new YellowParse1_3(portalId,
				sectionId, categoryId, pageNum, count);
		NetTask task = new NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/** 加载翻页数据 */
	private void netWork1_3More(String portalId, String sectionId,
			String categoryId, String pageNum, String count) {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		YellowParse1_3 baseParse = new YellowParse1_3(portalId,
				sectionId, categoryId, pageNum, count);
		NetTask task = new NetTask(backMore, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * 1.3接口内容回调 backResult
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// The dialog is closed before the result is checked. A null result shows a toast, and
			// results of any other type are ignored.
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					handleResult(myBaseEntity);

				}
			} else {
				Toast.makeText(ExhibitionActivity.this, getString(R.string.nodata), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	private void handleResult(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof SubSectionListEntity) {
			SubSectionListEntity subSection = (SubSectionListEntity) myBaseEntity;
			// A category switch replaces the list and paging state. Paging through
			// handleMoreExhibitionList appends to the current list instead.
			this.mExhibitionList = subSection.getExhibitionList();
			this.pageFlag = subSection.getPageFlag();
			this.pageNum = subSection.getPageNum();
			// The adapter is refreshed first, then the tabs are restyled to match the new
			// selectedIndex.
			mListAdatper.notifyDataSetChanged();
			loadNewsSectionStyle();
		}
	}

	/**
	 * 1.3接口翻页加载更多数据 backMore
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A null or unexpected result leaves pageFlag and pageNum unchanged, so the same page
			// is requested again the next time the list comes to rest at its end.
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null && myBaseEntity instanceof SubSectionListEntity) {
				SubSectionListEntity exhibitionListEntity = (SubSectionListEntity) myBaseEntity;
				handleMoreExhibitionList(exhibitionListEntity);
			}

		}
	};

	// 翻页加载更多数据成功,进行界面的数据添加和变。
	private void handleMoreExhibitionList(SubSectionListEntity entity) {
		// Paging state is updated first, then the new items are appended in order. For example, 20
		// rows plus a page of 10 gives 30 rows. newExhibitionList must not be null.
		this.pageFlag = entity.getPageFlag();
		this.pageNum = entity.getPageNum();
		List<Exhibition> newExhibitionList = entity.getExhibitionList();
		int size = newExhibitionList.size();
		for (int i = 0; i < size; i++) {
			mExhibitionList.add(newExhibitionList.get(i));
		}
		mListAdatper.notifyDataSetChanged();
	}

	/**
	 * 1.2接口首次进入页面
	 */
	private void netWork1_2(String portalId, String sectionId, String count) {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		// This first request carries no category. Its response supplies the categories and the
		// default one.
		YellowParse1_2 baseParse = new YellowParse1_2(portalId, sectionId, count);
		NetTask task = new NetTask(backfirst, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}
	
	private NetTaskResultInterface backfirst = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// The view is built before the dialog is closed. Any other result just closes the
			// dialog, leaving only the back button working.
			if (myBaseEntity != null && myBaseEntity instanceof YellowPageListEntity) {
				YellowPageListEntity entity = (YellowPageListEntity) myBaseEntity;
					initData(entity);

			}
			myProgressDialog.closeProgressDialog();

		}
	};

}
