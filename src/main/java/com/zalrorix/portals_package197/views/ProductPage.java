/*
 * Shows product categories in a ListView and routes a tap either to a subcategory screen or to a
 * product list, depending on the category's subsection flag. loadView stores the entity that the
 * adapter and click listener both read. A company image with an arrow toggle sits above the list;
 * tapping the image asks the activity to show the company view.
 */
package com.zalrorix.portals_package197.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.parse.prod_category.ProductCateEntity;
import com.zalrorix.portals_package197.views.sonviews.ProductListActivity;
import com.zalrorix.portals_package197.views.sonviews.SubProductCategory;

public class ProductPage extends BaseView
{
	private PortalsActivity activity;
	
	private ListAdapter mListAdapter;
	
	public ProductPage(PortalsActivity activity){
		this.activity = activity;
	}
	
	private ProductCateEntity mProductCate;
	
	/**
	 * A null entity keeps the previous data. The layout and adapter are created only on the first
	 * non-null call, and later calls replace mProductCate and refresh the list.
	 */
	public BaseView loadView(ProductCateEntity entity){
		
		if(entity != null){
			mProductCate = entity;
			if(mainView == null){
				mainView = activity.getLayoutInflater().inflate(R.layout.product_page, null);
				initView();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
		
		return this;
	}
	
	/**
	 * Runs once, on the first non-null loadView, wiring the adapter, item clicks and the image
	 * toggle.
	 */
	private void initView(){
		ListView listView = (ListView)mainView.findViewById(R.id.listview);
		mListAdapter = new ListAdapter();
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(clickItem);
		
		final ImageView floatImage = (ImageView)mainView.findViewById(R.id.company_img);
		floatImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showCompanyView();
			}
		});
		final ImageView arror = (ImageView)mainView.findViewById(R.id.arror);
		arror.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle the company image and swap the arrow icon
				switch (floatImage.getVisibility()) { 
					case View.VISIBLE:  
						floatImage.setVisibility(View.GONE);
						arror.setImageResource(R.drawable.pop_img);
						break;
					case View.GONE:
						floatImage.setVisibility(View.VISIBLE);
						arror.setImageResource(R.drawable.collection_img);
						break;
				}
			}
		});
		
	}
	
	/**
	 * With an empty or missing list, the single placeholder row does nothing. Otherwise a
	 * subsection of "yes" opens SubProductCategory and "no" opens ProductListActivity, each given
	 * the category's name and id. Any other value does nothing.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mProductCate!=null && mProductCate.getProCategoryList()!=null &&
					mProductCate.getProCategoryList().size()>0){
				String section = mProductCate.getProCategoryList().get(position).getSubSection();
				String cateName = "";
				String cateId = "";
				if(section.equals("yes")){
					cateId = mProductCate.getProCategoryList().get(position).getCategoryId();
					cateName = mProductCate.getProCategoryList().get(position).getCategoryName();
					Intent it = new Intent(activity,SubProductCategory.class);
					it.putExtra("categoryName", cateName);
					it.putExtra("categoryId", cateId);
					activity.startActivity(it);
				}else if(section.equals("no")){
					cateName = mProductCate.getProCategoryList().get(position).getCategoryName();
					Intent it = new Intent(activity,ProductListActivity.class);
					it.putExtra("categoryId", mProductCate.getProCategoryList().get(position).getCategoryId());
					it.putExtra("categoryName", cateName);
					activity.startActivity(it);
				}
			}
		}
	};
	
	/**
	 * Reports one row for a missing or empty category list, so the no-data layout is shown in
	 * place of an empty list.
	 */
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(mProductCate!=null && mProductCate.getProCategoryList()!=null &&
					mProductCate.getProCategoryList().size()>0){
				return mProductCate.getProCategoryList().size();
			}else{
				return 1;
			}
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
			if(mProductCate!=null && mProductCate.getProCategoryList()!=null &&
					mProductCate.getProCategoryList().size()>0){
				if(convertView==null){
					convertView = activity.getLayoutInflater().inflate(R.layout.product_cate_text, null);
				}
				// A null item or name leaves the row's current text as it is.
				if(mProductCate.getProCategoryList().get(position) != null){
					String name = mProductCate.getProCategoryList().get(position).getCategoryName();
					if(name != null){
						((TextView)convertView.findViewById(R.id.text)).setText(name);
					}
				}
			}else{
				convertView = activity.getLayoutInflater().inflate(R.layout.nodata, null);
			}
			return convertView;
		}
		
	}
	
}
