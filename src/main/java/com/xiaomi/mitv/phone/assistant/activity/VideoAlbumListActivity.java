/*
 * Lists the videos in one topic's album. The topic id and display name come from the
 * EXTRA_TOPIC_ID and EXTRA_TOPIC_NAME extras. The name becomes the title, and the id is sent to
 * VideoApi.getAlbum with a value from VideoUtil.getConnectionType. handleAlbum either appends the
 * album's videos to an adapter that starts empty or shows the retry state, whose click requests
 * the album again. A static list finishes the older instance whenever a new one is created.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mishopsdk.R;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class VideoAlbumListActivity extends LoadingActivity {

    /**
     * Instances in creation order; each new one removes and finishes the head, so the list holds
     * at most one entry.
     */
    private static LinkedList<VideoAlbumListActivity> activityStack = new LinkedList<>();

    public static final String EXTRA_TOPIC_ID = "topicId";

    public static final String EXTRA_TOPIC_NAME = "topicName";

    private ListViewEx listView;

    private String topicId;
    
    private RcEntryPopup loadingDialog;
    
    VideoListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityStack.add(this);
        if (activityStack.size() > 1) {
            VideoAlbumListActivity last = activityStack.remove();
            last.finish();
        }
        
        setContentView(com.evlerio.flvuk.remotecontroller.R.layout.activity_video_list);

        initViews();

        loadAlbum();
    }


    private void initViews() {
        Intent intent = getIntent();
        // getStringExtra gives null for a missing extra; the title and the request then use null.
        topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
        String name = intent.getStringExtra(EXTRA_TOPIC_NAME);
        setTitle(name);

        listView = (ListViewEx) findViewById(R.id.list);

        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new PauseOnScrollListener());
        listView.setClipToPadding(false);

        // Starts empty; each successful result is appended to it by handleAlbum.
        adapter = new VideoListAdapter(this, new ArrayList<VideoInfo>());
        listView.setAdapter(adapter);

    }

    private void loadAlbum() {
        showLoading();
        int type = VideoUtil.getConnectionType();
        VideoApi
                .getAlbum(this, type, topicId)
                .loadAsync(
                        new VideoAlbumListCallback(this));
    }

    /**
     * Package-private rather than private, so a callback class in the same package can hand the
     * result here.
     */
    final void handleAlbum(Result<VideoAlbumInfo> result) {
        hideLoading();
        if (result.isSuccess()) {
            VideoAlbumInfo albumInfo = result.getValue();
            // Appends rather than replaces, so each successful load adds the album's videos after
            // any already shown.
            adapter.addVideos(Arrays
                    .asList(albumInfo.getVideo()));
        } else {
            showRetry();
        }
    }

    @Override
    public void onLoadFailClick() {
        // Retry issues the same album request again, with the loading state shown.
        loadAlbum();
    }

    @Override
    public void onLoadingClick() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this instance from the static list so it no longer holds a destroyed activity.
        activityStack.remove(this);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Created once per instance; later focus gains reuse the existing popup and do not
            // show it again.
            if (loadingDialog == null) {
                loadingDialog = new RcEntryPopup(this);
                loadingDialog.showAtAnchor(getWindow().getDecorView());
            }
        }
    }
}
