/*
 * Shows the user's saved items in four tabs (news, enterprise profiles, opportunities,
 * exhibitions), each read from its own DbProvider, sorted newest first by stored collection time
 * and shown in one shared ListView. onCreate builds the layout, labels the four tab TextViews from
 * the ChannelList passed in the intent, opens the providers and shows the news tab. Tapping a tab
 * reloads that list, swaps in its adapter and listeners, and highlights the tab. A row tap opens
 * the matching detail activity with the item as an extra, while a long press confirms and then
 * deletes the item from both the list and its provider.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.entity.channel.Channel;
import com.zalrorix.portals_package197.entity.channel.ChannelList;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * One activity serves all four tabs; only one list, adapter and listener pair is attached to the
 * shared ListView at a time.
 */
public class CollectionDetail extends Activity {
	private LinearLayout mContentView;
	private View view;
	/**
	 * These four values are both tab indexes into buttons (matching the order initBtns adds them)
	 * and the checkIndex values passed to changeBtn.
	 */
	private int news = 0;
	private int yellowpage = 1;
	private int opportunity = 2;
	private int exhibition = 3;
	private ListView list;
	private MyAdapter myAdapter;
	/**
	 * Each list is rebuilt from its provider whenever its tab is opened, and positions in it line
	 * up with rows in the ListView until a delete removes one.
	 */
	private List<InformationItem> news_list;
	private DbProvider<InformationItem> newsDB;
	private DbProvider<EnterpriseIntro> enterpriseDB;
	private List<EnterpriseIntro> enterprise_list;
	private DbProvider<Exhibition> exhibitionDB;
	private List<Exhibition> exhibition_list;
	private OppertunityAdapter oppertAdapter;
	private ExhibitionAdapter exhibitionAdapter;
	private EnterpriseAdapter enterpriseAdapter;
	private DbProvider<OpportunityItem> OpportunityDB;
	private List<OpportunityItem> Opportunity_list;
	/**
	 * Holds the tab TextViews in the order news, yellow page, opportunity, exhibition, so the
	 * index fields above can address them.
	 */
	ArrayList<TextView> buttons = new ArrayList<TextView>(3);
	/**
	 * Required: initBtns reads its channel vector, so the launching intent must carry a
	 * ChannelList under "mChannelList".
	 */
	private ChannelList mChannelList =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.son_view);
		//获取栏目列表;
		mChannelList = (ChannelList) getIntent().getSerializableExtra("mChannelList");
		// Order matters: initMainView finds the ListView, initDB opens the providers, and only
		// then can loadNewsData query and bind; changeBtn then marks the news tab as selected.
		initMainView();
		initBtns();
		initDB();
		loadNewsData();
		changeBtn(news);
	}
	
	/**
	 * 初始化数据库
	 */
	private void initDB() {
		// Creates one provider per saved-item type; onResume calls this again, replacing the
		// providers that onPause closed.
		newsDB = new DbProvider<InformationItem>(this
				, InformationItem.class);
		enterpriseDB = new DbProvider<EnterpriseIntro>(this,
				EnterpriseIntro.class);
		OpportunityDB = new DbProvider<OpportunityItem>(this,
				OpportunityItem.class);
		exhibitionDB = new DbProvider<Exhibition>(this, Exhibition.class);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDB();
	}
	
	/**
	 * Each close is null-guarded because onPause or onDestroy may run before the provider fields
	 * have been assigned.
	 */
	private void closeDB() {
		if (newsDB != null)
			newsDB.close();
		if (enterpriseDB != null)
			enterpriseDB.close();
		if (OpportunityDB != null)
			OpportunityDB.close();
		if (exhibitionDB != null)
			exhibitionDB.close();
	}
	
	

	/**
	 * Section IDs "1" to "4" in the channel vector map to the news, yellow page, opportunity and
	 * exhibition tabs; a channel with any other ID is ignored and its tab keeps its layout text.
	 */
	private void initBtns() {
		buttons.add((TextView) findViewById(R.id.btn_news));
		buttons.add((TextView) findViewById(R.id.btn_yellowpage));
		buttons.add((TextView) findViewById(R.id.btn_opportunity));
		buttons.add((TextView) findViewById(R.id.btn_exhibition));
		//获取栏目的名字;
		Vector<Channel> channels = mChannelList.getChannelVec();
		for (int i = 0; i <channels.size(); i++) {
			if(channels.get(i).getSectionId().equals("1")){
				((TextView) findViewById(R.id.btn_news)).setText(channels.get(i).getSectionName());
			}else if(channels.get(i).getSectionId().equals("2")){
				((TextView) findViewById(R.id.btn_yellowpage)).setText(channels.get(i).getSectionName());
			}else if(channels.get(i).getSectionId().equals("3")){
				((TextView) findViewById(R.id.btn_opportunity)).setText(channels.get(i).getSectionName());
			}else if(channels.get(i).getSectionId().equals("4")){
				((TextView) findViewById(R.id.btn_exhibition)).setText(channels.get(i).getSectionName());
			}
			
		}
		
		// Every tab listener reloads its data before highlighting, so reopening a tab always shows
		// the provider's current contents.
		buttons.get(news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNewsData();
				changeBtn(news);				
			}
		});
		buttons.get(opportunity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOppertunityData();
				changeBtn(opportunity);			
			}
		});
		buttons.get(yellowpage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadYellowData();
				changeBtn(yellowpage);				
			}
		});
		buttons.get(exhibition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadExhibitionData();
				changeBtn(exhibition);				
			}
		});
	}
	
	/**
	 * 重置头部Btn状态
	 * 
	 * @param checkIndex
	 */
	private void changeBtn(int checkIndex) {
		// Exactly one tab, the one at checkIndex, gets the selected background and blue text; all
		// the others get the unselected style.
		for (int i = 0; i < buttons.size(); i++) {
			if (i == checkIndex) {
				buttons.get(i).setBackgroundResource(R.drawable.collection_butbg);
				buttons.get(i).setTextColor(getResources().getColor(R.color.blue1));
			} else {
				buttons.get(i).setBackgroundResource(R.drawable.collection_btn_no_bg);
				buttons.get(i).setTextColor(getResources().getColor(R.color.son_select));
			}
		}
	}
	
	private void changeView(View view) {
		// Every loader passes the same ListView, so this detaches and reattaches it, leaving it
		// the content area's only child.
		mContentView.removeAllViews();
		mContentView.addView(view);
	}
	
	private void initMainView() {
		((TextView) findViewById(R.id.coll_id)).setVisibility(View.VISIBLE);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		// Inflating with a null parent drops the root's XML layout params, which is why
		// fill-parent params are set explicitly before adding the view.
		view = getLayoutInflater()
				.inflate(R.layout.collection, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mainView.removeAllViews();
		mainView.addView(view);

		// The content area and the ListView come from the inflated collection layout, not from the
		// activity's own layout.
		mContentView = (LinearLayout) view
				.findViewById(R.id.contentView);

		TextView btnBack = (TextView) findViewById(R.id.back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionDetail.this.finish();
			}
		});
		list =(ListView)mContentView.findViewById(R.id.list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the providers closed in onPause so the tab listeners and delete dialog have
		// usable providers after returning from a detail screen.
		initDB();
	}
	@Override
	protected void onPause() {
		super.onPause();
		closeDB();
	}
	
	/** The detail screens store the collection time as Date.toString() text. */
	private static Date collectionTime(String text) {
		// The pattern and Locale.US match the fixed English form of Date.toString, so a value such
		// as "Mon Jan 01 00:00:00 GMT 2000" parses back to the same instant.
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
		} catch (ParseException e) {
			// Unparseable text becomes the epoch, so such entries sort as oldest and, after the
			// reverse, appear at the end of the list.
			return new Date(0);
		}
	}

	private void loadNewsData() {
		// Copies the provider's result into a new ArrayList so the sort and later removals work on
		// a list this activity owns.
		news_list = new ArrayList<InformationItem>(newsDB
				.findAll());
		// Sorts oldest to newest by parsed collection time; the reverse below then puts the newest
		// saved item first.
		Collections.sort(news_list, new Comparator<InformationItem>() {
			@Override
			public int compare(InformationItem obj1,
					InformationItem obj2) {
				return collectionTime(obj1.collectionData).compareTo(collectionTime(obj2.collectionData));
			}
		});
		Collections.reverse(news_list);
		// A fresh adapter and fresh listeners replace whatever the previous tab attached to the
		// shared ListView.
		myAdapter = new MyAdapter();
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CollectionDetail.this, NewsDetail.class);
				// The item is taken from news_list at the clicked position, so the list and the
				// adapter must stay in step.
				if(news_list != null){
					intent.putExtra("news", news_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title is shown in the confirmation text, and section "1" tells the dialog
				// which list and provider to delete from.
				String message = news_list.get(position).getTitle();
				showDeleteDialog("1",message,position);
				// The long press is consumed, so lifting the finger does not also open the item.
				return true;
			}
		});
		changeView(list);
	}
	
	private void loadYellowData(){
		// Same flow as the news tab, but enterprise items expose their time through
		// getCollectionDate and open YelloPageActivity.
		enterprise_list = new ArrayList<EnterpriseIntro>(enterpriseDB
				.findAll());
		Collections.sort(enterprise_list,
				new Comparator<EnterpriseIntro>() {
					@Override
					public int compare(EnterpriseIntro obj1,
							EnterpriseIntro obj2) {
						return collectionTime(obj1.getCollectionDate()).compareTo(
								collectionTime(obj2.getCollectionDate()));
					}
				});
		Collections.reverse(enterprise_list);
		enterpriseAdapter = new EnterpriseAdapter();
		list.setAdapter(enterpriseAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CollectionDetail.this, YelloPageActivity.class);
				if(enterprise_list != null){
					intent.putExtra("enterpriseIntro", enterprise_list.get(position));	
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Enterprise rows are identified in the dialog by their enterprise name under
				// section "2".
				String message = enterprise_list.get(position).getEnterpriseName();
				showDeleteDialog("2",message,position);
				return true;
			}
		});
		changeView(list);
	}
	
	private void loadOppertunityData(){
		// Same flow as the news tab, using the opportunity provider and OppertunityDetail.
		Opportunity_list = new ArrayList<OpportunityItem>(OpportunityDB
				.findAll()); 
		Collections.sort(Opportunity_list, new Comparator<OpportunityItem>() {
			@Override
			public int compare(OpportunityItem obj1,
					OpportunityItem obj2) {
				return collectionTime(obj1.collectionData).compareTo(collectionTime(obj2.collectionData));
			}
		});
		Collections.reverse(Opportunity_list);
		oppertAdapter = new OppertunityAdapter();
		list.setAdapter(oppertAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CollectionDetail.this,OppertunityDetail.class);
				if(Opportunity_list != null){
					intent.putExtra("opportunity", Opportunity_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opportunity rows are identified in the dialog by their content text under
				// section "3".
				String message = Opportunity_list.get(position).getContent();
				showDeleteDialog("3",message,position);
				return true;
			}
		});
		changeView(list);
	}
	
	private void loadExhibitionData(){
		// Same flow as the news tab, using the exhibition provider and ExhibitionDetail with the
		// extra key "mExhibition".
		exhibition_list = new ArrayList<Exhibition>(exhibitionDB.findAll());
		Collections.sort(exhibition_list, new Comparator<Exhibition>() {
			@Override
			public int compare(Exhibition obj1, Exhibition obj2) {
				return collectionTime(obj1.collectionData).compareTo(collectionTime(obj2.collectionData));
			}
		});
		Collections.reverse(exhibition_list);
		exhibitionAdapter = new ExhibitionAdapter();
		list.setAdapter(exhibitionAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CollectionDetail.this, ExhibitionDetail.class);
				if(exhibition_list != null){
					intent.putExtra("mExhibition", exhibition_list.get(position));
				}
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Exhibition rows are identified in the dialog by their title under section "4".
				String message = exhibition_list.get(position).getTitle();
				showDeleteDialog("4",message,position);
				return true;
			}
		});
		changeView(list);
	}
	
	/**
	 * 展示删除收藏确认提示框
	 * @param message
	 * @param position
	 */
	private void showDeleteDialog(final String sectionId,String message,final int position){
		String message1 = getString(R.string.collectionstr1);
		String message2 = getString(R.string.collectionstr2);
		// The confirmation text is collectionstr1, a space, the item label, a space, then
		// collectionstr2.
		StringBuffer dialogMessage = new StringBuffer(message1)
			.append(" ").append(message).append(" ")
			.append(message2);
		new AlertDialog.Builder(this).setTitle( R.string.dialogtip )
		.setMessage( dialogMessage.toString() )
		.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// sectionId selects which list, provider and adapter to use; any value other than
				// "1" to "4" makes OK do nothing.
				if(sectionId.equals("1")){
					// remove(position) returns the removed item, which is then deleted from the
					// provider, and notifyDataSetChanged redraws the rows from the shortened list.
					newsDB.delete(news_list.remove(position));
					myAdapter.notifyDataSetChanged();
				}else if(sectionId.equals("2")){
					enterpriseDB.delete(enterprise_list.remove(position));
					enterpriseAdapter.notifyDataSetChanged();
				}else if(sectionId.equals("3")){
					OpportunityDB.delete(Opportunity_list.remove(position));
					oppertAdapter.notifyDataSetChanged();
				}else if(sectionId.equals("4")){
					exhibitionDB.delete(exhibition_list.remove(position));
					exhibitionAdapter.notifyDataSetChanged();
				}
			}
		}).setNegativeButton( R.string.cancel, null ).show();
	}
	
	/**
	 * Each adapter reads its outer list field directly, so replacing or shortening that list
	 * changes what the adapter shows once it is notified.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Unlike the other three adapters, this count has no null check and relies on
			// loadNewsData having assigned news_list first.
			return news_list.size();
		}
		@Override
		public Object getItem(int position) {
			return news_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the ID, so IDs shift after a delete.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; array_textview's root is cast to TextView, so that
			// layout's root must be a TextView.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView)convertView).setText(news_list.get(position).getTitle());
			// Even rows use color list2 and odd rows list1, so row 0 and row 2 match while row 1
			// differs.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.list2));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.list1));
			}
			return convertView;
		}
	}
	
	private class EnterpriseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 when enterprise_list is null or empty, so the adapter can be asked for its
			// count before any data is loaded.
			return ((enterprise_list != null && enterprise_list.size() > 0) ? enterprise_list
					.size()
					: 0);
		}

		@Override
		public Object getItem(int position) {
			return enterprise_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView)convertView).setText(enterprise_list.get(position).getEnterpriseName());
			// Rows alternate between two fixed ARGB colors by position parity, the same pattern
			// the other two adapters use.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0xfff0f0f0);
			} else {
				convertView.setBackgroundColor(0xffcdcdcd);
			}
			return convertView;
		}
	}
	
	private class OppertunityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null Opportunity_list counts as zero rows rather than failing.
			return ((Opportunity_list != null && Opportunity_list.size() > 0) ? Opportunity_list
					.size()
					: 0);
		}

		@Override
		public Object getItem(int position) {
			return Opportunity_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView)convertView).setText(Opportunity_list.get(position).getContent());
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0xfff0f0f0);
			} else {
				convertView.setBackgroundColor(0xffcdcdcd);
			}
			return convertView;
		}
	}
	
	
	private class ExhibitionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null exhibition_list counts as zero rows rather than failing.
			return ((exhibition_list != null && exhibition_list.size() > 0) ? exhibition_list
					.size()
					: 0);
		}

		@Override
		public Object getItem(int position) {
			return exhibition_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.array_textview, null);
			}
			((TextView)convertView).setText(exhibition_list.get(position).getTitle());
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0xfff0f0f0);
			} else {
				convertView.setBackgroundColor(0xffcdcdcd);
			}
			return convertView;
		}
	}
}
