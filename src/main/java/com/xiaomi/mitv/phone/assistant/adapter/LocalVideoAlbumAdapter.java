/*
 * Lays out local video albums two per row. Each row is a RelativeLayout holding a left and a right
 * card inflated from local_video_album_item. getView reuses the holder pair stored in the row's
 * tag and picks a card background by row position. It then fills each card with a cover, a size
 * with a unit and a duration. A multi-file album also shows its count and name; a single-file
 * album shows its file's name and duration instead. Each card's tag holds the VideoAlbumItem or
 * MediaFileInfo for the shared click listener.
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
import com.xiaomi.media.album.VideoAlbumItem;
import com.xiaomi.media.album.VideoAlbumList;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public final class LocalVideoAlbumAdapter extends BaseAdapter {
	private Context context;
	private VideoAlbumList albums;
    private final int paddingTop;
    private final int paddingBottom;
    private final int paddingLeft;
    private final int paddingRight;
	private View.OnClickListener itemClickListener;

	public LocalVideoAlbumAdapter(Context context, VideoAlbumList albumList, View.OnClickListener _itemClickListener) {
		this.context = context;
		albums = albumList;
        // Dimensions are converted to pixels and truncated to int.
        paddingTop = (int) context.getResources().getDimension(R.dimen.video_album_item_top_padding);
        paddingBottom = (int) context.getResources().getDimension(R.dimen.video_album_item_bottom_padding);
        paddingLeft = (int) context.getResources().getDimension(R.dimen.video_album_item_left_padding);
        paddingRight = (int) context.getResources().getDimension(R.dimen.video_album_item_right_padding);
	    itemClickListener = _itemClickListener;
	}

	/**
	 * Holds one card's views. Only coverViews[0] is filled in.
	 */
	public final class AlbumViewHolder {
		ImageView coverViews[] = new ImageView[4];
		TextView titleView, countView, sizeView, durationView;
		View itemView, coverMask;
	};

	@Override
	public final int getCount() {
		// Rounds rows up: 5 albums give 3 rows, and 0 gives none.
		return (albums.size() + 1) / 2;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Index 0 is the left card and index 1 the right card of the row.
		AlbumViewHolder holders[];
		if (convertView == null) {
			convertView = new RelativeLayout(context);
			holders = new AlbumViewHolder[2];
			holders[0] = new AlbumViewHolder();
			holders[1] = new AlbumViewHolder();
			for (AlbumViewHolder holder : holders) {
				// Inflated without a parent; layout params are assigned just below.
				holder.itemView = View.inflate(context, R.layout.local_video_album_item, null);
				holder.titleView = (TextView)holder.itemView.findViewById(R.id.title_textview);
				holder.countView = (TextView)holder.itemView.findViewById(R.id.count_textview);
				holder.coverViews[0] = (ImageView)holder.itemView.findViewById(R.id.cover_imageview);
				holder.sizeView = (TextView)holder.itemView.findViewById(R.id.size_textview);
				holder.coverMask = holder.itemView.findViewById(R.id.cover_mask);
				holder.durationView = (TextView) holder.itemView.findViewById(R.id.duration_textview);
			}

			// Cards get no bottom padding; bottom spacing comes from the row's own padding.
			holders[0].itemView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holders[0].itemView.setLayoutParams(p);
			holders[0].itemView.setOnClickListener(itemClickListener);

			holders[1].itemView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holders[1].itemView.setLayoutParams(p);
			holders[1].itemView.setOnClickListener(itemClickListener);

			((RelativeLayout)convertView).addView(holders[0].itemView);
			((RelativeLayout)convertView).addView(holders[1].itemView);
			// Storing the pair on the row lets recycled rows skip inflation and lookups.
			convertView.setTag(holders);
		} else {
			holders = (AlbumViewHolder[])convertView.getTag();
		}

		int size = albums.size();
        // Bottom padding is reset first because a recycled row may carry the last row's extra
        // padding.
        convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
        // Only a list that fits in a single row gets the whole card background. Otherwise the first,
        // middle and last rows draw as pieces of one card, and only the last piece gets bottom
        // padding.
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.card);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), paddingBottom);
        } else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.card_break_1);
        } else if(position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.card_break_3);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), paddingBottom);
        } else {
            convertView.setBackgroundResource(R.drawable.card_break_2);
        }


		// Album index for each side: with 5 albums, row 2 covers indices 4 and 5, and index 5 is
		// past the end, so the right card is hidden.
		for (int i = 0; i < 2; i++)  {
			int index = position * 2 + i;
			if (index < size) {
				VideoAlbumItem a = albums.get(index);
				// A null entry leaves the card's previous content and visibility unchanged.
				if (a != null) {
					// -1 marks an album with no cover resource. The URL request below still loads
					// into the same view, with its own placeholder and error images.
					if (-1 != a.coverResId) {
						holders[i].coverViews[0].setImageResource(a.coverResId);
					}
					// Reads the first cover URL, so coverUrls must have at least one entry.
					ImageConfig.Builder builder = ImageLoader.request(context).load(a.coverUrls[0]);
					builder.placeholderRes = R.drawable.pic_n;
					builder.errorRes = R.drawable.shooting_video_icon;
					builder.into(holders[i].coverViews[0]);
					String unit = "";
					long s = a.totalSize;
					// Uses decimal units and truncates: 2,500,000 bytes shows 2 MB, and 999 bytes
					// shows 0 KB. Sizes of 10^12 and above keep the raw byte count with an empty
					// unit. The long cast keeps 10^12 from overflowing int arithmetic.
					if (a.totalSize < 1000 * 1000) {
						s = a.totalSize / 1000;
						unit = "KB";
					} else if (a.totalSize < 1000 * 1000 * 1000) {
						s = a.totalSize / 1000 / 1000;
						unit = "MB";
					} else if (a.totalSize < (long)1000 * 1000 * 1000 * 1000) {
						s = a.totalSize / 1000 / 1000 / 1000;
						unit = "GB";
					}

					// The unit is appended after the formatted video_size string.
					holders[i].sizeView.setText(context.getResources().getString(R.string.video_size, s) + unit);

					if (a.duration == null) {
						holders[i].durationView.setText("");
					}else {
						holders[i].durationView.setText(a.duration);
					}

					// Albums with more than one file show a count and the album name.
					if (a.count > 1) {
						holders[i].countView.setText(context.getResources().getString(R.string.video_count, a.count));
						holders[i].countView.setVisibility(View.VISIBLE);

						// Renames albums whose first file lies under a /DCIM/ path. This writes
						// into the album item itself, so the new name persists.
						if(a.files != null && a.files.getFirst() != null && a.files.getFirst().getPath().contains("/DCIM/")){
							a.name = context.getResources().getString(R.string.my_video_title);
						}

						holders[i].titleView.setText(a.name);
						// The card's tag is the album here, while single-file cards carry a
						// MediaFileInfo, so the click listener receives either type.
						holders[i].itemView.setTag(a);
					}else {
						// This branch reads the first file without a null check, so it requires
						// a.files to be non-null with a first entry.
						MediaFileInfo mediaFileInfo = a.files.getFirst();

						// metadata entry 8 holds the duration text
						String time = (String) mediaFileInfo.getMetadata().get(8);
						// The duration set above is overwritten with the file's metadata value.
						if (time == null) {
							holders[i].durationView.setText("");
						}else {
							holders[i].durationView.setText(time);
						}

						// The cover mask shows only when a duration text exists.
						holders[i].coverMask.setVisibility(time!=null? View.VISIBLE:View.INVISIBLE);

						holders[i].titleView.setText(mediaFileInfo.getDisplayName());
						holders[i].countView.setVisibility(View.INVISIBLE);
						holders[i].itemView.setTag(mediaFileInfo);
					}

					holders[i].itemView.setVisibility(View.VISIBLE);
				}
			} else {
				// INVISIBLE keeps the card's space in the layout, so the row keeps its height.
				holders[i].itemView.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
