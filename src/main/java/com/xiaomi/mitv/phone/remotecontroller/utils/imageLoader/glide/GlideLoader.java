package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.Priority;
import com.bumptech.glide.d.d.a.t;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoaderEngine;

import java.io.File;

public class GlideLoader implements ImageLoaderEngine {

    private static final String TAG = "GlideLoader";
    private static GlideLoader instance;

    public GlideLoader() {
    }

    /**
     * Created on first use under the class lock; later calls return the same instance.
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
        Glide.b(context).b();
    }

    /**
     * A null context or a finishing Activity reports false to the callback without starting a
     * request. An exception thrown while setting up ends the call with no callback at all.
     */
    @Override
    public final void load(final ImageConfig config) {
        try {
            if (config.context == null) {
                if (config.callback != null) {
                    config.callback.onLoadComplete(false, config.imageView, null);
                }
                return;
            }

            if (config.context instanceof Activity) {
                if (((Activity) config.context).isFinishing()) {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(false, config.imageView, null);
                    }
                    return;
                }
            }

            // Order matters: only the first true flag among fitCenter, centerInside, crossFade and
            // centerCrop runs. These branches need no ImageView and skip every option set below.
            if (config.fitCenter) {
                Glide.c(config.context).i().a(config.url).a(new RequestListener<File>() {
                    @Override
                    public final boolean a() {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean a(File model) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, model);
                        }
                        return false;
                    }
                }).c();
                return;
            } else if (config.centerInside) {
                Glide.c(config.context).j().a(config.url).a(new RequestListener<File>() {
                    @Override
                    public final boolean a() {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean a(File model) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, model);
                        }
                        return false;
                    }
                }).c();
                return;
            } else if (config.crossFade) {
                Glide.c(config.context).f().a(config.url).a(new RequestListener<Bitmap>() {
                    @Override
                    public final boolean a() {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean a(Bitmap model) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, model);
                        }
                        return false;
                    }
                }).c();
                return;
            } else if (config.centerCrop) {
                Glide.c(config.context).g().a(config.url).a(new RequestListener<GifDrawable>() {
                    @Override
                    public final boolean a() {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(false, config.imageView, null);
                        }
                        return false;
                    }

                    @Override
                    public final boolean a(GifDrawable model) {
                        if (config.callback != null) {
                            config.callback.onLoadComplete(true, config.imageView, model);
                        }
                        return false;
                    }
                }).c();
                return;
            }

            // The remaining path needs a view to load into; without one the caller gets a failure
            // callback.
            if (config.imageView == null) {
                if (config.callback != null) {
                    config.callback.onLoadComplete(false, config.imageView, null);
                }
                return;
            }

            RequestOptions requestOptions = new RequestOptions();
            if (config.placeholderRes > 0) {
                requestOptions.a(config.placeholderRes);
                requestOptions.c(config.errorRes);
            }
            if (config.errorRes > 0) {
                requestOptions.c(config.errorRes);
            }
            if (config.width > 0 && config.width > 0) {
                requestOptions.a(config.width, config.height);
            }

            // Picks between two DiskCacheStrategy values depending on the transform flag.
            if (config.transform) {
                requestOptions.b(DiskCacheStrategy.e);
            } else {
                requestOptions.b(DiskCacheStrategy.b);
            }

            // Exactly one of three memory settings is applied. skipMemoryCache wins, then preview,
            // then the default.
            if (config.skipMemoryCache) {
                requestOptions.k();
            } else if (config.preview) {
                requestOptions.g();
            } else {
                requestOptions.e();
            }

            // Inverted on purpose: animate true passes false here.
            requestOptions.c(!config.animate);

            if (config.priority == ImageConfig.Priority.HIGH) {
                requestOptions.a(Priority.HIGH);
            } else if (config.priority == ImageConfig.Priority.IMMEDIATE) {
                requestOptions.a(Priority.IMMEDIATE);
            } else if (config.priority == ImageConfig.Priority.NORMAL) {
                requestOptions.a(Priority.NORMAL);
            } else if (config.priority == ImageConfig.Priority.LOW) {
                requestOptions.a(Priority.LOW);
            }

            // Only a positive value is applied, for example 4 from dontCache; the default 0 skips
            // this.
            if (config.diskCacheStrategy > 0) {
                requestOptions.a(new t(config.diskCacheStrategy));
            }

            // Both dimensions must be nonzero for this size to apply.
            if (config.width != 0 && config.height != 0) {
                requestOptions.a(config.width, config.height);
            }
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 200 x 200 image takes
            // 80,000 bytes rather than 160,000.
            requestOptions.a(DecodeFormat.PREFER_RGB_565);

            //异步加载图片。
            Glide.c(config.context).a(config.url).a(requestOptions).a(new RequestListener<Drawable>() {
                @Override
                public final boolean a() {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(false, config.imageView, null);
                    }
                    // Returning false in both methods leaves Glide's normal handling of the result
                    // in place; the callback only observes it.
                    return false;
                }

                @Override
                public final boolean a(Drawable model) {
                    if (config.callback != null) {
                        config.callback.onLoadComplete(true, config.imageView, model);
                    }
                    return false;
                }
            }).a(config.imageView);
        } catch (Exception exception) {

        }
    }

    @Override
    public final void trimMemory(Context context) {
        Glide.b(context).c();
    }

    @Override
    public final void pauseRequests(Context context) {
        ((GlideRequestManager) Glide.c(context)).a();
    }

    @Override
    public final void resumeRequests(Context context) {
        ((GlideRequestManager) Glide.c(context)).b();
    }
}
