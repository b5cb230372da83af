/*
 * Shows the episode list for one video and plays an episode when the user taps it. onCreate reads
 * the total count, the current episode number and the video detail from the launching intent. It
 * then picks a grouped adapter for variety content or a flat numbered adapter otherwise, and
 * starts LoadEpisodesTask. The task fetches episodes in the background and collects each episode's
 * ci and play intent into shared fields, then hands the result to whichever adapter the list
 * holds. EpisodeClickListener plays the tapped ci using those intents and marks it selected
 * through updateSelection, which onResume also calls to refresh the highlight.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.EpisodesExpandableAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.VideoVarietyEpisodesAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoDetailEpisodeActivity extends LoadingActivity {
    public static final String EXTRA_OTT = "OTT";
    public static final String EXTRA_TOTAL = "TOTAL";
    public static final String EXTRA_VIDEO_INFO = "VIDEOINFO";
    public static final String EXTRA_VIDEO_DETAIL = "VIDEODETAIL";
    public static final String EXTRA_CURRENT_CI = "CURRENTCI";
    private final String logTag = "VideoEpisodeActivity";
    /**
     * Ci of the episode to highlight. It starts from the intent extra, default 1, and is replaced
     * by the tapped view's id on each click.
     */
    private long currentCi;
    private ExpandableListView episodesListView;
    private final int childDividerThreshold = 100;
    /**
     * Episode count from the intent extra, default 0. It supplies fallback numbering when the
     * server returns no episodes, and it picks the divider style.
     */
    private int totalEpisodes;
    private VideoDetailInfo videoDetailInfo = null;
    /**
     * Connection type from VideoUtil, passed both to the episode request and to playback.
     */
    private int platformType = 0;
    /**
     * Maps an episode's ci to its play intent string. Only episodes with a non-empty intent get an
     * entry, so a lookup for any other ci yields null.
     */
    private Map<Integer, String> episodeIntents = new HashMap<>();
    private VideoVarietyEpisodesAdapter groupedAdapter;
    /**
     * The ci of every non-null episode in the response, sorted ascending. The flat adapter
     * receives this same list object.
     */
    private ArrayList<Integer> episodeCis = new ArrayList<>();

    /**
     * Loads episodes off the main thread and feeds them to the list's current adapter on the main
     * thread.
     */
    private final class LoadEpisodesTask extends AsyncTask<Void, Void, Result<VideoEpisodeInfo>> {
        private LoadEpisodesTask() {
        }

        @Override
        protected final Result<VideoEpisodeInfo> doInBackground(Void... params) {
            new StringBuilder("mediaId = ").append(VideoDetailEpisodeActivity.this.videoDetailInfo.getId());
            // Blocking network call. videoDetailInfo must be non-null here because its id is read.
            Result<VideoEpisodeInfo> videoEpisodeInfoNetResponse = VideoApi.getVideoEpisodes(VideoDetailEpisodeActivity.this.getBaseContext(), VideoDetailEpisodeActivity.this.platformType, VideoDetailEpisodeActivity.this.videoDetailInfo.getId()).load();
            if (videoEpisodeInfoNetResponse.isSuccess() && videoEpisodeInfoNetResponse.getValue() != null) {
                // Episodes arrive grouped as a map of lists, and null or empty groups are skipped.
                // A ci that appears twice keeps the intent seen last in the map but is listed
                // twice in episodeCis.
                for (List<VideoEpisodeInfo.Episode> episodeit : videoEpisodeInfoNetResponse.getValue().getEpisodeInfos().values()) {
                    if (episodeit != null && !episodeit.isEmpty()) {
                        for (VideoEpisodeInfo.Episode episode : episodeit) {
                            if (episode != null && !TextUtils.isEmpty(episode.getIntent())) {
                                VideoDetailEpisodeActivity.this.episodeIntents.put(Integer.valueOf(episode.getCi()), episode.getIntent());
                            }
                            if (episode != null) {
                                VideoDetailEpisodeActivity.this.episodeCis.add(Integer.valueOf(episode.getCi()));
                            }
                        }
                    }
                }
                // Sorting puts the flat list in numeric order whatever the group order was. For
                // example, groups yielding 3, 1, 2 display as 1, 2, 3.
                Collections.sort(VideoDetailEpisodeActivity.this.episodeCis);
            }
            return videoEpisodeInfoNetResponse;
        }

        @Override
        protected final void onPostExecute(Result<VideoEpisodeInfo> videoEpisodeInfoNetResponse) {
            super.onPostExecute(videoEpisodeInfoNetResponse);
            // Loading is hidden whether the request succeeded or not. A failure falls through to
            // the retry view below.
            VideoDetailEpisodeActivity.this.hideLoading();
            if (videoEpisodeInfoNetResponse.isSuccess() && videoEpisodeInfoNetResponse.getValue() != null) {
                new StringBuilder("videoEpisodeInfoNetResponse ").append(videoEpisodeInfoNetResponse.getValue().getEpisodeInfos().size());
                ExpandableListAdapter expandableListAdapter = VideoDetailEpisodeActivity.this.episodesListView.getExpandableListAdapter();
                // The adapter type was fixed in onCreate by isVariety, so this check takes the
                // branch matching that choice.
                if (expandableListAdapter instanceof VideoVarietyEpisodesAdapter) {
                    VideoVarietyEpisodesAdapter adapter = (VideoVarietyEpisodesAdapter) expandableListAdapter;
                    LinkedHashMap episodeInfos = videoEpisodeInfoNetResponse.getValue().getEpisodeInfos();
                    adapter.episodesByGroup = episodeInfos;
                    Set groupSet = episodeInfos.keySet();
                    // Group names follow the map's key order, which a LinkedHashMap keeps as
                    // insertion order. So groupNames[i] names the i-th group of episodesByGroup.
                    adapter.groupNames = (String[]) episodeInfos.keySet().toArray(new String[groupSet.size()]);
                    adapter.groupCount = episodeInfos.size();
                    adapter.notifyDataSetChanged();
                } else if (expandableListAdapter instanceof EpisodesExpandableAdapter) {
                    // No episodes came back: number them from the total count instead.
                    if (VideoDetailEpisodeActivity.this.episodeCis.size() == 0 && VideoDetailEpisodeActivity.this.totalEpisodes != 0) {
                        // Numbering starts at one. For example, a total of 3 yields cis 1, 2, 3.
                        for (int index = 1; index <= VideoDetailEpisodeActivity.this.totalEpisodes; index++) {
                            VideoDetailEpisodeActivity.this.episodeCis.add(Integer.valueOf(index));
                        }
                    }
                    EpisodesExpandableAdapter adapter2 = (EpisodesExpandableAdapter) expandableListAdapter;
                    // The adapter gets a reference to episodeCis itself, so later changes to that
                    // list reach the adapter.
                    adapter2.episodeNumbers = VideoDetailEpisodeActivity.this.episodeCis;
                    adapter2.episodeCount = adapter2.episodeNumbers.size();
                    adapter2.notifyDataSetChanged();
                }
                // Opens the first group so episodes are visible without a tap.
                VideoDetailEpisodeActivity.this.episodesListView.expandGroup(0);
                return;
            }
            // Any failed response, or a success with no value, ends here. onLoadFailClick then
            // restarts the task.
            VideoDetailEpisodeActivity.this.showRetry();
        }
    }

    /**
     * Handles taps on episode cells. It expects each view's tag to be an Integer ci; a tag of
     * another type throws ClassCastException.
     */
    final class EpisodeClickListener implements View.OnClickListener {
        EpisodeClickListener() {
        }

        @Override
        public final void onClick(View v) {
            int ci = ((Integer) v.getTag()).intValue();
            // The highlighted value comes from the view's id, separately from the tag used for
            // playback.
            VideoDetailEpisodeActivity.this.currentCi = (long) v.getId();
            // The intent may be null when the episode had none. VideoUtil receives it as is.
            VideoUtil.playVideoWithIntent(VideoDetailEpisodeActivity.this, VideoDetailEpisodeActivity.this.videoDetailInfo, ci, (String) VideoDetailEpisodeActivity.this.episodeIntents.get(Integer.valueOf(ci)), VideoDetailEpisodeActivity.this.platformType);
            // Refreshes the adapter so the tapped episode shows as current.
            VideoDetailEpisodeActivity.this.updateSelection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail_episode);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 episodes and ci 1.
            this.totalEpisodes = intent.getIntExtra(EXTRA_TOTAL, 0);
            this.currentCi = (long) intent.getIntExtra(EXTRA_CURRENT_CI, 1);
            this.videoDetailInfo = (VideoDetailInfo) intent.getSerializableExtra(EXTRA_VIDEO_DETAIL);
        }
        this.platformType = VideoUtil.getConnectionType();
        setTitle(R.string.episodes_list);
        this.episodesListView = (ExpandableListView) findViewById(R.id.episodes_list);
        if (VideoUtil.isVariety(this.videoDetailInfo)) {
            this.groupedAdapter = new VideoVarietyEpisodesAdapter(getBaseContext());
            this.groupedAdapter.episodeClickListener = new EpisodeClickListener();
            this.groupedAdapter.notifyDataSetChanged();
            this.groupedAdapter.selectedEpisodeCi = this.currentCi;
            this.episodesListView.setAdapter(this.groupedAdapter);
            // Only the variety path shows the loading view before the request starts.
            showLoading();
            new LoadEpisodesTask().execute(new Void[0]);
        } else {
            // Starting the task before the adapter is set works because onPostExecute runs on the
            // main thread. That thread cannot run it until onCreate returns, and by then the
            // adapter is in place.
            new LoadEpisodesTask().execute(new Void[0]);
            EpisodesExpandableAdapter bAdapter = new EpisodesExpandableAdapter(getBaseContext());
            bAdapter.currentEpisode = this.currentCi;
            this.episodesListView.setAdapter(bAdapter);
            // Lists of up to 100 episodes get a transparent child divider. For example, a total of
            // 40 hides the dividers, while 150 keeps the list's default.
            if (this.totalEpisodes <= 100) {
                this.episodesListView.setChildDivider(getResources().getDrawable(co.ralderia.sensy.R.color.transparent));
            }
            bAdapter.episodeClickListener = new EpisodeClickListener();
            bAdapter.notifyDataSetChanged();
        }
        this.episodesListView.setGroupIndicator(null);
        // Expands the first group immediately so the list is open before data arrives.
        this.episodesListView.expandGroup(0);
    }

    @Override
    public void onLoadFailClick() {
        // Retry after a failure: shows loading again and runs a fresh task.
        showLoading();
        new LoadEpisodesTask().execute(new Void[0]);
    }

    @Override
    public void onLoadingClick() {
    }

    /**
     * Pushes currentCi into the adapter and redraws. The cast is chosen by isVariety, matching the
     * adapter installed in onCreate. Nothing happens before the list view has been found.
     */
    private void updateSelection() {
        if (VideoUtil.isVariety(this.videoDetailInfo)) {
            if (this.episodesListView != null) {
                ((VideoVarietyEpisodesAdapter) this.episodesListView.getExpandableListAdapter()).selectedEpisodeCi = this.currentCi;
                ((VideoVarietyEpisodesAdapter) this.episodesListView.getExpandableListAdapter()).notifyDataSetChanged();
                return;
            }
            return;
        } else if (this.episodesListView != null) {
            ((EpisodesExpandableAdapter) this.episodesListView.getExpandableListAdapter()).currentEpisode = this.currentCi;
            ((EpisodesExpandableAdapter) this.episodesListView.getExpandableListAdapter()).notifyDataSetChanged();
            return;
        } else {
            return;
        }
    }

    /**
     * Repeats onCreate's list setup. Each call replaces the adapter with a new one and starts
     * another load task.
     */
    private void initEpisodeList() {
        setTitle(R.string.episodes_list);
        this.episodesListView = (ExpandableListView) findViewById(R.id.episodes_list);
        if (VideoUtil.isVariety(this.videoDetailInfo)) {
            this.groupedAdapter = new VideoVarietyEpisodesAdapter(getBaseContext());
            this.groupedAdapter.episodeClickListener = new EpisodeClickListener();
            this.groupedAdapter.notifyDataSetChanged();
            this.groupedAdapter.selectedEpisodeCi = this.currentCi;
            this.episodesListView.setAdapter(this.groupedAdapter);
            showLoading();
            new LoadEpisodesTask().execute(new Void[0]);
        } else {
            new LoadEpisodesTask().execute(new Void[0]);
            EpisodesExpandableAdapter adapter = new EpisodesExpandableAdapter(getBaseContext());
            adapter.currentEpisode = this.currentCi;
            this.episodesListView.setAdapter(adapter);
            if (this.totalEpisodes <= 100) {
                this.episodesListView.setChildDivider(getResources().getDrawable(co.ralderia.sensy.R.color.transparent));
            }
            adapter.episodeClickListener = new EpisodeClickListener();
            adapter.notifyDataSetChanged();
        }
        this.episodesListView.setGroupIndicator(null);
        this.episodesListView.expandGroup(0);
    }

    private void updateTitle() {
        setTitle(R.string.episodes_list);
    }

    /**
     * Same setup as initEpisodeList, without setting the title.
     */
    private void setUpEpisodeView() {
        this.episodesListView = (ExpandableListView) findViewById(R.id.episodes_list);
        if (VideoUtil.isVariety(this.videoDetailInfo)) {
            this.groupedAdapter = new VideoVarietyEpisodesAdapter(getBaseContext());
            this.groupedAdapter.episodeClickListener = new EpisodeClickListener();
            this.groupedAdapter.notifyDataSetChanged();
            this.groupedAdapter.selectedEpisodeCi = this.currentCi;
            this.episodesListView.setAdapter(this.groupedAdapter);
            showLoading();
            new LoadEpisodesTask().execute(new Void[0]);
        } else {
            new LoadEpisodesTask().execute(new Void[0]);
            EpisodesExpandableAdapter adapter = new EpisodesExpandableAdapter(getBaseContext());
            adapter.currentEpisode = this.currentCi;
            this.episodesListView.setAdapter(adapter);
            if (this.totalEpisodes <= 100) {
                this.episodesListView.setChildDivider(getResources().getDrawable(co.ralderia.sensy.R.color.transparent));
            }
            adapter.episodeClickListener = new EpisodeClickListener();
            adapter.notifyDataSetChanged();
        }
        this.episodesListView.setGroupIndicator(null);
        this.episodesListView.expandGroup(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the highlight when the screen comes back, for example after a tap started
        // playback.
        updateSelection();
    }
}
