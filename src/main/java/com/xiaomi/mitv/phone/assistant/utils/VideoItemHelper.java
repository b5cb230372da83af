/*
 * Builds rows of three video cells and binds video data into them. createVideoItemViewOfType
 * inflates three copies of one layout, places them left, centre and right in a FrameLayout, and
 * looks up each cell's child views once into a VideoItemHolder. It tags each cell, and its play
 * button if present, with that holder, and tags the row with the holder array. bindVideoInfo and
 * bindPlayHistory fill the state text and ratings and record in textVisible whether the state text
 * should show. The shared imageLoadListener reads that flag after an animated poster load.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoInfo;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest.LoadCallback;

public final class VideoItemHelper {
    public static final class VideoItemHolder {
        public View itemView;
        /**
         * Index into ITEM_LAYOUTS used to inflate this cell; views a layout lacks come back null
         * from findViewById, which is why playButton and ratingBar are null-checked.
         */
        public int layoutType;
        public Object tag;

        public ImageView posterView;
        public TextView stateTextView;
        public ProgressBar watchProgressBar;
        public View posterMaskView;
        public CheckBox selectCheckBox;
        public TextView recentUpdateView;
        public TextView nameView;
        public RatingBar ratingBar;
        public TextView ratingTextView;
        public Button playButton;
        public ImageView payTypeView;
        public ImageView subscriptView;

        // whether stateTextView should be shown, also once the poster has loaded
        public boolean textVisible;

        /**
         * True only when the entry reports at least one source; a null array and an empty array
         * both count as none.
         */
        public static boolean hasAvailableSource(PlayHistoryInfo info) {
            return info.getAvailableSource() != null && info.getAvailableSource().length != 0;
        }

        private static boolean hasAvailableSource(VideoInfo info) {
            return info.getAvailableSource() != null && info.getAvailableSource().length != 0;
        }
    }

    public static final class TitleHolder {
        public TextView titleView;
    }

    /**
     * Indexed by layoutType, so only 0 and 1 are valid; createVideoItemView uses 0.
     */
    private static int[] ITEM_LAYOUTS = new int[] {
            R.layout.video_listview_video_item,
            R.layout.video_listview_video_item_with_play,
    };

    /**
     * One callback for all cells; it holds no per-cell state and finds each cell's holder through
     * the view tree.
     */
    public static LoadCallback imageLoadListener = PosterLoadListener.getInstance();

    public static View createVideoItemView(Context context, OnClickListener clickListener) {
        return createVideoItemViewOfType(context, clickListener, 0);
    }

    public static View createVideoItemViewOfType(Context context, OnClickListener clickListener,
                                                 int layoutType) {
        int layoutRes = ITEM_LAYOUTS[layoutType];
        // One holder per column, each with its own inflated copy of the layout, so the cells share
        // no views.
        VideoItemHolder holders[] = {new VideoItemHolder(), new VideoItemHolder(), new VideoItemHolder()};

        holders[0].itemView = View.inflate(context, layoutRes, null);
        // WRAP_CONTENT lets each cell take its layout's own size, while the left, centre and right
        // gravities spread the cells across the row.
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT;

        holders[1].itemView = View.inflate(context, layoutRes, null);
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        centerParams.gravity = Gravity.CENTER_HORIZONTAL;

        holders[2].itemView = View.inflate(context, layoutRes, null);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT;

        for (int i = 0; i < 3; i++) {
            VideoItemHolder holder = holders[i];
            holder.posterView = (ImageView) holder.itemView.findViewById(R.id.video_item_poster_imageview);
            holder.stateTextView = (TextView) holder.itemView.findViewById(R.id.video_item_current_state_textview);
            holder.watchProgressBar = (ProgressBar) holder.itemView.findViewById(R.id.video_item_watch_progressbar_view);
            holder.posterMaskView = holder.itemView.findViewById(R.id.video_item_poster_mask_view);
            holder.selectCheckBox = (CheckBox) holder.itemView.findViewById(R.id.video_item_select_checkbox);
            holder.recentUpdateView = (TextView) holder.itemView.findViewById(R.id.video_item_recent_update_textview);
            holder.nameView = (TextView) holder.itemView.findViewById(R.id.video_item_name_textview);
            holder.itemView.setOnClickListener(clickListener);
            // The cell's tag is its holder, which PosterLoadListener casts back to
            // VideoItemHolder.
            holder.itemView.setTag(holder);
            holder.ratingBar = (RatingBar) holder.itemView.findViewById(R.id.ratingbar);
            holder.ratingTextView = (TextView) holder.itemView.findViewById(R.id.video_item_rating_text);
            holder.playButton = (Button) holder.itemView.findViewById(R.id.video_item_playbutton);
            holder.payTypeView = (ImageView) holder.itemView.findViewById(R.id.pay_type_imageview);
            holder.subscriptView = (ImageView) holder.itemView.findViewById(R.id.subscript_image);
            // Only layouts that contain a play button get this listener; the button carries the
            // same holder tag as the cell, so the view passed to the listener, not the tag,
            // distinguishes a play click from a cell click.
            if (holder.playButton != null) {
                holder.playButton.setOnClickListener(clickListener);
                holder.playButton.setTag(holder);
            }
            holder.layoutType = layoutType;
        }

        FrameLayout layout = new FrameLayout(context);
        layout.addView(holders[0].itemView, leftParams);
        layout.addView(holders[1].itemView, centerParams);
        layout.addView(holders[2].itemView, rightParams);
        // The row's tag is the three-holder array, with index 0 on the left and index 2 on the
        // right.
        layout.setTag(holders);

        return layout;
    }

    public static void bindVideoInfo(final VideoItemHolder vi, VideoInfo info) {
        float rating = 0.0f;

        // Returns without touching any view when either argument is null.
        if (info == null || vi == null) {
            return;
        }

        // Cases in priority order: an item with a source app shows that app's label, a movie shows
        // a score, music and others show no text, and anything else shows episode progress. Each
        // case sets textVisible, which the end of the method turns into visibility.
        if (info.getSrc() != null && !info.getSrc().isEmpty()) {
            vi.stateTextView.setText("来自" + AppIconMapper.getLabel(info.getSrc()));
            vi.textVisible = true;
            if (vi.ratingBar != null) {
                vi.ratingBar.setVisibility(View.GONE);
                vi.ratingTextView.setVisibility(View.GONE);
            }
            // For TVMoreVideoInfo, link type "4" clears the label while textVisible stays true;
            // otherwise a non-empty programInfo replaces the label.
            if (info instanceof TVMoreVideoInfo) {
                TVMoreVideoInfo tvMoreInfo = (TVMoreVideoInfo) info;
                if (tvMoreInfo.linkType != null && tvMoreInfo.linkType.equals("4")) {
                    vi.stateTextView.setText("");
                } else {
                    if (tvMoreInfo.programInfo != null && tvMoreInfo.programInfo.length() > 0)
                    {
                        vi.stateTextView.setText(tvMoreInfo.programInfo);
                    }
                }
            }
            new StringBuilder("src = ").append(AppIconMapper.getLabel(info.getSrc()));
        } else if (VideoUtil.isMovie(info)) {
            //电影
            if (info.getDoubanScore() != 0.0) {
                // The Douban score is divided by ten and wins over getScore; for example, 85 gives
                // a rating of 8.5, which goes to setRating as 4.25 and to the text as "8.5".
                rating = (float) info.getDoubanScore() / 10;
            } else if (info.getScore() != 0.0f) {
                rating = info.getScore();
            }

            if (vi.ratingBar != null) {
                vi.ratingBar.setRating(rating / 2);
                vi.ratingTextView.setText(String.format("%.1f", rating));
                vi.ratingBar.setVisibility(View.VISIBLE);
                vi.ratingTextView.setVisibility(View.VISIBLE);
                vi.stateTextView.setVisibility(View.INVISIBLE);
                // A false textVisible makes the final step set the state text GONE and keeps
                // PosterLoadListener from showing it.
                vi.textVisible = false;
            } else {
                // Without a rating bar, the score goes into the state text, but only when it is
                // above 0.01 and in the mainland China region; for example, 7.0 shows "7.0 分".
                if (rating > 0.01f && AppConfig.isMainlandChinaRegion()) {
                    vi.stateTextView.setText(String.format("%.1f 分", rating));
                    vi.textVisible = true;
                } else {
                    vi.textVisible = false;
                }
            }
        } else if (VideoUtil.isMusic(info) || VideoUtil.isOthers(info)) {
            if (vi.ratingBar != null) {
                vi.ratingBar.setVisibility(View.GONE);
                vi.ratingTextView.setVisibility(View.GONE);
            }
            vi.textVisible = false;
        } else {
            if (vi.ratingBar != null) {
                vi.ratingBar.setVisibility(View.GONE);
                vi.ratingTextView.setVisibility(View.GONE);
            }
            // A non-zero total equal to the current episode selects the plural resource by the
            // current count; otherwise the plain format string gets the current episode, and a
            // total of 0 always takes this second path.
            if (info.getTotalEpisode() != 0
                    && info.getTotalEpisode() == info.getCurrentEpisode()) {
                vi.stateTextView.setText(String.format(XMRCApplication.getInstance()
                                .getApplicationContext()
                                .getResources()
                                .getQuantityString(R.plurals.mitv_show_update_full,
                                        info.getCurrentEpisode(),
                                        info.getCurrentEpisode()),
                        info.getCurrentEpisode()));
            } else {
                vi.stateTextView.setText(String.format(XMRCApplication.getInstance().getApplicationContext()
                                .getString(R.string.mitv_show_update_to_number),
                        info.getCurrentEpisode()));
            }

            vi.textVisible = true;
        }
        // The final visibility follows textVisible in every branch.
        if (vi.textVisible) {
            vi.stateTextView.setVisibility(View.VISIBLE);
        } else {
            vi.stateTextView.setVisibility(View.GONE);
        }
    }

    public static void bindPlayHistory(boolean shouldSupportExternalVideos,
            VideoItemHolder vi, PlayHistoryInfo info) {
        VideoInfo videoInfo = info.getVideoInfo();
        // True when external videos are supported and the entry has no available source; this case
        // is checked before all the others.
        boolean canPlayAny = shouldSupportExternalVideos
                && !VideoItemHolder.hasAvailableSource(info);
        if (canPlayAny) {
            // 无可供播放资源
            vi.stateTextView.setText(String.format("已下架",
                    videoInfo.getTotalEpisode()));
            vi.textVisible = true;
        } else if (VideoUtil.isTvSeries(videoInfo)) {
            vi.stateTextView.setText("");
            vi.textVisible = true;
        } else if (videoInfo.getDoubanScore() != 0 && AppConfig.isMainlandChinaRegion()) {
            vi.stateTextView.setText(String.format("%.1f 分",
                    videoInfo.getDoubanScore() / 10.0));
            vi.textVisible = true;
        } else if (videoInfo.getScore() != 0 && AppConfig.isMainlandChinaRegion()) {
            vi.stateTextView.setText(String.format("%.1f 分",
                    videoInfo.getScore()));
            vi.textVisible = true;
        } else {
            vi.textVisible = false;
        }

        // The state text ends GONE whichever branch ran; textVisible alone decides whether
        // PosterLoadListener reveals it after an animated poster load.
        vi.stateTextView.setVisibility(View.GONE);
    }

    /**
     * After an animated load, shows the state text of the cell whose view is the parent of iv, if
     * that cell's textVisible is set; this matches PosterLoadListener.onLoadComplete.
     */
    private static void applyTagVisibility(boolean animation, ImageView iv) {
        if (animation) {
            View item = (View) iv.getParent();
            VideoItemHolder vi = (VideoItemHolder) item.getTag();
            if (vi.textVisible) {
                vi.stateTextView.setVisibility(View.VISIBLE);
            }
        }
    }

}
