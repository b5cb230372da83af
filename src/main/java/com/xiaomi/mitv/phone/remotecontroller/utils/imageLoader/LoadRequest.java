/*
 * Holds a Context so that load(url) can return a fresh ImageConfig.Builder for each URL.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.content.Context;
import android.widget.ImageView;

public final class LoadRequest {

    private Context context;

    public LoadRequest(Context context) {
        this.context = context;
    }

    public final ImageConfig.Builder load(String url) {
        return new ImageConfig.Builder(context, url);
    }

    /**
     * T is the loaded result type. On failure, success is false and t is null.
     */
    public interface LoadCallback<T> {

        void onLoadComplete(boolean success, ImageView imageView, T t);
    }
}
