/*
 * Shows one actor's name as the title and their videos in a list under an "actor movies" header.
 * The actor id comes from the EXTRA_ACTOR_ID extra and is sent to VideoApi.getActorDetail together
 * with a value from VideoUtil.getConnectionType. A loading state shows while the request runs. A
 * failure shows the retry state, and clicking it repeats the request. A static list of instances
 * finishes the older activity whenever a new one is created.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.ActorDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class VideoActorActivity extends LoadingActivity {

    private static final String TAG = "VideoActorActivity";
    public static final String EXTRA_ACTOR_ID = "actor_id";

    /**
     * Instances in creation order; onCreate and onDestroy keep it to at most one entry.
     */
    private static LinkedList<VideoActorActivity> activityStack = new LinkedList<>();

    private RcEntryPopup loadingDialog;

    private ListViewEx listView;
    
    private int userId;
    private int actorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityStack.add(this);
        // E.g. with A open, creating B makes the list [A, B]; remove() takes the head A, which is
        // finished, leaving [B]. A's own onDestroy then finds nothing to remove.
        if (activityStack.size() > 1) {
            VideoActorActivity last = activityStack.remove();
            last.finish();
        }
        
        setContentView(R.layout.activity_video);
        
        // Whatever getConnectionType returns is stored in userId and passed as the first id to
        // getActorDetail.
        userId = VideoUtil.getConnectionType();

        listView  = (ListViewEx) findViewById(R.id.video_list);
        final View titleView = LayoutInflater.from(getBaseContext()).inflate(R.layout.video_listview_title_item,null);
        titleView.setBackgroundResource(R.drawable.card_break_1);
        // getDimension returns pixels as a float; the cast drops the fraction before it is used as
        // top padding.
        int top = (int) getBaseContext().getResources().getDimension(R.dimen.margin_40);
        titleView.setPadding(0, top, 0, 0);
        TextView title = (TextView)titleView.findViewById(R.id.title_textview);
        listView.addHeaderView(titleView);
        title.setText(getResources().getString(R.string.actor_movies));

        // 0 when the extra is missing; the request is still sent.
        actorId = getIntent().getIntExtra(EXTRA_ACTOR_ID, 0);
        loadActorDetail();
    }
    
    private ActorDetailInfo actorDetail;
    private void showActorDetail() {
        // Each call builds a new adapter from a copy of the actor's video array, replacing any
        // adapter set before.
        setTitle(actorDetail.getName());

        ArrayList<VideoInfo> videos = new ArrayList<>(Arrays.asList(actorDetail.getVideo()));
        VideoListAdapter listAdapter = new VideoListAdapter(getBaseContext(), videos,true);
        listView.setAdapter(listAdapter);
    }

    private void loadActorDetail() {
        showLoading();
        VideoApi.getActorDetail(getBaseContext(),userId, actorId).loadAsync(new Callback<Result<ActorDetailInfo>>() {
            @Override
            public void onResult(
                    Result<ActorDetailInfo> result) {
                // Loading is hidden before either outcome is handled, so the retry state or the
                // list replaces it.
                hideLoading();
                if (result.isSuccess()) {
                    actorDetail = result.getValue();
                    showActorDetail();
                } else {
                    showRetry();
                }
            }
        });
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    @Override
    public void onLoadFailClick() {
        // Retry repeats the whole detail request, including showing the loading state.
        loadActorDetail();
    }

    @Override
    public void onLoadingClick() {
        
    }
}
