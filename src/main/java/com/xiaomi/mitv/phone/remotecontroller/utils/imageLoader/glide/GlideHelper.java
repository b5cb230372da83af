/*
 * Thin static wrappers over Glide. They cover request managers for an Activity, framework or
 * support Fragment, FragmentActivity, View or Context, the photo cache directory, and getting,
 * replacing or tearing down the Glide instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideHelper {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private GlideHelper() {
    }

    /**
     * Each with overload casts Glide's RequestManager to GlideRequestManager, which throws
     * ClassCastException if the manager is not of that type. The manager follows the lifecycle of
     * the given host.
     */
    private static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    private static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    private static GlideRequestManager with(android.support.v4.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    private static GlideRequestManager with(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    private static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    /**
     * Returns null when no cache directory is available.
     */
    @Nullable
    private static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    private static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Test hooks: tearDown drops the current Glide instance, and setGlide installs a given one.
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    private static void tearDown() {
        Glide.tearDown();
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    private static void setGlide(Glide glide) {
        Glide.init(glide);
    }

    private static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    private static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
