/*
 * Builds a row view holding two album cells, one pinned left and one pinned right inside a
 * FrameLayout, and fills a cell from album data. Each cell's view is tagged with its holder, so a
 * click listener can reach the poster and name views. The row is tagged with the two-holder array,
 * so whoever gets the row back can reach both cells without new lookups.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.VideoAlbumInfo;

public final class AlbumItemHelper {
    public static final class AlbumItemHolder {
        public View itemView;
        public ImageView posterView;
        public TextView nameView;
    }

    public static View createAlbumItemView(Context context, OnClickListener clickListener) {
        // Both cells use this fixed width, so the left and right cells overlap whenever the row is
        // narrower than twice this value.
        int itemWidth = (int) context.getResources().getDimension(R.dimen.video_album_item_width);
        AlbumItemHolder holders[] = {new AlbumItemHolder(), new AlbumItemHolder()};

        holders[0].itemView = View.inflate(context, R.layout.video_album_item, null);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT;

        holders[1].itemView = View.inflate(context, R.layout.video_album_item, null);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT;

        for (int i = 0; i < 2; i++) {
            AlbumItemHolder holder = holders[i];
            holder.posterView = (ImageView) holder.itemView.findViewById(R.id.video_special_item_poster_imageview);
            holder.nameView = (TextView) holder.itemView.findViewById(R.id.video_special_item_name_textview);
            holder.itemView.setOnClickListener(clickListener);
            // The holder tag is what a click listener gets back from getTag until bindAlbumInfo
            // replaces it.
            holder.itemView.setTag(holder);
        }

        FrameLayout layout = new FrameLayout(context);
        layout.addView(holders[0].itemView, leftParams);
        layout.addView(holders[1].itemView, rightParams);
        layout.setTag(holders);

        return layout;
    }

    /**
     * Sets the name text, stores the album on the cell's view in place of the holder tag, and
     * makes the cell visible, so a hidden slot reappears once it has data.
     */
    private static void bindAlbumInfo(final AlbumItemHolder ai, VideoAlbumInfo albumInfo) {
        ai.nameView.setText(albumInfo.getName());
        ai.itemView.setTag(albumInfo);
        ai.itemView.setVisibility(View.VISIBLE);
    }

}
