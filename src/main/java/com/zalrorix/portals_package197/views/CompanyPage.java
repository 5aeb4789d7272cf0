/*
 * Yellow-page screen that lists enterprises under a row of category tabs and loads more as the
 * list is scrolled to its end. loadView copies a parsed YellowPageListEntity's categories,
 * enterprises and paging state, builds the tab strip and list once, and on later calls only
 * re-highlights the tab and refreshes the adapter. Tapping a tab or an arrow requests that
 * category's first page; scrolling to the bottom requests the next page and appends it; tapping an
 * enterprise requests its detail and opens YelloPageActivity. All requests share one progress
 * dialog, and the callbacks update enterpriseList, pageFlag, pageNum and the static selectedIndex.
 */
package com.zalrorix.portals_package197.views;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowCategory;
import com.zalrorix.portals_package197.parse.yellow1_2.YellowPageListEntity;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_3.YellowParse1_3;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.views.sonviews.YelloPageActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyPage extends BaseView {
	private PortalsActivity activity = null;
	private HorizontalScrollView hsView = null;
	private LinearLayout subMenuView = null;
	private ListView mListView = null;
	private ListAdapter mListAdatper = null;
	private ImageView mChannelLeftButton = null;
	private ImageView mChannelRightButton = null;
	private MyProgressDialog myProgressDialog;

	/**
	 * Category id that picks the tab highlighted when the strip is first built.
	 */
	private String defaultIndex = "";
	/**
	 * Paging marker from the server; the scroll listener loads another page only while it contains
	 * "down".
	 */
	private String pageFlag;
	/**
	 * Current page as text; the next request asks for this value plus one.
	 */
	private String pageNum = "1";
	private List<Enterprise> enterpriseList;
	private List<YellowCategory> ycList = new ArrayList<YellowCategory>();
	/**
	 * Position of the highlighted tab in subMenuView, moved by the arrow buttons and reset by
	 * loadNewsSectionStyle.
	 */
	private int index;
	int indexspinner;
	/**
	 * 选择的id
	 */
	public static Object selectedIndex = 1;

	public CompanyPage(PortalsActivity activity) {
		this.activity = activity;
	}

	public BaseView loadView(YellowPageListEntity entity) {
		if (entity != null) {

			initData(entity);
			// Set after initData and before initView or loadNewsSectionStyle read it; the field is
			// static even though it is written through this.
			this.selectedIndex = entity.getDefaultIndex();
			if (mainView == null) {
				mainView = activity.getLayoutInflater().inflate(
						R.layout.company_yellow_page, null);
				initView();

			} else {
				// When the view already exists, the tabs are not rebuilt; only the highlight is
				// refreshed from the new selectedIndex, and the list shows the new enterprises.
				loadNewsSectionStyle();
				mListAdatper.notifyDataSetChanged();
			}
			this.pageFlag = entity.getPageFlag();
			this.pageNum = entity.getPageNum();

		}

		return this;

	}

	/**
	 * Highlights each tab whose tag equals selectedIndex and clears the rest, recording the match
	 * in index; tab 0 also matches when selectedIndex equals the Integer 0. Example: tags "5","7"
	 * with selectedIndex "7" highlight the second tab and set index to 1. Every child must be a
	 * TextView with a non-null tag.
	 */
	private void loadNewsSectionStyle() {

		for (int i = 0; i < subMenuView.getChildCount(); i++) {
			TextView tv = (TextView) subMenuView.getChildAt(i);
			if (tv.getTag().equals(selectedIndex)
					|| (i == 0 && selectedIndex.equals(0))) {
				index = i;
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);

				// Clearing the drawable after the transparent color leaves the tab with no
				// background.
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Runs before mainView is built so initView can build the tabs from ycList.
	 */
	private void initData(YellowPageListEntity entity) {
		if (entity != null) {

			this.defaultIndex = entity.getDefaultIndex();
			this.ycList = entity.getYcList();
			this.enterpriseList = entity.getEnterpriseList();
			pageFlag = entity.getPageFlag();
			pageNum = entity.getPageNum();

		}
	}

	private void initView() {
		hsView = (HorizontalScrollView) mainView.findViewById(R.id.submenu);
		hsView.setOnTouchListener(touchScroll);
		mChannelLeftButton = (ImageView) mainView
				.findViewById(R.id.channel_leftbutton);
		mChannelLeftButton.setClickable(true);
		mChannelLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps index back before the lookup and fires that tab's click, which starts a
				// network load; nothing happens at the first tab.
				if (index > 0) {

					View view0 = subMenuView.getChildAt(--index);
					clickItem.onClick(view0);

				}

			}
		});
		mChannelRightButton = (ImageView) mainView
				.findViewById(R.id.channel_rightbutton);
		mChannelRightButton.setClickable(true);
		// The right arrow is made visible here only with more than three categories; otherwise it
		// keeps the layout's visibility until the touch listener changes it.
		if (ycList != null && ycList.size() > 3) {
			mChannelRightButton.setVisibility(View.VISIBLE);
		}
		mChannelRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is advanced before the lookup and stops at the last tab.
				if (index < subMenuView.getChildCount() - 1) {
					View view1 = subMenuView.getChildAt(++index);
					clickItem.onClick(view1);
				}
			}
		});

		subMenuView = (LinearLayout) mainView.findViewById(R.id.inner_layout);

		if (ycList != null && ycList.size() > 0) {

			int cateSize = ycList.size();
			for (int i = 0; i < cateSize; i++) {
				TextView textView = (TextView) activity.getLayoutInflater()
						.inflate(R.layout.buttontext, null);
				textView.setText(ycList.get(i).getCategoryName());
				// The tag carries the category id: clickItem sends it in requests and
				// loadNewsSectionStyle matches it against selectedIndex.
				textView.setTag(ycList.get(i).getCategoryId());
				textView.setOnClickListener(clickItem);
				// If no category id equals defaultIndex, no tab is highlighted and index keeps its
				// earlier value.
				if (defaultIndex.equals(ycList.get(i).getCategoryId())) {
					textView.setTextColor(Color.WHITE);
					index = i;
					textView.setBackgroundResource(R.drawable.buttonbg);

				} else {
					textView.setBackgroundResource(0);
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, not density-independent units.
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				subMenuView.addView(textView);
			}
		}

		mListView = (ListView) mainView.findViewById(R.id.listview);
		mListAdatper = new ListAdapter();
		mListView.setOnScrollListener(scrollListener);
		mListView.setAdapter(mListAdatper);
		mListView.setOnItemClickListener(clickListItem);

		// 以下为浮动按钮
		final ImageView float_img = (ImageView) mainView
				.findViewById(R.id.product_img);
		float_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.netWork_prodCateList("");
			}
		});
		final ImageView arror = (ImageView) mainView.findViewById(R.id.arror);
		arror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the floating button: visible becomes gone with the pop image, gone
				// becomes visible with the collection image; INVISIBLE matches neither case and
				// changes nothing.
				switch (float_img.getVisibility()) {
				case View.VISIBLE:
					float_img.setVisibility(View.GONE);
					arror.setImageResource(R.drawable.pop_img);
					break;

				case View.GONE:
					float_img.setVisibility(View.VISIBLE);
					arror.setImageResource(R.drawable.collection_img);
					break;
				}
			}
		});
	}

	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v.getTag() != null) {
				selectedIndex = v.getTag();
				// A tab tap loads that category's first page; the result goes to handleResult
				// through back.
				netWork1_3(Constants.companyId, "2", v.getTag() + "", "1",
						"");
			}
		}
	};
	private int mNewItemPreScrollX = 0;

	private View.OnTouchListener touchScroll = new View.OnTouchListener()

	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Checked on each touch event: the left arrow hides at scrollX 0. The right arrow
			// hides when two events in a row report the same non-zero scrollX, taken as the end of
			// the strip, e.g. 240 then 240.
			int scrollX = hsView.getScrollX();
			if (hsView.getScrollX() == 0) {
				mChannelLeftButton.setVisibility(HorizontalScrollView.INVISIBLE);
			} else {
				mChannelLeftButton.setVisibility(HorizontalScrollView.VISIBLE);
			}
			if (mNewItemPreScrollX == scrollX && scrollX != 0) {
				// scroll end
				mChannelRightButton
						.setVisibility(HorizontalScrollView.INVISIBLE);
			} else {
				mChannelRightButton.setVisibility(HorizontalScrollView.VISIBLE);
			}
			mNewItemPreScrollX = scrollX;
			// Returning false lets the HorizontalScrollView still handle the touch and scroll.
			return false;
		}
	};

	private class ListAdapter extends BaseAdapter {
		public int getCount() {

			// Returns the enterprise count, 1 for an empty list so getView can show the no-data
			// row, and 0 when there is no list yet.
			if (enterpriseList != null && enterpriseList.size() > 0) {
				return enterpriseList.size();
			} else if (enterpriseList != null && enterpriseList.size() <= 0) {
				return 1;
			}
			return 0;
		}

		public Object getItem(int arg0) {

			return enterpriseList.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(int position, View view, ViewGroup arg2) {
			// An empty list inflates the no-data layout afresh each time and ignores the recycled
			// view.
			if (enterpriseList.size() <= 0) {
				view = activity.getLayoutInflater().inflate(R.layout.nodata,
						null);
			} else {
				if (view == null) {
					view = activity.getLayoutInflater().inflate(
							R.layout.yellowpage_listitem, null);
				}

				TextView name_tv = (TextView) view
						.findViewById(R.id.company_name);
				// A recycled view can be the no-data layout, which lacks company_name, so a
				// list-item layout is inflated in its place.
				if (name_tv == null && view != null) {
					view = activity.getLayoutInflater().inflate(
							R.layout.yellowpage_listitem, null);
					name_tv = (TextView) view.findViewById(R.id.company_name);
				}
				if (enterpriseList.get(position) != null
						&& enterpriseList.get(position).getName() != null) {
					name_tv.setText(enterpriseList.get(position).getName());
				}

				// Any isVip value other than exactly "no" shows the VIP icon; getIsVip must not
				// return null.
				if (!enterpriseList.get(position).getIsVip().equals("no")) {
					((ImageView) view.findViewById(R.id.isvipid))
							.setVisibility(View.VISIBLE);
				} else {
					((ImageView) view.findViewById(R.id.isvipid))
							.setVisibility(View.GONE);
				}
				// 内容
				TextView content_tv = (TextView) view
						.findViewById(R.id.content);

				content_tv
						.setText(enterpriseList.get(position).getIntro());
				// 颜色
				if (position % 2 == 0) {
					view.setBackgroundColor(activity.getResources().getColor(
							R.color.list2));
				} else {
					view.setBackgroundColor(activity.getResources().getColor(
							R.color.list1));
				}
			}

			return view;
		}
	}

	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Skips the no-data row, which is the only row when the list is empty.
			if (enterpriseList.size() > 0) {
				netWork1_7(Constants.companyId,
						enterpriseList.get(position).getId());
			}

		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		int lastItem = 0;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// lastItem equals the count when the last row is visible: first 10 plus 5 visible
			// gives 15, so with 15 rows an idle stop triggers the next page. pageFlag must not be
			// null here.
			if (lastItem == mListAdatper.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (pageFlag.indexOf("down") != -1) {
					int pageInt = 1;
					try {
						// A non-numeric pageNum leaves pageInt at 1.
						pageInt = Integer.parseInt(pageNum) + 1;
					} catch (NumberFormatException e) {
					}
					// Uses the current selectedIndex so the extra page comes from the same
					// category; results go to backMore, which appends instead of replacing.
					netWork1_3More(Constants.companyId, "2",
							selectedIndex.toString(), pageInt + "", "");
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	};

	/**
	 * Same request as netWork1_3More except the callback: back replaces the list, backMore appends
	 * to it.
	 */
	private void netWork1_3(String portalId, String sectionId,
			String categoryId, String pageNum, String count) {
		YellowParse1_3 baseParse = new YellowParse1_3(portalId, sectionId,
				categoryId, pageNum, count);

		// The dialog is made lazily and reused by all three request methods.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		NetTask task = new NetTask(back, baseParse, activity);
		myProgressDialog.showProgressDialog(task);

		task.execute(new String[] { activity.getString(R.string.mainurl3) });
	}

	private void netWork1_3More(String portalId, String sectionId,
			String categoryId, String pageNum, String count) {
		YellowParse1_3 baseParse = new YellowParse1_3(portalId, sectionId,
				categoryId, pageNum, count);

		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		NetTask task = new NetTask(backMore, baseParse, activity);
		myProgressDialog.showProgressDialog(task);

		task.execute(new String[] { activity.getString(R.string.mainurl3) });
	}

	private void netWork1_7(String portalId, String enterpriseId) {
		YellowParser1_7 baseParse = new YellowParser1_7(portalId, enterpriseId);

		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		// Detail requests share back with the first-page loads; the callback tells results apart
		// by their type.
		NetTask task = new NetTask(back, baseParse, activity);
		myProgressDialog.showProgressDialog(task);

		String url = activity.getString(R.string.mainurl3);

		task.execute(new String[] { url });
	}

	private NetTaskResultInterface back = new NetTaskResultInterface() {

		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			// The dialog closes before the result is checked, so it also closes on a null result.
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro intro = (EnterpriseIntro) myBaseEntity;
					openActivity(intro);
				} else if (myBaseEntity instanceof SubSectionListEntity) {
					handleResult(myBaseEntity);
				}
			}
		}
	};

	/**
	 * Appends the page's enterprises in order and takes the new markers, so the next scroll asks
	 * for the page after this one.
	 */
	private void handleMoreEnterList(SubSectionListEntity entity) {
		pageFlag = entity.getPageFlag();
		pageNum = entity.getPageNum();
		List<Enterprise> newEnterList = entity.getEnterpriseList();
		for (int i = 0; i < newEnterList.size(); i++) {
			enterpriseList.add(newEnterList.get(i));
		}
		mListAdatper.notifyDataSetChanged();
	}

	private NetTaskResultInterface backMore = new NetTaskResultInterface() {

		public void netTaskResultInterface(BaseEntity myBaseEntity) {

			myProgressDialog.closeProgressDialog();
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					handleMoreEnterList(entity);
				}
			} else {
				// A null result shows a no-data toast; the list and paging state stay as they
				// were.
				Toast.makeText(activity, activity.getString(R.string.nodata),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void openActivity(EnterpriseIntro intro) {

		Intent intent = new Intent(activity, YelloPageActivity.class);
		// Passing the object as an extra requires EnterpriseIntro to be Serializable or
		// Parcelable.
		intent.putExtra("enterpriseIntro", intro);
		activity.startActivity(intent);
	}

	private void handleResult(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof SubSectionListEntity) {
			SubSectionListEntity subSection = (SubSectionListEntity) myBaseEntity;
			// Replaces the list with the new category's first page, then re-highlights the tab
			// that clickItem stored in selectedIndex before the request.
			enterpriseList = subSection.getEnterpriseList();
			pageFlag = subSection.getPageFlag();
			pageNum = subSection.getPageNum();
			mListAdatper.notifyDataSetChanged();
			loadNewsSectionStyle();

		}

	}
}
