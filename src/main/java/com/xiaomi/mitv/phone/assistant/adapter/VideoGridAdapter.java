/*
 * Shows a flat list of VideoDetailInfo items from BaseListAdapter as rows of three cells. getCount
 * and getItem work in rows, while getView maps row position p to items 3p to 3p+2 and binds each
 * cell through the VideoItemHolder array stored as the row's tag. Each holder's tag field receives
 * its item, and the shared itemClickListener reads that item back from the clicked view to start
 * playback, open a detail or subject screen, or run the tvmore connection and install checks.
 * bindRatingAndStatus decides per item whether a rating or an episode status line is shown.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreSubjectActivity;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog;
import com.xiaomi.mitv.phone.assistant.utils.ArrayUtils;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

/**
 * A Grid view *
 */
public final class VideoGridAdapter extends BaseListAdapter<VideoDetailInfo> {

    /**
     * Dimension values read once in the constructor and applied as padding to each newly created
     * row.
     */
    private final int horizontalPadding;
    private final int verticalPadding;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The clicked view's tag must be the VideoItemHolder whose tag field getView set to
            // this cell's item; any other tag makes the cast throw.
            final VideoDetailInfo videoDetailInfo = (VideoDetailInfo) ((VideoItemHelper
                    .VideoItemHolder) v
                    .getTag()).tag;
            // 影视大全点击事件
            if (videoDetailInfo instanceof TVMoreVideoDetailInfo) {
                TVMoreVideoDetailInfo movie = (TVMoreVideoDetailInfo) videoDetailInfo;

                // Items with a null linkType, or a linkType other than "1" and "4", do nothing;
                // every tvmore item returns before the regular play and detail handling below.
                if (movie.linkType != null) {
                    if (movie.linkType.equals("1")) {

                        // LinkType "1" plays on the connected device: without a milink device it
                        // only shows a toast, and without the app aliased as "tvmore" installed it
                        // shows a toast plus an InstallTipDialog for the source.
                        if (AssistantConfig.getInstance().getMilinkDevice() == null) {
                            Toast.makeText(getContext2(), "设备未连接，请把手机和电视连接在相同Wifi下", Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }

                        if (AppLocalManager.getInstance().isInstalled(AppIconMapper.getAliasKey("tvmore"))) {
                            VideoUtil.play3rdVideo(getContext2(), movie.getId(), movie
                                    .sourceName, movie.getName(), "0");
                        } else {
                            Toast.makeText(getContext2(), "您需要先安装电视猫才能播放此片", Toast
                                    .LENGTH_SHORT).show();
                            InstallTipDialog installTipDialog = new InstallTipDialog(getContext2(),
                                    movie.sourceName);
                            installTipDialog.show();

                        }
                    } else if (movie.linkType.equals("4")) {
                        // 进入专题
                        Intent intent = new Intent(getContext2(), TVMoreSubjectActivity.class);
                        intent.putExtra("subjectName", videoDetailInfo.getName());
                        intent.putExtra("subjectId", videoDetailInfo.getId());
                        getContext2().startActivity(intent);
                    }
                }
                return;
            }

            // For regular items the play button starts playback, and any other clicked view opens
            // VideoDetailActivity.
            if (v.getId() == R.id.video_item_playbutton) {
                // The id must parse as an integer or Integer.valueOf throws. When getHistoryCi
                // returns 1, the episode is replaced by the item's last one for the "综艺" category
                // and by its first one otherwise.
                int historyCi = VideoUtil.getInstance().getHistoryCi(Integer.valueOf
                        (videoDetailInfo.getId()));
                if (historyCi == 1) {
                    if (ArrayUtils.containsString(videoDetailInfo.getCategory(), "综艺")) {
                        historyCi = videoDetailInfo.getLastCI();
                    } else {
                        historyCi = videoDetailInfo.getFirstCI();
                    }
                }
                VideoUtil.playVideo(getContext2(), videoDetailInfo, historyCi, VideoUtil
                        .getConnectionType());
            } else {
                Intent intent = new Intent(getContext2(), VideoDetailActivity.class);
                intent.putExtra("mediaID", videoDetailInfo.getId());

                intent.putExtra("name", videoDetailInfo.getName());
                intent.putExtra("poster", videoDetailInfo.getPoster());
                intent.putExtra("src", "Home");
                getContext2().startActivity(intent);
            }
        }
    };

    public VideoGridAdapter(Context context) {
        super(context);
        this.horizontalPadding = (int) context.getResources().getDimension(R.dimen
                .video_channel_header_underline_view_left_right_margin);
        this.verticalPadding = (int) context.getResources().getDimension(R.dimen
                .video_channel_medias_top_bottom_padding);
    }

    /**
     * Formats through the application instance, so the static binding code needs no adapter
     * context.
     */
    private static String getFormattedString(int formatResId, Object... params) {
        return XMRCApplication.getInstance().getString(formatResId, params);
    }

    /**
     * Chooses between the rating views and the state text by media type: movies get a rating,
     * music and others get nothing, and the remaining types get a status line. textVisible records
     * the outcome, and the last step turns it into the state text's visibility.
     */
    private static void bindRatingAndStatus(VideoItemHelper.VideoItemHolder holder,
            VideoDetailInfo info) {
        if (info == null || holder == null) {
            return;
        }
        if (VideoUtil.isMovie(info)) {
            float rating = 0.0f;
            // A nonzero getDoubanRate is divided by 10; otherwise getRating is cut to one decimal,
            // e.g. 7.86 becomes 78.6, then 78, then 7.8, and a negative result becomes 0.
            if (info.getDoubanRate() != 0) {
                rating = info.getDoubanRate() / 10;
            } else if (info.getRating() != 0) {
                int rate = Float.valueOf(info.getRating() * 10).intValue();
                rating = rate < 0 ? 0.0f : rate / 10.0f;
            }
            // 只有在国内的应用商店版本才用星星评测系统 其他版本直接用字符串分数
            if (AppConfig.isMainlandChinaRegion()) {
                // With a rating bar, the ten-point rating shows as stars on a five-point scale,
                // e.g. 7.8 gives 3.9 stars and the text "7.8"; without one, the state text shows
                // "7.8 分", and a rating of 0.01 or less shows nothing.
                if (holder.ratingBar != null) {
                    holder.ratingBar.setRating(rating / 2);
                    holder.ratingTextView.setText(String.format("%.1f", rating));
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingTextView.setVisibility(View.VISIBLE);
                    holder.stateTextView.setVisibility(View.INVISIBLE);
                    holder.textVisible = false;
                } else {
                    if (rating > 0.01f) {
                        holder.stateTextView.setText(String.format("%.1f 分", rating));
                        holder.textVisible = true;
                    } else {
                        holder.textVisible = false;
                    }
                }
            } else {
                // Outside that region no rating is shown at all.
                holder.textVisible = false;
                if (holder.ratingBar != null) {
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.ratingTextView.setVisibility(View.GONE);
                }
            }
        } else if (VideoUtil.isMusic(info) || VideoUtil.isOthers(info)) {
            holder.textVisible = false;
            if (holder.ratingBar != null) {
                holder.ratingBar.setVisibility(View.GONE);
                holder.ratingTextView.setVisibility(View.GONE);
            }
        } else {
            // Every branch below sets a state string, so the state text is always shown for these
            // types.
            final String state;
            if (holder.ratingBar != null) {
                holder.ratingBar.setVisibility(View.GONE);
                holder.ratingTextView.setVisibility(View.GONE);
            }
            if (info instanceof TVMoreVideoDetailInfo) {
                state = "来自电视猫";
            } else if (info.getCategory() != null
                    && info.getCategory().length > 0
                    && info.getCategory()[0].equalsIgnoreCase("综艺")
                    && info.getLastCI() > 2000000000) {
                // Last-episode numbers above 2000000000 are split by digits: 2015061201 gives date
                // 20150612, month 12 and year 6, formatted as "06-12".
                int date = info.getLastCI() / 100;
                int month = date % 100;
                int year = date / 100 % 100;
                state = getFormattedString(R.string.mitv_show_update_to_issuedate, String.format
                        ("%02d-%02d", year, month));
            } else if (info.getTotalEpisode() != 0 &&
                    info.getTotalEpisode() == info.getCurrentEpisode()) {
                // A nonzero total equal to the current episode selects the plural "full" string,
                // counted by the current episode; any other case shows the current episode number.
                state = XMRCApplication.getInstance().getApplicationContext().getResources()
                        .getQuantityString(
                                R.plurals.mitv_show_update_full, info.getCurrentEpisode(), info
                                .getCurrentEpisode());
            } else {
                state = getFormattedString(R.string.mitv_show_update_to_number, info
                        .getCurrentEpisode());
            }
            holder.stateTextView.setText(state);
            holder.textVisible = true;
        }
        if (holder.textVisible == true) {
            holder.stateTextView.setVisibility(View.VISIBLE);
        } else {
            holder.stateTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Rounds the item count up to whole rows: 7 items give (7 + 2) / 3 = 3 rows, 6 give 2 and
        // 0 give none.
        return (super.getCount() + 2) / 3;
    }

    @Override
    public VideoDetailInfo getItem(int position) {
        // Returns the first item of the row, e.g. row 2 gives item 6, or null outside 0 to
        // getCount() - 1.
        return position >= 0 && position < getCount() ? getItems().get(position * 3) : null;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            // Only a new row gets the padding; a recycled row already has it and carries its three
            // holders in its tag.
            rowView = VideoItemHelper.createVideoItemViewOfType(getContext2(), itemClickListener,
                    1);
            rowView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else {
            rowView = convertView;
        }

        VideoItemHelper.VideoItemHolder[] holders = (VideoItemHelper.VideoItemHolder[]) rowView
                .getTag();
        int entrySize = getItems().size();
        for (int j = 0; j < 3; ++j) {
            int i = position * 3 + j;
            // Cells past the last item are made INVISIBLE rather than GONE, so a short last row
            // keeps the space of its empty cells.
            if (i >= entrySize) {
                holders[j].itemView.setVisibility(View.INVISIBLE);
                continue;
            }

            VideoDetailInfo info = getItems().get(i);

            // The item must be stored in the holder before any click, since itemClickListener
            // reads it from here.
            holders[j].tag = info;
            bindRatingAndStatus(holders[j], info);

            // The placeholder shows until the poster loads; each bind issues a new request for the
            // cell's poster view.
            ImageConfig.Builder builder = ImageLoader.request(getContext2()).load(info.getPoster());
            builder.placeholderRes = R.drawable.video_cover_loading;
            builder.callback = VideoItemHelper.imageLoadListener;
            builder.into(holders[j].posterView);
            holders[j].nameView.setText(info.getName());
            holders[j].itemView.setVisibility(View.VISIBLE);
            // A payType of 0 hides the badge; the two VIP types get the VIP badge and any other
            // nonzero type gets the pay badge.
            if (info.getPayType() != 0) {
                if (info.getPayType() == VideoInfo.VIDEO_PAY_TYPE_GITV_VIP ||
                        info.getPayType() == VideoInfo.VIDEO_PAY_TYPE_CNTV_VIP) {
                    holders[j].payTypeView.setImageResource(R.drawable.detail_subscript_vip);
                } else {
                    holders[j].payTypeView.setImageResource(R.drawable.detail_subscript_pay);
                }
                holders[j].payTypeView.setVisibility(View.VISIBLE);
            } else {
                holders[j].payTypeView.setVisibility(View.INVISIBLE);
            }

            // Subscript and play button are reset on each bind because a recycled cell may carry
            // the state of an earlier tvmore item.
            if (holders[j].subscriptView != null) {
                holders[j].subscriptView.setVisibility(View.GONE);
            }

            if (holders[j].playButton != null) {
                holders[j].playButton.setVisibility(View.VISIBLE);

            }


            // 如果是“来自电视猫”，设置角标的图片地址，隐藏播放按钮
            if (info instanceof TVMoreVideoDetailInfo) {
                TVMoreVideoDetailInfo tvmoreInfo = (TVMoreVideoDetailInfo) info;
                // The subscript image loads only for a non-empty tagUrl and an existing subscript
                // view; otherwise it stays hidden from the reset above.
                if (tvmoreInfo.tagUrl != null && tvmoreInfo.tagUrl.length() > 0) {
                    if (holders[j].subscriptView != null) {
                        holders[j].subscriptView.setVisibility(View.VISIBLE);
                        ImageLoader.request(getContext2()).load(tvmoreInfo.tagUrl).into
                                (holders[j]
                                        .subscriptView);
                    }
                }
                if (holders[j].playButton != null) {
                    holders[j].playButton.setVisibility(View.GONE);
                }

            }


        }
        return rowView;

    }
}
