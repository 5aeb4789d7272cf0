/*
 * Lists the product categories under the "categoryId" extra. onCreate sends one
 * ProductCategoryParser request and shows a progress dialog; back closes the dialog, keeps the
 * result and only then sets the adapter. A tap opens either another SubProductCategory one level
 * down or a ProductListActivity, depending on the row's subSection value, and passes its name and
 * id in the same extras this activity reads.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.parse.prod_category.ProCategory;
import com.zalrorix.portals_package197.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package197.parse.prod_category.ProductCategoryParser;

/**
 * 产品子类别: the categories under "categoryId". A row opens its sub-categories or its product
 * list, as ProductPage does.
 */
public class SubProductCategory extends Activity {
	private MyProgressDialog myProgressDialog;
	/**
	 * Null until a matching reply arrives, and it stays null if the request fails.
	 */
	private ProductCateEntity mProductCate;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productcate);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("categoryName"));
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(clickItem);
		myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		// The category id goes into the request parser; the reply is read from mainurl3.
		ProductCategoryParser baseParse = new ProductCategoryParser(getIntent().getStringExtra("categoryId"));
		NetTask task = new NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		task.execute(getString(R.string.mainurl3));
	}

	/** A failed request leaves mProductCate null, so the list shows the no-data row. */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			myProgressDialog.closeProgressDialog();
			if (myBaseEntity instanceof ProductCateEntity) {
				mProductCate = (ProductCateEntity) myBaseEntity;
			}
			// The adapter is set only after the reply, so the list shows no rows while loading and
			// then either the categories or the no-data row.
			mListView.setAdapter(new ListAdapter());
		}
	};

	/** "yes" opens the sub-categories, "no" the product list; the no-data row does nothing. */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mProductCate != null && mProductCate.getProCategoryList() != null
					&& mProductCate.getProCategoryList().size() > 0) {
				ProCategory category = mProductCate.getProCategoryList().get(position);
				Intent it = null;
				// A value other than "yes" or "no" leaves it null, and the tap opens nothing.
				if (category.getSubSection().equals("yes")) {
					// The same activity opens the next level, so each level gets its own instance
					// on the back stack.
					it = new Intent(SubProductCategory.this, SubProductCategory.class);
				} else if (category.getSubSection().equals("no")) {
					it = new Intent(SubProductCategory.this, ProductListActivity.class);
				}
				if (it != null) {
					// These two extras are what both SubProductCategory and ProductListActivity
					// read in onCreate.
					it.putExtra("categoryName", category.getCategoryName());
					it.putExtra("categoryId", category.getCategoryId());
					startActivity(it);
				}
			}
		}
	};

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (mProductCate != null && mProductCate.getProCategoryList() != null
					&& mProductCate.getProCategoryList().size() > 0) {
				return mProductCate.getProCategoryList().size();
			}
			// A single row for the no-data view when the reply failed or held no categories.
			return 1;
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
			if (mProductCate == null || mProductCate.getProCategoryList() == null
					|| mProductCate.getProCategoryList().size() == 0) {
				// This test matches getCount's, so with no categories position 0 always gets the
				// no-data layout.
				return getLayoutInflater().inflate(R.layout.nodata, null);
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_cate_text, null);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(mProductCate.getProCategoryList()
					.get(position).getCategoryName());
			return convertView;
		}
	}
}
