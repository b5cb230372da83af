/*
 * Shows the replies fetched for the user id passed in the launching intent, as a paged list.
 * onCreate reads the user id and the expected reply total from the intent, requests the first
 * page, then builds the list, the adapter and the empty-state view. Scrolling to the end asks for
 * the next page until the adapter holds as many items as that total. A one-permit semaphore allows
 * at most one scroll-triggered page request at a time, and that request's callback gives the
 * permit back. Each response rebuilds the adapter's item list, and ScreenshotReplyAdapter binds
 * every reply to a row.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.MiPhotoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.UserInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ScreenShotShowCommentRepliesActivity extends BaseActivity {
    /**
     * Replies asked for per request. With a reply total of 45, pages 1, 2 and 3 hold 20, 20 and 5.
     */
    private static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;
    private static final String TAG = "ScreenShotShowCommentRepliesActivity";
    /**
     * Taken from the "userId" extra (0 if absent) and sent as a string with every request.
     */
    private int userId;
    private Activity activity;
    private long timeStamp;

    private View emptyView;
    /**
     * Number of the last page asked for; onLoadMore advances it before each later-page request.
     */
    int page = FIRST_PAGE;

    ListViewEx commentList;
    ScreenshotReplyAdapter adapter;
    /**
     * Expected total from the "repliesCnt" extra; load-more turns off once the adapter holds this
     * many items.
     */
    int repliesCount;

    /**
     * One permit. onLoadMore takes it before a later-page request and that request's callback
     * returns it, so scroll events arriving in between start nothing.
     */
    Semaphore loadLock = new Semaphore(1);

    private void loadFirstPage() {
        loadReplies(FIRST_PAGE);
    }

    /**
     * Requests page num and, on success, adds that page after the adapter's items (the first page
     * replaces them). A failed result leaves the list and the empty view as they were.
     */
    final void loadReplies(final int num) {
        String id = String.valueOf(userId);
        Context context = ScreenShotShowCommentRepliesActivity.this.getBaseContext();
        long timeStamp = 0;
        MiPhotoRequests.fetchLatestReplies(context, id, timeStamp, num, PAGE_SIZE)
                .loadAsync(new Callback<Result<ScreenshotReplyInfoCollection>>() {
                    @Override
                    public void onResult(Result<ScreenshotReplyInfoCollection> result) {
                        if (result.isSuccess()) {
                            ArrayList<ScreenshotReplyInfo> replies = new ArrayList<>();
                            ScreenshotReplyInfo[] replyInfos;
                            // A success with no value counts as an empty page.
                            if (result.getValue() != null) {
                                replyInfos = result.getValue().getReplyInfos();
                                for (ScreenshotReplyInfo replyInfo : replyInfos) {
                                    replies.add(replyInfo);
                                }
                            }
                            // Later pages copy the rows already shown and append the new page, so
                            // 20 shown plus a page of 20 gives 40. For page 1 the list starts
                            // empty, so the first page replaces whatever was shown.
                            ArrayList<ScreenshotReplyInfo> items = new ArrayList<>();
                            if (num > FIRST_PAGE) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    items.add(adapter.getItem(i));
                                }
                            }
                            items.addAll(replies);
                            adapter.setItems(items);
                            // The empty view follows the total shown so far.
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                        // Only later-page requests took a permit, so only they return it, on
                        // success and failure alike. Without this, load-more would stop after its
                        // first request.
                        if (num > FIRST_PAGE) {
                            loadLock.release();
                        }
                    }
                });
    }

    private void initViews() {

        setContentView(R.layout.activity_screen_shot_show_comment_replies);
        setTitle(R.string.screen_shot_screenshotshow_comment_replies);

        commentList = (ListViewEx) findViewById(R.id.screenshot_show_comment);

        // setup list view

        commentList.setCanLoadMore(true);
        // Worked case with repliesCount 45: the first load-more asks for page 2 (40 shown), the
        // next for page 3 (45 shown), and the next finds 45 >= 45 and turns load-more off.
        commentList.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView listView) {
                // While a page request is pending the permit is taken, so tryAcquire fails and the
                // event is dropped.
                if (loadLock.tryAcquire()) {
                    // This branch keeps the permit it took, so every later load-more event also
                    // fails tryAcquire. A repliesCount of 0, as when the extra is missing, turns
                    // load-more off on the first event.
                    if (adapter.getCount() >= repliesCount) {
                        commentList.setCanLoadMore(false);
                    } else {
                        page++;
                        loadReplies(page);
                    }
                }
                return false;
            }
        });

        commentList.setVerticalScrollBarEnabled(false);
        commentList.setLoadMorePhaseFinished(true);


        adapter = new ScreenshotReplyAdapter(this);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Inflated without a parent and added to the comments container at full size. It stays
        // hidden until a load result leaves the list with no items.
        emptyView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
        ((RelativeLayout) findViewById(R.id.screenshot_comments_view)).addView(emptyView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
    }

    private void updateTitle() {
        setTitle(R.string.screen_shot_screenshotshow_comment_replies);
    }

    private void initList() {
        commentList = (ListViewEx) findViewById(R.id.screenshot_show_comment);

        // setup list view

        commentList.setCanLoadMore(true);
        commentList.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView listView) {
                if (loadLock.tryAcquire()) {
                    if (adapter.getCount() >= repliesCount) {
                        commentList.setCanLoadMore(false);
                    } else {
                        page++;
                        loadReplies(page);
                    }
                }
                return false;
            }
        });

        commentList.setVerticalScrollBarEnabled(false);
        commentList.setLoadMorePhaseFinished(true);


        adapter = new ScreenshotReplyAdapter(this);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        activity = this;
        super.onCreate(bundle);
        try {
            Intent intent = getIntent();
            // Missing extras give 0. Any exception while reading them is ignored and the fields
            // keep their defaults.
            userId = intent.getIntExtra("userId", 0);
            repliesCount = intent.getIntExtra("repliesCnt", 0);
            timeStamp = intent.getLongExtra("timeStamp", 0);
        } catch (Exception e) {}
        // The request starts before the views exist; its callback uses the adapter and empty view
        // that initViews assigns below.
        loadFirstPage();
        initViews();
    }

    /**
     * Rows reuse convertView and keep their child views in a ViewHolder stored as the view's tag,
     * so findViewById runs only when a row is first inflated.
     */
    static final class ScreenshotReplyAdapter extends BaseListAdapter<ScreenshotReplyInfo> {

        private LayoutInflater inflater;

        public ScreenshotReplyAdapter(Context context) {
            super(context);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // An exception while inflating or binding is printed, and the row view is returned as
            // it stands.
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.screenshot_show_comment_reply_item, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.comment_user_icon);
                    holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
                    holder.comment = (TextView) convertView.findViewById(R.id.comment);
                    holder.createTime = (TextView) convertView.findViewById(R.id.comment_create_time);
                    holder.subject = (TextView) convertView.findViewById(R.id.subject);
                    convertView.setTag(holder);
                }

                bindItem(holder, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindItem(ViewHolder holder, int position) {
            ScreenshotReplyInfo reply = getItem(position);
            // A row is bound only when the reply, its screenshot info, its comment info and the
            // comment's user are all present. Otherwise a reused row's views keep what they showed
            // before.
            if (reply != null && reply.getScreenshotInfo() != null && reply.getCommentInfo() != null && reply.getCommentInfo().getUserInfo() != null) {
                UserInfo userInfo = reply.getCommentInfo().getUserInfo();
                // Falls back to the user id when the name is null or empty.
                if (!TextUtils.isEmpty(userInfo.getName())) {
                    holder.userName.setText(userInfo.getName());
                } else {
                    holder.userName.setText(userInfo.getId());
                }
                holder.comment.setText(reply.getCommentInfo().getComment());
                ImageConfig.Builder request = ImageLoader.request(getContext2())
                        .load(userInfo.getIcon());
                request.placeholderRes = R.drawable.screenshots_show_collect_head;
                request.skipMemoryCache = true;
                request.into(holder.avatar);
                // Formats the comment's creation time as year-month-day hours:minutes, in the
                // device's default time zone and locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = dateFormat.format(reply.getCommentInfo().getCreateTime());
                holder.createTime.setText(date);
                holder.subject.setText(reply.getScreenshotInfo().getSubject());
            }
        }

        static final class ViewHolder {
            ImageView avatar;
            TextView userName;
            TextView comment;
            TextView createTime;
            TextView subject;
        }

    }
}
