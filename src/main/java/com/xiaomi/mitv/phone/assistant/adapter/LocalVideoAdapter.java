/*
 * Feeds local video files from a VideoSource into list rows, either one video per row or two side
 * by side. getCount and getView both switch on the singleColumn flag, which is only set in the
 * constructor, so the row count and the row layout always agree. Each bound item view carries its
 * MediaFileInfo as its tag and gets the click listener passed in, so the listener can tell which
 * file was tapped. Row backgrounds are chosen by position so that the first, middle and last rows
 * form one card.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.media.MediaFileInfo;
import com.xiaomi.media.source.VideoSource;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

/**
 * The Class LocalVideoAdapter.
 */
public final class LocalVideoAdapter extends BaseAdapter {

    /** The context. */
    private Context context;

    /** The data source. */
    private VideoSource dataSource;

    /** The cover width. */
    private final  int coverWidth;

    /** The single column. */
    private  boolean singleColumn = true;

    /** The listener. */
    private View.OnClickListener itemClickListener;


    /**
     * Instantiates a new local video adapter.
     *
     * @param context the context
     * @param source the source
     * @param listener the listener
     * @param singleColumn the single column
     */
    public LocalVideoAdapter(Context context, VideoSource source,
            View.OnClickListener listener, boolean singleColumn) {
        this.context = context;
        this.dataSource = source;
        this.singleColumn = singleColumn;

        // Dimensions are read once here, truncated to int by the cast, and reused as padding for
        // every row built later; the bottom padding is always zero.
        coverWidth = (int) this.context.getResources().getDimension(R.dimen.video_album_item_cover_width);
        topPadding = (int) this.context.getResources().getDimension(R.dimen.video_album_item_top_padding);
        bottomPadding = 0;
        leftPadding = (int) this.context.getResources().getDimension(R.dimen.video_album_item_left_padding);
        rightPadding = (int) this.context.getResources().getDimension(R.dimen.video_album_item_right_padding);
        this.itemClickListener  = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // In paired mode each row holds two videos, so the count is halved and rounded up: 5
        // videos give (5 + 1) / 2 = 3 rows, with the last row showing one video, and 0 videos give
        // 0 rows.
        if (singleColumn) {
            return dataSource.getCount();
        } else {
            int videoCount = dataSource.getCount();
            return (videoCount + 1) / 2;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The Class ViewHolder.
     */
    public final class ViewHolder {

        /** The item view. */
        View itemView;

        /** The covers. */
        ImageView covers[] = new ImageView[4];

        /** The title. */
        TextView title;

        /** The count. */
        TextView count;

        /** The size. */
        TextView size;

        /** The line. */
        View line;

        /**
         * Looked up only in paired rows, where it is shown only when a duration text exists.
         */
        View coverMask;

        TextView duration;
    }

    /** The top padding. */
    private final  int topPadding;

    /** The bottom padding. */
    private final  int bottomPadding;

    /** The left padding. */
    private final  int leftPadding;

    /** The right padding. */
    private final  int rightPadding;

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView always comes from the same mode, because the flag does not change
        // after construction.
        View view;
        if (singleColumn)
            view = bindSingleItem(position, convertView);
        else
            view = bindPairItem(position, convertView);

        return view;
    }

    /**
     * Bind pair item.
     *
     * @param position the position
     * @param convertView the convert view
     * @return the view
     */
    private View bindPairItem(int position, View convertView) {
        // Builds or reuses a RelativeLayout row holding two inflated item views. It then fills
        // slot i with video position * 2 + i, or hides the slot when that index runs past the end.
        View rowView = convertView;
        ViewHolder holder[] = null;

        // A row is built only when there is nothing to recycle. The two-element holder array is
        // stored as the row's tag so that later binds skip inflation and view lookups.
        if (convertView == null) {
            holder = new ViewHolder[2];
            holder[0] = new ViewHolder();
            holder[1] = new ViewHolder();

            for (int i = 0; i < 2; ++i) {
                holder[i].itemView = View.inflate(context, R.layout.local_video_album_item, null);
                holder[i].title = (TextView) holder[i].itemView.findViewById(R.id.title_textview);
                holder[i].count = (TextView) holder[i].itemView.findViewById(R.id.count_textview);

                holder[i].covers[0] = (ImageView) holder[i].itemView.findViewById(R.id.cover_imageview);
                holder[i].size = (TextView) holder[i].itemView.findViewById(R.id.size_textview);
                holder[i].coverMask = holder[i].itemView.findViewById(R.id.cover_mask);
                holder[i].duration = (TextView) holder[i].itemView.findViewById(R.id.duration_textview);
            }

            // Both slots get the same padding and click listener. Only the alignment rule differs,
            // placing slot 0 at the parent's left edge and slot 1 at its right edge.
            holder[0].itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder[0].itemView.setLayoutParams(layoutParams);
            holder[0].itemView.setOnClickListener(itemClickListener);

            holder[1].itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder[1].itemView.setLayoutParams(layoutParams2);
            holder[1].itemView.setOnClickListener(itemClickListener);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            rowView = relativeLayout;
            relativeLayout.addView(holder[0].itemView);
            relativeLayout.addView(holder[1].itemView);
            rowView.setTag(holder);
        } else {
            // The cast relies on every recycled row having been built above with a holder array as
            // its tag.
            holder = (ViewHolder[]) rowView.getTag();
        }
        int videoCount = dataSource.getCount();
        if (videoCount == 1) {
            // a single video keeps the row's current background
        } else if (position == 0) {
            rowView.setBackgroundResource(R.drawable.card_break_1);
        } else if (position == getCount() - 1) {
            rowView.setBackgroundResource(R.drawable.card_break_3);
        } else {
            rowView.setBackgroundResource(R.drawable.card_break_2);
        }

        for (int i = 0; i < 2; ++i) {

            // For row 2 the slots map to videos 4 and 5. With 5 videos, index 5 fails the bound
            // check and slot 1 is set INVISIBLE, so it keeps its space in the layout.
            int indexInList = position * 2 + i;
            if (indexInList < videoCount) {
                MediaFileInfo fileInfo = dataSource.get(indexInList);
                if (fileInfo == null)
                    continue;

                // The cover is loaded from the file's local path, with a placeholder while it
                // loads and a fallback image on error.
                ImageConfig.Builder pcrequest = ImageLoader.request(context)
                        .load("file://" + fileInfo.getPath());

                pcrequest.placeholderRes=R.drawable.pic_n;
                pcrequest.errorRes= R.drawable.shooting_video_icon;
                pcrequest.into(holder[i].covers[0]);



                // The metadata value at key 8 is cast to String and shown as the duration. A null
                // value leaves the text blank and hides the cover mask.
                String time = (String) fileInfo.getMetadata().get(8);
                String unit = "";
                long size = fileInfo.getSize();

                // Sizes are scaled with decimal units and integer division, which truncates. For
                // example, 2,500,000 bytes is not below 1,000,000 but is below 1,000,000,000, so
                // it shows as 2 MB, and 999 bytes shows as 0 KB. The third threshold uses a long
                // literal so it does not overflow int. A size of 10^12 bytes or more matches no
                // branch and is shown as raw bytes with no unit.
                if (fileInfo.getSize() < 1000 * 1000) {
                    size = size / 1000;
                    unit = "KB";
                } else if (fileInfo.getSize() < 1000 * 1000 * 1000) {
                    size = size / 1000 / 1000;
                    unit = "MB";
                } else if (fileInfo.getSize() < 1000 * 1000 * 1000 * 1000L) {
                    size = size / 1000 / 1000 / 1000;
                    unit = "GB";
                }


                holder[i].duration.setText(time != null ? time : "");
                holder[i].coverMask.setVisibility(time != null ? View.VISIBLE : View.INVISIBLE);
                holder[i].size.setText(context.getResources().getString(R.string.video_size, size) + unit);
                holder[i].title.setText(fileInfo.getName());
                // The file info tag is what the click listener can read to know which video was
                // tapped.
                holder[i].itemView.setTag(fileInfo);
                // Visibility is restored because a recycled row may have had this slot hidden when
                // it was used as a shorter last row.
                holder[i].itemView.setVisibility(View.VISIBLE);
            } else {
                holder[i].itemView.setVisibility(View.INVISIBLE);
            }

            holder[i].count.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Bind single item.
     *
     * @param position the position
     * @param convertView the convert view
     * @return the view
     */
    private View bindSingleItem(int position, View convertView) {

        // Binds one video per row. It inflates a different item layout from paired mode and keeps
        // its holder under a keyed tag.
        View view = convertView;
        ViewHolder holder[] = null;

        if (view == null) {
            holder = new ViewHolder[1];
            holder[0] = new ViewHolder();

            for (int i = 0; i < 1; ++i) {
                holder[0].itemView = View.inflate(context, R.layout.local_video_myalbum_item, null);
                holder[0].title = (TextView) holder[0].itemView.findViewById(R.id.title_textview);
                holder[0].line = holder[0].itemView.findViewById(com.xiaomi.passport.R.id.line);
                holder[0].covers[0] = (ImageView) holder[0].itemView.findViewById(R.id.cover_imageview);
                holder[0].size = (TextView) holder[0].itemView.findViewById(R.id.size_textview);
                holder[0].duration = (TextView) holder[0].itemView.findViewById(R.id.duration_textview);
            }

            holder[0].itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            holder[0].itemView.setOnClickListener(itemClickListener);
            view = holder[0].itemView;
            // The holder goes under the indexTag key because the plain tag of this same view is
            // overwritten with the file info further down.
            view.setTag(R.id.indexTag, holder);
        } else {
            holder = (ViewHolder[]) view.getTag(R.id.indexTag);
        }
        int videoCount = dataSource.getCount();
        // The line is made visible first, so a recycled view that hid it as a last or only row
        // shows it again at another position.
        holder[0].line.setVisibility(View.VISIBLE);
        // A lone video gets the whole card background and no line. The last of several rows also
        // loses its line, so lines appear only between rows.
        if (videoCount == 1) {
            view.setBackgroundResource(R.drawable.card);
            holder[0].line.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            view.setBackgroundResource(R.drawable.card_break_1);
        } else if (position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.card_break_3);
            holder[0].line.setVisibility(View.INVISIBLE);
        } else {
            view.setBackgroundResource(R.drawable.card_break_2);
        }

        for (int i = 0; i < 1; ++i) {

            // In this mode the row position is the video index directly.
            MediaFileInfo fileInfo = dataSource.get(position);
            if (fileInfo == null)
                continue;

            ImageConfig.Builder pcrequest = ImageLoader.request(context)
                        .load("file://" + fileInfo.getPath());

            pcrequest.placeholderRes=R.drawable.pic_n;
            pcrequest.errorRes= R.drawable.shooting_video_icon;
            pcrequest.into(holder[i].covers[0]);

            new StringBuilder("Duration ").append(fileInfo.getMetadata().get(8));
            String time = (String) fileInfo.getMetadata().get(8);
            String unit = "";
            long size = fileInfo.getSize();

            // Uses the same decimal scaling as paired rows: for example, 3,200,000,000 bytes is
            // past the MB threshold and shows as 3 GB.
            if (fileInfo.getSize() < 1000 * 1000) {
                size = size / 1000;
                unit = "KB";
            } else if (fileInfo.getSize() < 1000 * 1000 * 1000) {
                size = size / 1000 / 1000;
                unit = "MB";
            } else if (fileInfo.getSize() < 1000 * 1000 * 1000 * 1000L) {
                size = size / 1000 / 1000 / 1000;
                unit = "GB";
            }

            // The title comes from the metadata value at key 3, cast to String, rather than from
            // the file name used in paired rows.
            String title = (String) fileInfo.getMetadata().get(3);
            holder[i].duration.setText(time != null ? time: "");

            holder[i].size.setText(context.getResources().getString(R.string.video_size, size) + unit);
            holder[i].title.setText(title);
            holder[i].itemView.setTag(fileInfo);
            holder[i].itemView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
