/*
 * Implements the image engine on Glide and turns each ImageConfig into one Glide request. load
 * first rejects a null context or a finishing Activity. If a mode flag is set, it submits a
 * request with no view for a File, Bitmap or GifDrawable, and the result goes only to the
 * callback. Otherwise it needs an ImageView, builds RequestOptions from the config and loads a
 * Drawable into the view. Each early exit, Glide failure and setup exception reports false with a
 * null result to the callback, when there is one.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoaderEngine;

import java.io.File;

public class GlideLoader implements ImageLoaderEngine {

    private static final String TAG = "GlideLoader";
    private static GlideLoader instance;

    public GlideLoader() {
    }

    /**
     * Creates the instance on first call. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static GlideLoader getInstance() {
        if (instance == null) {
            synchronized (GlideLoader.class) {
                if (instance == null) {
                    instance = new GlideLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public final void init() {
        //nop
    }

    @Override
    public final void clearMemory(Context context) {
        // Empties Glide's memory cache and bitmap pool. Glide requires this call on the main
        // thread.
        Glide.get(context).clearMemory();
    }

    /**
     * A null context or a finishing Activity reports false to the callback without starting a
     * request. An exception thrown while setting up also reports false to the callback.
     */
    @Override
    public final void load(final ImageConfig config) {
        try {
            // Checked first because Glide.with throws on a null context. The callback still gets
            // imageView, which may be null.
            if (config.context == null) {
                if (config.callback != null) {
                    config.callback.onLoadComplete(false, config.imageView, null);
                }
                return;
            }

            // Loads for an Activity that is finishing are refused and reported as failed rather
            // than started.
            if (config.context instanceof Activity) {
                if (((Activity) config.context).isFinishing()) {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(false, config.imageView, null);
                    }
                    return;
                }
            }

            // The four mode flags are tested in a fixed order, and the first one set wins. These
            // branches apply no size, placeholder, priority or cache options. submit() runs the
            // request with no view, so only the callback sees the result.
            if (config.fitCenter) {
                Glide.with(config.context).downloadOnly().load(config.url).listener(new RequestListener<File>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        // Returning false lets Glide carry on with its normal handling after the
                        // listener runs.
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, resource);
                        }
                        return false;
                    }
                }).submit();
                return;
            } else if (config.centerInside) {
                // Same flow as the fitCenter branch, but built with asFile instead of
                // downloadOnly.
                Glide.with(config.context).asFile().load(config.url).listener(new RequestListener<File>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, resource);
                        }
                        return false;
                    }
                }).submit();
                return;
            } else if (config.crossFade) {
                // submit() with no size asks for the original dimensions, so the Bitmap is decoded
                // at full size.
                Glide.with(config.context).asBitmap().load(config.url).listener(new RequestListener<Bitmap>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, resource);
                        }
                        return false;
                    }
                }).submit();
                return;
            } else if (config.centerCrop) {
                Glide.with(config.context).asGif().load(config.url).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, resource);
                        }
                        return false;
                    }
                }).submit();
                return;
            }

            // The default path needs a target view. Without one, the load is reported as failed.
            if (config.imageView == null) {
                if (config.callback != null) {
                    config.callback.onLoadComplete(false, config.imageView, null);
                }
                return;
            }

            RequestOptions requestOptions = new RequestOptions();
            // A positive placeholder also sets the error image to errorRes, even when errorRes is
            // 0. The next check sets it again when errorRes is positive.
            if (config.placeholderRes > 0) {
                requestOptions.placeholder(config.placeholderRes);
                requestOptions.error(config.errorRes);
            }
            if (config.errorRes > 0) {
                requestOptions.error(config.errorRes);
            }
            // Both sides must be positive to fix the decode size, for example 200 by 200.
            // Otherwise Glide sizes the image to the view.
            if (config.width > 0 && config.height > 0) {
                requestOptions.override(config.width, config.height);
            }

            // With transform true, only the decoded resource is cached on disk. With false, ALL is
            // used, which also keeps the source data.
            if (config.transform) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            } else {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // skipMemoryCache outranks preview, so with both set the image can still be fetched.
            // preview alone limits Glide to its caches.
            if (config.skipMemoryCache) {
                requestOptions.skipMemoryCache(true);
            } else if (config.preview) {
                requestOptions.onlyRetrieveFromCache(true);
            } else {
                requestOptions.skipMemoryCache(false);
            }

            if (!config.animate) {
                requestOptions.dontAnimate();
            }

            // A null priority matches none of these branches, so Glide's default applies.
            if (config.priority == ImageConfig.Priority.HIGH) {
                requestOptions.priority(Priority.HIGH);
            } else if (config.priority == ImageConfig.Priority.IMMEDIATE) {
                requestOptions.priority(Priority.IMMEDIATE);
            } else if (config.priority == ImageConfig.Priority.NORMAL) {
                requestOptions.priority(Priority.NORMAL);
            } else if (config.priority == ImageConfig.Priority.LOW) {
                requestOptions.priority(Priority.LOW);
            }

            // diskCacheStrategy is read here as a corner radius in pixels. For example, the 4
            // stored by Builder.dontCache becomes RoundedCorners(4).
            if (config.diskCacheStrategy > 0) {
                requestOptions.transform(new RoundedCorners(config.diskCacheStrategy));
            }

            // For positive sizes this repeats the earlier override. A nonzero pair such as -1 by
            // -1 passes only this check and is passed to override as it is.
            if (config.width != 0 && config.height != 0) {
                requestOptions.override(config.width, config.height);
            }
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 200 by 200 image takes 80,000
            // bytes. Glide may keep ARGB_8888 for images with transparency.
            requestOptions.format(DecodeFormat.PREFER_RGB_565);

            //异步加载图片。
            Glide.with(config.context).load(config.url).apply(requestOptions).listener(new RequestListener<Drawable>() {
                // On success the Drawable goes to the callback, and because false is returned
                // Glide then sets it into the view. On failure Glide shows the error image, if one
                // was set.
                @Override
                public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(false, config.imageView, null);
                    }
                    return false;
                }

                @Override
                public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(true, config.imageView, resource);
                    }
                    return false;
                }
            }).into(config.imageView);
        } catch (Exception exception) {
            // Any exception thrown while building or starting the request ends up here and is
            // reported as a failure. The exception itself is dropped.
            if (config.callback != null) {
                config.callback.onLoadComplete(false, config.imageView, null);
            }
        }
    }

    @Override
    public final void trimMemory(Context context) {
        // Forwards the moderate trim level to Glide's memory cache and bitmap pool.
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }

    @Override
    public final void pauseRequests(Context context) {
        // Pauses the requests of the request manager for this context. They restart only when
        // resumeRequests is called with the same context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public final void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
