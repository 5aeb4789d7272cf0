/*
 * Shows the blog list page. loadView builds the list only on its first call and then requests the
 * newest page. refreshBlog sends a BlogListParse request to mainurl4 and on success either
 * replaces or extends blogInfoList, which the adapter also holds. A tapped row opens
 * BlogDescActivity with that BlogInfo.
 */
package com.zalrorix.portals_package197.views.subview;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTask;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.adpater.BlogHomeListAdapter;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.parse.blog.BlogListParse;
import com.zalrorix.portals_package197.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package197.views.sonviews.BlogDescActivity;

import java.util.ArrayList;

/**
 * 微博页面：圈子的最新微博列表（mainurl4 上的 BlogListParse）
 */
public class BlogsView extends SubBaseView {
	private PortalsActivity activity = null;
	/**
	 * The same list object is handed to the adapter and updated in place, so the list rows and the
	 * positions used on a tap always match.
	 */
	private ArrayList<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();
	private BlogHomeListAdapter adapter = null;
	private MyProgressDialog myProgressDialog = null;

	public BlogsView(PortalsActivity activity) {
		this.activity = activity;
	}

	/**
	 * 第一次加载时生成列表并请求最新一页，之后返回同一个视图
	 */
	@Override
	public SubBaseView loadView() {
		if (mainView == null) {
			mainView = activity.getLayoutInflater().inflate(R.layout.blog_list,
					null);
			ListView listView = (ListView) mainView.findViewById(R.id.blog_list);
			adapter = new BlogHomeListAdapter(activity, blogInfoList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(activity, BlogDescActivity.class);
					// BlogDescActivity reads this extra back under the same "BlogInfo" key.
					it.putExtra("BlogInfo", blogInfoList.get(position));
					activity.startActivity(it);
				}
			});
			// "-1" asks for the newest page and replaces whatever the list held.
			refreshBlog("-1", false);
		}
		return this;
	}

	/**
	 * 请求 contentID 之后的一页微博（"-1" 为最新一页）
	 * 
	 * @param append
	 *            true 追加到列表，false 替换列表
	 */
	public void refreshBlog(String contentID, final boolean append) {
		// Created on the first request and reused after that.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity,
					activity.getString(R.string.loading));
		}
		NetTask task = new NetTask(new NetTaskResultInterface() {
			@Override
			public void netTaskResultInterface(BaseEntity myBaseEntity) {
				if (myBaseEntity instanceof BlogsParseEntity) {
					if (!append) {
						// Cleared only once a valid reply is in, so a failed refresh keeps the old
						// rows.
						blogInfoList.clear();
					}
					blogInfoList.addAll(((BlogsParseEntity) myBaseEntity)
							.getBlogInfoList());
					adapter.setBlogInfoList(blogInfoList);
					adapter.notifyDataSetChanged();
				}
				// Runs for every result, so the dialog is closed even when the reply was not a
				// BlogsParseEntity.
				myProgressDialog.closeProgressDialog();
			}
		}, new BlogListParse("", contentID), activity);
		myProgressDialog.showProgressDialog(task);
		task.execute(activity.getString(R.string.mainurl4));
	}
}
