package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

/**
 * Passes image-load results to EpgDetailPullLayout.accessBlurPosterIfLoaded for the view captured at
 * construction.
 */
final class ImageLoadCallback implements LoadRequest.LoadCallback {

    private final Context context;
    private final ImageView imageView;

    ImageLoadCallback(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    /**
     * Both of and create only construct a new instance.
     */
    private static LoadRequest.LoadCallback of(Context context, ImageView imageView) {
        return ImageLoadCallback.create(context, imageView);
    }

    @Override
    public final void onLoadComplete(boolean success, ImageView loadedView, Object drawable) {
        // the captured view is used, not the one reported by the loader
        EpgDetailPullLayout.accessBlurPosterIfLoaded(this.imageView, success, drawable);
    }

    private static LoadRequest.LoadCallback create(Context context, ImageView imageView) {
        return new ImageLoadCallback(context, imageView);
    }
}
