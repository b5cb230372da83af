package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.d.b.h;
import com.bumptech.glide.d.d.a.n;
import com.bumptech.glide.d.j;
import com.bumptech.glide.h.f;
import com.bumptech.glide.i_2;

/**
 * Subclass of f whose setters all return ImageOptions, so chained calls keep this type. Each
 * override of an f method only forwards to a named setter, and each named setter calls the
 * matching super method and casts the result back. That cast holds only while the superclass hands
 * back an ImageOptions when called on an ImageOptions.
 */
public final class ImageOptions extends f implements Cloneable {
    // Shared instances, created on first use by the static factories below
    private static ImageOptions dontTransformOptions;
    private static ImageOptions dontAnimateOptions;
    private static ImageOptions centerCropOptions;
    private static ImageOptions fitCenterOptions;
    private static ImageOptions centerInsideOptions;
    private static ImageOptions circleCropOptions;

    @CheckResult
    private static ImageOptions dontTransform() {
        // The first caller builds the instance and every later caller gets that same object back,
        // in whatever state it is in by then.
        if (dontTransformOptions == null) {
            // The cached instances differ only in which no-argument superclass method runs before
            // o(): g() here, i(), e(), k(), l() and m() in the others.
            dontTransformOptions = (ImageOptions) ((ImageOptions) new ImageOptions().g()).o();
        }

        return dontTransformOptions;
    }

    @CheckResult
    private static ImageOptions dontAnimate() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions = (ImageOptions) ((ImageOptions) new ImageOptions().i()).o();
        }

        return dontAnimateOptions;
    }


    @CheckResult
    private static ImageOptions centerCrop() {
        if (centerCropOptions == null) {
            centerCropOptions = (ImageOptions) ((ImageOptions) new ImageOptions().e()).o();
        }

        return centerCropOptions;
    }


    @CheckResult
    private static ImageOptions fitCenter() {
        if (fitCenterOptions == null) {
            fitCenterOptions = (ImageOptions) ((ImageOptions) new ImageOptions().k()).o();
        }

        return fitCenterOptions;
    }

    @CheckResult
    private static ImageOptions centerInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = (ImageOptions) ((ImageOptions) new ImageOptions().l()).o();
        }

        return centerInsideOptions;
    }


    @CheckResult
    private static ImageOptions circleCrop() {
        if (circleCropOptions == null) {
            circleCropOptions = (ImageOptions) ((ImageOptions) new ImageOptions().m()).o();
        }

        return circleCropOptions;
    }



    @CheckResult
    private ImageOptions copy() {
        // copy() and clone() both go through super.b(), so they must stay in step if either
        // changes.
        return (ImageOptions) super.b();
    }

    private ImageOptions copyN() {
        return (ImageOptions) super.n();
    }

    private ImageOptions copyO() {
        return (ImageOptions) super.o();
    }

    @CheckResult
    private static ImageOptions create(float d) {
        // Each create factory starts from a new ImageOptions, never from a cached shared instance,
        // so its one setting affects only the returned object.
        return new ImageOptions().setFloat(d);
    }

    @CheckResult
    private static ImageOptions create(int i, int j) {
        return new ImageOptions().setSize(i, j);
    }

    @CheckResult
    private static ImageOptions create(long l) {
        return new ImageOptions().setLong(l);
    }

    @CheckResult
    private static ImageOptions create(Bitmap.CompressFormat compressformat) {
        return new ImageOptions().setCompressFormat(compressformat);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.d.b_2 b) {
        return new ImageOptions().setDecodeOption(b);
    }

    @CheckResult
    private static ImageOptions create(n n) {
        return new ImageOptions().setDownsample(n);
    }

    @CheckResult
    private static <T> ImageOptions create(j<T> j, T t) {
        return new ImageOptions().setOption(j, t);
    }

    @CheckResult
    private static ImageOptions create(i_2 priority) {
        return new ImageOptions().setPriority(priority);
    }

    @CheckResult
    private static ImageOptions create(h h) {
        return new ImageOptions().setDiskCache(h);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.d.h h) {
        return new ImageOptions().setCacheStrategy(h);
    }

    @CheckResult
    private static ImageOptions create(Class<?> class1) {
        return new ImageOptions().setResourceClass(class1);
    }

    @CheckResult
    private static ImageOptions create(com.bumptech.glide.d.n<Bitmap> n) {
        return new ImageOptions().setBitmapTransformation(n);
    }

    @CheckResult
    private static ImageOptions createFallbackDrawable(Drawable drawable1) {
        return new ImageOptions().setFallbackDrawable(drawable1);
    }

    @CheckResult
    private static ImageOptions create(boolean flag) {
        return new ImageOptions().setFlag(flag);
    }

    @CheckResult
    private static ImageOptions createPlaceholderDrawable(Drawable drawable1) {
        return new ImageOptions().setPlaceholderDrawable(drawable1);
    }

    @CheckResult
    private static ImageOptions createResourceId(int i) {
        return new ImageOptions().setResourceId(i);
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
    private static ImageOptions createRetryCount(int i) {
        return new ImageOptions().setRetryCount(i);
    }

    @CheckResult
    private static ImageOptions createRetry(int i) {
        return new ImageOptions().setRetry(i);
    }

    /**
     * The named setters call super explicitly, and that must stay so. Calling this.a(...) from a
     * setter would land back in these overrides and loop without end.
     */
    @CheckResult
    @Override
    public final f a(Bitmap.CompressFormat compressformat) {
        return setCompressFormat(compressformat);
    }

    @CheckResult
    @Override
    public final f a(float f1) {
        return setFloat(f1);
    }

    @CheckResult
    @Override
    public final f a(int i) {
        // The int overloads differ only by name: a goes to setResourceId, b to setFallbackId, c to
        // setErrorId, d to setTimeout, e to setRetry and f to setRetryCount. Each setter calls the
        // super method of the same letter, so the pairs must stay matched.
        return setResourceId(i);
    }

    @CheckResult
    @Override
    public final f a(int i, int j) {
        return setSize(i, j);
    }

    @CheckResult
    @Override
    public final f a(long l) {
        return setLong(l);
    }

    @CheckResult
    @Override
    public final f a(Resources.Theme theme) {
        return setTheme(theme);
    }

    @CheckResult
    @Override
    public final f a(Drawable drawable1) {
        // The Drawable overloads split the same way: a goes to setFallbackDrawable, b to
        // setErrorDrawable and c to setPlaceholderDrawable.
        return setFallbackDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final f a(com.bumptech.glide.d.b_2 b) {
        return setDecodeOption(b);
    }

    @CheckResult
    @Override
    public final f a(n n) {
        return setDownsample(n);
    }

    @CheckResult
    @Override
    public final f a(j j, Object o) {
        return setOption(j, o);
    }

    @CheckResult
    @Override
    public final f a(com.bumptech.glide.d.n n) {
        // The raw n is passed to the generic setBitmapTransformation as an unchecked conversion,
        // so nothing here checks its type argument.
        return setBitmapTransformation(n);
    }

    @CheckResult
    @Override
    public final f a(f f1) {
        return setRequestOptions(f1);
    }

    @CheckResult
    @Override
    public final f a(i_2 priority) {
        return setPriority(priority);
    }

    @CheckResult
    @Override
    public final f a(Class class1, com.bumptech.glide.d.n n) {
        return setTransformation(class1, n);
    }

    @CheckResult
    @Override
    public final f a(boolean flag) {
        // The boolean overloads split as a to setBoolean, b to setBooleanFlag and c to setFlag.
        return setBoolean(flag);
    }

    @SafeVarargs
    @CheckResult
    @Override
    public final f a(com.bumptech.glide.d.n<Bitmap>... n) {
        // @SafeVarargs is allowed here only because the method is final; the array is passed on
        // unchanged.
        return setTransformations(n);
    }

    @CheckResult
    @Override
    public final f b(int i) {
        return setFallbackId(i);
    }

    @CheckResult
    @Override
    public final f b(Drawable drawable1) {
        return setErrorDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final f b(h h) {
        return setDiskCache(h);
    }

    @CheckResult
    @Override
    public final f b(com.bumptech.glide.d.h h) {
        return setCacheStrategy(h);
    }

    @CheckResult
    @Override
    public final f b(com.bumptech.glide.d.n n) {
        return setOptionalTransformation(n);
    }

    @CheckResult
    @Override
    public final f b(Class class1) {
        return setResourceClass(class1);
    }

    @CheckResult
    @Override
    public final f b(Class class1, com.bumptech.glide.d.n n) {
        return setOptionalClassTransformation(class1, n);
    }

    @CheckResult
    @Override
    public final f b(boolean flag) {
        return setBooleanFlag(flag);
    }

    @CheckResult
    public final ImageOptions setFloat(float d) {
        return (ImageOptions) super.a(d);
    }

    @CheckResult
    public final ImageOptions setSize(int i, int j) {
        return (ImageOptions) super.a(i, j);
    }

    @CheckResult
    public final ImageOptions setLong(long l) {
        return (ImageOptions) super.a(l);
    }

    @CheckResult
    public final ImageOptions setTheme(Resources.Theme theme) {
        return (ImageOptions) super.a(theme);
    }

    @CheckResult
    public final ImageOptions setCompressFormat(Bitmap.CompressFormat compressformat) {
        return (ImageOptions) super.a(compressformat);
    }

    @CheckResult
    public final ImageOptions setDecodeOption(com.bumptech.glide.d.b_2 b) {
        return (ImageOptions) super.a(b);
    }

    @CheckResult
    public final ImageOptions setDownsample(n n) {
        return (ImageOptions) super.a(n);
    }

    @CheckResult
    public final <T> ImageOptions setOption(j<T> j, T t) {
        return (ImageOptions) super.a(j, t);
    }

    @CheckResult
    public final ImageOptions setRequestOptions(f f1) {
        return (ImageOptions) super.a(f1);
    }

    @CheckResult
    public final ImageOptions setPriority(i_2 priority) {
        return (ImageOptions) super.a(priority);
    }

    @SafeVarargs
    @CheckResult
    public final ImageOptions setTransformations(com.bumptech.glide.d.n<Bitmap>... n) {
        return (ImageOptions) super.a(n);
    }

    @CheckResult
    @Override
    public final f c(int i) {
        return setErrorId(i);
    }

    @CheckResult
    @Override
    public final f c(Drawable drawable1) {
        return setPlaceholderDrawable(drawable1);
    }

    @CheckResult
    @Override
    public final f c(boolean flag) {
        return setFlag(flag);
    }

    @CheckResult
    public final ImageOptions setDiskCache(h h) {
        return (ImageOptions) super.b(h);
    }

    @CheckResult
    public final ImageOptions setCacheStrategy(com.bumptech.glide.d.h h) {
        return (ImageOptions) super.b(h);
    }

    @CheckResult
    public final ImageOptions setBitmapTransformation(com.bumptech.glide.d.n<Bitmap> n) {
        return (ImageOptions) super.a(n);
    }

    @CheckResult
    public final ImageOptions setResourceClass(Class<?> class1) {
        return (ImageOptions) super.b(class1);
    }

    @CheckResult
    public final <T> ImageOptions setTransformation(Class<T> class1, com.bumptech.glide.d.n<T> n) {
        return (ImageOptions) super.a(class1, n);
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        // Makes the same call as copy(); the shown body never throws CloneNotSupportedException
        // itself.
        return (ImageOptions) super.b();
    }

    @CheckResult
    @Override
    public final f d(int i) {
        return setTimeout(i);
    }

    @CheckResult
    public final ImageOptions setFallbackDrawable(Drawable drawable1) {
        return (ImageOptions) super.a(drawable1);
    }

    @CheckResult
    public final ImageOptions setOptionalTransformation(com.bumptech.glide.d.n<Bitmap> n) {
        return (ImageOptions) super.b(n);
    }

    @CheckResult
    public final <T> ImageOptions setOptionalClassTransformation(Class<T> class1, com.bumptech.glide.d.n<T> n) {
        return (ImageOptions) super.b(class1, n);
    }

    @CheckResult
    public final ImageOptions setBoolean(boolean flag) {
        return (ImageOptions) super.a(flag);
    }

    @CheckResult
    @Override
    public final f e(int i) {
        return setRetry(i);
    }

    @CheckResult
    public final ImageOptions setErrorDrawable(Drawable drawable1) {
        return (ImageOptions) super.b(drawable1);
    }

    @CheckResult
    public final ImageOptions setBooleanFlag(boolean flag) {
        return (ImageOptions) super.b(flag);
    }

    @CheckResult
    @Override
    public final f f(int i) {
        return setRetryCount(i);
    }

    @CheckResult
    public final ImageOptions setPlaceholderDrawable(Drawable drawable1) {
        return (ImageOptions) super.c(drawable1);
    }

    @CheckResult
    public final ImageOptions setFlag(boolean flag) {
        return (ImageOptions) super.c(flag);
    }

    @CheckResult
    public final ImageOptions setResourceId(int i) {
        return (ImageOptions) super.a(i);
    }

    @CheckResult
    public final ImageOptions setFallbackId(int i) {
        return (ImageOptions) super.b(i);
    }

    @CheckResult
    public final ImageOptions setErrorId(int i) {
        return (ImageOptions) super.c(i);
    }

    @CheckResult
    public final ImageOptions setTimeout(int i) {
        return (ImageOptions) super.d(i);
    }

    @CheckResult
    public final ImageOptions setRetry(int i) {
        return (ImageOptions) super.e(i);
    }

    @CheckResult
    public final ImageOptions setRetryCount(int i) {
        return (ImageOptions) super.f(i);
    }

    @CheckResult
    public final ImageOptions flagP() {
        // flagP through flagZ map in order onto super.c() through super.m(), one letter each, with
        // no arguments.
        return (ImageOptions) super.c();
    }

    @CheckResult
    public final ImageOptions flagQ() {
        return (ImageOptions) super.d();
    }

    @CheckResult
    public final ImageOptions flagR() {
        return (ImageOptions) super.e();
    }

    @CheckResult
    public final ImageOptions flagS() {
        return (ImageOptions) super.f();
    }

    @CheckResult
    public final ImageOptions flagT() {
        return (ImageOptions) super.g();
    }

    @CheckResult
    public final ImageOptions flagU() {
        return (ImageOptions) super.h();
    }

    @CheckResult
    public final ImageOptions flagV() {
        return (ImageOptions) super.i();
    }

    @CheckResult
    public final ImageOptions flagW() {
        return (ImageOptions) super.j();
    }

    @CheckResult
    public final ImageOptions flagX() {
        return (ImageOptions) super.k();
    }

    @CheckResult
    public final ImageOptions flagY() {
        return (ImageOptions) super.l();
    }

    @CheckResult
    public final ImageOptions flagZ() {
        return (ImageOptions) super.m();
    }
}
