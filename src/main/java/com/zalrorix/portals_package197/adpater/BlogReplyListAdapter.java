/*
 * Lists the replies to a blog post, one row per BlogInfo showing author name, date and text, with
 * no images and with recycled rows reused.
 */
package com.zalrorix.portals_package197.adpater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.entity.share.BlogInfo;

import java.util.ArrayList;

public class BlogReplyListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<BlogInfo> blogInfoList = null;

    public BlogReplyListAdapter(Activity activity, ArrayList<BlogInfo> blogInfoList) {
        this.activity = activity;
        this.blogInfoList = blogInfoList;
    }

    /**
     * Swaps the list without refreshing; notifyDataSetChanged must follow.
     */
    public void setCommentList(ArrayList<BlogInfo> blogCommentList) {
        this.blogInfoList = blogCommentList;
    }

    public int getCount() {
        if (this.blogInfoList == null || this.blogInfoList.size() <= 0) {
            return 0;
        }
        return this.blogInfoList.size();
    }

    /**
     * Every row reports a null item and id 0, so callers must read items from their own list.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is safe to reuse because all three text fields are overwritten on each
        // call.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.blog_desc_reply_list_item, null);
        }
        BlogInfo mBlogInfo = this.blogInfoList.get(position);
        TextView userName = (TextView) convertView.findViewById(R.id.user_name);
        userName.setText(mBlogInfo.getNickName());
        TextView replyDate = (TextView) convertView.findViewById(R.id.reply_date);
        replyDate.setText(mBlogInfo.getPublishDate());
        TextView replyContent = (TextView) convertView.findViewById(R.id.reply_content);
        replyContent.setText(mBlogInfo.getContent());
        return convertView;
    }
}
