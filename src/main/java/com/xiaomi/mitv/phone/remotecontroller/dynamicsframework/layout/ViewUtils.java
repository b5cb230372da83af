/*
 * Static view helpers: total-memory checks, screen-position tests, and recursive release of
 * drawables in a view tree. Screen height and width are read from the first view's display metrics
 * and cached in static fields, and total memory is cached in memoryGb after the first check. The
 * position tests share one location array that each call overwrites before reading.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViewUtils {

    /**
     * -1 marks the screen size as not yet read; once filled, it is reused for every later view.
     */
    static int screenHeight = -1;
    static int screenWidth = -1;
    /**
     * Scratch array written by getLocationOnScreen on each call and shared by all helpers.
     */
    static int[] screenLocation = new int[2];
    /**
     * Stays -1 until the first memory check caches the total in gigabytes.
     */
    static float memoryGb = -1;

    private ViewUtils() {

    }

    /**
     * Reads the first line of /proc/meminfo, keeps the last run of digits and divides by 1048576,
     * so a kB figure of 2097152 gives 2.0; returns 0 if the file cannot be read.
     */
    private static float readMemoryGb() {
        final DecimalFormat format = new DecimalFormat("#.##");
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
            String line = randomAccessFile.readLine();
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(line);
            String memory = "";
            // The loop keeps only the last match.
            while (matcher.find()) {
                memory = matcher.group(1);
            }

            randomAccessFile.close();

            // # 1048576 = 1024 * 1024
            return (float) (Double.parseDouble(memory) / 1048576);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0f;
    }


    /**
     * 检测系统总内存 1.单位 G
     */
    private static boolean isLowMemory(Context context) {
        // The first call stores the total; later calls reuse it, and isHighMemory shares the same
        // cache.
        if (memoryGb == -1) {
            memoryGb = getTotalMemoryGb(context);
            new StringBuilder("size = ").append(memoryGb);
        }
        //小于0.9G

        return (memoryGb < 0.9f);
    }

    /**
     * 检测是否是高端机型
     */
    private static boolean isHighMemory(Context context) {
        if (memoryGb == -1) {
            memoryGb = getTotalMemoryGb(context);
            new StringBuilder("size = ").append(memoryGb);
        }
        //大于等于2.75G
        return (memoryGb >= 2.75f);
    }

    private static float getTotalMemoryGb(Context context) {
        float memorySize = 0f;
        // API 16 and up read ActivityManager totalMem in bytes, so 3221225472 bytes / 2^30 gives
        // 3.0; older versions fall back to /proc/meminfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(info);
            memorySize = (float) info.totalMem / (1024 * 1024 * 1024);

        } else {
            memorySize = ViewUtils.readMemoryGb();
        }
        return memorySize;
    }

    /**
     * 在屏幕上
     */
    public static boolean isOnScreen(View view) {
        // Defaults to visible, and only the test below clears it.
        boolean top = true;
        if (screenHeight == -1) {
            screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
            screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        view.getLocationOnScreen(screenLocation);
        int x = screenLocation[0];
        int y = screenLocation[1];
        int viewHeight = view.getHeight();
        // 视图至少有1/5的高度落在屏幕纵向范围内，且横向未明显超出屏幕
        if (y <= -4.0 * viewHeight / 5 || y + viewHeight / 5.0f >= screenHeight || x >= screenWidth + 30 || x <= -screenWidth / 2) {
            // With screen height 1920, width 1080 and a 500 px view, it counts as off screen when
            // y <= -400, y >= 1820, x >= 1110 or x <= -540.
            top = false;
        }
        return top;
    }

    /**
     * 在屏幕上
     */
    private static boolean isPartlyOnScreen(View view) {
        // True when y < 0 and |y| + screen height + 20 exceeds the view height, or when y > 0 and
        // the view's bottom plus 20 is above the screen bottom; y exactly 0 gives false.
        boolean top = false;
        if (screenHeight == -1) {
            screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
            screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        view.getLocationOnScreen(screenLocation);
        int y = screenLocation[1];
        int viewHeight = view.getHeight();
        if (y < 0 && (Math.abs(y) + screenHeight + 20 > viewHeight) || y > 0 && (y + viewHeight + 20 < screenHeight)) {
            top = true;
        }
        return top;
    }


    private static boolean isOffScreenVertically(View view) {
        boolean top = false;
        if (screenHeight == -1) {
            screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
            screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        view.getLocationOnScreen(screenLocation);
        int y = screenLocation[1];
        int viewHeight = view.getHeight();
        // 视图离屏幕上下边缘超过半个屏幕高度
        if (y + viewHeight < -0.5 * screenHeight || y > screenHeight + 0.5 * screenHeight) {
            // With screen height 1920, true when the view's bottom is above -960 or its top is
            // below 2880.
            top = true;
        }
        return top;
    }

    /**
     * Walks the whole tree depth first, detaching and clearing every ImageView drawable regardless
     * of its position.
     */
    private static void releaseImages(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                // Dropping the drawable's callback first stops it from holding a reference back to
                // the view.
                imageView.getDrawable().setCallback(null);
                imageView.setImageDrawable(null);
            }
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseImages(((ViewGroup) view).getChildAt(i));
            }
        }
    }


    /**
     * Like releaseImages, but clears an ImageView only when it lies more than half a screen above
     * or below the screen, using the same test as isOffScreenVertically.
     */
    private static void recycleOffscreenImages(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                boolean recycle = false;
                if (screenHeight == -1) {
                    screenHeight = imageView.getContext().getResources().getDisplayMetrics().heightPixels;
                    screenWidth = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
                }
                imageView.getLocationOnScreen(screenLocation);
                int y = screenLocation[1];
                int viewHeight = imageView.getHeight();
                // 视图离屏幕上下边缘超过半个屏幕高度时释放图片
                if (y + viewHeight < -0.5 * screenHeight || y > screenHeight + 0.5 * screenHeight) {
                    recycle = true;
                }

                if (recycle) {
                    imageView.getDrawable().setCallback(null);
                    imageView.setImageDrawable(null);
                }
            }
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleOffscreenImages(((ViewGroup) view).getChildAt(i));
            }
        }
    }


    /**
     * Clears backgrounds and image drawables on every view in the tree, then empties each
     * ViewGroup after its children are processed.
     */
    @SuppressWarnings("deprecation")
    private static void recycleViewTree(View rootView) {
        if (rootView == null) {
            return;
        }

        if (rootView.getBackground() != null) {
            rootView.getBackground().setCallback(null);
            // setBackground exists only from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.setBackground(null);
            } else {
                rootView.setBackgroundDrawable(null);
            }
        }

        if (rootView instanceof ImageView) {
            ImageView imageView = (ImageView) rootView;
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
                imageView.setImageDrawable(null);
            }
        }

        // AdapterView subclasses keep their children because their removeAllViews throws
        // UnsupportedOperationException.
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) rootView).getChildAt(i));
            }

            if (!(rootView instanceof AdapterView)) {
                ((ViewGroup) rootView).removeAllViews();
            }
        }

    }
}
