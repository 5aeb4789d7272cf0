/*
 * Shows the user's own comments in a paged list and opens the commented item when a row is tapped.
 * onCreate builds the list and then requests the first page through initData. The back callback
 * replaces evaList and stores pageFlag and pageNum, and the adapter draws rows from evaList. When
 * getView draws the last row and pageFlag contains "down", the next page is requested through
 * backMore, which appends its rows, and isLoadingMore blocks a second request meanwhile. A tapped
 * row either opens a detail screen directly or, for section "2", first fetches an EnterpriseIntro
 * that back then opens.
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
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.industrynews.InformationItem;
import com.zalrorix.portals_package197.entity.opportunity.OpportunityItem;
import com.zalrorix.portals_package197.parse.yellow10_mycomment.MyCommentEntity;
import com.zalrorix.portals_package197.parse.yellow10_mycomment.Yellow10_mycomment;
import com.zalrorix.portals_package197.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_7.YellowParser1_7;
import com.zalrorix.portals_package197.parse.yellow1_9.Evaluation;

import java.util.List;

public class MyAllCommentActivity extends Activity {

	/**
	 * Replaced on every initData call; netWork1_7 reuses whichever dialog initData created last.
	 */
	private MyProgressDialog myProgressDialog = null;

	private ListView mListView = null;

	private ListAdapter mListAdapter = null;

	/**
	 * Null until the first response; back replaces the whole list, backMore appends to it, and
	 * both the adapter and the click listener read it by row position.
	 */
	private List<Evaluation> evaList = null;

	/**
	 * Server paging flag: a value containing "down" means another page exists, while the empty
	 * start value asks for nothing more.
	 */
	private String pageFlag = "";

	/**
	 * Last page number the server reported; the next request asks for this value plus one.
	 */
	private String pageNum = "1";
	/** 下一页正在加载时为true */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myall_comment);

		initView();
		// The first request sends an empty page number and uses the replacing callback, not the
		// appending one.
		initData("", false);
	}

	private void initView() {

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.list_view);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(clickItem);

	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's section id picks the destination; a value outside "1" to "4" makes the tap
			// do nothing.
			String sectionId = evaList.get(position).getSectionID();
			if (sectionId.equals("1")) {
				Intent intent = new Intent(MyAllCommentActivity.this, NewsDetail.class);

				// The detail entity is filled from the row's own fields, so its URLs and text
				// reach the next screen without another request.
				InformationItem newsEntity = new InformationItem();

				newsEntity.setCollectionState("comment");
				newsEntity.setComment_url(evaList.get(position).getComment_url());
				newsEntity.setContent(evaList.get(position).getPubContent());
				newsEntity.setContent_url(evaList.get(position).getContent_url());
				newsEntity.setId(evaList.get(position).getId());
				newsEntity.setTitle(evaList.get(position).getComTitle());
				intent.putExtra("news", newsEntity);

				startActivity(intent);
			} else if (sectionId.equals("2")) { // 门户id
				// This section needs enterprise details first; the result arrives in back as an
				// EnterpriseIntro, which then starts YelloPageActivity.
				netWork1_7(Constants.companyId, evaList.get(position).getId());
			} else if (sectionId.equals("3")) {
				Intent intent = new Intent(MyAllCommentActivity.this, OppertunityDetail.class);

				OpportunityItem mOpportunity = new OpportunityItem();

				mOpportunity.setCollectionState("comment");
				mOpportunity.setComment_url(evaList.get(position).getComment_url());
				mOpportunity.setContent(evaList.get(position).getPubContent());
				mOpportunity.setContent_url(evaList.get(position).getContent_url());
				mOpportunity.setId(evaList.get(position).getId());

				intent.putExtra("opportunity", mOpportunity);

				startActivity(intent);
			} else if (sectionId.equals("4")) {// 展会公告
				Intent intent = new Intent(MyAllCommentActivity.this, ExhibitionDetail.class);

				Exhibition mExhibition = new Exhibition();

				mExhibition.setCollectionState("comment");
				mExhibition.setCommentUrl(evaList.get(position).getComment_url());
				mExhibition.setContentUrl(evaList.get(position).getContent_url());
				mExhibition.setId(evaList.get(position).getId());
				mExhibition.setTitle(evaList.get(position).getComTitle());

				intent.putExtra("mExhibition", mExhibition);

				startActivity(intent);
			}
		}
	};

	private void initData(String pageNum, boolean isMore) {
		myProgressDialog = new MyProgressDialog(MyAllCommentActivity.this, getString(R.string.loading));

		// Requests up to 20 comments per page for the configured company and mobile number.
		Yellow10_mycomment baseParse = new Yellow10_mycomment(Constants.companyId, Constants.mobileNumber, pageNum, "20");
		NetTask task;
		// isMore chooses the callback: false lets back replace the list, true lets backMore append
		// to it.
		if (!isMore) {
			task = new NetTask(back, baseParse, this);
		} else {
			task = new NetTask(backMore, baseParse, this);
		}

		myProgressDialog.showProgressDialog(task);

		String url = getString(R.string.mainurl3);
		task.execute(url);
	}

	private void netWork1_7(String portalId, String enterpriseId) {

		YellowParser1_7 baseParse = new YellowParser1_7(portalId, enterpriseId);
		NetTask task = new NetTask(back, baseParse, this);

		myProgressDialog.showProgressDialog(task);

		String url = getString(R.string.mainurl3);
		task.execute(url);
	}

	private NetTaskResultInterface back = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// The dialog is closed even when the result is null or of another type.
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof MyCommentEntity) {
					MyCommentEntity entity = (MyCommentEntity) myBaseEntity;
					evaList = entity.getEvaluationList();
					pageFlag = entity.getPageFlag();
					pageNum = entity.getPageNum();
					// Redrawing calls getView again, and drawing the last row can start the next
					// page request.
					mListAdapter.notifyDataSetChanged();
				} else if (myBaseEntity instanceof EnterpriseIntro) {
					EnterpriseIntro entity = (EnterpriseIntro) myBaseEntity;
					Intent it = new Intent(MyAllCommentActivity.this, YelloPageActivity.class);
					it.putExtra("enterpriseIntro", entity);
					startActivity(it);
				}
			}

			myProgressDialog.closeProgressDialog();
		}

	};

	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			if (myBaseEntity != null) {
				if (myBaseEntity instanceof MyCommentEntity) {
					MyCommentEntity entity = (MyCommentEntity) myBaseEntity;
					List<Evaluation> newEvaList = entity.getEvaluationList();
					// New rows go after the existing ones, in the order the server returned them.
					for (int i = 0; i < newEvaList.size(); i++) {
						evaList.add(newEvaList.get(i));
					}
					pageFlag = entity.getPageFlag();
					pageNum = entity.getPageNum();
					mListAdapter.notifyDataSetChanged();
				}
			}

			myProgressDialog.closeProgressDialog();
			// The flag is cleared only after the rows are appended, so the new last row can ask
			// for the following page.
			isLoadingMore = false;
		}

	};

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so getView never runs before data arrives.
			return evaList != null && evaList.size() > 0 ? evaList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return evaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reaching the last row loads the next page when the server reports more
			// While that page is loading, drawing the row again asks for nothing.
			if (position == this.getCount() - 1 && pageFlag.indexOf("down") != -1 && !isLoadingMore) {
				isLoadingMore = true;
				// Example: a stored pageNum of "3" gives "4"; if pageNum is not a number, the
				// parse fails and "2" is sent.
				String page = "2";
				try {
					page = "" + (Integer.parseInt(pageNum) + 1);
				} catch (Exception e) {
				}
				initData(page, true);
			}

			// A recycled row view is reused, and only its two text fields are reset below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.myallcomm_list_item, null);
			}

			TextView content = (TextView) convertView.findViewById(R.id.comm_content);

			content.setText(evaList.get(position).getPubContent());

			TextView title = (TextView) convertView.findViewById(R.id.comm_title);
			title.setText(evaList.get(position).getComTitle());

			return convertView;
		}

	}

}
