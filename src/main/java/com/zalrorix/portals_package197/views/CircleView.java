/*
 * Circle page that shows one of three sub-pages (BlogsView, FriendsView or PrivatesView) inside a
 * single container, switched by a radio group. loadView inflates the layout once, wires the
 * buttons and the group, and shows the blogs sub-page first. Later calls return the same instance
 * without rebuilding. Each sub-page object is created the first time it is picked and reused after
 * that. addViewToMainContent swaps its mainView into the container.
 */
package com.zalrorix.portals_package197.views;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalrorix.portals_package197.PortalsActivity;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.views.sonviews.BlogWriteActivity;
import com.zalrorix.portals_package197.views.subview.BlogsView;
import com.zalrorix.portals_package197.views.subview.FriendsView;
import com.zalrorix.portals_package197.views.subview.PrivatesView;
import com.zalrorix.portals_package197.views.subview.SubBaseView;

/**
 * 圈子页面
 */
public class CircleView extends BaseView {
	/**
	 * activity
	 */
	private PortalsActivity activity = null;

	/**
	 * 3个view的容器
	 */
	private LinearLayout threeViewParent = null;

	/**
	 * 微博View
	 */
	private BlogsView mBlogsView = null;

	/**
	 * 微友View
	 */
	private FriendsView mFriendsView = null;

	/**
	 * 微私信View
	 */
	private PrivatesView mPrivatesView = null;

	/**
	 * @param activity
	 *            this.activity
	 */
	public CircleView(PortalsActivity activity) {
		this.activity = activity;
	}

	/**
	 * 加载mainview，加载内部的微博view，如果这三个view都没有，初始化它们；否则从缓存中获取
	 * 
	 * @return 返回自带引用的wrapview，使得主框架可以通过wrapview获取view内部的引用，并做一些相应的处理（如调用置空方法、获得标题框）
	 */
	public BaseView loadView() {
		// mainView doubles as the built-once flag; initView must run before loadBlogsView because
		// addViewToMainContent needs threeViewParent.
		if (mainView == null) { // 空的view
			// 引入第一个布局
			mainView = activity.getLayoutInflater().inflate(
					R.layout.blog_home, null);
			// 初始化第一个子布局
			initView();
			// 加载第二个布局--微博...
			loadBlogsView();
		}
		return this;
	}

	/**
	 * 初始化按钮、切换栏和内容容器
	 */
	private void initView() {
		((ImageButton) mainView.findViewById(R.id.write_blog))
				.setOnClickListener(clickBtn);
		((ImageButton) mainView.findViewById(R.id.refresh_blog))
				.setOnClickListener(clickBtn);

		RadioGroup group = (RadioGroup) mainView
				.findViewById(R.id.weibo_friend_private);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id matches no case and leaves the shown sub-page unchanged.
				switch (checkedId) {
				case R.id.top_left_weibo:
					loadBlogsView();
					break;
				case R.id.top_center_friend:
					loadBlogFriendsView();
					break;
				case R.id.top_right_privateid:
					loadBlogPrivatesView();
					break;
				}
			}
		});

		threeViewParent = (LinearLayout) mainView
				.findViewById(R.id.three_view_parent);
	}

	/**
	 * 加载微博view
	 */
	private void loadBlogsView() {
		// Created on first use and kept; loadView is still called on every switch, so the sub-page
		// decides whether it rebuilds.
		if (mBlogsView == null) {
			mBlogsView = new BlogsView(activity);
		}
		addViewToMainContent(mBlogsView.loadView());
	}

	/**
	 * 加载微友view
	 */
	private void loadBlogFriendsView() {
		if (mFriendsView == null) {
			mFriendsView = new FriendsView(activity);
		}
		addViewToMainContent(mFriendsView.loadView());
	}

	/**
	 * 加载微私信view
	 */
	private void loadBlogPrivatesView() {
		if (mPrivatesView == null) {
			mPrivatesView = new PrivatesView(activity);
		}
		addViewToMainContent(mPrivatesView.loadView());
	}

	/**
	 * 将一个view添加到内容容器中
	 * 
	 * @param mBaseView
	 *            一个view
	 */
	private void addViewToMainContent(SubBaseView mBaseView) {

		// Removing the previous child keeps a single sub-page on screen, and it detaches a reused
		// mainView so it can be added again; Android refuses to add a view that still has a
		// parent.
		if(threeViewParent.getChildCount()>0){
		    threeViewParent.removeAllViews();
		}
		if (mBaseView != null && mBaseView.mainView != null) {
			threeViewParent.addView(mBaseView.mainView);
		} else {
			// When the sub-page has no view, the container stays empty and a load-error toast
			// appears.
			Toast.makeText(activity, activity.getString(R.string.loaderror),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Refresh always targets the blogs sub-page, even while friends or private is showing;
			// loadView's first loadBlogsView has created mBlogsView by then.
			if (v.getId() == R.id.write_blog) {
				// 写微博
				Intent it = new Intent(activity, BlogWriteActivity.class);
				it.putExtra("blogMode", 1);
				activity.startActivity(it);
			} else if (v.getId() == R.id.refresh_blog) {
				// 刷新
				mBlogsView.refreshBlog("-1", false);
			}
		}
	};
}
