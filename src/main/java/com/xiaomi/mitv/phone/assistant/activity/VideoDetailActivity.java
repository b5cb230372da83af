package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.VideoCommentAdapter;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.ActorInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiVideoInfo;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.CommentEditLayout;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A video's detail (by the "mediaID" extra; "name" and "poster" show before it loads): its
 * information, directors and actors, play on the TV (selected episode and source), the episodes,
 * favourite, and the hot comments with reply, vote and writing.
 */
public class VideoDetailActivity extends LoadingActivity {
    private static final int HOT_COMMENT_COUNT = 3;

    String mediaId;
    String mediaName;
    String posterUrl;
    String src;
    VideoDetailInfo videoInfo;
    MiVideoInfo miVideoInfo;
    /** The source played, from the TV's or Gitv's list of the connection type. */
    int selectedSource = 0;
    /** The episode played: the one last played, or the first. */
    int selectedEpisode = 1;
    ProgramComment replyComment;
    CommentEditLayout commentInputView;
    private VideoCommentAdapter commentAdapter;
    private LinearLayout commentList;
    private boolean favourite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        Intent intent = getIntent();
        mediaId = intent.getStringExtra("mediaID");
        mediaName = intent.getStringExtra("name");
        posterUrl = intent.getStringExtra("poster");
        src = intent.getStringExtra("src");
        if (mediaName != null) {
            setTitle(mediaName);
            ((TextView) findViewById(R.id.video_detail_name)).setText(mediaName);
        }
        if (!TextUtils.isEmpty(posterUrl)) {
            ImageLoader.request(this).load(posterUrl).into((ImageView) findViewById(R.id.video_detail_poster));
        }
        findViewById(R.id.video_detail_play).setOnClickListener(new VideoDetailPlayClickListener(this));
        findViewById(R.id.video_detail_mivideo).setOnClickListener(new VideoDetailMiVideoClickListener(this));
        findViewById(R.id.video_detail_director).setOnClickListener(new VideoDetailDirectorClickListener(this));
        View.OnClickListener clickListener = VideoDetailClickListener.create(this);
        findViewById(R.id.video_detail_episodes).setOnClickListener(clickListener);
        findViewById(R.id.video_detail_fav).setOnClickListener(clickListener);
        findViewById(R.id.video_detail_comment_more).setOnClickListener(new VideoDetailMoreCommentsClickListener(this));
        findViewById(R.id.video_detail_comment_write).setOnClickListener(new VideoDetailWriteCommentClickListener(this));

        commentList = (LinearLayout) findViewById(R.id.video_detail_comments);
        commentAdapter = new VideoCommentAdapter(this);
        commentAdapter.itemClickListener = new VideoDetailCommentReplyListener(this);
        commentAdapter.agreeClickListener = new VideoDetailCommentAgreeListener(this);
        commentInputView = new CommentEditLayout(this);
        commentInputView.setOnSendClickListener(new VideoDetailSendCommentClickListener(this));
        commentInputView.hide();
        loadDetail();
    }

    private void loadDetail() {
        if (mediaId == null) {
            showRetry();
            return;
        }
        showLoading();
        VideoApi.getVideoDetail(this, VideoUtil.getConnectionType(), mediaId, false).loadAsync(new DetailCallback());
    }

    @Override
    public void onLoadingClick() {
        loadDetail();
    }

    @Override
    public void onLoadFailClick() {
        loadDetail();
    }

    private final class DetailCallback implements Callback<Result<VideoDetailInfo>> {
        @Override
        public void onResult(Result<VideoDetailInfo> result) {
            hideLoading();
            if (!result.isSuccess() || result.getValue() == null) {
                showRetry();
                return;
            }
            videoInfo = result.getValue();
            bindDetail();
            refreshComments();
        }
    }

    private void bindDetail() {
        setTitle(videoInfo.getName());
        ((TextView) findViewById(R.id.video_detail_name)).setText(videoInfo.getName());
        StringBuilder info = new StringBuilder();
        info.append(videoInfo.getYear());
        if (videoInfo.getArea() != null) {
            info.append(" / ").append(videoInfo.getArea());
        }
        if (videoInfo.getCategory() != null) {
            info.append(" / ").append(TextUtils.join(" ", videoInfo.getCategory()));
        }
        ((TextView) findViewById(R.id.video_detail_info)).setText(info.toString());
        ((TextView) findViewById(R.id.video_detail_desc)).setText(videoInfo.getDescription());
        if (TextUtils.isEmpty(posterUrl) && !TextUtils.isEmpty(videoInfo.getPoster())) {
            posterUrl = videoInfo.getPoster();
            ImageLoader.request(this).load(posterUrl).into((ImageView) findViewById(R.id.video_detail_poster));
        }
        TextView director = (TextView) findViewById(R.id.video_detail_director);
        ActorInfo[] directors = videoInfo.getDirectors();
        director.setVisibility(directors != null && directors.length > 0 ? View.VISIBLE : View.GONE);
        if (directors != null && directors.length > 0) {
            director.setText(directors[0].getName());
        }
        LinearLayout actors = (LinearLayout) findViewById(R.id.video_detail_actors);
        actors.getViewTreeObserver().addOnGlobalLayoutListener(new VideoDetailActorsLayoutListener(this, actors));

        int[] sources = VideoUtil.getConnectionType() == 0 ? videoInfo.getTvSource() : videoInfo.getGitvSource();
        selectedSource = sources != null && sources.length > 0 ? sources[0] : 0;
        int ci = VideoUtil.getInstance().getHistoryCi(Integer.parseInt(videoInfo.getId()));
        selectedEpisode = ci == 1 ? videoInfo.getFirstCI() : ci;
        findViewById(R.id.video_detail_episodes).setVisibility(videoInfo.getTotalEpisode() > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_detail_mivideo).setVisibility(miVideoInfo != null ? View.VISIBLE : View.GONE);
        for (PlayHistoryInfo fav : VideoUtil.getInstance().remoteHistory) { // a favourite already: its button removes it
            favourite |= videoInfo.getId().equals(String.valueOf(fav.getId()));
        }
        showFavourite(findViewById(R.id.video_detail_fav));
        // the button rows start hidden and show here, once the video has loaded: the loading and the retry show without them
        findViewById(R.id.video_detail_actions).setVisibility(View.VISIBLE);
        findViewById(R.id.video_detail_comment_actions).setVisibility(View.VISIBLE);
    }

    /** Shows as many actors as fit in the row's width, each opening the actor's page. */
    final void layoutActors(LinearLayout layout, int width) {
        layout.removeAllViews();
        ActorInfo[] actors = videoInfo == null ? null : videoInfo.getActors();
        if (actors == null) {
            return;
        }
        int used = 0;
        View.OnClickListener listener = new VideoDetailActorClickListener(this);
        for (ActorInfo actor : actors) {
            TextView view = new TextView(this);
            view.setText(actor.getName());
            view.setPadding(0, 0, 24, 0);
            view.setMinHeight(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's size
            view.setGravity(android.view.Gravity.CENTER_VERTICAL);
            view.setTag(actor);
            view.setOnClickListener(listener);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (used + view.getMeasuredWidth() > width && used > 0) {
                break;
            }
            used += view.getMeasuredWidth();
            layout.addView(view);
        }
    }

    final void onViewClick(View view) {
        if (videoInfo == null) {
            return;
        }
        if (view.getId() == R.id.video_detail_episodes) {
            Intent intent = new Intent(this, VideoDetailEpisodeActivity.class);
            intent.putExtra(VideoDetailEpisodeActivity.EXTRA_VIDEO_DETAIL, videoInfo);
            intent.putExtra(VideoDetailEpisodeActivity.EXTRA_TOTAL, videoInfo.getTotalEpisode());
            intent.putExtra(VideoDetailEpisodeActivity.EXTRA_CURRENT_CI, selectedEpisode);
            intent.putExtra(VideoDetailEpisodeActivity.EXTRA_OTT, VideoUtil.getConnectionType());
            startActivity(intent);
        } else if (view.getId() == R.id.video_detail_fav) {
            if (AccountHelper.isLoggedIn()) {
                toggleFavourite(view);
            } else {
                UiUtils.startWxEntryWithResponse(this, new MiResponse(new VideoDetailFavouriteLoginResponse(this, view)));
            }
        }
    }

    /** Adds the video to the favourites, or removes it, on the server and in VideoUtil's favourites. */
    final void toggleFavourite(final View view) {
        final boolean add = !favourite;
        PlayHistoryInfo history = new PlayHistoryInfo();
        history.setVideoInfo(videoInfo);
        history.setCi(selectedEpisode);
        history.setSource(String.valueOf(selectedSource));
        history.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        VideoUtil.ResultCallback done = new VideoUtil.ResultCallback() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    favourite = add;
                    showFavourite(view);
                }
            }
        };
        if (add) {
            VideoUtil.getInstance().addHistoryWithCallback(history, done);
        } else {
            VideoUtil.getInstance().deleteHistoryWithCallback(new String[]{videoInfo.getId()}, done);
        }
    }

    /** The favourite button says what a tap on it does: add the video, or remove it. */
    private void showFavourite(View view) {
        view.setSelected(favourite);
        ((TextView) view).setText(favourite ? R.string.fav_cancel : R.string.video_detail_fav);
    }

    final String getReplyHint() {
        return replyComment != null ? String.format(getString(R.string.video_comment_reply), replyComment.owner_nickname) : "";
    }

    final void showCommentInput() {
        commentInputView.show();
        commentInputView.enterEditModeIfIdle();
    }

    /** Opens all comments of the video. */
    final void openComments() {
        Intent intent = new Intent(this, VideoCommentListActivity.class);
        intent.putExtra(VideoCommentListActivity.EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(VideoCommentListActivity.EXTRA_NAME, videoInfo != null ? videoInfo.getName() : mediaName);
        intent.putExtra(VideoCommentListActivity.EXTRA_POSTER, posterUrl);
        startActivity(intent);
    }

    /** Sends the typed comment, as a reply to replyComment when the input still starts with its hint. */
    final void sendComment() {
        String input = commentInputView.getInput();
        if (input == null || input.trim().isEmpty()) {
            Toast.makeText(this, R.string.video_comment_reply_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        VideoCommentAdapterData comment = new VideoCommentAdapterData();
        if (replyComment != null && input.startsWith(getReplyHint())) {
            comment.i_reply_comment_id = replyComment._id;
            comment.i_reply_comment = replyComment;
        }
        comment.owner_nickname = AccountHelper.getNickname();
        comment.user_portrait = AccountHelper.getHeadImgUrl();
        comment.text_content = input;
        comment.owner_id = AccountHelper.getStoredUserKey();
        comment.programid = mediaId;
        comment.program_name = videoInfo != null ? videoInfo.getName() : mediaName;
        comment.program_poster = posterUrl;
        comment.ott = VideoUtil.getConnectionType();
        EpgCommentManager.getInstance().saveComment(comment, new VideoDetailCommentSaveCallback(this));
    }

    final void refreshComments() {
        VideoApi.getVideoComments(this, true, mediaId, VideoUtil.getConnectionType(), 1, HOT_COMMENT_COUNT)
                .loadAsync(new CommentsCallback());
    }

    private final class CommentsCallback implements Callback<Result<VideoComment[]>> {
        @Override
        public void onResult(Result<VideoComment[]> result) {
            commentList.removeAllViews();
            if (!result.isSuccess() || result.getValue() == null) {
                return;
            }
            List<VideoCommentAdapterData> comments = VideoCommentAdapterData.fromComments(result.getValue());
            commentAdapter.setItems(comments);
            for (int i = 0; i < commentAdapter.getCount() && i < HOT_COMMENT_COUNT; i++) {
                commentList.addView(commentAdapter.getView(i, null, commentList));
            }
        }
    }

    /** Shows the poster, once loaded, behind the information too. */
    final void onPosterLoaded(boolean loaded, Object data) {
        if (loaded) {
            findViewById(R.id.video_detail_poster).setVisibility(View.VISIBLE);
        }
    }
}
