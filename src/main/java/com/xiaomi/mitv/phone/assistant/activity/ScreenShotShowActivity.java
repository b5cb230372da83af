package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.phone.assistant.request.MiPhotoRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfoCollection;
import com.xiaomi.mitv.phone.assistant.ui.dialog.CommentEditPopupWindow;
import com.xiaomi.mitv.phone.assistant.ui.widget.RefreshableView;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screenshot community's list: the newest (tab 0) or the most praised (tab 1) screenshots, of
 * a topic ("topic") or a user ("userId") when given, paged as the list scrolls; each can be
 * praised and commented on. A "dataList" shows the screenshots the caller already has first, at
 * "index".
 */
public class ScreenShotShowActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;

    Activity activity;
    ListViewEx listView;
    int tabType = 0;
    int page = 1;
    CommentEditPopupWindow commentPopup;
    Account user;
    private String topic;
    private String userId;
    private RefreshableView refreshableView;
    private final ShareAdapter adapter = new ShareAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_screen_shot_show);
        Intent intent = getIntent();
        tabType = intent.getIntExtra("orderRule", 0);
        topic = intent.getStringExtra("topic");
        userId = intent.getStringExtra("userId");
        user = XiaomiAccountHelper.getAccount(this);
        setTitle(topic != null ? topic : getString(R.string.screen_shot_show_title));

        TextView latestTab = (TextView) findViewById(R.id.screenshot_tab_latest);
        TextView hotTab = (TextView) findViewById(R.id.screenshot_tab_hot);
        latestTab.setOnClickListener(new ScreenShotShowLatestTabListener(this, latestTab, hotTab));
        hotTab.setOnClickListener(new ScreenShotShowHotTabListener(this, hotTab, latestTab));
        latestTab.setSelected(tabType == 0);
        hotTab.setSelected(tabType == 1);
        findViewById(R.id.screenshot_publish).setOnClickListener(ScreenShotShowClickListener.create(this));

        refreshableView = (RefreshableView) findViewById(R.id.screenshot_refreshable);
        refreshableView.refreshListener = new ScreenShotShowRefreshListener(this);
        listView = (ListViewEx) findViewById(R.id.screenshot_list);
        listView.setCanLoadMore(true);
        listView.setOnLoadMoreListener(new ScreenShotShowLoadMoreListener(this));
        listView.setAdapter(adapter);

        String dataList = intent.getStringExtra("dataList");
        if (dataList != null) {
            try {
                ScreenshotInfoCollection collection = JsonBinder.parse(ScreenshotInfoCollection.class, dataList);
                adapter.setItems(collection.getInfos(), false);
                listView.setSelection(intent.getIntExtra("index", 0) + listView.getHeaderViewsCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dataList == null || adapter.getCount() == 0) {
            loadPage(page, false);
        }
    }

    /** Loads a page of the current tab; more appends it, else it replaces the list. */
    final void loadPage(final int pageIndex, final boolean more) {
        MiPhotoRequests.loadShareInfo(this, userId, VideoUtil.getConnectionType(), pageIndex, tabType, topic,
                new Callback<Result<ScreenshotInfoCollection>>() {
                    @Override
                    public void onResult(Result<ScreenshotInfoCollection> result) {
                        refreshableView.completeRefresh();
                        if (!result.isSuccess() || result.getValue() == null || result.getValue().getInfos() == null) {
                            listView.setCanLoadMore(false);
                            return;
                        }
                        ScreenshotInfo[] infos = result.getValue().getInfos();
                        page = pageIndex;
                        adapter.setItems(infos, more);
                        listView.setCanLoadMore(infos.length >= PAGE_SIZE);
                    }
                });
    }

    /** Publishing starts at the phone's screenshots; the submit screen comes back here. */
    final void publishScreenshot() {
        startActivity(new Intent(this, ScreenShotListActivity.class));
    }

    final void showCommentPopup(String shareId) {
        if (commentPopup == null) {
            commentPopup = new CommentEditPopupWindow(this);
            commentPopup.setOnDismissListener(new ScreenShotShowPopupDismissListener(this));
            View close = commentPopup.getContentView().findViewById(R.id.btn_close); // the bar's Close, shown on this page only
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new ScreenShotShowPopupCloseListener(this));
        }
        commentPopup.setOnSendClickListener(new ScreenShotShowSendCommentListener(this, shareId));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        commentPopup.show(getWindow().getDecorView());
    }

    static void resetBackgroundAlpha(ScreenShotShowActivity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    final void praise(ScreenshotInfo info) {
        user = XiaomiAccountHelper.getAccount(this); // the account signed in now: a praise is the signed-in user's
        if (user == null) {
            Toast.makeText(this, R.string.login_mi_account, Toast.LENGTH_SHORT).show();
            return;
        }
        String owner = info.getUserInfo() != null ? info.getUserInfo().getId() : "";
        final boolean praised = !info.isSelfAppraise();
        (praised ? MiPhotoRequests.confirmPraise(this, user.name, info.getMd5(), owner)
                : MiPhotoRequests.cancelPraise(this, user.name, info.getMd5(), owner))
                .loadAsync(new PraiseCallback(info, praised));
    }

    private final class PraiseCallback implements Callback<Result<String>> {
        private final ScreenshotInfo info;
        private final boolean praised;

        PraiseCallback(ScreenshotInfo info, boolean praised) {
            this.info = info;
            this.praised = praised;
        }

        @Override
        public void onResult(Result<String> result) {
            if (result.isSuccess()) {
                info.setIsSelfAppraise(praised);
                info.setAppraiseCount(info.getAppraiseCount() + (praised ? 1 : -1));
                adapter.notifyDataSetChanged();
            }
        }
    }

    private final class ShareAdapter extends BaseAdapter {
        private final List<ScreenshotInfo> items = new ArrayList<ScreenshotInfo>();

        void setItems(ScreenshotInfo[] infos, boolean append) {
            if (!append) {
                items.clear();
            }
            items.addAll(Arrays.asList(infos));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ScreenShotShowActivity.this).inflate(R.layout.list_item_screen_shot_show, parent, false);
            }
            final ScreenshotInfo info = items.get(position);
            ((TextView) convertView.findViewById(R.id.screenshot_show_user)).setText(
                    info.getUserInfo() != null ? info.getUserInfo().getName() : "");
            ((TextView) convertView.findViewById(R.id.screenshot_show_subject)).setText(
                    TextUtils.isEmpty(info.getSubject()) ? info.getMediaTitle() : info.getSubject());
            TextView praiseView = (TextView) convertView.findViewById(R.id.screenshot_show_praise);
            praiseView.setText(String.valueOf(info.getAppraiseCount()));
            praiseView.setSelected(info.isSelfAppraise());
            praiseView.setOnClickListener(v -> praise(info));
            TextView commentView = (TextView) convertView.findViewById(R.id.screenshot_show_comment);
            commentView.setText(String.valueOf(info.getTotalCommentCount()));
            commentView.setOnClickListener(v -> showCommentPopup(info.getId()));
            if (!TextUtils.isEmpty(info.getUrl())) {
                ImageLoader.request(ScreenShotShowActivity.this).load(info.getUrl())
                        .into((ImageView) convertView.findViewById(R.id.screenshot_show_image));
            } else {
                ((ImageView) convertView.findViewById(R.id.screenshot_show_image)).setImageDrawable(null);
            }
            return convertView;
        }
    }
}
