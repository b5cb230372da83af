package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.content.Context;

/**
 * Image backend contract; ImageLoader resolves it to the GlideLoader singleton.
 */
public interface ImageLoaderEngine {

    void init();

    void clearMemory(Context context);

    void load(ImageConfig config);

    void trimMemory(Context context);

    void pauseRequests(Context context);

    void resumeRequests(Context context);
}
