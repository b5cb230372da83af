/*
 * Extends Glide's RequestBuilder so that load and option calls keep returning ImageRequestBuilder
 * and the inherited requestOptions field comes to hold an ImageOptions. Every apply-prefixed
 * option helper except applyRequestOptions takes the builder's options from getMutableOptions().
 * If they are already an ImageOptions, it calls the matching setter on them; otherwise it merges
 * the current requestOptions into a new ImageOptions and calls the setter there, and in both
 * branches it stores the result back in requestOptions and returns this builder. Load, listener,
 * thumbnail and transition helpers pass straight to RequestBuilder and cast its result, while
 * asFile() and getDownloadOnlyRequest() derive a File-typed builder from this one with
 * DOWNLOAD_ONLY_OPTIONS applied.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Subclass of RequestBuilder whose load and option methods return ImageRequestBuilder, so chained calls keep
 * this type. Every option change made here is written into the inherited field requestOptions as an
 * ImageOptions.
 */
public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so a first builder can only be created from inside this package; the Glide
     * instance, request manager, result class and context pass unchanged to RequestBuilder.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestmanager, Class<TranscodeType> class1, Context context) {
        super(glide, requestmanager, class1, context);
    }

    /**
     * Used by asFile() and getDownloadOnlyRequest() to derive a builder with another result type from this one.
     */
    private ImageRequestBuilder(Class<TranscodeType> class1, RequestBuilder<?> k1) {
        // class1 becomes the new result type, while the rest of the starting state comes from k1
        // through the RequestBuilder constructor.
        super(class1, k1);
    }

    // Options that are already ImageOptions are changed directly, others are first copied into new ImageOptions
    private ImageRequestBuilder<TranscodeType> applyPlaceholderId(int resourceId) {
        // The setter's return value is stored in requestOptions before this builder is returned. Dropping it
        // would lose the change whenever a setter returns a different object, which is why the
        // setters carry @CheckResult.
        if (getMutableOptions() instanceof ImageOptions) {
            // The setter's result becomes requestOptions; in Glide that result is the mutable
            // options object itself, or a clone of it when auto-clone is on.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setPlaceholderId(resourceId);
        } else {
            // This branch tests getMutableOptions() but merges field requestOptions, so both must refer to
            // the current options for the merge to start from them. Afterwards requestOptions holds an ImageOptions.
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setPlaceholderId(resourceId);
        }
        // Returning this rather than a new builder makes the change visible through every
        // reference to the same builder, so a builder shared between two requests shares their
        // option changes too.
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applySize(int width, int height) {
        // In Glide, getMutableOptions() hands back a clone while requestOptions is still the
        // request manager's default options, so the shared defaults are not changed by the setter.
        // Once requestOptions is a separate ImageOptions, the setter works on it directly.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setSize(width, height);
        } else {
            // For example, if requestOptions is a plain RequestOptions carrying centerCrop,
            // applySize(100, 200) merges the crop into a new ImageOptions, sets 100 by 200 and
            // stores the result. A following applyFrame call then takes the instanceof branch.
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setSize(width, height);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFrame(long l) {
        // In Glide the frame is a time in microseconds, used when a still image is decoded from a
        // video.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setFrame(l);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setFrame(l);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyTheme(Resources.Theme theme) {
        // The theme is stored in the options for Glide to use when it resolves drawable resources.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setTheme(theme);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setTheme(theme);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCompressFormat(Bitmap.CompressFormat compressformat) {
        // Chooses the format Glide uses when it encodes bitmaps for this request.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setCompressFormat(compressformat);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setCompressFormat(compressformat);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFallbackDrawable(Drawable drawable1) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setFallbackDrawable(drawable1);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setFallbackDrawable(drawable1);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDiskCache(DiskCacheStrategy h) {
        // The strategy decides which data Glide writes to and reads from the disk cache for this
        // request; applyOnlyRetrieveFromCache further down limits the request to cached data.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDiskCache(h);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDiskCache(h);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDecodeOption(com.bumptech.glide.load.DecodeFormat decodeOption) {
        // Passes the DecodeFormat on to super.format by way of ImageOptions.setDecodeOption.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDecodeOption(decodeOption);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDecodeOption(decodeOption);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDownsample(DownsampleStrategy n) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDownsample(n);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDownsample(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applySignature(com.bumptech.glide.load.Key h) {
        // The key becomes part of Glide's cache key, so changing it makes the request miss entries
        // stored under the old key.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setSignature(h);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setSignature(h);
        }
        return this;
    }

    private <T> ImageRequestBuilder<TranscodeType> applyOption(Option<T> option, T value) {
        if (getMutableOptions() instanceof ImageOptions) {
            // T binds value to the Option's type at compile time, as in ImageOptions.setOption, so
            // both branches pass the pair on unchanged.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOption(option, value);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOption(option, value);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyBitmapTransformation(com.bumptech.glide.load.Transformation<Bitmap> n) {
        if (getMutableOptions() instanceof ImageOptions) {
            // The transformation is applied as required through
            // ImageOptions.setBitmapTransformation; applyOptionalTransformation below is the
            // variant that skips types it cannot transform.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setBitmapTransformation(n);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setBitmapTransformation(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyPriority(Priority priority) {
        // The priority orders this request against others waiting to load.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setPriority(priority);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setPriority(priority);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyResourceClass(Class<?> class1) {
        // class1 ends in super.decode, which sets the resource class to decode into; it does not
        // change this builder's TranscodeType.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setResourceClass(class1);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setResourceClass(class1);
        }
        return this;
    }

    private <T> ImageRequestBuilder<TranscodeType> applyTransformation(Class<T> class1, com.bumptech.glide.load.Transformation<T> n) {
        if (getMutableOptions() instanceof ImageOptions) {
            // Applies n only to resources of class1 and marks it as required;
            // applyOptionalClassTransformation is the optional form.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setTransformation(class1, n);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setTransformation(class1, n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyUseUnlimitedSourceGeneratorsPool(boolean flag) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setUseUnlimitedSourceGeneratorsPool(flag);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setUseUnlimitedSourceGeneratorsPool(flag);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyTransformations(com.bumptech.glide.load.Transformation<Bitmap>... ans) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setTransformations(ans);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setTransformations(ans);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applySizeMultiplier(float v) {
        if (getMutableOptions() instanceof ImageOptions) {
            // In Glide the multiplier scales the target size and must lie between 0 and 1, or the
            // superclass throws IllegalArgumentException. For example, 0.5 on a 200 by 100 target
            // decodes at 100 by 50.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setSizeMultiplier(v);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setSizeMultiplier(v);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFallbackId(int fallbackId) {
        // The fallback resource is shown when the model is null, unlike the error resource set by
        // applyErrorId.
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setFallbackId(fallbackId);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setFallbackId(fallbackId);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyErrorDrawable(Drawable drawable) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setErrorDrawable(drawable);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setErrorDrawable(drawable);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> loadUri(Uri uri) {
        // Each load method casts the super result. This holds only while RequestBuilder returns this builder or
        // another ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalTransformation(com.bumptech.glide.load.Transformation<Bitmap> n) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalTransformation(n);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalTransformation(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> setRequestListener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Replaces nothing in requestOptions; the listener is handed straight to RequestBuilder, unlike the option methods
        // above.
        return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
    }

    private ImageRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions f1) {
        // Goes to RequestBuilder's own apply through super, so the public override apply below is not re-entered.
        return (ImageRequestBuilder<TranscodeType>) super.apply(f1);
    }

    /**
     * Hands k1 to RequestBuilder as the thumbnail request; this method does not turn k1's own
     * options into ImageOptions.
     */
    private ImageRequestBuilder<TranscodeType> thumbnailBuilder(RequestBuilder<TranscodeType> k1) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(k1);
    }

    /**
     * Transitions are held by RequestBuilder outside requestOptions, so this call goes straight to
     * super.transition and never through ImageOptions.
     */
    private ImageRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> m) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(m);
    }

    private ImageRequestBuilder<TranscodeType> loadFile(File file) {
        return (ImageRequestBuilder<TranscodeType>) super.load(file);
    }

    private <T> ImageRequestBuilder<TranscodeType> applyOptionalClassTransformation(Class<T> class1, com.bumptech.glide.load.Transformation<T> n) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalClassTransformation(class1, n);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalClassTransformation(class1, n);
        }
        return this;
    }

    /**
     * Glide treats an Integer model as an Android resource id, so a drawable resource can be
     * loaded through the same chain.
     */
    private ImageRequestBuilder<TranscodeType> loadInteger(Integer integer) {
        return (ImageRequestBuilder<TranscodeType>) super.load(integer);
    }

    private ImageRequestBuilder<TranscodeType> loadObject(Object obj) {
        // Any model type goes to RequestBuilder's load(Object); the typed load helpers around it
        // reach the matching overloads instead.
        return (ImageRequestBuilder<TranscodeType>) super.load(obj);
    }

    private ImageRequestBuilder<TranscodeType> loadString(String s) {
        return (ImageRequestBuilder<TranscodeType>) super.load(s);
    }

    @Deprecated
    private ImageRequestBuilder<TranscodeType> loadUrl(URL url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }

    private ImageRequestBuilder<TranscodeType> applyUseAnimationPool(boolean flag) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setUseAnimationPool(flag);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setUseAnimationPool(flag);
        }
        return this;
    }

    /**
     * In Glide, loading a byte array also turns off disk and memory caching unless those options
     * were set earlier in the chain, in which case they are kept.
     */
    private ImageRequestBuilder<TranscodeType> loadBytes(byte[] abyte) {
        return (ImageRequestBuilder<TranscodeType>) super.load(abyte);
    }

    /**
     * The float is a fraction of the main request's size, which Glide checks lies between 0 and 1.
     * For example, 0.25 loads a thumbnail at a quarter of the full width and height.
     */
    private ImageRequestBuilder<TranscodeType> thumbnailSize(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    private ImageRequestBuilder<TranscodeType> applyErrorId(int errorId) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setErrorId(errorId);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setErrorId(errorId);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyPlaceholderDrawable(Drawable drawable) {
        if (getMutableOptions() instanceof ImageOptions) {
            // The placeholder is shown while the load runs.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setPlaceholderDrawable(drawable);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setPlaceholderDrawable(drawable);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean flag) {
        if (getMutableOptions() instanceof ImageOptions) {
            // With the flag set, Glide fails the load instead of fetching the data when it is not
            // in the cache.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOnlyRetrieveFromCache(flag);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOnlyRetrieveFromCache(flag);
        }
        return this;
    }

    /**
     * Passed on through ImageOptions.setTimeout to super.timeout, which in Glide takes the network
     * timeout in milliseconds.
     */
    private ImageRequestBuilder<TranscodeType> applyTimeout(int timeout) {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setTimeout(timeout);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setTimeout(timeout);
        }
        return this;
    }

    @CheckResult
    private ImageRequestBuilder<File> asFile() {
        // The new File builder takes the options held in DOWNLOAD_ONLY_OPTIONS, not the ImageOptions in requestOptions.
        // asFile() and getDownloadOnlyRequest() have the same body and must be kept identical.
        return new ImageRequestBuilder<File>(File.class, this).applyRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    private ImageRequestBuilder<TranscodeType> applyOverrideSize(int retry) {
        if (getMutableOptions() instanceof ImageOptions) {
            // retry is passed on as the single override size, which Glide uses for both width and
            // height, so applyOverrideSize(100) asks for 100 by 100.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOverrideSize(retry);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOverrideSize(retry);
        }
        return this;
    }

    /**
     * The no-argument flag methods follow the same rule: the result is kept in requestOptions, and options not
     * yet held as ImageOptions are first passed through setRequestOptions.
     */
    private ImageRequestBuilder<TranscodeType> applyDisallowHardwareConfig() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDisallowHardwareConfig();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDisallowHardwareConfig();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyEncodeQuality(int retryCount) {
        if (getMutableOptions() instanceof ImageOptions) {
            // retryCount is passed on unchanged as the encode quality through
            // ImageOptions.setEncodeQuality.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setEncodeQuality(retryCount);
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setEncodeQuality(retryCount);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalCenterCrop() {
        if (getMutableOptions() instanceof ImageOptions) {
            // applyOptionalCenterCrop leaves types Glide cannot transform untouched, while
            // applyCenterCrop below makes the crop required.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalCenterCrop();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalCenterCrop();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCenterCrop() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setCenterCrop();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setCenterCrop();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalFitCenter() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalFitCenter();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalFitCenter();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDontTransform() {
        if (getMutableOptions() instanceof ImageOptions) {
            // Because Glide's dontTransform clears earlier transformations, applyCenterCrop
            // followed by applyDontTransform ends with no transformation, while the reverse order
            // keeps the crop.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDontTransform();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDontTransform();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalCenterInside() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalCenterInside();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalCenterInside();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDontAnimate() {
        if (getMutableOptions() instanceof ImageOptions) {
            // Sets the same flag that the shared dontAnimateOptions preset in ImageOptions
            // carries, but on this builder's own options.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setDontAnimate();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setDontAnimate();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalCircleCrop() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setOptionalCircleCrop();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setOptionalCircleCrop();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFitCenter() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setFitCenter();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setFitCenter();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCenterInside() {
        if (getMutableOptions() instanceof ImageOptions) {
            this.requestOptions = ((ImageOptions) getMutableOptions()).setCenterInside();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setCenterInside();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCircleCrop() {
        if (getMutableOptions() instanceof ImageOptions) {
            // Writes a circle crop into the options; as with the other transformation helpers, a
            // later applyDontTransform removes it again.
            this.requestOptions = ((ImageOptions) getMutableOptions()).setCircleCrop();
        } else {
            this.requestOptions = new ImageOptions().setRequestOptions(requestOptions).setCircleCrop();
        }
        return this;
    }

    @CheckResult
    private ImageRequestBuilder<TranscodeType> copy() {
        // copy() and clone() both depend on super.clone() returning an ImageRequestBuilder for the
        // cast to hold.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @Override
    protected final RequestBuilder<File> getDownloadOnlyRequest() {
        // Overrides RequestBuilder's getDownloadOnlyRequest() with the same body as asFile(), so callers
        // through RequestBuilder also get an ImageRequestBuilder built from DOWNLOAD_ONLY_OPTIONS.
        return new ImageRequestBuilder<File>(File.class, this).applyRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Merges f1 by way of applyRequestOptions and RequestBuilder's apply. It does not itself
     * convert requestOptions to ImageOptions; the next apply-prefixed helper does that if needed.
     */
    @Override
    public final RequestBuilder<TranscodeType> apply(RequestOptions f1) {
        return applyRequestOptions(f1);
    }

    @Override
    @CheckResult
    public final ImageRequestBuilder<TranscodeType> clone() {
        // Narrows clone() to ImageRequestBuilder for callers outside the class; the private copy()
        // returns the same thing.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
