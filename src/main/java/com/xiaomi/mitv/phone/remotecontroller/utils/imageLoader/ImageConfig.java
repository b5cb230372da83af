/*
 * Collects the settings for one image load and passes them to the Glide-backed loader. A caller
 * gets a Builder from LoadRequest.load and changes it. It then calls into, start or one of the
 * mode methods, and each of these goes through start. start copies the builder's current fields
 * into a new ImageConfig and hands it straight to GlideLoader.getInstance().load, which reads the
 * public fields directly. Every start takes a fresh copy, so a builder can be started more than
 * once, and changes made after a start do not reach a load already sent.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide.GlideLoader;

/**
 * 不同的图片控制实现的处理见{@link com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide.GlideLoader}
 */
public final class ImageConfig {

    /**
     * 图片加载的资源
     */
    public String url;
    /**
     * GlideLoader uses this for Glide.with. A null value, or a finishing Activity, makes the load
     * report failure through the callback without starting a request.
     */
    public Context context;

    /**
     * 图片的高
     */
    public int height;
    /**
     * 图片的宽
     */
    public int width;

    /**
     * 需要显示图片的imageview
     */
    public ImageView imageView;
    /**
     * 加载回调接口
     */
    public LoadRequest.LoadCallback callback;
    /**
     * 占位图
     */
    public int placeholderRes;
    /**
     * 错误占位图
     */
    public int errorRes;
    /**
     * 优先级
     * 优先级有：IMMEDIATE,HIGH，NORMAL，LOW
     */
    public Priority priority;
    /**
     * 默认为0，大于0时应用到加载选项
     */
    public int diskCacheStrategy;

    //others control
    /**
     * 比例
     */
    private float sizeMultiplier;
    /**
     * 以Bitmap方式加载，结果通过回调返回
     */
    public boolean crossFade;
    /**
     * 以GifDrawable方式加载，结果通过回调返回
     */
    public boolean centerCrop;
    /**
     * 以文件方式加载，结果通过回调返回
     */
    public boolean fitCenter;
    /**
     * 以文件方式加载，结果通过回调返回
     */
    public boolean centerInside;
    /**
     * 加载动画
     */
    public boolean animate;
    /**
     * 图形变化
     */
    public boolean transform;
    /**
     * 是否跳过内存缓存
     */
    public boolean skipMemoryCache;

    /**
     * When set, and skipMemoryCache is not, GlideLoader tells Glide to serve the image only from
     * its caches. A URL that is not cached then fails instead of being fetched.
     */
    public boolean preview;

    /**
     * Copies each builder field one to one with no defaults or checks. The values are exactly what
     * the Builder held at the moment of the call.
     */
    public ImageConfig(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.sizeMultiplier = builder.sizeMultiplier;
        this.crossFade = builder.crossFade;
        this.centerCrop = builder.centerCrop;
        this.animate = builder.animate;
        this.transform = builder.transform;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.width = builder.width;
        this.height = builder.height;
        this.priority = builder.priority;
        this.imageView = builder.imageView;
        this.callback = builder.callback;
        this.fitCenter = builder.fitCenter;
        this.centerInside = builder.centerInside;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.preview = builder.preview;
    }

    private Context getContext() {
        return context;
    }

    private static ImageConfig fromBuilder(Builder builder) {
        return new ImageConfig(builder);
    }

    private String getUrl() {
        return url;
    }

    private float getSizeMultiplier() {
        return sizeMultiplier;
    }

    private boolean isCrossFade() {
        return crossFade;
    }

    private boolean isCenterCrop() {
        return centerCrop;
    }

    private ImageView getImageView() {
        return imageView;
    }

    private boolean isAnimate() {
        return animate;
    }

    private boolean isTransform() {
        return transform;
    }

    private boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    private int getPlaceholderRes() {
        return placeholderRes;
    }

    private int getErrorRes() {
        return errorRes;
    }

    private int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }

    private Priority getPriority() {
        return priority;
    }

    private LoadRequest.LoadCallback getCallback() {
        return callback;
    }

    private boolean isFitCenter() {
        return fitCenter;
    }

    private boolean isCenterInside() {
        return centerInside;
    }

    private int getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    private boolean isPreview() {
        return preview;
    }

    /**
     * Declared from lowest to highest. GlideLoader maps each value to the Glide Priority of the
     * same name.
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public static final class Builder {

        Context context;
        String url;
        float sizeMultiplier;
        int width;
        int height;
        ImageView imageView;

        public boolean animate;
        public boolean transform;
        public boolean skipMemoryCache;

        public boolean crossFade;
        public boolean centerCrop;
        boolean centerInside;
        public boolean fitCenter;

        public int placeholderRes;
        public int errorRes;
        public Priority priority;
        public int diskCacheStrategy;

        public boolean preview;

        public LoadRequest.LoadCallback callback;

        /**
         * Defaults: animation and transform are on, there is no placeholder or error image, and
         * there is no size override. Priority is NORMAL, no mode flag is set, there is no corner
         * rounding, and caching is normal. centerInside, imageView and callback keep Java's false
         * and null.
         */
        public Builder(@NonNull Context context, @NonNull String url) {
            this.context = context;
            this.url = url;
            animate = true;
            transform = true;
            sizeMultiplier = 0.0f;
            skipMemoryCache = false;
            placeholderRes = 0;
            errorRes = 0;
            width = 0;
            height = 0;
            priority = Priority.NORMAL;
            crossFade = false;
            centerCrop = false;
            fitCenter = false;
            diskCacheStrategy = 0;
            preview = false;
        }

        private static Context getContext(Builder builder) {
            return builder.context;
        }

        private static String getUrl(Builder builder) {
            return builder.url;
        }

        private static float getSizeMultiplier(Builder builder) {
            return builder.sizeMultiplier;
        }

        private Builder setSizeMultiplier(float sizeMultiplier) {
            this.sizeMultiplier = sizeMultiplier;
            return this;
        }

        /**
         * GlideLoader overrides the decode size only when both values are nonzero. For example,
         * setSize(200, 200) decodes to 200 by 200, while setSize(200, 0) leaves sizing to Glide.
         */
        public final Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        private static boolean isCrossFade(Builder builder) {
            return builder.crossFade;
        }

        /**
         * 以Bitmap方式加载并立即开始
         */
        private void crossFade() {
            // The flag must be set before start, because start copies the flags. GlideLoader then
            // submits an asBitmap request with no target view, so the Bitmap arrives only through
            // the callback.
            this.crossFade = true;
            start();
        }

        private static boolean isCenterCrop(Builder builder) {
            return builder.centerCrop;
        }

        /**
         * 以GifDrawable方式加载并立即开始
         */
        private void centerCrop() {
            // GlideLoader tests fitCenter, centerInside, crossFade and centerCrop in that order,
            // and the first one set wins. For example, calling crossFade() and then centerCrop()
            // on one builder starts two loads, and the second still goes as a Bitmap because
            // crossFade stays true.
            this.centerCrop = true;
            start();
        }

        /**
         * 以文件方式加载并立即开始
         */
        private void centerInside() {
            // The result is a File, as with fitCenter, but the request is built with asFile rather
            // than downloadOnly. fitCenter wins if both flags are set.
            this.centerInside = true;
            start();
        }

        /**
         * 以文件方式加载并立即开始
         */
        private void fitCenter() {
            // GlideLoader checks this flag first, so it overrides every other mode and the
            // ImageView path.
            this.fitCenter = true;
            start();
        }

        private static boolean isAnimate(Builder builder) {
            return builder.animate;
        }

        private Builder dontAnimate() {
            animate = false;
            return this;
        }

        private static boolean isTransform(Builder builder) {
            return builder.transform;
        }

        /**
         * When transform is false, GlideLoader picks DiskCacheStrategy.ALL instead of RESOURCE, so
         * the source data is cached alongside the decoded image.
         */
        private Builder dontTransform() {
            transform = false;
            return this;
        }

        private static boolean isSkipMemoryCache(Builder builder) {
            return builder.skipMemoryCache;
        }

        /**
         * 跳过内存缓存
         */
        private Builder skipMemoryCache() {
            // Takes precedence over preview: with both set, GlideLoader never applies cache-only
            // loading.
            this.skipMemoryCache = true;
            return this;
        }

        private static int getPlaceholderRes(Builder builder) {
            return builder.placeholderRes;
        }

        /**
         * GlideLoader ignores values of 0 or below. A positive value also sets the error image to
         * errorRes.
         */
        private Builder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        private static int getErrorRes(Builder builder) {
            return builder.errorRes;
        }

        private Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        private static int getWidth(Builder builder) {
            return builder.width;
        }

        private static int getHeight(Builder builder) {
            return builder.height;
        }

        private static Priority getPriority(Builder builder) {
            return builder.priority;
        }

        private Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        private static ImageView getImageView(Builder builder) {
            return builder.imageView;
        }

        /**
         * Starts the load at once, so size, placeholder and the other setters must be called
         * before this. With no mode flag set, the image is loaded into this view.
         */
        public final void into(@NonNull ImageView imageView) {
            this.imageView = imageView;
            start();
        }

        private static LoadRequest.LoadCallback getCallback(Builder builder) {
            return builder.callback;
        }

        /**
         * The callback receives the view plus a File, Bitmap, GifDrawable or Drawable, depending
         * on the mode. On any failure it gets false and null.
         */
        private Builder setCallback(@NonNull LoadRequest.LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        private static boolean isFitCenter(Builder builder) {
            return builder.fitCenter;
        }

        private static boolean isCenterInside(Builder builder) {
            return builder.centerInside;
        }

        private static int getDiskCacheStrategy(Builder builder) {
            return builder.diskCacheStrategy;
        }

        private Builder dontCache() {
            // GlideLoader reads this positive value as new RoundedCorners(4). The disk cache mode
            // is still chosen from transform.
            this.diskCacheStrategy = 4;
            return this;
        }

        private static boolean isPreview(Builder builder) {
            return builder.preview;
        }

        private Builder preview() {
            this.preview = true;
            return this;
        }

        /**
         * Runs the hand-off synchronously. Glide does the image work asynchronously, and results
         * come back through the callback or the view.
         */
        public final void start() {
            ImageConfig config = new ImageConfig(this);
            GlideLoader.getInstance().load(config);
        }
    }
}
