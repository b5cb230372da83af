/*
 * Resolves TV app package names to bundled drawable icons, short aliases and display labels, using
 * fixed static tables filled at class load. packageAliases maps a package name to an alias,
 * packageLabels maps that alias to a label, and getAliasKey turns an alias back into its package,
 * so getLabel and getBrowserName expect aliases, not package names. The nested IconCache is a
 * singleton created at class initialization and holds no cache data in fields: getCachedIcon
 * returns null and runTask runs work on the caller's thread.
 */
package com.xiaomi.mitv.phone.assistant.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppIconMapper {
    /**
     * Keys are full package names and values short aliases; each alias appears once, so the
     * reverse scan in getAliasKey finds at most one match.
     */
    public static final HashMap<String, String> packageAliases = new HashMap<String, String>() {
        {
            put("com.moretv.android", "tvmore");
            put("net.myvst.v2", "vst");
            put("com.luxtone.tuzi3", "tuzv");
            put("com.molitv.android", "moli");
            put("com.fanshi.tvbrowser", "tvapk");
            put("com.togic.livevideo", "tvos");
            put("com.youku.tv.ykew", "youku");
        }
    };

    /**
     * Keyed by alias rather than package name, e.g. "vst" maps to "VST".
     */
    private static final HashMap<String, String> packageLabels = new HashMap<String, String>() {
        {
            put("tvmore", "电视猫");
            put("vst", "VST");
            put("tuzv", "兔子视频");
            put("moli", "魔力视频");
            put("tvapk", "电视家");
            put("tvos", "泰捷视频");
            put("youku", "优酷视频");
        }
    };

    private static Map<String, Integer> packageIcons = new HashMap<String, Integer>();

    static {
        packageIcons.put("com.evlerio.cloudalbum", R.drawable.app_system_clouda);
        packageIcons.put("com.xiaomi.mitv.settings", R.drawable.app_system_setting);
        packageIcons.put("com.xiaomi.mitv.handbook", R.drawable.app_system_dianshishouce);
        packageIcons.put("com.xiaomi.mimusic", R.drawable.app_system_wangluodiantai);
        packageIcons.put("com.xiaomi.tv.gallery", R.drawable.app_system_shishanghuabao);
        packageIcons.put("com.xiaomi.gallery", R.drawable.app_system_shishanghuabao);
        packageIcons.put("com.xiaomi.mitv.wfd", R.drawable.app_system_wuxianxianshi);
        packageIcons.put("com.xiaomi.mitv.systemui", R.drawable.app_system_messagecenter);
        packageIcons.put("com.xiaomi.mitv.mediaexplorer", R.drawable.app_system_mediaexplorer);
        packageIcons.put("com.cmcm.cleanmaster.tv", R.drawable.app_system_liebao);
        packageIcons
                .put("com.xiaomi.mitv.assistant.manual", R.drawable.app_system_assistant_manual);
        packageIcons.put("com.xiaomi.mitv.shop", R.drawable.app_system_shop);
    }

    /**
     * Exact match only: unlike getIconResId it does not fold handbook sub-packages, so a longer
     * name starting with the handbook package reports false here yet still gets an icon there.
     */
    public static boolean hasIconResource(String packageName) {
        return packageName != null && packageIcons.containsKey(packageName);
    }

    public static int getIconResId(String packageName) {
        // Stays 0 for null or unmapped names; Android never issues 0 as a resource id, so callers
        // can test for it.
        int iconResId = 0;
        if (packageName != null) {
            // Any name beginning with the handbook package, such as one with a suffix appended, is
            // folded onto the base entry before lookup.
            if (packageName.startsWith("com.xiaomi.mitv.handbook")) {
                packageName = "com.xiaomi.mitv.handbook";
            }
            if (packageIcons.containsKey(packageName)) {
                iconResId = packageIcons.get(packageName);
            }
        }
        return iconResId;
    }

    public static String getLabel(String packageName) {
        // A null or unknown alias gives null from the map, which TextUtils.isEmpty treats as
        // empty, so the fixed fallback label is returned.
        String label = packageLabels.get(packageName);
        if (TextUtils.isEmpty(label)) {
            label = "第三方";
        }
        return label;
    }

    public static String getAliasKey(String alias) {
        if (alias == null || alias.length() == 0) {
            return "";
        }

        // Linear scan over values: "vst" returns "net.myvst.v2"; an alias with no entry falls
        // through to the empty string.
        Iterator<Map.Entry<String, String>> iterator = packageAliases.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();

            if (alias.equals(entry.getValue())) {
                return key;
            }
        }

        return "";
    }

    public static String getBrowserName(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }

        // Only "tvapk" gets a dedicated browser label; every other non-empty value goes through
        // getLabel, while null or empty input yields null rather than a fallback.
        if (packageName.equals("tvapk")) {
            return "电视家浏览器";
        } else {
            return getLabel(packageName);
        }
    }

    public static final class IconCache {
        private static final IconCache instance;

        static {
            XMRCApplication.getInstance().getApplicationContext();
            instance = new IconCache();
        }

        public static IconCache getInstance() {
            return instance;
        }

        private IconCache() {
        }

        private static File getCacheDir(Context context) {
            // getAbsolutePath has no trailing separator, so the name is appended directly, e.g.
            // "/x/cache" becomes "/x/cacheappIconCache", a sibling of the cache directory.
            File cacheDir = new File(context.getCacheDir().getAbsolutePath() + "appIconCache");
            // mkdirs returns false both on failure and when the directory already exists, and in
            // either case the app cache directory itself is returned.
            if (!cacheDir.mkdirs()) {
                cacheDir = context.getCacheDir();
            }
            return cacheDir;
        }

        public static Bitmap getCachedIcon() {
            return null;
        }

        public static void runTask(Task task) {
            // Runs synchronously on the calling thread; a null task throws NullPointerException.
            task.run();
        }

        public interface Task {
            void run();
        }

        public static void clearCache() {
        }

        private static void trimCache() {
        }

        private static void pruneCache() {
        }
    }
}
