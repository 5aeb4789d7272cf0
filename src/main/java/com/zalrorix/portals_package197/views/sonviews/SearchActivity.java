/*
 * Runs the search screen for several content channels, each keyed by a channel id string. onCreate
 * binds the views, then initData reads the channel id and channel list from the launching intent,
 * builds the channel tabs, and always asks the server for category sections. The shared `channel`
 * field drives almost every branch: which rows are shown, which category list the dialog offers,
 * how a category name maps back to an id, and which request beginSearch sends. Each search runs as
 * a NetTask whose callback packs the result entity, keyword and filters into an intent for
 * SearchResultActivity. The progress dialog is created by the first request and reused by the
 * later ones.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.industrynews.IndustryNews;
import com.zalrorix.portals_package197.entity.opportunity.Opportunity;
import com.zalrorix.portals_package197.parse.blog.BlogListParse;
import com.zalrorix.portals_package197.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package197.parse.industrynews.IndustryNewsParse;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.parse.search2_2.Search2_2_Parser;
import com.zalrorix.portals_package197.parse.search2_2.Search_Section_Entity;
import com.zalrorix.portals_package197.parse.search2_2.Section;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_4.YellowParse1_4;
import com.zalrorix.portals_package197.views.wheelwidget.NumericWheelAdapter;
import com.zalrorix.portals_package197.views.wheelwidget.WheelView;

import java.util.Calendar;
import java.util.List;

public class SearchActivity extends Activity {
	/**
	 * Always `this`, set in onCreate; netWork uses it for the task context and for string lookups.
	 */
	private Activity activity;

	private TextView dateFrom;

	private TextView dateTo;

	private TextView categoryName;

	private TextView category;

	private LinearLayout categoryFrame;

	private LinearLayout vipFrame;

	private LinearLayout dateFrame;

	private EditText keyEdit;

	private CheckBox checkBox;

	/**
	 * Current channel id, first taken from the intent extra and then replaced by tab taps. The
	 * branches recognise "1", "2", "3", "4", "2.1" and "5", and many methods call channel.equals
	 * directly, so it has to be set before they run.
	 */
	private String channel;

	/**
	 * Category sections keyed by section id from the category response, one field per id. Each
	 * stays null until handleSectionBack stores it.
	 */
	private Section newsCateList;

	private Section yellowCateList;
	private Section oppCateList;
	private Section exhibitionCateList;
	private Section productCateList;

	/**
	 * Created lazily by netWork_category or netWork. The per-channel search methods call it
	 * without a null check, so they depend on the category request in initData having created it
	 * first.
	 */
	private MyProgressDialog myProgressDialog = null;

	private List<Section> sectionList;

	/**
	 * Set by the date dialog together with the dateFrom label. beginSearch and backExhibition read
	 * the label text, not this field.
	 */
	private Calendar mFromDate;

	private Calendar mEndDate;

	/** 二级频道信息 */
	private ChannelList mChannelList;

	/**
	 * Shared callback for the category request and for the channel "1", "2" and "3" searches. It
	 * picks a branch by the runtime type of the result. On a null entity nothing is started, but
	 * the dialog is still closed.
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(final BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				// The keyword is read from the field again when the result arrives, trimmed as
				// it was sent.
				String keyWord = keyEdit.getText().toString().trim();
				// A section entity is the reply to netWork_category, not to a search, so it only
				// refreshes the category lists and no screen is opened.
				if (myBaseEntity instanceof Search_Section_Entity) {
					Search_Section_Entity entity = (Search_Section_Entity) myBaseEntity;
					handleSectionBack(entity);
				} else if (myBaseEntity instanceof IndustryNews) {
					IndustryNews entity = (IndustryNews) myBaseEntity;
					// 行业新闻回调
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					// The "section" extra tells SearchResultActivity which channel the entity
					// belongs to. It is hardcoded per branch, so any SubSectionListEntity reaching
					// this callback is labelled "2".
					it.putExtra("section", "1");
					// The id is worked out again from the label at the time the result arrives,
					// using whatever `channel` is then. A tab switch made while the request is
					// running would change it.
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyWord);
					it.putExtra("entity", entity);
					startActivity(it);
				} else if (myBaseEntity instanceof SubSectionListEntity) {
					// 黄页回调
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "2");
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyWord);
					it.putExtra("entity", entity);
					startActivity(it);
				} else if (myBaseEntity instanceof Opportunity) {
					Opportunity entity = (Opportunity) myBaseEntity;

					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "3");
					it.putExtra("keyWord", keyWord);

					// Uses the same "yes"/"no" encoding that beginSearch sent with the request.
					String isVip = checkBox.isChecked() ? "yes" : "no";
					it.putExtra("isVip", isVip);
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("entity", entity);
					startActivity(it);
				}
			}
			// Sits outside the type checks, so the dialog closes for every result, including
			// unmatched types and null.
			myProgressDialog.closeProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData and the callbacks it triggers write
		// to the views that initView looks up.
		setContentView(R.layout.search_home);
		activity = this;
		initView();
		initData();
	}

	private void initData() {
		// The tab row and channel view are set up only when both extras are present. Without them
		// the labels keep their layout defaults.
		channel = getIntent().getStringExtra("channel");
		mChannelList = (ChannelList) getIntent().getSerializableExtra(
				"mChannelList");
		if (mChannelList != null && channel != null) {
			initSectionView();
			switchChannelView(channel);
		}

		// Sent last. Its reply reaches handleSectionBack, which can then overwrite the category
		// label with the server default for the current channel.
		netWork_category();
	}

	/**
	 * This sets the category label and the extra rows for a channel id. The VIP row is shown only
	 * for "3" and the date row only for "4". "5" hides the category row too, and every other id
	 * shows it again. Unknown ids change nothing else but the highlight.
	 */
	private void switchChannelView(String channel) {
		// Reset on every call, so that only channel "5" ends up hiding the category row.
		categoryFrame.setVisibility(View.VISIBLE);
		if (channel.equals("1")) {
			categoryName.setText(getString(R.string.newscategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);

			// When initData makes the first call, the sections have not arrived yet, so this block
			// is skipped and the label is left alone. On later tab switches the default category
			// name is shown, or the "please choose" text when the lookup returns "".
			if (newsCateList != null
					&& newsCateList.getCategoryList() != null
					&& newsCateList.getCategoryList().size() > 0) {
				// getCategoryNameFromId branches on the `channel` field, not on this method's
				// parameter. Callers therefore set the field first, as clickItem does.
				String categoryName = getCategoryNameFromId(newsCateList
						.getDefaultIndex());
				if (null != categoryName && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("2")) {
			categoryName.setText(getString(R.string.enterprisecategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
			if (yellowCateList != null
					&& yellowCateList.getCategoryList() != null
					&& yellowCateList.getCategoryList().size() > 0) {
				String categoryName = getCategoryNameFromId(yellowCateList
						.getDefaultIndex());
				if (null != categoryName && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("3")) {
			categoryName.setText(getString(R.string.opportunitycategory));
			vipFrame.setVisibility(View.VISIBLE);
			dateFrame.setVisibility(View.GONE);
			if (oppCateList != null && oppCateList.getCategoryList() != null
					&& oppCateList.getCategoryList().size() > 0) {
				String categoryName = getCategoryNameFromId(oppCateList
						.getDefaultIndex());
				if (null != categoryName && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("4")) {
			categoryName.setText(getString(R.string.exhitioncategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.VISIBLE);
			if (exhibitionCateList != null
					&& exhibitionCateList.getCategoryList() != null
					&& exhibitionCateList.getCategoryList().size() > 0) {
				String categoryName = getCategoryNameFromId(exhibitionCateList
						.getDefaultIndex());
				if (null != categoryName && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("2.1")) {
			categoryName.setText(getString(R.string.productcategory));
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
			if (productCateList != null
					&& productCateList.getCategoryList() != null
					&& productCateList.getCategoryList().size() > 0) {
				String categoryName = getCategoryNameFromId(productCateList
						.getDefaultIndex());
				if (null != categoryName && !categoryName.equals("")) {
					category.setText(categoryName);
				} else {
					category.setText(getString(R.string.pleasechoose));
				}
			}
		} else if (channel.equals("5")) {
			categoryFrame.setVisibility(View.GONE);
			vipFrame.setVisibility(View.GONE);
			dateFrame.setVisibility(View.GONE);
		}

		// Runs for every id, known or not, so the tab highlight always follows `channel`.
		changeSectionState();
	}

	/**
	 * 改变二级频道选中的状态.
	 */
	private void changeSectionState() {
		// Tags are the section ids that initSectionView set on each tab. A tab is highlighted only
		// when its tag equals the current channel string exactly, for example "2.1" but not "2".
		for (int i = 0; i < subMenuView.getChildCount(); i++) {
			TextView tv = (TextView) subMenuView.getChildAt(i);
			if (tv.getTag().equals(channel)) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.TRANSPARENT);
				// Clears the drawable set by the buttonbg resource as well as the colour, so
				// unselected tabs are left with no background.
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * 网络请求 获取标签
	 * 
	 */
	private void netWork_category() {
		// Sends the category request to the same mainurl3 endpoint the searches use. The result
		// comes back through `back`, which sends a Search_Section_Entity to handleSectionBack.
		Search2_2_Parser baseParse = new Search2_2_Parser();
		NetTask netTask = new NetTask(back, baseParse, this);
		// Creates the dialog the first time only. Later requests pass their own task to the same
		// dialog.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,
					getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(getString(R.string.mainurl3));
	}

	/**
	 * 分类网络请求回调
	 * 
	 * @param mSearch
	 */
	private void handleSectionBack(final Search_Section_Entity mSearch) {
		// Sections are matched by id in list order, so if an id appears twice the later one wins.
		// Sections with a null id or an unknown id are skipped. For ids "1" to "4" the label is
		// set to the default category name only when the channel matches and the name is not
		// empty. For "2.1" the section is stored but the label is not changed.
		sectionList = mSearch.getSectionList();
		if (sectionList != null) {
			int len = sectionList.size();
			for (int i = 0; i < len; i++) {
				Section section = sectionList.get(i);
				if (section != null && section.getSectionId() != null) {
					if (section.getSectionId().equals("1")) {
						newsCateList = section;
						if (channel.equals("1")) {
							String defaultName = getCategoryNameFromId(newsCateList
									.getDefaultIndex());
							if (null != defaultName && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("2")) {
						yellowCateList = section;
						if (channel.equals("2")) {
							String defaultName = getCategoryNameFromId(yellowCateList
									.getDefaultIndex());
							if (null != defaultName && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("3")) {
						oppCateList = section;
						if (channel.equals("3")) {
							String defaultName = getCategoryNameFromId(oppCateList
									.getDefaultIndex());
							if (null != defaultName && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("4")) {
						exhibitionCateList = section;
						if (channel.equals("4")) {
							String defaultName = getCategoryNameFromId(exhibitionCateList
									.getDefaultIndex());
							if (null != defaultName && !defaultName.equals("")) {
								category.setText(defaultName);
							}
						}
					} else if (section.getSectionId().equals("2.1")) {
						productCateList = section;
					}
				}
			}
		}

	}

	/**
	 * 初始化各控件.
	 */
	private void initView() {
		// This local name hides the `back` callback field inside this method only. Here it is the
		// on-screen back button, which clickView handles by finishing the activity.
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(clickView);

		keyEdit = (EditText) findViewById(R.id.key_endit);
		categoryFrame = (LinearLayout) findViewById(R.id.category_frame);
		// The label and value views are looked up inside categoryFrame, so they belong to the row
		// that switchChannelView hides for channel "5".
		categoryName = (TextView) categoryFrame.findViewById(R.id.categoryname);
		category = (TextView) categoryFrame.findViewById(R.id.category);
		category.setOnClickListener(clickView);

		vipFrame = (LinearLayout) findViewById(R.id.vip_frame);
		checkBox = (CheckBox) vipFrame.findViewById(R.id.vip);

		dateFrame = (LinearLayout) findViewById(R.id.date_frame);
		dateFrom = (TextView) dateFrame.findViewById(R.id.datefrom);
		dateFrom.setOnClickListener(clickView);
		dateTo = (TextView) dateFrame.findViewById(R.id.dateto);
		dateTo.setOnClickListener(clickView);

		Button searchbtn = (Button) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(clickView);
	}

	/** 二级频道 */
	private HorizontalScrollView hsView = null;

	/** 二级频道内容布局 */
	private LinearLayout subMenuView = null;

	/** 频道向左拉动 */
	private ImageView mChannelLeftButton = null;

	/** 频道向右拉动 */
	private ImageView mChannelRightButton = null;

	private int mNewItemPreScrollX = 0;

	/**
	 * 初始化频道显示
	 */
	private void initSectionView() {
		// Builds the scrollable tab row and its arrows. The arrows move `index` one step and then
		// reuse clickItem, so an arrow tap behaves like tapping the neighbouring tab.
		hsView = (HorizontalScrollView) findViewById(R.id.submenu);
		hsView.setOnTouchListener(touchScroll);
		mChannelLeftButton = (ImageView) findViewById(R.id.channel_leftbutton);
		mChannelLeftButton.setClickable(true);
		mChannelLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// `index` starts at 0 and only the arrows change it; tapping a tab does not. With
				// 4 tabs, three right taps move it 0→1→2→3 and a fourth does nothing, because 3
				// equals getChildCount() - 1.
				if (index > 0) {
					View vv = subMenuView.getChildAt(--index);
					clickItem.onClick(vv);
				}
			}
		});

		mChannelRightButton = (ImageView) findViewById(R.id.channel_rightbutton);
		mChannelRightButton.setClickable(true);

		// The right arrow is made visible only when there are more than three channels. Otherwise
		// it keeps its layout visibility until touchScroll changes it.
		if (mChannelList != null && mChannelList.getChannelVec().size() > 3) {
			mChannelRightButton.setVisibility(View.VISIBLE);
		}

		mChannelRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// subMenuView is assigned further down in this method, but this code only runs on
				// a later tap, by which time it is set.
				if (index < subMenuView.getChildCount() - 1) {
					View vv = subMenuView.getChildAt(++index);
					clickItem.onClick(vv);
				}
			}
		});

		subMenuView = (LinearLayout) findViewById(R.id.inner_layout);
		if (mChannelList != null && mChannelList.getChannelVec().size() > 0) {
			int cateSize = mChannelList.getChannelVec().size();
			for (int i = 0; i < cateSize; i++) {
				// Each tab is inflated from the buttontext layout and tagged with its section id.
				// changeSectionState and clickItem read that tag to compare with and set
				// `channel`.
				TextView textView = (TextView) getLayoutInflater().inflate(
						R.layout.buttontext, null);
				textView.setText(mChannelList.getChannelVec().get(i)
						.getSectionName());
				textView.setTag(mChannelList.getChannelVec().get(i)
						.getSectionId());
				Debug.out(mChannelList.getChannelVec().get(i).getSectionName()
						+ ":"
						+ mChannelList.getChannelVec().get(i).getSectionId());
				textView.setOnClickListener(clickItem);
				if (channel.equals(mChannelList.getChannelVec().get(i)
						.getSectionId())) {
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.buttonbg);
				} else {
					// Resource 0 removes the background, so only the tab that matches the starting
					// channel gets buttonbg.
					textView.setBackgroundResource(0);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so the 5-pixel side gap does not scale with
				// screen density.
				lp.setMargins(5, 0, 5, 0);
				textView.setLayoutParams(lp);
				subMenuView.addView(textView);
			}

		}
	}

	private int index;

	/**
	 * Sets arrow visibility from the scroll offset at each touch event. The left arrow is hidden
	 * at offset 0. The right arrow is hidden when two touch events in a row see the same non-zero
	 * offset, which is taken to mean the row cannot scroll further right. For example, 120 then
	 * 120 hides it, and 120 then 150 shows it.
	 */
	private View.OnTouchListener touchScroll = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			final int scrollX = hsView.getScrollX();

			if (hsView.getScrollX() == 0) {
				// left position
				mChannelLeftButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelLeftButton.setVisibility(View.VISIBLE);
			}
			if (mNewItemPreScrollX == scrollX && scrollX != 0) {
				// right position
				mChannelRightButton.setVisibility(View.INVISIBLE);
			} else {
				mChannelRightButton.setVisibility(View.VISIBLE);
			}
			// Saved for comparison with the next touch event. The method returns false so the
			// scroll view still handles the touch itself.
			mNewItemPreScrollX = scrollX;
			return false;
		}
	};

	private View.OnClickListener clickItem = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The field is set before switchChannelView because the name lookups and
			// changeSectionState read `channel`, not the argument.
			channel = view.getTag().toString();
			switchChannelView(view.getTag().toString());
		}
	};

	private View.OnClickListener clickView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all the buttons in initView and routes by view id. Ids not
			// listed fall through with no effect.
			switch (v.getId()) {
			case R.id.category:
				categoryDialog();
				break;
			case R.id.datefrom:
				showDateDialog(true);
				break;
			case R.id.dateto:
				showDateDialog(false);
				break;
			case R.id.searchbtn:
				beginSearch();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lists the category names of the current channel's section, in server order, and shows them
	 * as a dialog. Nothing happens when that section has not loaded or has no categories, or when
	 * the channel is "5".
	 */
	private void categoryDialog() {
		if (channel.equals("1")) {
			if (newsCateList != null && newsCateList.getCategoryList().size() > 0) {
				String[] newsArray = new String[newsCateList.getCategoryList()
						.size()];
				for (int i = 0; i < newsCateList.getCategoryList().size(); i++) {
					newsArray[i] = newsCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(newsArray);
			}
		} else if (channel.equals("2")) {
			if (yellowCateList != null && yellowCateList.getCategoryList().size() > 0) {
				String[] yellowArray = new String[yellowCateList.getCategoryList().size()];
				for (int i = 0; i < yellowCateList.getCategoryList().size(); i++) {
					yellowArray[i] = yellowCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(yellowArray);
			}
		} else if (channel.equals("3")) {
			if (oppCateList != null && oppCateList.getCategoryList().size() > 0) {
				String[] oppArray = new String[oppCateList.getCategoryList().size()];
				for (int i = 0; i < oppCateList.getCategoryList().size(); i++) {
					oppArray[i] = oppCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(oppArray);
			}
		} else if (channel.equals("4")) {
			if (exhibitionCateList != null
					&& exhibitionCateList.getCategoryList().size() > 0) {
				String[] exhibitionArray = new String[exhibitionCateList
						.getCategoryList().size()];
				for (int i = 0; i < exhibitionCateList.getCategoryList().size(); i++) {
					exhibitionArray[i] = exhibitionCateList.getCategoryList()
							.get(i).getCategoryName();
				}
				showCategoryDialog(exhibitionArray);
			}
		} else if (channel.equals("2.1")) {
			if (productCateList != null
					&& productCateList.getCategoryList().size() > 0) {
				String[] productArray = new String[productCateList
						.getCategoryList().size()];
				for (int i = 0; i < productCateList.getCategoryList().size(); i++) {
					productArray[i] = productCateList.getCategoryList().get(i)
							.getCategoryName();
				}
				showCategoryDialog(productArray);
			}
		}
	}

	/**
	 * 显示分类
	 * 
	 * @param array
	 */
	private void showCategoryDialog(final String[] array) {
		// `which` indexes the same array that filled the dialog, so the tapped row maps straight
		// to its name. Cancel leaves the current label unchanged.
		new AlertDialog.Builder(this)
				.setTitle(R.string.catebtn)
				.setItems(array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ChooseCateResult(array[which]);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 选择分类结果
	 * 
	 * @param cateName
	 */
	private void ChooseCateResult(final String cateName) {
		// Only the label text is stored. The id is found later by exact name match in
		// getCategoryIdFromName, so the names must be unique within a section for the right id to
		// come back.
		category.setText(cateName);
	}

	/**
	 * 显示日历
	 * 
	 * @param from
	 */
	private void showDateDialog(final boolean from) {
		// Builds three wheels inside the inflated exhibition_search_date layout and preselects
		// today. On OK it writes the chosen values into either the "from" or the "to" label,
		// depending on `from`.
		LinearLayout dateView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.exhibition_search_date, null);
		final WheelView yearView = new WheelView(this);
		dateView.addView(yearView);
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		// The year wheel covers 1970 to ten years from now, so item index = year - 1970; for
		// example, 2015 is item 45.
		final NumericWheelAdapter yearAdapter = new NumericWheelAdapter(1970,
				nowYear + 10);
		yearView.setAdapter(yearAdapter);
		yearView.setCurrentItem(nowYear - 1970);

		final WheelView monthView = new WheelView(this);
		dateView.addView(monthView);
		final NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
		monthView.setAdapter(monthAdapter);
		int nowMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0 while the adapter starts at 1. So index nowMonth shows the
		// right number: MONTH 2 selects item 2, whose text is "3".
		monthView.setCurrentItem(nowMonth);

		final WheelView dayView = new WheelView(this);
		dateView.addView(dayView);
		// The day wheel always offers 1 to 31 whatever month is chosen. Its index is day - 1, so
		// the 15th preselects item 14.
		final NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, 31);
		dayView.setAdapter(dayAdapter);
		dayView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		new AlertDialog.Builder(this)
				.setView(dateView)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int yearIndex = yearView.getCurrentItem();
								String year = yearAdapter.getItem(yearIndex);
								int monthIndex = monthView.getCurrentItem();
								String month = monthAdapter.getItem(monthIndex);
								int dayIndex = dayView.getCurrentItem();
								String day = dayAdapter.getItem(dayIndex);
								// The label text built here, year-month-day joined by "-", is the
								// value beginSearch and backExhibition send as the begin or end
								// time.
								String date = year + "-" + month + "-" + day;
								if (from) {
									// ----从
									mFromDate = Calendar.getInstance();
									mFromDate.set(Integer.parseInt(year), Integer
											.parseInt(month), Integer
											.parseInt(day));
									dateFrom.setText(date);
								} else {
									// ----到
									mEndDate = Calendar.getInstance();
									mEndDate.set(Integer.parseInt(year), Integer
											.parseInt(month), Integer
											.parseInt(day));
									dateTo.setText(date);
								}
							}
						}).show();
	}

	/**
	 * 开始搜索，根据对象不同有不同的搜索
	 */
	private void beginSearch() {
		// Turns the shown label back into an id. "" means no category, which covers a label still
		// reading "please choose" and any name not found in the section.
		String categoryId = getCategoryIdFromName(category.getText()
				.toString());
		if (categoryId == null) {
			categoryId = "";
		}
		String keyWord = keyEdit.getText().toString().trim();
		// Each channel needs at least one criterion before it sends a request; otherwise only a
		// toast is shown. For "3" a ticked VIP box counts as a criterion, and for "4" either date
		// does. For "5" a keyword is required, and a user who is not logged in is sent to
		// LoginActivity with no search.
		if (channel.equals("1")) {
			// -----行业新闻
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(this, getString(R.string.nosearch),
						Toast.LENGTH_SHORT).show();
			} else {
				newsSearch(categoryId, keyWord);
			}
		} else if (channel.equals("2")) {
			// ----企业黄页
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(this, getString(R.string.nosearch),
						Toast.LENGTH_SHORT).show();
			} else {
				enterPriseSearch(categoryId, keyWord);
			}
		} else if (channel.equals("3")) {
			// ---商机发布
			String isVip = checkBox.isChecked() ? "yes" : "no";
			if (categoryId.equals("") && keyWord.equals("") && isVip.equals("no")) {
				Toast.makeText(this, getString(R.string.nosearch),
						Toast.LENGTH_SHORT).show();
			} else {
				opportunitySearch(categoryId, keyWord, isVip);
			}
		} else if (channel.equals("4")) {
			String beginTime = dateFrom.getText().toString();
			// A label that still shows the default date-button text means no date was picked, so
			// it is sent as "".
			if (beginTime.equals(getString(R.string.datebtn))) {
				beginTime = "";
			}
			String endTime = dateTo.getText().toString();
			if (endTime.equals(getString(R.string.datebtn))) {
				endTime = "";
			}
			if (categoryId.equals("") && keyWord.equals("")
					&& beginTime.equals("") && endTime.equals("")) {
				Toast.makeText(this, getString(R.string.nosearch),
						Toast.LENGTH_SHORT).show();
			} else {
				// ----展会快讯
				exhibitionSearch(categoryId, keyWord, beginTime, endTime);
			}
		} else if (channel.equals("2.1")) {
			// ----产品展示
			if (categoryId.equals("") && keyWord.equals("")) {
				Toast.makeText(this, getString(R.string.nosearch),
						Toast.LENGTH_SHORT).show();
			} else {
				productSearch(categoryId, keyWord);
			}
		} else if (channel.equals("5")) {// 经验圈
			if (Constants.isLogIn) {
				if (keyWord.equals("")) {
					Toast.makeText(this, getString(R.string.nosearch),
							Toast.LENGTH_SHORT).show();
				} else {
					// Goes through netWork with backCircleSearch instead of `back`, so the result
					// is read as a blog list and tagged section "5".
					netWork(backCircleSearch, keyWord, "-1");
				}
			} else {
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
			}
		}

	}

	/**
	 * 根据分类名称获取分类ID
	 * 
	 * @param categoryName
	 * @return
	 */
	private String getCategoryIdFromName(final String categoryName) {
		// Scans the current channel's category list for the first entry whose name equals the
		// argument and returns its id. It returns "" when nothing matches and for channels with no
		// branch, such as "5".
		String categoryId = "";
		if (newsCateList != null
				&& newsCateList.getCategoryList().size() > 0) {
			if (channel.equals("1")) {
				int len = newsCateList.getCategoryList().size();
				for (int i = 0; i < len; i++) {
					if (newsCateList.getCategoryList().get(i).getCategoryName()
							.equals(categoryName)) {
						categoryId = newsCateList.getCategoryList().get(i)
								.getCategoryId();
						break;
					}
				}
			} else if (channel.equals("2")) {
				int len = yellowCateList.getCategoryList().size();
				for (int i = 0; i < len; i++) {
					if (yellowCateList.getCategoryList().get(i).getCategoryName()
							.equals(categoryName)) {
						categoryId = yellowCateList.getCategoryList().get(i)
								.getCategoryId();
						break;
					}
				}
			} else if (channel.equals("3")) {
				int len = oppCateList.getCategoryList().size();
				for (int i = 0; i < len; i++) {
					if (oppCateList.getCategoryList().get(i).getCategoryName()
							.equals(categoryName)) {
						categoryId = oppCateList.getCategoryList().get(i)
								.getCategoryId();
						break;
					}
				}
			} else if (channel.equals("4")) {
				int len = exhibitionCateList.getCategoryList().size();
				for (int i = 0; i < len; i++) {
					if (exhibitionCateList.getCategoryList().get(i)
							.getCategoryName().equals(categoryName)) {
						categoryId = exhibitionCateList.getCategoryList().get(i)
								.getCategoryId();
						break;
					}
				}
			} else if (channel.equals("2.1")) {
				int len = productCateList.getCategoryList().size();
				for (int i = 0; i < len; i++) {
					if (productCateList.getCategoryList().get(i)
							.getCategoryName().equals(categoryName)) {
						categoryId = productCateList.getCategoryList().get(i)
								.getCategoryId();
						break;
					}
				}
			}
		}
		return categoryId;
	}

	/**
	 * 根据分类ID获取分类名称
	 * 
	 * @param categoryId
	 * @return
	 */
	private String getCategoryNameFromId(final String categoryId) {
		// The reverse of getCategoryIdFromName: it returns the first name whose id matches, or "".
		// It reads the current channel's section without a null check, so callers first make sure
		// that section has loaded.
		String categoryName = "";
		if (channel.equals("1")) {
			int len = newsCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (newsCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = newsCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("2")) {
			int len = yellowCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (yellowCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = yellowCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("3")) {
			int len = oppCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (oppCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = oppCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("4")) {
			int len = exhibitionCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (exhibitionCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = exhibitionCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		} else if (channel.equals("2.1")) {
			int len = productCateList.getCategoryList().size();
			for (int i = 0; i < len; i++) {
				if (productCateList.getCategoryList().get(i).getCategoryId()
						.equals(categoryId)) {
					categoryName = productCateList.getCategoryList().get(i)
							.getCategoryName();
					break;
				}
			}
		}
		return categoryName;
	}

	/**
	 * 圈子
	 */
	private NetTaskResultInterface backCircleSearch = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			Debug.out("backCircleSearch");
			if (myBaseEntity != null) {
				BlogsParseEntity entity = (BlogsParseEntity) myBaseEntity;
				Intent it = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				it.putExtra("section", "5");
				it.putExtra("keyWord", keyEdit.getText().toString().trim());
				it.putExtra("entity", entity);
				startActivity(it);
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	/**
	 * 圈子
	 * 
	 */
	public void netWork(final NetTaskResultInterface ntri,
			final String keyWord, final String contentid) {
		// The only public entry point here. It takes its callback as a parameter and reads context
		// and strings through `activity`. Unlike the other searches, it uses a different endpoint,
		// mainurl4.
		BlogListParse mParse = new BlogListParse(keyWord, contentid);
		final String url = activity.getString(R.string.mainurl4);
		NetTask netTask = new NetTask(ntri, mParse, activity);
		if (null == myProgressDialog) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(url);
	}

	/**
	 * 行业新闻
	 * 
	 * @param categoryId
	 */
	private void newsSearch(final String categoryId, final String keyWord) {
		// Uses the shared `back` callback, which identifies the result by its IndustryNews type
		// and labels it section "1". The fixed "1" and "20" are passed to the parser as given.
		IndustryNewsParse mParse = new IndustryNewsParse(Constants.companyId,
				"1", "20", categoryId, "", keyWord, "", "");
		NetTask netTask = new NetTask(back, mParse, this);
		myProgressDialog.showProgressDialog(netTask);
		netTask.execute(getString(R.string.mainurl3));
	}

	/**
	 * 企业黄页搜索
	 * 
	 * @param categoryId
	 * @param keyWord
	 */
	private void enterPriseSearch(final String categoryId, final String keyWord) {
		// Its SubSectionListEntity result goes to `back`, whose matching branch tags the result as
		// section "2".
		YellowParse1_4 baseParse = new YellowParse1_4("2", "", "", keyWord,
				categoryId, "", "", "");
		NetTask task = new NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * 商机搜索
	 * 
	 * @param categoryId
	 * @param keyWord
	 * @param isVip
	 */
	private void opportunitySearch(final String categoryId,
			final String keyWord, final String isVip) {
		// Sends the "yes"/"no" VIP flag through the parser. `back` picks its Opportunity branch by
		// the result's type.
		OpportunityParse baseParse = new OpportunityParse(Constants.companyId,
				"3", "", categoryId, "", keyWord, isVip);
		NetTask task = new NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * 展会快讯搜索
	 * 
	 * @param categoryId
	 * @param keyWord
	 * @param beginTime
	 * @param endTime
	 */
	private void exhibitionSearch(final String categoryId,
			final String keyWord, final String beginTime, final String endTime) {
		// Uses the same parser class as the channel "2" search, but passes its own callback.
		// `back` would tag any SubSectionListEntity as section "2".
		YellowParse1_4 baseParse = new YellowParse1_4("4", "", "", keyWord,
				categoryId, "", beginTime, endTime);
		NetTask task = new NetTask(backExhibition, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/**
	 * 展会快讯搜索回调
	 */
	private NetTaskResultInterface backExhibition = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "4");
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyEdit.getText().toString().trim());
					String beginTime = dateFrom.getText().toString();
					if (beginTime.equals(getString(R.string.datebtn))) {
						beginTime = "";
					}
					String endTime = dateTo.getText().toString();
					if (endTime.equals(getString(R.string.datebtn))) {
						endTime = "";
					}
					it.putExtra("beginTime", beginTime);
					it.putExtra("endTime", endTime);
					it.putExtra("entity", entity);
					startActivity(it);
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
	
	/**
	 * 产品展示搜索
	 * 
	 * @param categoryId
	 * @param keyWord
	 */
	private void productSearch(final String categoryId, final String keyWord) {
		// Uses its own callback for the same reason as exhibitionSearch, so the result is tagged
		// "2.1" instead of "2".
		YellowParse1_4 baseParse = new YellowParse1_4("2.1", "", "", keyWord,
				categoryId, "", "", "");
		NetTask task = new NetTask(backProduct, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}
	
	/**
	 * 产品展示搜索回调
	 */
	private NetTaskResultInterface backProduct = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof SubSectionListEntity) {
					SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
					Intent it = new Intent(SearchActivity.this,
							SearchResultActivity.class);
					it.putExtra("section", "2.1");
					String categoryID = getCategoryIdFromName(category.getText()
							.toString());
					it.putExtra("categoryID", categoryID);
					it.putExtra("keyWord", keyEdit.getText().toString().trim());
					it.putExtra("entity", entity);
					startActivity(it);
				}
			}
			myProgressDialog.closeProgressDialog();
		}
	};
}
