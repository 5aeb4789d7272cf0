/*
 * Builds each row of a blog post list from BlogInfo records: author icon, name, VIP badge, date,
 * text, an optional attached image, an optional quoted post with its own image, the source and two
 * counts. Images are read from the directory managed by blogHomeImgFM. When an image is missing,
 * getView queues a NewsImageBack through executeTask. The download callback then refreshes the
 * adapter, so the next getView finds the file and decodes it. picUrlCache records what has been
 * queued, so each key is requested at most once for the life of the adapter, even after a failed
 * download.
 */
package com.zalrorix.portals_package197.adpater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.entity.share.BlogInfo;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BlogHomeListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<BlogInfo> blogInfoList;
    /**
     * Keys of images already queued; nothing removes them. Head icons are keyed by their full URL,
     * and attached and quoted images by their URL with "/" replaced by "_".
     */
    private Vector<String> picUrlCache = new Vector();
    private MultiNetConnection multiImgDown = null;
    /**
     * Task list shared with MultiNetConnection; executeTask appends to it and resets it when a
     * finished connection is replaced.
     */
    private List<NetTask> netTasks = null;
    /**
     * Receives the refresh after each download; it is this adapter unless setAdapter points it
     * elsewhere.
     */
    private BlogHomeListAdapter adapter = this;
    private FileManager blogHomeImgFM = null;
    /**
     * Each successful non-null task triggers a refresh so rows are rebuilt from the newly saved
     * file; the completion callback does nothing.
     */
    private MultiNetResultInterface multiImgBack = new MultiNetResultInterface() {
        public void NetResultSuccessInterface(NetTask netTask) {
            if (netTask != null) {
                BlogHomeListAdapter.this.adapter.notifyDataSetChanged();
            }
        }

        public void NetResultOverInterface(List<NetTask> list) {
        }
    };

    public BlogHomeListAdapter(Activity activity, ArrayList<BlogInfo> blogInfoList) {
        this.activity = activity;
        this.blogInfoList = blogInfoList;
        this.netTasks = new ArrayList(3);
        this.multiImgDown = new MultiNetConnection(this.multiImgBack, this.netTasks, activity);
        this.blogHomeImgFM = new FileManager("portals_package197/blog/home");
    }

    /**
     * Replaces the list without refreshing; notifyDataSetChanged must follow for the change to
     * show.
     */
    public void setBlogInfoList(ArrayList<BlogInfo> blogInfoList) {
        this.blogInfoList = blogInfoList;
    }

    public void setAdapter(BlogHomeListAdapter adapter) {
        this.adapter = adapter;
    }

    public int getCount() {
        if (this.blogInfoList == null || this.blogInfoList.size() <= 0) {
            return 0;
        }
        return this.blogInfoList.size();
    }

    public Object getItem(int position) {
        return this.blogInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so layout defaults apply
     * wherever a branch below sets nothing. getUserPic, getVip_level, getReferNickName,
     * getReferContentID, getReferTimes and getReplyTimes must not return null, since each result
     * is dereferenced.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = this.activity.getLayoutInflater().inflate(R.layout.blog_home_list_item, null);
        BlogInfo mBlogInfo = this.blogInfoList.get(position);
        ImageView userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
        String headIconUrl = mBlogInfo.getUserPic();
        if (!headIconUrl.equals("")) {
            String headIconName = this.blogHomeImgFM.getFileName(headIconUrl);
            String path = this.blogHomeImgFM.getDirPath() + "/" + headIconName;
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = Constants.getLoacalBitmap(path);
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                } else if (this.picUrlCache.indexOf(headIconUrl) < 0) {
                    // An undecodable file is downloaded again once; picUrlCache keeps later
                    // redraws from queuing it again. The icon keeps its layout default meanwhile.
                    this.picUrlCache.add(headIconUrl);
                    executeTask(new NewsImageBack(headIconName, headIconUrl, null, this.blogHomeImgFM));
                }
            } else if (this.picUrlCache.indexOf(headIconUrl) < 0) {
                this.picUrlCache.add(headIconUrl);
                executeTask(new NewsImageBack(headIconName, headIconUrl, null, this.blogHomeImgFM));
            } else {
                userIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.user_icon));
            }
        } else {
            userIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.user_icon));
        }
        ((TextView) convertView.findViewById(R.id.user_name)).setText(this.blogInfoList.get(position).getNickName());
        ImageView userLevel = (ImageView) convertView.findViewById(R.id.user_level);
        String vipString = this.blogInfoList.get(position).getVip_level();
        // Only "person" and "enter" set a badge; any other value keeps the layout's image.
        if (vipString.equals("person")) {
            userLevel.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.v_orange));
        } else if (vipString.equals("enter")) {
            userLevel.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.v_blue));
        }
        ((TextView) convertView.findViewById(R.id.publish_date)).setText(this.blogInfoList.get(position).getPublishDate());
        ((TextView) convertView.findViewById(R.id.publish_content)).setText(this.blogInfoList.get(position).getContent());
        ImageView publishImg = (ImageView) convertView.findViewById(R.id.publish_img);
        String publishImgUrl = mBlogInfo.getUrl();
        if (publishImgUrl == null || publishImgUrl.equals("")) {
            publishImg.setVisibility(View.GONE);
        } else {
            // The underscored form is both the local file name and the cache key, while the fetch
            // uses the original URL. E.g. "/pics/a.jpg" is saved as "_pics_a.jpg" and fetched from
            // SERVER_IP_BLOGATTACH + "/pics/a.jpg".
            publishImgUrl = publishImgUrl.replace("/", "_");
            String picPath = this.blogHomeImgFM.getDirPath() + "/" + publishImgUrl;
            if (new File(this.blogHomeImgFM.getDirPath() + "/" + publishImgUrl).exists()) {
                Bitmap bitmap = Constants.getLoacalBitmap(picPath);
                if (bitmap != null) {
                    publishImg.setImageBitmap(bitmap);
                } else {
                    publishImg.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.publish_img));
                }
                publishImg.setVisibility(View.VISIBLE);
            } else if (this.picUrlCache.indexOf(publishImgUrl) < 0) {
                this.picUrlCache.add(publishImgUrl);
                executeTask(new NewsImageBack(publishImgUrl, Constants.SERVER_IP_BLOGATTACH + mBlogInfo.getUrl(), null, this.blogHomeImgFM));
                publishImg.setVisibility(View.VISIBLE);
            } else {
                publishImg.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.publish_img));
                publishImg.setVisibility(View.VISIBLE);
            }
        }
        TextView referOtherBlog = (TextView) convertView.findViewById(R.id.refer_other_blog);
        String referUserName = this.blogInfoList.get(position).getReferNickName().trim();
        String referUserContentID = this.blogInfoList.get(position).getReferContentID().trim();
        String referContent = this.blogInfoList.get(position).getReferContent();
        LinearLayout refer_frame = (LinearLayout) convertView.findViewById(R.id.refer_frame);
        // A quoted post is shown only when its trimmed content ID is non-empty; the name does not
        // decide it.
        if (referUserContentID.equals("")) {
            refer_frame.setVisibility(View.GONE);
        } else {
            refer_frame.setVisibility(View.VISIBLE);
            referUserName = "@" + referUserName + ":";
            String content = referUserName + referContent;
            referOtherBlog.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(content);
            // Colors "@name:" in blue. E.g. name "abc" gives "@abc:", covering characters 0 to 5.
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, referUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            referOtherBlog.setText(ss);
            ImageView refer_img = (ImageView) convertView.findViewById(R.id.refer_publish_img);
            String referImgUrl = mBlogInfo.getReferUrl();
            if (referImgUrl == null || referImgUrl.equals("")) {
                refer_img.setVisibility(View.GONE);
            } else {
                // The local path comes from getFileName, but the cache key is the underscored URL,
                // so the two can differ.
                String referImgName = this.blogHomeImgFM.getFileName(referImgUrl);
                String referImgPath = this.blogHomeImgFM.getDirPath() + "/" + referImgName;
                referImgUrl = referImgUrl.replace("/", "_");
                String referImgDownloadUrl = Constants.SERVER_IP_BLOGATTACH + mBlogInfo.getReferUrl();
                if (!new File(referImgPath).exists()) {
                    if (this.picUrlCache.indexOf(referImgUrl) < 0) {
                        this.picUrlCache.add(referImgUrl);
                        executeTask(new NewsImageBack(referImgName, referImgDownloadUrl, null, this.blogHomeImgFM));
                    } else {
                        refer_img.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.publish_img));
                    }
                    refer_img.setVisibility(View.VISIBLE);
                } else {
                    Bitmap bitmap = Constants.getLoacalBitmap(referImgPath);
                    // An existing but undecodable file sets nothing, leaving the layout's image
                    // and visibility.
                    if (bitmap != null) {
                        refer_img.setImageBitmap(bitmap);
                        refer_img.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ((TextView) convertView.findViewById(R.id.publish_from)).setText(this.activity.getString(R.string.from) + this.blogInfoList.get(position).getPublishType());
        TextView referTimes = (TextView) convertView.findViewById(R.id.refer_times);
        String rft = this.blogInfoList.get(position).getReferTimes();
        // An empty count is shown as "0" after the R.string.referstr prefix; reply times are
        // handled the same way.
        if (rft.equals("")) {
            rft = "0";
        }
        referTimes.setText(this.activity.getString(R.string.referstr) + rft);
        TextView replyTimes = (TextView) convertView.findViewById(R.id.reply_times);
        String rt = this.blogInfoList.get(position).getReplyTimes();
        if (rt.equals("")) {
            rt = "0";
        }
        replyTimes.setText(this.activity.getString(R.string.replystr) + rt);
        return convertView;
    }

    /**
     * The task is added first, so while the connection is running it is only appended to netTasks;
     * PENDING starts the connection directly.
     */
    private void executeTask(NewsImageBack netTask) {
        this.netTasks.add(netTask);
        if (this.multiImgDown.getStatus().equals(AsyncTask.Status.PENDING)) {
            this.multiImgDown.execute(new String[]{""});
        } else if (this.multiImgDown.getStatus().equals(AsyncTask.Status.FINISHED)) {
            // A finished task cannot be re-run, so start a fresh one for the new download
            this.netTasks.clear();
            this.netTasks.add(netTask);
            this.multiImgDown = new MultiNetConnection(this.multiImgBack, this.netTasks, this.activity);
            this.multiImgDown.execute(new String[]{""});
        }
    }
}
