/*
 * Binds a timeline item to a detail header view: it shows the item's title and loads its image
 * through Picasso, resized and centre-cropped to the header's dimensions. Once the bitmap arrives,
 * it tints the header background with the image's dark vibrant palette colour. One Picasso target
 * is created lazily and kept per holder. Rebinding first cancels the earlier request and restores
 * the background captured at construction, so a recycled view never shows the previous item's
 * image or tint.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.TimelineItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DetailHeaderHolder extends RecyclerView.ViewHolder {

    /**
     * Kept in a field so the same target can be cancelled when the holder is rebound; Picasso
     * holds targets weakly, so a target kept only in a local could be collected before it fires.
     */
    private Target coverImageTarget;

    public View itemView;

    private TextView titleView;

    private ImageView coverImage;

    /**
     * Background as inflated, restored on every bind so a palette tint from an earlier item does
     * not carry over.
     */
    private Drawable defaultBackground;

    public DetailHeaderHolder(View view) {
        super(view);
        itemView = view;
        defaultBackground = view.getBackground();
        titleView = (TextView) view.findViewById(R.id.title);
        coverImage = (ImageView) view.findViewById(R.id.cover_image);
    }

    public void bindData(TimelineItem item) {
        Picasso picasso = PicassoUtils.getPicasso();
        String imageUrl = item.image;
        Context ctx = SensySDK.getContext();

        // Stops an in-flight load for the previous item so its bitmap cannot land on this recycled
        // view.
        if (coverImageTarget != null) {
            picasso.cancelRequest(coverImageTarget);
        }
        // Image and tint are reset even when the new item has no image URL.
        coverImage.setImageDrawable(null);
        itemView.setBackgroundDrawable(defaultBackground);

        if (imageUrl != null) {
            // Dimensions resolve to pixel floats and the cast truncates, so 180.6 becomes 180.
            int width = (int) ctx.getResources().getDimension(R.dimen.detail_header_width);
            int height = (int) ctx.getResources().getDimension(R.dimen.detail_header_height);
            // Created only on the first bind that has an image; later binds reuse it, and it
            // writes into whichever item this holder currently shows.
            if (coverImageTarget == null) {
                coverImageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        setImage(new BitmapDrawable(SensySDK.getContext().getResources(), bitmap));

                        // Tint the header background with the image's dark vibrant colour
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            // Runs asynchronously after the image is already set; with no dark
                            // vibrant swatch the restored default background stays.
                            public void onGenerated(Palette palette) {
                                Palette.Swatch vibrantSwatch = palette.getDarkVibrantSwatch();
                                if (vibrantSwatch != null) {
                                    itemView.setBackgroundDrawable(new ColorDrawable(vibrantSwatch.getRgb()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        setImage(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        setImage(drawable);
                    }

                    // A null placeholder or error drawable leaves the view as bindData cleared it.
                    private void setImage(Drawable drawable) {
                        if (drawable != null) {
                            coverImage.setImageDrawable(drawable);
                        }
                    }
                };
            }
            picasso.load(Uri.parse(imageUrl))
                    .resize(width, height)
                    .centerCrop()
                    .into(coverImageTarget);
        }

        // The layout may lack a title view, in which case findViewById returned null.
        if (titleView != null) {
            titleView.setText(item.title);
        }
    }

    public View getView() {
        return itemView;
    }
}
