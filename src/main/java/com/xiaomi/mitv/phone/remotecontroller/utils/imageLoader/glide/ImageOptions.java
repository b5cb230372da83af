/*
 * Keeps Glide request options typed as ImageOptions along a call chain by routing both the
 * inherited RequestOptions names and the set-prefixed names into the superclass methods. Private
 * static factories start a new instance with one option already applied. Six lazily built shared
 * instances each carry one preset transformation or animation flag and are put through autoClone()
 * before being stored. The class keeps no option state of its own: every value lives in the
 * superclass fields, and the factories, overrides and setters all end in the same super calls.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Subclass of RequestOptions whose setters all return ImageOptions, so chained calls keep this type. Each
 * override of a RequestOptions method only forwards to a named setter, and each named setter calls the
 * matching super method and casts the result back. That cast holds only while the superclass hands
 * back an ImageOptions when called on an ImageOptions.
 */
public final class ImageOptions extends RequestOptions implements Cloneable {
    // Shared instances, created on first use by the static factories below
    private static ImageOptions dontTransformOptions;
    /**
     * Each of these six fields stays null until its own factory below first runs, and that factory
     * is the only place it is assigned.
     */
    private static ImageOptions dontAnimateOptions;
    private static ImageOptions centerCropOptions;
    private static ImageOptions fitCenterOptions;
    private static ImageOptions centerInsideOptions;
    private static ImageOptions circleCropOptions;

    /**
     * Builds the shared instance on the first call, while the field is null, and returns that same
     * object on every later call, so all callers share one instance.
     */
    @CheckResult
    private static ImageOptions dontTransformOptions() {
        if (dontTransformOptions == null) {
            // The cached instances differ only in which no-argument superclass method runs before
            // autoClone(): dontTransform() here, dontAnimate(), centerCrop(), fitCenter(), centerInside() and
            // circleCrop() in the others.
            dontTransformOptions = (ImageOptions) ((ImageOptions) new ImageOptions().dontTransform()).autoClone();
        }

        return dontTransformOptions;
    }

    @CheckResult
    private static ImageOptions dontAnimateOptions() {
        if (dontAnimateOptions == null) {
            // The inner cast is needed because dontAnimate() is declared to return RequestOptions;
            // autoClone() then runs on that result, which is cast again before it is stored.
            dontAnimateOptions = (ImageOptions) ((ImageOptions) new ImageOptions().dontAnimate()).autoClone();
        }

        return dontAnimateOptions;
    }


    @CheckResult
    private static ImageOptions centerCropOptions() {
        if (centerCropOptions == null) {
            centerCropOptions = (ImageOptions) ((ImageOptions) new ImageOptions().centerCrop()).autoClone();
        }

        return centerCropOptions;
    }


    @CheckResult
    private static ImageOptions fitCenterOptions() {
        if (fitCenterOptions == null) {
            fitCenterOptions = (ImageOptions) ((ImageOptions) new ImageOptions().fitCenter()).autoClone();
        }

        return fitCenterOptions;
    }

    @CheckResult
    private static ImageOptions centerInsideOptions() {
        if (centerInsideOptions == null) {
            centerInsideOptions = (ImageOptions) ((ImageOptions) new ImageOptions().centerInside()).autoClone();
        }

        return centerInsideOptions;
    }


    @CheckResult
    private static ImageOptions circleCropOptions() {
        if (circleCropOptions == null) {
            circleCropOptions = (ImageOptions) ((ImageOptions) new ImageOptions().circleCrop()).autoClone();
        }

        return circleCropOptions;
    }



    @CheckResult
    private ImageOptions copy() {
        // copy() and clone() both go through super.clone(), so they must stay in step if either
        // changes.
        return (ImageOptions) super.clone();
    }

    /**
     * Returns super.lock() typed as ImageOptions. In Glide, setter calls on locked options throw
     * unless auto-clone is enabled, so lock only once configuration is finished.
     */
    private ImageOptions lockOptions() {
        return (ImageOptions) super.lock();
    }

    /**
     * Makes the same autoClone() call the shared presets make, but on this instance, and returns
     * it typed as ImageOptions.
     */
    private ImageOptions autoCloneOptions() {
        return (ImageOptions) super.autoClone();
    }

    /**
     * Each create factory starts from a new ImageOptions and applies one setter, so its result
     * carries just that option over the superclass defaults. The overload is chosen by argument
     * type: create(0.5f) reaches setSizeMultiplier and create(true) reaches
     * setOnlyRetrieveFromCache.
     */
    @CheckResult
    private static ImageOptions create(float d) {
        return new ImageOptions().setSizeMultiplier(d);
    }

    @CheckResult
    private static ImageOptions create(int i, int j) {
        return new ImageOptions().setSize(i, j);
    }

    /**
     * Under Java's overload rules a plain int argument such as create(5) resolves to this long
     * overload, since long is more specific than float. It therefore sets a frame and not a size,
     * and the single-int options go through the named factories further down.
     */
    @CheckResult
    private static ImageOptions create(long l) {
        return new ImageOptions().setFrame(l);
    }

    @CheckResult
    private static ImageOptions create(Bitmap.CompressFormat compressformat) {
        return new ImageOptions().setCompressFormat(compressformat);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.load.DecodeFormat b) {
        return new ImageOptions().setDecodeOption(b);
    }

    @CheckResult
    private static ImageOptions create(DownsampleStrategy n) {
        return new ImageOptions().setDownsample(n);
    }

    /**
     * T ties the value's type to the Option's type at compile time, so create(option, value)
     * rejects a value of the wrong type before it reaches setOption.
     */
    @CheckResult
    private static <T> ImageOptions create(Option<T> j, T t) {
        return new ImageOptions().setOption(j, t);
    }

    @CheckResult
    private static ImageOptions create(Priority priority) {
        return new ImageOptions().setPriority(priority);
    }

    @CheckResult
    private static ImageOptions create(DiskCacheStrategy h) {
        return new ImageOptions().setDiskCache(h);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.load.Key h) {
        return new ImageOptions().setSignature(h);
    }

    @CheckResult
    private static ImageOptions create(Class<?> class1) {
        return new ImageOptions().setResourceClass(class1);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.load.Transformation<Bitmap> n) {
        return new ImageOptions().setBitmapTransformation(n);
    }

    /**
     * Named rather than overloaded because the fallback and placeholder factories both take one
     * Drawable, and two create(Drawable) methods could not coexist.
     */
    @CheckResult
    private static ImageOptions createFallbackDrawable(Drawable drawable1) {
        return new ImageOptions().setFallbackDrawable(drawable1);
    }

    @CheckResult
    private static ImageOptions create(boolean flag) {
        return new ImageOptions().setOnlyRetrieveFromCache(flag);
    }

    @CheckResult
    private static ImageOptions createPlaceholderDrawable(Drawable drawable1) {
        return new ImageOptions().setPlaceholderDrawable(drawable1);
    }

    /**
     * createPlaceholderId, createErrorId, createTimeout, createEncodeQuality and
     * createOverrideSize all take a single int, so only their names tell them apart.
     */
    @CheckResult
    private static ImageOptions createPlaceholderId(int i) {
        return new ImageOptions().setPlaceholderId(i);
    }

    @CheckResult
    private static ImageOptions createErrorId(int i) {
        return new ImageOptions().setErrorId(i);
    }

    @CheckResult
    private static ImageOptions createTimeout(int i) {
        return new ImageOptions().setTimeout(i);
    }

    @CheckResult
    private static ImageOptions createEncodeQuality(int i) {
        return new ImageOptions().setEncodeQuality(i);
    }

    @CheckResult
    private static ImageOptions createOverrideSize(int i) {
        return new ImageOptions().setOverrideSize(i);
    }

    /**
     * The overrides declare RequestOptions as their return type, but each returns the ImageOptions
     * produced by its setter. A caller holding an ImageOptions can cast the result back, or call
     * the setter directly, to keep the subtype in the chain.
     */
    @CheckResult
    @Override
    public final RequestOptions encodeFormat(Bitmap.CompressFormat compressformat) {
        return setCompressFormat(compressformat);
    }

    @CheckResult
    @Override
    public final RequestOptions sizeMultiplier(float f1) {
        return setSizeMultiplier(f1);
    }

    @CheckResult
    @Override
    public final RequestOptions placeholder(int i) {
        // The int overloads: placeholder goes to setPlaceholderId, fallback to setFallbackId, error to
        // setErrorId, timeout to setTimeout, override to setOverrideSize and encodeQuality to setEncodeQuality.
        // Each setter calls the super method of the same name, so the pairs must stay matched.
        return setPlaceholderId(i);
    }

    /**
     * Width and height reach setSize and then super.override in the same order, so override(300,
     * 200) sets a width of 300 and a height of 200.
     */
    @CheckResult
    @Override
    public final RequestOptions override(int i, int j) {
        return setSize(i, j);
    }

    @CheckResult
    @Override
    public final RequestOptions frame(long l) {
        return setFrame(l);
    }

    @CheckResult
    @Override
    public final RequestOptions theme(Resources.Theme theme) {
        return setTheme(theme);
    }

    @CheckResult
    @Override
    public final RequestOptions fallback(Drawable drawable1) {
        // The Drawable overloads split the same way: fallback goes to setFallbackDrawable, error to
        // setErrorDrawable and placeholder to setPlaceholderDrawable.
        return setFallbackDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final RequestOptions format(com.bumptech.glide.load.DecodeFormat b) {
        return setDecodeOption(b);
    }

    @CheckResult
    @Override
    public final RequestOptions downsample(DownsampleStrategy n) {
        return setDownsample(n);
    }

    /**
     * The raw Option and Object parameters match the erased signature of the generic superclass
     * set(). Passing them to the generic setOption is an unchecked call, so on this path the
     * value's type is not checked against the Option at compile time.
     */
    @CheckResult
    @Override
    public final RequestOptions set(Option j, Object o) {
        return setOption(j, o);
    }

    @CheckResult
    @Override
    public final RequestOptions transform(com.bumptech.glide.load.Transformation n) {
        return setBitmapTransformation(n);
    }

    /**
     * Routes through setRequestOptions and so through super.apply, the same merge
     * ImageRequestBuilder uses to move existing options into a new ImageOptions.
     */
    @CheckResult
    @Override
    public final RequestOptions apply(RequestOptions f1) {
        return setRequestOptions(f1);
    }

    @CheckResult
    @Override
    public final RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    @CheckResult
    @Override
    public final RequestOptions transform(Class class1, com.bumptech.glide.load.Transformation n) {
        return setTransformation(class1, n);
    }

    @CheckResult
    @Override
    public final RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // The boolean options split as useUnlimitedSourceGeneratorsPool to setUseUnlimitedSourceGeneratorsPool, useAnimationPool to
        // setUseAnimationPool and onlyRetrieveFromCache to setOnlyRetrieveFromCache.
        return setUseUnlimitedSourceGeneratorsPool(flag);
    }

    @SafeVarargs
    @CheckResult
    @Override
    public final RequestOptions transforms(com.bumptech.glide.load.Transformation<Bitmap>... n) {
        return setTransformations(n);
    }

    @CheckResult
    @Override
    public final RequestOptions fallback(int i) {
        return setFallbackId(i);
    }

    @CheckResult
    @Override
    public final RequestOptions error(Drawable drawable1) {
        return setErrorDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final RequestOptions diskCacheStrategy(DiskCacheStrategy h) {
        return setDiskCache(h);
    }

    @CheckResult
    @Override
    public final RequestOptions signature(com.bumptech.glide.load.Key h) {
        return setSignature(h);
    }

    @CheckResult
    @Override
    public final RequestOptions optionalTransform(com.bumptech.glide.load.Transformation n) {
        return setOptionalTransformation(n);
    }

    @CheckResult
    @Override
    public final RequestOptions decode(Class class1) {
        return setResourceClass(class1);
    }

    @CheckResult
    @Override
    public final RequestOptions optionalTransform(Class class1, com.bumptech.glide.load.Transformation n) {
        return setOptionalClassTransformation(class1, n);
    }

    @CheckResult
    @Override
    public final RequestOptions useAnimationPool(boolean flag) {
        return setUseAnimationPool(flag);
    }

    /**
     * Each set-prefixed method calls the superclass through super, never through the overrides
     * above, so an override and its setter cannot call each other in a loop. In Glide the
     * superclass returns this object or a clone of it, and a clone made through Object.clone keeps
     * the runtime class ImageOptions, which keeps the cast valid.
     */
    @CheckResult
    public final ImageOptions setSizeMultiplier(float d) {
        return (ImageOptions) super.sizeMultiplier(d);
    }

    @CheckResult
    public final ImageOptions setSize(int i, int j) {
        return (ImageOptions) super.override(i, j);
    }

    @CheckResult
    public final ImageOptions setFrame(long l) {
        return (ImageOptions) super.frame(l);
    }

    @CheckResult
    public final ImageOptions setTheme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    @CheckResult
    public final ImageOptions setCompressFormat(Bitmap.CompressFormat compressformat) {
        return (ImageOptions) super.encodeFormat(compressformat);
    }

    @CheckResult
    public final ImageOptions setDecodeOption(com.bumptech.glide.load.DecodeFormat b) {
        return (ImageOptions) super.format(b);
    }

    @CheckResult
    public final ImageOptions setDownsample(DownsampleStrategy n) {
        return (ImageOptions) super.downsample(n);
    }

    @CheckResult
    public final <T> ImageOptions setOption(Option<T> j, T t) {
        return (ImageOptions) super.set(j, t);
    }

    /**
     * Copies onto this object, through super.apply, only the options that f1 has set; options f1
     * leaves unset keep their values here.
     */
    @CheckResult
    public final ImageOptions setRequestOptions(RequestOptions f1) {
        return (ImageOptions) super.apply(f1);
    }

    @CheckResult
    public final ImageOptions setPriority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @SafeVarargs
    @CheckResult
    public final ImageOptions setTransformations(com.bumptech.glide.load.Transformation<Bitmap>... n) {
        return (ImageOptions) super.transforms(n);
    }

    @CheckResult
    @Override
    public final RequestOptions error(int i) {
        return setErrorId(i);
    }

    @CheckResult
    @Override
    public final RequestOptions placeholder(Drawable drawable1) {
        return setPlaceholderDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final RequestOptions onlyRetrieveFromCache(boolean flag) {
        return setOnlyRetrieveFromCache(flag);
    }

    @CheckResult
    public final ImageOptions setDiskCache(DiskCacheStrategy h) {
        return (ImageOptions) super.diskCacheStrategy(h);
    }

    @CheckResult
    public final ImageOptions setSignature(com.bumptech.glide.load.Key h) {
        return (ImageOptions) super.signature(h);
    }

    @CheckResult
    public final ImageOptions setBitmapTransformation(com.bumptech.glide.load.Transformation<Bitmap> n) {
        // Goes to super.transform(n), which in Glide makes the transformation required, unlike
        // setOptionalTransformation below, which calls super.optionalTransform(n).
        return (ImageOptions) super.transform(n);
    }

    @CheckResult
    public final ImageOptions setResourceClass(Class<?> class1) {
        return (ImageOptions) super.decode(class1);
    }

    @CheckResult
    public final <T> ImageOptions setTransformation(Class<T> class1, com.bumptech.glide.load.Transformation<T> n) {
        return (ImageOptions) super.transform(class1, n);
    }

    /**
     * Narrows clone() to ImageOptions so callers need no cast; the cast of super.clone() holds for
     * the same runtime-class reason as the setters.
     */
    @Override
    @CheckResult
    public final ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @CheckResult
    @Override
    public final RequestOptions timeout(int i) {
        return setTimeout(i);
    }

    @CheckResult
    public final ImageOptions setFallbackDrawable(Drawable drawable1) {
        return (ImageOptions) super.fallback(drawable1);
    }

    @CheckResult
    public final ImageOptions setOptionalTransformation(com.bumptech.glide.load.Transformation<Bitmap> n) {
        return (ImageOptions) super.optionalTransform(n);
    }

    @CheckResult
    public final <T> ImageOptions setOptionalClassTransformation(Class<T> class1, com.bumptech.glide.load.Transformation<T> n) {
        return (ImageOptions) super.optionalTransform(class1, n);
    }

    @CheckResult
    public final ImageOptions setUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * In Glide a single override size is used for both width and height, so override(100) behaves
     * like override(100, 100).
     */
    @CheckResult
    @Override
    public final RequestOptions override(int i) {
        return setOverrideSize(i);
    }

    @CheckResult
    public final ImageOptions setErrorDrawable(Drawable drawable1) {
        return (ImageOptions) super.error(drawable1);
    }

    @CheckResult
    public final ImageOptions setUseAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @Override
    public final RequestOptions encodeQuality(int i) {
        return setEncodeQuality(i);
    }

    @CheckResult
    public final ImageOptions setPlaceholderDrawable(Drawable drawable1) {
        return (ImageOptions) super.placeholder(drawable1);
    }

    @CheckResult
    public final ImageOptions setOnlyRetrieveFromCache(boolean flag) {
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    public final ImageOptions setPlaceholderId(int i) {
        return (ImageOptions) super.placeholder(i);
    }

    @CheckResult
    public final ImageOptions setFallbackId(int i) {
        return (ImageOptions) super.fallback(i);
    }

    @CheckResult
    public final ImageOptions setErrorId(int i) {
        return (ImageOptions) super.error(i);
    }

    @CheckResult
    public final ImageOptions setTimeout(int i) {
        return (ImageOptions) super.timeout(i);
    }

    @CheckResult
    public final ImageOptions setOverrideSize(int i) {
        return (ImageOptions) super.override(i);
    }

    @CheckResult
    public final ImageOptions setEncodeQuality(int i) {
        return (ImageOptions) super.encodeQuality(i);
    }

    @CheckResult
    public final ImageOptions setDisallowHardwareConfig() {
        // setDisallowHardwareConfig through setCircleCrop each call one no-argument option of the superclass.
        return (ImageOptions) super.disallowHardwareConfig();
    }

    /**
     * In Glide the optional variants apply their transformation only to resource types it can
     * transform and skip the others. The plain variants, such as setCenterCrop, mark the
     * transformation as required.
     */
    @CheckResult
    public final ImageOptions setOptionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @CheckResult
    public final ImageOptions setCenterCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @CheckResult
    public final ImageOptions setOptionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    /**
     * In Glide dontTransform() clears the transformations set so far, so order matters:
     * setCenterCrop() followed by setDontTransform() leaves no crop, while the reverse order keeps
     * it.
     */
    @CheckResult
    public final ImageOptions setDontTransform() {
        return (ImageOptions) super.dontTransform();
    }

    @CheckResult
    public final ImageOptions setOptionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @CheckResult
    public final ImageOptions setDontAnimate() {
        // Sets the same flag that the shared dontAnimateOptions preset carries, but on this
        // instance rather than on a shared one.
        return (ImageOptions) super.dontAnimate();
    }

    @CheckResult
    public final ImageOptions setOptionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @CheckResult
    public final ImageOptions setFitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    @CheckResult
    public final ImageOptions setCenterInside() {
        return (ImageOptions) super.centerInside();
    }

    @CheckResult
    public final ImageOptions setCircleCrop() {
        return (ImageOptions) super.circleCrop();
    }
}
