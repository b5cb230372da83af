/*
 * Shows up to two groups of videos fetched in the background and routes taps on them. onCreate
 * attaches a VideoGroupedAdapter wired to TvMoreClickHandler, starts LoadCategoriesTask and shows
 * the loading state. The task fetches a movie group and a TV-series group off the main thread.
 * Back on the main thread, it either hands the same groups to both categories and the adapter or,
 * if none came back, shows the retry state. onMoreClick indexes categories by adapter position, so
 * the two must keep the same order, and a retry click reruns the whole load.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mishopsdk.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.VideoGroupedAdapter;
import com.xiaomi.mitv.phone.assistant.thirdparty.VideoListInfo;
import com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.util.ArrayList;

public class TVMoreActivity extends LoadingActivity {
    private static final String TAG = TVMoreActivity.class.getSimpleName();
    private ListViewEx listView;
    /**
     * Stays null until a load returns at least one group. The adapter has no rows before then, so
     * no "more" button can reach onMoreClick earlier.
     */
    private ArrayList<VideoListInfo> categories;
    private VideoGroupedAdapter adapter;

    /**
     * Created once, on the first gain of window focus, and dismissed in onDestroy if it is still
     * showing.
     */
    private RcEntryPopup loadingDialog;

    final class TvMoreClickHandler implements VideoGroupedAdapter.AdapterListener {

        @Override
        public void onMoreClick(int position) {
            // Ignores positions past the current group count.
            if(position < categories.size()) {
                VideoListInfo videoListInfo = categories.get(position);

                Intent intent = new Intent(getBaseContext(), TVMoreCategoryActivity.class);
                // The category name is chosen by matching the group title set in loadCategories.
                // If a title matches neither, no extra is added, and TVMoreCategoryActivity then
                // falls back to its movie categories.
                if (videoListInfo.title.equals("热播电影")) {
                    intent.putExtra(TVMoreCategoryActivity.EXTRA_CATEGORY_NAME, "movie");
                } else if (videoListInfo.title.equals("热播美剧")) {
                    intent.putExtra(TVMoreCategoryActivity.EXTRA_CATEGORY_NAME, "tv");
                }
                TVMoreActivity.this.startActivity(intent);
            }
        }

        @Override
        public void onVideoClick(VideoInfo videoInfo) {
            // Videos with no source are ignored.
            if (videoInfo.getSrc() == null || videoInfo.getSrc().isEmpty()) {
                return;
            }
            new StringBuilder("videoInfo.getSrc() = ").append(videoInfo.getSrc());
            // Only this source is handled, and the cast assumes that every video with it is a
            // TVMoreVideoInfo.
            if (videoInfo.getSrc().equals("tvmore")) {
                TVMoreVideoInfo tvMoreVideoInfo = (TVMoreVideoInfo)videoInfo;
                // linkType "1" plays the video through the connected device, "4" opens a subject
                // page, and any other value does nothing.
                if (tvMoreVideoInfo.linkType.equals("1")) {
                    AssistantConfig.getInstance();
                    // With no connected device, playback is not attempted and only a toast is
                    // shown.
                    if (AssistantConfig.getMilinkDevice() == null) {
                        Toast.makeText(TVMoreActivity.this, "设备未连接，请把手机和电视连接在相同Wifi下", Toast.LENGTH_SHORT).show();
                    } else {
                        AppLocalManager.getInstance();
                        // If the player app is missing, the user sees a toast and an install
                        // dialog, and nothing is played.
                        if (AppLocalManager.isInstalled(AppIconMapper.getAliasKey("tvmore"))) {
                            VideoUtil.play3rdVideo(TVMoreActivity.this, videoInfo.getId(), videoInfo.getSrc(),
                                    videoInfo.getName(), "0");
                        } else {
                            Toast.makeText(TVMoreActivity.this.getBaseContext(), "您需要先安装电视猫才能播放此片", Toast.LENGTH_SHORT).show();
                            new InstallTipDialog(TVMoreActivity.this, tvMoreVideoInfo.getSrc()).show();
                        }
                    }
                } else if (tvMoreVideoInfo.linkType.equals("4")) {
                    Intent intent = new Intent(TVMoreActivity.this.getBaseContext(), TVMoreSubjectActivity.class);
                    intent.putExtra("subjectName", videoInfo.getName());
                    intent.putExtra("subjectId", videoInfo.getId());
                    TVMoreActivity.this.startActivity(intent);
                }
            }
        }
    }

    final class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<VideoListInfo>> {
        /**
         * Both fetches request this page.
         */
        private int page = 1;
        private int pageSize = 3;
        public LoadCategoriesTask() {
        }

        /**
         * Runs on the background thread. Each fetch that returns at least one video becomes a
         * group, with movies first and series second, so the result holds zero, one or two groups,
         * and zero leads to the retry state.
         */
        private ArrayList<VideoListInfo> loadCategories() {
            ArrayList<VideoListInfo> infos = new ArrayList<>();

            //Fetch Movies
            ArrayList<? extends VideoInfo> videos = null;
            videos = TVMoreDataLoader.fetchMovies(getApplicationContext(), "movie_hot", page);
            if (videos != null && videos.size() > 0) {
                VideoListInfo info = new VideoListInfo();
                info.title = "热播电影";
                info.addVideos(videos);
                infos.add(info);
            }

            videos = TVMoreDataLoader.fetchTvSeries(getApplicationContext(), "1_tv_area_oumei", page);
            if (videos != null && videos.size() > 0) {
                VideoListInfo info = new VideoListInfo();
                info.title = "热播美剧";
                info.addVideos(videos);
                infos.add(info);
            }
            return infos;
        }

        @Override
        protected ArrayList<VideoListInfo> doInBackground(Void... params) {
            return loadCategories();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoListInfo> videoListInfos) {
            super.onPostExecute(videoListInfos);
            // onPostExecute runs on the main thread, so it may update the adapter and views here.
            showCategories(videoListInfos);
        }

        private void showCategories(ArrayList<VideoListInfo> videoListInfos) {
            if (videoListInfos != null && videoListInfos.size() != 0) {
                // categories and the adapter receive the same groups in the same order, which
                // keeps the positions passed to onMoreClick valid.
                categories = videoListInfos;
                adapter.items.clear();
                adapter.items.addAll(videoListInfos);
                adapter.notifyDataSetChanged();
                hideLoading();
                listView.setVisibility(View.VISIBLE);
            } else {
                // A null or empty result shows the retry state, and onLoadFailClick starts a new
                // load from there.
                showRetry();
            }
        }
    }

    private void initListView() {
        listView = (ListViewEx)findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
    }

    private void initTitle() {
        setTitle("电视猫视频");
    }

    private void showList() {
        hideLoading();
        listView.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        new LoadCategoriesTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evlerio.flvuk.remotecontroller.R.layout.activity_video_list);
        initListView();
        initTitle();
        // The adapter uses this context to inflate its cells and load images.
        adapter = new VideoGroupedAdapter(getApplicationContext(), new TvMoreClickHandler());
        listView.setAdapter(adapter);
        // The task is started before showLoading, but onPostExecute is posted to the main thread
        // and cannot run until onCreate returns, so the loading state is always shown before
        // hideLoading or showRetry.
        loadData();
        showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailClick() {
        // Returns to the loading state and runs a fresh LoadCategoriesTask.
        showLoading();
        loadData();
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits for window focus, when the decor view used as the anchor is attached. The null
        // check limits the activity to one popup.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            loadingDialog.showAtAnchor(getWindow().getDecorView());
        }
    }
}
