/*
 * Turns a list of VideoListInfo groups into list cells, each holding a title, a "more" button and
 * up to two rows of three video tiles. getView inflates a cell per group, fills each tile from the
 * group's videos and stores the tile's VideoInfo in its item holder. One shared click listener
 * reads that VideoInfo back and hands it to the AdapterListener, while each cell's button reports
 * its row position through onMoreClick. Callers that fill the public items list directly must call
 * notifyDataSetChanged themselves, as TVMoreActivity does.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoInfo;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;

public final class VideoGroupedAdapter extends BaseAdapter {
    private static final String TAG = VideoGroupedAdapter.class.getSimpleName();

    /**
     * List order is row order, and the position passed to onMoreClick is an index into this list.
     */
    public ArrayList<VideoListInfo> items;

    private Context context;
    private AdapterListener listener;
    /**
     * A single instance serves every tile of every cell, so it finds the clicked video through the
     * view's tag rather than through captured state. With no listener set, taps are ignored.
     */
    private View.OnClickListener clickListener;

    public VideoGroupedAdapter(Context context, AdapterListener listener) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;

        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The cast assumes the clicked view carries a VideoItemHolder as its tag; getView
                // fills holder.tag with the VideoInfo before the tile is made visible.
                VideoItemHelper.VideoItemHolder holder = (VideoItemHelper.VideoItemHolder)view.getTag();
                VideoInfo videoInfo = (VideoInfo)holder.tag;
                if (VideoGroupedAdapter.this.listener != null) {
                    VideoGroupedAdapter.this.listener.onVideoClick(videoInfo);
                }
            }
        };
    }

    private void addItem(VideoListInfo videoListInfo) {
        items.add(videoListInfo);
        // Tells the attached ListView to query getCount and getView again.
        notifyDataSetChanged();
    }

    private void setItems(ArrayList<VideoListInfo> itemList) {
        // The new elements are copied into the adapter's own list instead of replacing it, so any
        // code holding a reference to items still sees the current rows.
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        // A position outside 0 to getCount() - 1 throws from ArrayList.get.
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        VideoListInfo videoListInfo = (VideoListInfo)getItem(position);

        ViewHolder holder;
        // Video rows are built and bound only when a new cell is inflated. A recycled view is reused
        // only if it was built for the same group, and only the title and button are rebound after this block.
        if (null == view || ((ViewHolder)view.getTag()).info != videoListInfo) {
            holder = new ViewHolder();
            holder.info = videoListInfo;
            // The cell is inflated with no parent and becomes the container into which the rows
            // below are inserted.
            ViewGroup cell = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.grouped_video_list_cell, null);
            holder.titleView = (TextView)cell.findViewById(R.id.title_textview);
            holder.moreButton = (Button)cell.findViewById(R.id.bottom_button);
            holder.moreButton.setText(String.format("更多"));
            // A group with no videos gets no rows, so its cell shows only the title and the
            // button.
            int count = videoListInfo.videos.size();
            if (count > 0) {
                // Two rows of three tiles allow at most six videos per group; any video at index 6
                // or later is not shown.
                final int rowCount = 2;
                for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    View rowView = VideoItemHelper.createVideoItemView(this.context, this.clickListener);
                    int padding = (int)this.context.getResources().getDimension(R.dimen.video_channel_header_underline_view_left_right_margin);
                    int topBottomPadding = (int)this.context.getResources().getDimension(R.dimen.video_channel_medias_top_bottom_padding);
                    rowView.setPadding(padding, topBottomPadding, padding, topBottomPadding);

                    // The row's tag is taken to be an array of at least three tile holders, one
                    // per slot.
                    VideoItemHelper.VideoItemHolder[] itemHolders = (VideoItemHelper.VideoItemHolder[])rowView.getTag();
                    for (int itemIndex = 0; itemIndex < 3; ++itemIndex) {
                        // Maps a slot to a video index. For example, row 1, slot 2 gives 1 * 3 + 2
                        // = 5, the sixth video; with four videos, row 1 fills only slot 0 (index
                        // 3).
                        int videoIndex = rowIndex * 3 + itemIndex;
                        if (videoIndex < count) {
                            VideoInfo videoInfo = (VideoInfo)videoListInfo.videos.get(videoIndex);
                            itemHolders[itemIndex].tag = videoInfo;

                            VideoItemHelper.bindVideoInfo(itemHolders[itemIndex], videoInfo);
                            itemHolders[itemIndex].nameView.setText(videoInfo.getName());
                            itemHolders[itemIndex].itemView.setVisibility(View.VISIBLE);
                            // The corner badge is hidden by default and shown only further down,
                            // for a TVMoreVideoInfo with a non-empty tagUrl.
                            itemHolders[itemIndex].subscriptView.setVisibility(View.GONE);
                            ImageConfig.Builder posterRequest = ImageLoader.request(this.context).load(videoInfo.getPoster());
                            posterRequest.placeholderRes = R.drawable.video_cover_loading;
                            posterRequest.into(itemHolders[itemIndex].posterView);

                            if (videoInfo instanceof TVMoreVideoInfo) {
                                TVMoreVideoInfo info = (TVMoreVideoInfo)videoInfo;
                                if (info.tagUrl != null && info.tagUrl.length() > 0) {
                                    ImageLoader.request(this.context).load(info.tagUrl).into(itemHolders[itemIndex].subscriptView);
                                    itemHolders[itemIndex].subscriptView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // INVISIBLE rather than GONE keeps the empty slot's space, so the
                            // filled tiles in a short row stay at the same positions as in a full
                            // row.
                            itemHolders[itemIndex].itemView.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Index rowIndex + 1 places row 0 right after the cell's first child and row 1
                    // right after row 0, ahead of any later children from the layout.
                    cell.addView(rowView, rowIndex + 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            cell.setTag(holder);
            view = cell;
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // The title is bound on every call, for both newly built and recycled cells.
        holder.titleView.setText(videoListInfo.title);
        ((ViewHolder)view.getTag()).moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (VideoGroupedAdapter.this.listener != null) {
                    VideoGroupedAdapter.this.listener.onMoreClick(position);
                }
            }
        });

        return view;
    }

    /**
     * info records which group a cell was built for; getView compares it by reference to decide
     * whether a recycled cell can be reused.
     */
    private static final class ViewHolder {
        public TextView titleView;
        public Button moreButton;
        public VideoListInfo info;
    }

    /**
     * onMoreClick receives the adapter position of the cell whose button was pressed, and
     * onVideoClick receives the VideoInfo stored on the tapped tile.
     */
    public interface AdapterListener {
        void onMoreClick(int categoryIndex);
        void onVideoClick(VideoInfo videoInfo);
    }
}
