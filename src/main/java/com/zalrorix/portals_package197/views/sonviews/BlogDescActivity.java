/*
 * Shows one blog post, passed as the "BlogInfo" extra, with its replies. onCreate fills a header
 * view from blogInfo (author, counts, referred post, pictures) and adds it above the reply list.
 * showImages shows the cached pictures and queues downloads for the missing ones, and each
 * finished download calls showImages again. onResume fetches the replies on a background thread
 * and hands the result to the main thread through handler.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.adpater.BlogReplyListAdapter;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.parse.blog.BlogListParse;
import com.zalrorix.portals_package197.parse.blog.BlogsParseEntity;
import com.zalrorix.portals_package197.utils.FileManager;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 微博正文: the post of the "BlogInfo" extra with its replies. Pictures share the blog list's
 * cache folder and file names; reply and relay open BlogWriteActivity.
 */
public class BlogDescActivity extends Activity {
	private BlogInfo blogInfo;
	private View header;
	private BlogReplyListAdapter replyAdapter;
	/**
	 * The same folder the blog list uses, so pictures it already saved show here without a new
	 * download.
	 */
	private FileManager blogHomeImgFM = new FileManager("portals_package197/blog/home");
	/** Names of the pictures already asked for, so each is downloaded once. */
	private List<String> queued = new ArrayList<String>();
	/**
	 * Created on the main thread, so runnables posted from the reply thread run where the adapter
	 * may be changed.
	 */
	private Handler handler = new Handler();

	/**
	 * A finished download only triggers showImages again, which then finds the new file in the
	 * cache; queued keeps it from asking for the same picture twice.
	 */
	private MultiNetResultInterface imgBack = new MultiNetResultInterface() {
		public void NetResultSuccessInterface(NetTask netTask) {
			showImages();
		}

		public void NetResultOverInterface(List<NetTask> list) {
		}
	};

	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.reply_blog:
				// Mode 2 is used for a reply and mode 3 for a relay; both go through writeBlog
				// with this post's id, author and text.
				writeBlog(2);
				break;
			case R.id.refer_blog:
				writeBlog(3);
				break;
			case R.id.publish_img:
				// The large view opens only once the picture is in the cache; before that, a tap
				// does nothing.
				File file = new File(publishImgPath());
				if (file.exists()) {
					Intent it = new Intent(BlogDescActivity.this, showBigImgAct.class);
					it.putExtra("path", file.getPath());
					startActivity(it);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_desc);
		// Every later step reads blogInfo, so the starter must always put this extra.
		blogInfo = (BlogInfo) getIntent().getSerializableExtra("BlogInfo");
		((Button) findViewById(R.id.back)).setOnClickListener(clickBtn);
		findViewById(R.id.reply_blog).setOnClickListener(clickBtn);
		findViewById(R.id.refer_blog).setOnClickListener(clickBtn);
		((TextView) findViewById(R.id.nick_name)).setText(blogInfo.getNickName());
		ImageView userLevel = (ImageView) findViewById(R.id.user_level);
		// "person" shows the orange badge and "enter" the blue one; any other level leaves the
		// layout's default image.
		if (blogInfo.getVip_level().equals("person")) {
			userLevel.setImageDrawable(getResources().getDrawable(R.drawable.v_orange));
		} else if (blogInfo.getVip_level().equals("enter")) {
			userLevel.setImageDrawable(getResources().getDrawable(R.drawable.v_blue));
		}

		// Inflated before showImages runs, because showImages looks up the post and referred
		// pictures inside this header.
		header = getLayoutInflater().inflate(R.layout.blog_desc_reply_header, null);
		((TextView) header.findViewById(R.id.publish_content)).setText(blogInfo.getContent());
		((TextView) header.findViewById(R.id.publish_date)).setText(blogInfo.getPublishDate());
		((TextView) header.findViewById(R.id.publish_from)).setText(getString(R.string.from) + blogInfo.getPublishType());
		// An empty count is shown as "0" rather than as a blank after the label.
		String rft = blogInfo.getReferTimes().equals("") ? "0" : blogInfo.getReferTimes();
		((TextView) header.findViewById(R.id.refer_times)).setText(getString(R.string.referstr) + rft);
		String rt = blogInfo.getReplyTimes().equals("") ? "0" : blogInfo.getReplyTimes();
		((TextView) header.findViewById(R.id.reply_times)).setText(getString(R.string.replystr) + rt);
		header.findViewById(R.id.publish_img).setOnClickListener(clickBtn);
		// With no referred content id, the whole referred block is hidden.
		if (blogInfo.getReferContentID().trim().equals("")) {
			header.findViewById(R.id.refer_frame).setVisibility(View.GONE);
		} else {
			String referName = "@" + blogInfo.getReferNickName().trim() + ":";
			SpannableString ss = new SpannableString(referName + blogInfo.getReferContent());
			// Only the "@name:" prefix is coloured; for a nickname "Tom" and text "hi" the shown
			// text is "@Tom:hi", with its first five characters in blue.
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, referName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) header.findViewById(R.id.refer_other_blog)).setText(ss);
		}
		showImages();

		ListView replyList = (ListView) findViewById(R.id.blog_replay_list);
		// The last argument makes the header unselectable, so a tap on it is not taken as a reply
		// row.
		replyList.addHeaderView(header, null, false);
		replyAdapter = new BlogReplyListAdapter(this, new ArrayList<BlogInfo>());
		replyList.setAdapter(replyAdapter);
	}

	/** Loaded on every return, so a reply just written shows. */
	@Override
	protected void onResume() {
		super.onResume();
		// The post and parse run off the main thread; the result comes back through handler.
		new Thread() {
			public void run() {
				BlogsParseEntity entity = null;
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				names.add("email");
				values.add(Constants.mobileNumber);
				names.add("content_id");
				values.add(blogInfo.getContentID());
				try {
					// The request posts the fields email (the stored mobile number) and content_id
					// (this post's id).
					String reply = ZakiUtil.postHttpContent(Constants.SERVER_IP_COMMENTLIST, names, values);
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(reply));
					entity = (BlogsParseEntity) new BlogListParse("", blogInfo.getContentID()).myParser(parser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null after any failure, in which case the adapter keeps the replies it already
				// had.
				final BlogsParseEntity got = entity;
				handler.post(new Runnable() {
					public void run() {
						if (got != null) {
							replyAdapter.setCommentList((ArrayList<BlogInfo>) got.getBlogInfoList());
							replyAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * blogMode tells BlogWriteActivity which kind of post to write; the referred id, nickname and
	 * text are always this post's.
	 */
	private void writeBlog(int blogMode) {
		Intent it = new Intent(this, BlogWriteActivity.class);
		it.putExtra("blogMode", blogMode);
		it.putExtra("referContentID", blogInfo.getContentID());
		it.putExtra("ReferNickName", blogInfo.getNickName());
		it.putExtra("content", blogInfo.getContent());
		startActivity(it);
	}

	/** The post's picture in the cache, named as the blog list names it. */
	private String publishImgPath() {
		// The attachment url with every "/" turned into "_": for "a/b.jpg" the path is the folder
		// path + "/a_b.jpg". showImages saves the post picture under the same name.
		return blogHomeImgFM.getDirPath() + "/" + blogInfo.getUrl().replace("/", "_");
	}

	/** Shows the cached pictures and downloads the missing ones; each download shows again. */
	private void showImages() {
		List<NetTask> tasks = new ArrayList<NetTask>();
		String userPic = blogInfo.getUserPic();
		// The user picture and the referred picture are named through getFileName, while the post
		// picture is named by replacing "/".
		if (!userPic.equals("")) {
			showImg((ImageView) findViewById(R.id.user_icon), blogHomeImgFM.getFileName(userPic), userPic, tasks);
		}
		ImageView publishImg = (ImageView) header.findViewById(R.id.publish_img);
		if (blogInfo.getUrl().equals("")) {
			publishImg.setVisibility(View.GONE);
		} else {
			showImg(publishImg, blogInfo.getUrl().replace("/", "_"), Constants.SERVER_IP_BLOGATTACH + blogInfo.getUrl(), tasks);
		}
		ImageView referImg = (ImageView) header.findViewById(R.id.refer_publish_img);
		if (blogInfo.getReferUrl().equals("")) {
			referImg.setVisibility(View.GONE);
		} else {
			showImg(referImg, blogHomeImgFM.getFileName(blogInfo.getReferUrl()), Constants.SERVER_IP_BLOGATTACH + blogInfo.getReferUrl(), tasks);
		}
		// The connection starts only when something was queued, and then with all of this call's
		// downloads together.
		if (tasks.size() > 0) {
			new MultiNetConnection(imgBack, tasks, this).execute(new String[] { "" });
		}
	}

	/**
	 * A cached file is shown at once; otherwise its name is queued one time only. A name stays in
	 * queued even if its download fails, so it is not asked for again while this activity lives.
	 */
	private void showImg(ImageView view, String name, String url, List<NetTask> tasks) {
		String path = blogHomeImgFM.getDirPath() + "/" + name;
		Bitmap bitmap = new File(path).exists() ? Constants.getLoacalBitmap(path) : null;
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (!queued.contains(name)) {
			queued.add(name);
			tasks.add(new NewsImageBack(name, url, null, blogHomeImgFM));
		}
	}
}
