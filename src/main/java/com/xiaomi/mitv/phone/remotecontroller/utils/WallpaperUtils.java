/*
 * Queries the home screen apps, whether a home app is in front, and the current wallpaper. Home
 * app packages come from resolving ACTION_MAIN with CATEGORY_HOME. isHomeForeground repeats that
 * lookup inline and compares the result with the package of the top running task.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperUtils {

    private static final Canvas canvas = new Canvas();

    /**
     * Each resolved home activity adds both its process name and its package name, so the list
     * often holds the same string twice; with no home activity the list is empty.
     */
    private static List<String> getHomeLauncherPackages(Context context) {
        List<String> pkgs = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo != null) {
                pkgs.add(resolveInfo.activityInfo.processName);
                pkgs.add(resolveInfo.activityInfo.packageName);
            }
        }
        return pkgs;
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static boolean isHomeForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> pkgs = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo != null) {
                pkgs.add(resolveInfo.activityInfo.processName);
                pkgs.add(resolveInfo.activityInfo.packageName);
            }
        }
        // Takes the base activity of the single most recent task; an empty task list would make
        // get(0) throw.
        ComponentName ANDROID_HOME = activityManager.getRunningTasks(1).get(0).baseActivity;
        // The membership test is only logged; the method returns false whatever it finds.
        Log.e("WallpaperUtils: ", "" + pkgs.contains(ANDROID_HOME.getPackageName()));
        return false;
    }

    /**
     * The cast needs the wallpaper to be a BitmapDrawable, otherwise it throws ClassCastException;
     * the drawable itself is returned, not the bitmap.
     */
    private static Drawable getWallpaperDrawable(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable drawable =  wallpaperManager.getDrawable();
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        return drawable;
    }

}
