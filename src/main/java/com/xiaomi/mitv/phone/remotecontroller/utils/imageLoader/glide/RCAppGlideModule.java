/*
 * Supplies Glide's startup options: a small LRU memory cache, a small bitmap pool, and a disk
 * cache in the app's internal cache directory.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide configuration of the app: memory cache, pool and disk cache.
 */

public class RCAppGlideModule extends AppGlideModule {

    private static final String TAG = "RCAppGlideModule";

    /**
     * 5 MiB is 5,242,880 bytes, and the bitmap pool below gets 2 MiB, or 2,097,152 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024;//Memory buffer
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;//Disk Cache
    private static final int BITMAP_POOL_SIZE = 2 * 1024 * 1024;//Bitmap pool

    private static final String CACHE_DIR = "/glide_image_cache";

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(MEMORY_CACHE_SIZE));
        builder.setBitmapPool(new LruBitmapPool(BITMAP_POOL_SIZE));
        // Built from the context alone, so the factory's default size and folder name apply.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also scanning the manifest for older-style module
        // declarations.
        return false;
    }
}
