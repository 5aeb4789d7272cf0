/*
 * Shows a list of trade opportunities under three category tabs and opens a detail screen when an
 * item is tapped. loadView receives a parsed entity, builds or restyles the tab row, and binds the
 * entity's item list to a ListView through an inner adapter. Tapping a tab or confirming a search
 * asks the activity to fetch a new first page. When the list's last row is a load-more row,
 * drawing it requests the next page, and backMore appends the results. The static selectedIndex
 * records the active tab, or -1 for search mode, and decides both tab highlighting and which query
 * paging repeats.
 */
package com.zalrorix.portals_package197.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.CategoryItem;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.opportunity.OpportunityParse;
import com.zalrorix.portals_package197.views.sonviews.OppertunityDetail;

import java.util.Vector;

public class Opportunity extends BaseView{
	private PortalsActivity activity = null; 
	
	public Opportunity(PortalsActivity activity){
		this.activity = activity;
	}
	 
	private LinearLayout NewsContentView = null;
	
	private LinearLayout mNewsSection = null;
	
	private LinearLayout layout_ListView = null;
	private MainNewsListAdapter adapterMainNews = null;
	
	/**
	 * Holds a tab's category id String, the Integer -1 in search mode, or the initial Integer 1.
	 * Being static, it is shared by every instance.
	 */
	public static Object selectedIndex = 1;  
	private com.zalrorix.portals_package197.entity.opportunity.Opportunity mOppotunity = null; 
	private Vector<OpportunityItem> oppListItems;
	private Vector<TextView> NewsSectionVec = new Vector<TextView>();
	
	/**
	 * Tab tag is the category id string; untagged views are ignored.
	 */
	private View.OnClickListener clickItem = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {   
			if(v == null || v.getTag() == null){
				return;
			}else{
			// Recorded before the request so a later loadView call highlights the tapped tab and
			// paging reuses its category.
			selectedIndex = v.getTag();
			 activity.netWork(activity, 
			            new OpportunityParse(Constants.companyId, "3", "20",selectedIndex.toString(),""),
			            true);
			}
		}
	};
	
	
	/**
	 * A null entity changes nothing. The first non-null call inflates the layout and builds the
	 * tabs. Later calls only restyle the existing tabs. Every non-null call inflates a fresh list
	 * layout and rebinds it through initMainNews.
	 */
	public BaseView loadView(com.zalrorix.portals_package197.entity.opportunity.Opportunity mOpportunity){ 
		if(mOpportunity != null){
			mOppotunity = mOpportunity;
			this.oppListItems = this.mOppotunity.getmOpportunityList();
			if(this.mainView == null){
				this.mainView = activity.getLayoutInflater().inflate(R.layout.opportunity, null); 
				((ImageView)mainView.findViewById(R.id.channel_rightbutton)).setVisibility(View.INVISIBLE);
				loadNewsSection();  
				
			}else{
				loadNewsSectionStyle();
			}                         
			NewsContentView = (LinearLayout)mainView.findViewById(R.id.news_text);
			layout_ListView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.news_listview, null);
			initMainNews();
		}    
		return this;
	}
	/**
	 * Highlights the tab whose tag equals selectedIndex. The first tab is also highlighted when
	 * selectedIndex is the Integer 0. In search mode (-1) no tab matches, so all tabs turn black.
	 */
	private void loadNewsSectionStyle(){ 
		for(int i=0; i<mNewsSection.getChildCount(); i++){
			TextView tv = (TextView) mNewsSection.getChildAt(i);
			if(tv.getTag().equals(selectedIndex) || (i==0 && selectedIndex.equals(0))){
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.buttonbg);
			}else{
				tv.setTextColor(Color.BLACK);  
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setBackgroundDrawable(null);
			}
		}
	}
	
	/**
	 * Builds three fixed tabs with ids "0", "1" and "2". Their labels share the order of
	 * categoriesStr, so a dialog index equals a tab id.
	 */
	private void loadNewsSection(){
		NewsSectionVec.clear();
		mNewsSection = (LinearLayout)mainView.findViewById(R.id.news_section);
		Vector<CategoryItem> newsTypes = new Vector<CategoryItem>(3);
		CategoryItem mItem = new CategoryItem();
		mItem.setCategory_id("0");
		mItem.setCategory_name("全部");
		CategoryItem mItem2 = new CategoryItem();
		mItem2.setCategory_id("1");
		mItem2.setCategory_name("供应");
		CategoryItem mItem3 = new CategoryItem();
		mItem3.setCategory_id("2");
		mItem3.setCategory_name("求购");
		newsTypes.add(mItem);
		newsTypes.add(mItem2);
		newsTypes.add(mItem3);
		
		for(int i=0; i<newsTypes.size(); i++){
			TextView textView = (TextView)activity.getLayoutInflater().inflate(R.layout.buttontext, null);
			textView.setText(newsTypes.get(i).getCategory_name());
			textView.setTag(newsTypes.get(i).getCategory_id());
			textView.setId(i);
			textView.setOnClickListener(clickItem);
			
			// The entity's default index picks the highlighted tab; an empty default falls back to
			// the first tab, and selectedIndex is set to that tab's id string.
			if(mOppotunity.getDefaultIndex().equals(newsTypes.get(i).getCategory_id()) 
					|| (mOppotunity.getDefaultIndex().equals("") && i==0)){
				textView.setTextColor(Color.WHITE);
				selectedIndex = newsTypes.get(i).getCategory_id();
				textView.setBackgroundResource(R.drawable.buttonbg);
			}else{
				textView.setBackgroundResource(0);
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			textView.setLayoutParams(lp);
			
			mNewsSection.addView(textView); 
		}
	}
	
	/**
	 * Swaps the freshly inflated list layout into the content area. The adapter is created once
	 * and reused, so it always reads the current oppListItems.
	 */
	private void initMainNews(){
		NewsContentView.removeAllViews();
		NewsContentView.addView(layout_ListView);
		if(adapterMainNews == null){
			adapterMainNews = new MainNewsListAdapter();
		}
		listView_News = (ListView)layout_ListView.findViewById(R.id.listview);
	
		listView_News.setAdapter(adapterMainNews);
		listView_News.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The no-data placeholder and the load-more row open nothing.
				if(position < oppListItems.size()) {
					Intent intent = new Intent(activity,OppertunityDetail.class);
					intent.putExtra("opportunity", oppListItems.get(position));
					activity.startActivity(intent);
				}
				
			}
		});
	}

	private class MainNewsListAdapter extends BaseAdapter {

		@Override 
		public int getCount() {
			// An empty list shows one no-data row.
			if (oppListItems.size() <= 0){
				return 1;		//	没数据
			}

			int loadCopyCnt = 0;
			// A page flag of "down" or "up/down" adds one load-more row. For example, 20 items
			// with "down" give 21 rows, and row 20 is the load-more row.
			if ("down".equals(mOppotunity.getPage_flag()) || "up/down".equals(mOppotunity.getPage_flag())) {
				loadCopyCnt = 1;
			}

			return loadCopyCnt + oppListItems.size();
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
			
			if (oppListItems.size() <= 0){		//	没数据
				convertView = activity.getLayoutInflater().inflate(R.layout.nodata, null);
			}else {

				// Drawing the last row when more pages exist triggers netWork(); the isLoadingMore
				// guard keeps repeated redraws from sending duplicate requests.
				if (position == getCount() - 1 && ("down".equals(mOppotunity.getPage_flag()) || "up/down".equals(mOppotunity.getPage_flag()))) {
					//	加载更多
					convertView = activity.getLayoutInflater().inflate(R.layout.loadmore, null);
					netWork();
				}else {
					if(convertView == null){   
						convertView = activity.getLayoutInflater().inflate(R.layout.opportunity_item, null);
					}
					ImageView img = (ImageView)convertView.findViewById(R.id.newstext_img);
					// A recycled nodata or loadmore view lacks newstext_img, so a real item row is
					// inflated in its place.
					if(img == null && convertView != null){
						convertView = activity.getLayoutInflater().inflate(R.layout.opportunity_item, null);
						img = (ImageView)convertView.findViewById(R.id.newstext_img);
					}
					ImageView vip = (ImageView)convertView.findViewById(R.id.vip);
					TextView company = (TextView)convertView.findViewById(R.id.newstext_title);
					TextView content = (TextView)convertView.findViewById(R.id.newstext_content); 
					
					OpportunityItem newsListItem = oppListItems.get(position);
					convertView.setTag(newsListItem.getContent_url());
					//设置背景色
					if (position % 2 == 0) {
						convertView.setBackgroundColor(activity.getResources().getColor(R.color.list2));
					} else {
						convertView.setBackgroundColor(activity.getResources().getColor(R.color.list1));
					}
					
					// Belong id "1" gets the opportunity1 icon; any other value gets opportunity2.
					if(newsListItem.getBelong_id().equals("1")){
						img.setImageResource(R.drawable.opportunity1);
					}else{
						img.setImageResource(R.drawable.opportunity2);
					}
					
					if(newsListItem.getIsVip().equals("yes")){  
						vip.setVisibility(View.VISIBLE);
					}else{
						vip.setVisibility(View.GONE);
					}
					
					company.setText(newsListItem.getContent());
					String contentText = newsListItem.getCompany();
					content.setText(contentText);
				}
			}
			return convertView;
		}
	}
	
	
	/**
	 * Shows a progress dialog bound to the task, then runs the task against the mainurl3 endpoint.
	 * ntri receives the parsed result.
	 */
	public void netWork(NetTaskResultInterface ntri,AbstractBaseParser baseparser,boolean isShowLoading)
	 {
	  myProgressDialog = new MyProgressDialog(activity, activity.getString(R.string.loading));
	     String url = activity.getString(R.string.mainurl3);
	  NetTask netTask = new NetTask(ntri, baseparser,activity);
	     myProgressDialog.showProgressDialog(netTask);
	     netTask.execute(new String[]{url});
	 }
	
	private ListView listView_News;
	private MyProgressDialog myProgressDialog = null; 
	/** 下一页正在加载时为true，最后一行再次绘制时不重复请求 */
	private boolean isLoadingMore = false;
	 /**
	  * A result of the expected type updates the page flag and number and appends its items to the
	  * current list before refreshing the adapter. The dialog is closed and the loading flag
	  * cleared for any result, including null, so paging can resume.
	  */
	 private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if(myBaseEntity!=null&&myBaseEntity instanceof com.zalrorix.portals_package197.entity.opportunity.Opportunity){
				com.zalrorix.portals_package197.entity.opportunity.Opportunity entity = (com.zalrorix.portals_package197.entity.opportunity.Opportunity)myBaseEntity;
				mOppotunity.setPage_flag(entity.getPage_flag());
				mOppotunity.setPage_num(entity.getPage_num());
				Vector<OpportunityItem> oldList =  mOppotunity.getmOpportunityList();
				Vector<OpportunityItem> newList = entity.getmOpportunityList();
				for (int i = 0; i < newList.size(); i++) {
					oldList.add(newList.get(i));
				}
				mOppotunity.setmOpportunityList(oldList);
				adapterMainNews.notifyDataSetChanged();
			}
			myProgressDialog.closeProgressDialog();
			isLoadingMore = false;
		}
	};
	
	/**
	 * Requests the page after page_num; for example, "1" asks for page 2. Integer.parseInt throws
	 * NumberFormatException if page_num is not numeric.
	 */
	private void netWork(){
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		myProgressDialog = new MyProgressDialog(activity,activity.getString(R.string.loading));
		int pageNumber = Integer.parseInt(mOppotunity.getPage_num())+1;
		// 搜索结果（selectedIndex为-1）翻页时沿用搜索的类别、关键字和VIP条件
		NetTask task = new  NetTask(backMore, selectedIndex.equals(-1)
				? new OpportunityParse(Constants.companyId, "3", "20", ""+spinnertext, pageNumber+"", mEditText.getText().toString().trim(), isvip)
				: new OpportunityParse(Constants.companyId, "3", "20",selectedIndex.toString(),pageNumber+""), activity);
        myProgressDialog.showProgressDialog(task);
        task.execute(new String[]{activity.getString(R.string.mainurl3)});  
	}

	private EditText mEditText;
	private CheckBox mCBox;
	private String isvip;
	private Button mSpinner;
	private int spinnertext = 0;
	private String[] categoriesStr = {"全部","供应", "求购"};  
	/**
	 * Sets selectedIndex to -1 to enter search mode, so later paging repeats this category,
	 * keyword and VIP filter. The empty page argument fetches the first page.
	 */
	private DialogInterface.OnClickListener clickSearch=new DialogInterface.OnClickListener() {  
		
	    @Override 
	    public void onClick(DialogInterface dialog, int which) {
	    	if(mCBox.isChecked()){
				isvip = "yes";
			}else{
				isvip = "no"; 
			}
			String keyWord = mEditText.getText().toString().trim();
	    	selectedIndex = -1;
	    	 activity.netWork(activity, 
			            new OpportunityParse(Constants.companyId, "3", "20",""+spinnertext,"",keyWord,isvip),
			            true);
	    }
		
	
	};
	
	/**
	 * Stores the chosen index in spinnertext, which is sent as the category id for searches.
	 */
	private void showCategoryDialog() {
	    new AlertDialog.Builder(activity)
	        .setTitle(R.string.catebtn)
	        .setItems(categoriesStr, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                mSpinner.setText(categoriesStr[whichButton]);
	                spinnertext = whichButton;
	            }
	        })
	        .setNegativeButton(activity.getString(R.string.cancel), null).show();
	}  
}
