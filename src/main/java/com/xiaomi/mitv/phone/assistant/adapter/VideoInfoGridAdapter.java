/*
 * Lays out a list of videos as rows of three cells in a list view. Each adapter position is one
 * row: getCount rounds the video count up to whole rows, and getView fills the three cells of a
 * new or recycled row from the videos at indexes position*3 to position*3+2, hiding cells past the
 * end. Row views come from VideoItemHelper, and getView expects each row's tag to be an array of
 * three holders; the click listener passed in is handed to VideoItemHelper when a row view is
 * created.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.List;

public final class VideoInfoGridAdapter extends BaseAdapter {
    private Context context;
    private List<VideoInfo> videos;
    private View.OnClickListener clickListener;
    /**
     * Always 0, so rows get no left or right padding.
     */
    private final int sidePadding;
    private final int firstRowTopPadding;
    private final int topPadding;

    public VideoInfoGridAdapter(Context context, List<VideoInfo> videos, View.OnClickListener clickListener) {
        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;

        sidePadding = 0;
        // Dimension resources are in pixels as floats; the cast truncates them to whole pixels.
        firstRowTopPadding = (int) this.context.getResources().getDimension(R.dimen.listview_video_item_vertical_space);
        topPadding = (int) this.context.getResources().getDimension(R.dimen.listview_top_padding);
    }

    /**
     * 因为一次获取3个视频
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public final int getCount() {
        // Equals the video count divided by 3, rounded up: 7 videos give (7 + 2) / 3 = 3 rows, the
        // last holding one video; an empty list gives 0 rows.
        return (videos.size() + 2) / 3;
    }

    @Override
    public final Object getItem(final int position) {
        // Returns the first video of the row, not the whole row.
        return videos.get(position * 3);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        int padding;

        if (convertView == null) {
            convertView = VideoItemHelper.createVideoItemView(context, clickListener);
        }
        // Padding is applied every time a row view is bound, created or reused. Row 0
        // gets firstRowTopPadding as its top, other rows topPadding, and every row uses
        // topPadding at the bottom.
        int top = position == 0 ? this.firstRowTopPadding : this.topPadding;
        padding = this.sidePadding;
        convertView.setPadding(padding, top, padding, this.topPadding);

        VideoItemHelper.VideoItemHolder[] holders = (VideoItemHelper.VideoItemHolder[]) convertView.getTag();
        // Read once so the loop can tell which of the row's three cells have a video.
        int videoCount = videos.size();

        // 每次填充3项
        for (int i = 0; i < 3; i++) {
            int index = position * 3 + i;

            // Cells past the end are hidden: with 7 videos, row 2 covers indexes 6, 7 and 8, so
            // only the first cell is filled and the other two become INVISIBLE.
            if (index < videoCount) {
                final VideoInfo _video = videos.get(index);
                // The holder's tag is overwritten on every bind, so a recycled row always carries
                // the video it now shows.
                holders[i].tag = _video;
                VideoItemHelper.bindVideoInfo(holders[i], _video);
                ImageConfig.Builder builder = ImageLoader.request(context).load(_video.getPoster());
                // The placeholder is shown in the poster view until the poster image arrives.
                builder.placeholderRes = R.drawable.video_cover_loading;
                builder.into(holders[i].posterView);
                holders[i].nameView.setText(_video.getName());
                // Set visible again because a recycled row may have had this cell hidden for a
                // shorter last row.
                holders[i].itemView.setVisibility(View.VISIBLE);
                // A non-zero pay type gets a badge: the two listed VIP types get the VIP badge,
                // any other non-zero type the paid badge. Zero makes the badge INVISIBLE, so it
                // keeps its space in the layout.
                if (_video.getPayType() != 0) {
                    if (_video.getPayType() == VideoInfo.VIDEO_PAY_TYPE_GITV_VIP
                            || _video.getPayType() == VideoInfo.VIDEO_PAY_TYPE_CNTV_VIP) {
                        holders[i].payTypeView.setImageResource(R.drawable.detail_subscript_vip);
                    } else {
                        holders[i].payTypeView.setImageResource(R.drawable.detail_subscript_pay);
                    }
                    holders[i].payTypeView.setVisibility(View.VISIBLE);
                } else {
                    holders[i].payTypeView.setVisibility(View.INVISIBLE);
                }
            } else {
                holders[i].itemView.setVisibility(View.INVISIBLE);
            }
        }

        return (convertView);
    }
}
