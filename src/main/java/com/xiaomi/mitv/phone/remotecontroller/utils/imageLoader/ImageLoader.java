/*
 * Static entry point. request(context) starts a builder chain through a new LoadRequest, and the
 * private helpers forward loads and memory calls to the Glide singleton.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide.GlideLoader;

/**
 * Usage:
 * ImageLoader.request(context).load(url).into(imageView)
 * ImageLoader.request(context).load(url).setSize(200, 200).into(imageView)
 */

public final class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * Returns the shared GlideLoader through the engine interface.
     */
    private static ImageLoaderEngine getLoader() {
        return GlideLoader.getInstance();
    }

    public static LoadRequest request(Context context) {
        return new LoadRequest(context);
    }

    private static void load(ImageConfig config) {
        getLoader().load(config);
    }

    private static void clearMemory(Context context) {
        getLoader().clearMemory(context);
    }

    private static void trimMemory(Context context) {
        getLoader().trimMemory(context);
    }
}
