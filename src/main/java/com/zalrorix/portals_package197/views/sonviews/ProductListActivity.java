/*
 * Lists the products of the "categoryId" extra in pages through the yellow 1.3 request for section
 * "2.1". netWork1_3 sends the request for one page and back stores the page number and page flag
 * and either sets or extends mProductList. The scroll listener requests the next page when the
 * user stops at the last row and the flag allows it. A tapped row opens ProductIntro with the
 * whole list.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_3.SubSectionListEntity;
import com.zalrorix.portals_package197.parse.yellow1_3.YellowParse1_3;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表: the products of "categoryId" (section "2.1"), a page more on scrolling to the end; a
 * row opens ProductIntro.
 */
public class ProductListActivity extends Activity {
	private MyProgressDialog myProgressDialog;
	private String categoryId;
	private String pageFlag = "";// 翻页标志, 含"down"表示还有下一页
	/**
	 * The page number from the last reply; the next request parses it as an integer and adds one.
	 */
	private String pageNum = "";
	/**
	 * Null until the first reply arrives, which the adapter shows as no rows at all rather than as
	 * the no-data row.
	 */
	private List<Product> mProductList;
	private ListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_product_page);
		categoryId = getIntent().getStringExtra("categoryId");
		((TextView) findViewById(R.id.subcategory)).setText(getIntent().getStringExtra("categoryName"));
		Button backBtn = (Button) findViewById(R.id.home_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.product_list_view);
		mListAdapter = new ListAdapter();
		listView.setAdapter(mListAdapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(clickListItem);
		netWork1_3("");
	}

	private void netWork1_3(String pageNum) {
		// One dialog serves every page request.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		}
		// An empty page number asks for the first page; the last argument is always empty here.
		YellowParse1_3 baseParse = new YellowParse1_3(Constants.companyId, "2.1", categoryId, pageNum, "");
		NetTask task = new NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/** The first page sets the list, each later page is appended to it. */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Closed before the type check, so a failed request also removes the dialog.
			myProgressDialog.closeProgressDialog();
			// Any other result leaves the page state and the list as they were, so the same page
			// can be asked for again.
			if (myBaseEntity instanceof SubSectionListEntity) {
				SubSectionListEntity entity = (SubSectionListEntity) myBaseEntity;
				pageFlag = entity.getPageFlag();
				pageNum = entity.getPageNum();
				if (mProductList == null) {
					mProductList = entity.getProductList();
				} else {
					mProductList.addAll(entity.getProductList());
				}
				mListAdapter.notifyDataSetChanged();
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Count of rows up to the bottom of the screen, kept by onScroll for onScrollStateChanged.
		int lastItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page once the last row is on screen, scrolling has stopped and the flag
			// says more pages follow.
			if (lastItem == mListAdapter.getCount() && scrollState == SCROLL_STATE_IDLE
					&& pageFlag.indexOf("down") != -1) {
				// For a reply with page_num "3" and a flag containing "down", the next request
				// asks for page "4".
				netWork1_3((Integer.parseInt(pageNum) + 1) + "");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For firstVisibleItem 15 and 5 visible rows, lastItem is 20, which equals a count of
			// 20 once the last row is on screen.
			lastItem = firstVisibleItem + visibleItemCount;
		}
	};

	/** 产品项点击: the whole list and the row's position go to ProductIntro. */
	private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With an empty list the only row is the no-data row, so a tap on it opens nothing.
			if (mProductList.size() > 0) {
				Intent intent = new Intent(ProductListActivity.this, ProductIntro.class);
				// Copied into a fresh ArrayList because the extra takes an ArrayList.
				intent.putParcelableArrayListExtra("productList", new ArrayList<Product>(mProductList));
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	};

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One "no data" row for an empty list, none before the first page.
			if (mProductList == null) {
				return 0;
			}
			return mProductList.size() > 0 ? mProductList.size() : 1;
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
			// The list is non-null here, because getCount returns 0 rows while it is null.
			if (mProductList.size() <= 0) {
				return getLayoutInflater().inflate(R.layout.nodata, null);
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.prod_list_item, null);
			}
			Product product = mProductList.get(position);
			((TextView) convertView.findViewById(R.id.prod_name)).setText(product.getProductName());
			((TextView) convertView.findViewById(R.id.comp_name)).setText(product.getEnterpriseName());
			// The badge shows for any value except "no".
			if (!product.getIsVip().equals("no")) {
				((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) convertView.findViewById(R.id.isvipid)).setVisibility(View.GONE);
			}
			// Rows alternate colours: even positions use list2 and odd positions list1.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.list2));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.list1));
			}
			return convertView;
		}
	}
}
