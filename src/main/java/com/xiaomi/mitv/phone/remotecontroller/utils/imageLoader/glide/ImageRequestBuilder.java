package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;

import com.bumptech.glide.d.b.h;
import com.bumptech.glide.d.d.a.n;
import com.bumptech.glide.d.j;
import com.bumptech.glide.h.f;
import com.bumptech.glide.i_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

import java.io.File;
import java.net.URL;

/**
 * Subclass of k whose load and option methods return ImageRequestBuilder, so chained calls keep
 * this type. Every option change made here is written into the inherited field b as an
 * ImageOptions.
 */
public final class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package can create a builder from a glide instance and
     * request manager.
     */
    ImageRequestBuilder(com.bumptech.glide.d_2 glide, l requestmanager, Class<TranscodeType> class1) {
        super(glide, requestmanager, class1);
    }

    /**
     * Used by asFile() and d() to derive a builder with another result type from this one.
     */
    private ImageRequestBuilder(Class<TranscodeType> class1, k<?> k1) {
        super(class1, k1);
    }

    // Options that are already ImageOptions are changed directly, others are first copied into new ImageOptions
    private ImageRequestBuilder<TranscodeType> applyResourceId(int resourceId) {
        // The setter's return value is stored in b before this builder is returned. Dropping it
        // would lose the change whenever a setter returns a different object, which is why the
        // setters carry @CheckResult.
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setResourceId(resourceId);
        } else {
            // This branch tests a() but merges field b, so both must refer to the current options
            // for the merge to start from them. Afterwards b holds an ImageOptions.
            this.b = new ImageOptions().setRequestOptions(b).setResourceId(resourceId);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applySize(int width, int height) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setSize(width, height);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setSize(width, height);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyLong(long l) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setLong(l);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setLong(l);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyTheme(Resources.Theme theme) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setTheme(theme);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setTheme(theme);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCompressFormat(Bitmap.CompressFormat compressformat) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setCompressFormat(compressformat);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setCompressFormat(compressformat);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFallbackDrawable(Drawable drawable1) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setFallbackDrawable(drawable1);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setFallbackDrawable(drawable1);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDiskCache(h h) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setDiskCache(h);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setDiskCache(h);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDecodeOption(com.bumptech.glide.d.b_2 decodeOption) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setDecodeOption(decodeOption);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setDecodeOption(decodeOption);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyDownsample(n n) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setDownsample(n);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setDownsample(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyCacheStrategy(com.bumptech.glide.d.h h) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setCacheStrategy(h);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setCacheStrategy(h);
        }
        return this;
    }

    private <T> ImageRequestBuilder<TranscodeType> applyOption(j<T> j2, T t) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setOption(j2, t);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setOption(j2, t);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyBitmapTransformation(com.bumptech.glide.d.n<Bitmap> n) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setBitmapTransformation(n);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setBitmapTransformation(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyPriority(i_2 priority) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setPriority(priority);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setPriority(priority);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyResourceClass(Class<?> class1) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setResourceClass(class1);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setResourceClass(class1);
        }
        return this;
    }

    private <T> ImageRequestBuilder<TranscodeType> applyTransformation(Class<T> class1, com.bumptech.glide.d.n<T> n) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setTransformation(class1, n);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setTransformation(class1, n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyBoolean(boolean flag) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setBoolean(flag);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setBoolean(flag);
        }
        return this;
    }

    /**
     * Same pattern as the single-transformation method. The array goes through as one argument, so
     * an empty array reaches setTransformations unchanged.
     */
    private ImageRequestBuilder<TranscodeType> applyTransformations(com.bumptech.glide.d.n<Bitmap>... ans) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setTransformations(ans);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setTransformations(ans);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFloat(float v) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setFloat(v);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setFloat(v);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFallbackId(int fallbackId) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setFallbackId(fallbackId);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setFallbackId(fallbackId);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyErrorDrawable(Drawable drawable) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setErrorDrawable(drawable);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setErrorDrawable(drawable);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> loadUri(Uri uri) {
        // Each load method casts the super result. This holds only while k returns this builder or
        // another ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>) super.a(uri);
    }

    private ImageRequestBuilder<TranscodeType> applyOptionalTransformation(com.bumptech.glide.d.n<Bitmap> n) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setOptionalTransformation(n);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setOptionalTransformation(n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> setRequestListener(com.bumptech.glide.h.e_2<TranscodeType> listener) {
        // Replaces nothing in b; the listener is handed straight to k, unlike the option methods
        // above.
        return (ImageRequestBuilder<TranscodeType>) super.a(listener);
    }

    private ImageRequestBuilder<TranscodeType> applyRequestOptions(f f1) {
        // Goes to k's own a(f) through super, so the public override a(f) below is not re-entered.
        return (ImageRequestBuilder<TranscodeType>) super.a(f1);
    }

    private ImageRequestBuilder<TranscodeType> thumbnail(k<TranscodeType> k1) {
        return (ImageRequestBuilder<TranscodeType>) super.a(k1);
    }

    private ImageRequestBuilder<TranscodeType> transitionOptions(m<?, ? super TranscodeType> m) {
        return (ImageRequestBuilder<TranscodeType>) super.a(m);
    }

    private ImageRequestBuilder<TranscodeType> loadFile(File file) {
        return (ImageRequestBuilder<TranscodeType>) super.a(file);
    }

    private <T> ImageRequestBuilder<TranscodeType> applyOptionalClassTransformation(Class<T> class1, com.bumptech.glide.d.n<T> n) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setOptionalClassTransformation(class1, n);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setOptionalClassTransformation(class1, n);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> loadInteger(Integer integer) {
        return (ImageRequestBuilder<TranscodeType>) super.a(integer);
    }

    private ImageRequestBuilder<TranscodeType> loadObject(Object obj) {
        return (ImageRequestBuilder<TranscodeType>) super.a(obj);
    }

    private ImageRequestBuilder<TranscodeType> loadString(String s) {
        return (ImageRequestBuilder<TranscodeType>) super.a(s);
    }

    @Deprecated
    private ImageRequestBuilder<TranscodeType> loadUrl(URL url) {
        return (ImageRequestBuilder<TranscodeType>) super.a(url);
    }

    private ImageRequestBuilder<TranscodeType> applyBooleanFlag(boolean flag) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setBooleanFlag(flag);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setBooleanFlag(flag);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> loadBytes(byte[] abyte) {
        return (ImageRequestBuilder<TranscodeType>) super.a(abyte);
    }

    private ImageRequestBuilder<TranscodeType> loadFloat(float v) {
        return (ImageRequestBuilder<TranscodeType>) super.a(v);
    }

    private ImageRequestBuilder<TranscodeType> applyErrorId(int errorId) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setErrorId(errorId);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setErrorId(errorId);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyPlaceholderDrawable(Drawable drawable) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setPlaceholderDrawable(drawable);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setPlaceholderDrawable(drawable);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlag(boolean flag) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setFlag(flag);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setFlag(flag);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyTimeout(int timeout) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setTimeout(timeout);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setTimeout(timeout);
        }
        return this;
    }

    @CheckResult
    private ImageRequestBuilder<File> asFile() {
        // The new File builder takes the options held in field a, not the ImageOptions in b.
        // asFile() and d() have the same body and must be kept identical.
        return new ImageRequestBuilder<File>(File.class, this).applyRequestOptions(a);
    }

    private ImageRequestBuilder<TranscodeType> applyRetry(int retry) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setRetry(retry);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setRetry(retry);
        }
        return this;
    }

    /**
     * The no-argument flag methods follow the same rule: the result is kept in b, and options not
     * yet held as ImageOptions are first passed through setRequestOptions.
     */
    private ImageRequestBuilder<TranscodeType> applyFlagP() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagP();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagP();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyRetryCount(int retryCount) {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).setRetryCount(retryCount);
        } else {
            this.b = new ImageOptions().setRequestOptions(b).setRetryCount(retryCount);
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagQ() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagQ();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagQ();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagR() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagR();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagR();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagS() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagS();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagS();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagT() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagT();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagT();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagU() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagU();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagU();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagV() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagV();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagV();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagW() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagW();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagW();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagX() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagX();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagX();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagY() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagY();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagY();
        }
        return this;
    }

    private ImageRequestBuilder<TranscodeType> applyFlagZ() {
        if (a() instanceof ImageOptions) {
            this.b = ((ImageOptions) a()).flagZ();
        } else {
            this.b = new ImageOptions().setRequestOptions(b).flagZ();
        }
        return this;
    }

    @CheckResult
    private ImageRequestBuilder<TranscodeType> copy() {
        // copy() and clone() both depend on super.b() returning an ImageRequestBuilder for the
        // cast to hold.
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }

    @CheckResult
    @Override
    protected final k d() {
        // Overrides k's d() with the same body as asFile(), so callers through k also get an
        // ImageRequestBuilder built from field a.
        return new ImageRequestBuilder<File>(File.class, this).applyRequestOptions(a);
    }

    @Override
    public final k a(f f1) {
        return applyRequestOptions(f1);
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }
}
