package co.ralderia.sensy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import co.ralderia.sensy.api.data.ChatMessage;
import co.ralderia.sensy.data.DeepLink;
import co.ralderia.sensy.infrared.IRManager;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Deeplink {
    private static Logger LOGGER = new Logger(Deeplink.class.getName());

    /**
     * Must be assigned before an Amazon link is opened; getAmazonDeeplink reads group 2 of its
     * first match as the ASIN.
     */
    public static Pattern amazonAsinPattern;
    private static Uri getAmazonDeeplink(String url) {
        Matcher m = amazonAsinPattern.matcher(url);
        try {
            if (m.find()) {
                String asin = m.group(2);

                if (asin != null) {
                    return Uri.parse("mshop://?ASIN=" + asin);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }
    /**
     * Presence check through getPackageInfo: NameNotFoundException means the package is not
     * installed.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Concatenates each element's toString with no separator, e.g. ["a", "b"] gives "ab", and a
     * null list gives an empty string; used as the analytics category for the allowed app list.
     */
    public static String join(List s) {
        String joined = "";
        if (s != null) {
            for (Object x : s) {
                joined += x.toString();
            }
        }

        return joined;
    }

    /**
     * Plain ACTION_VIEW launch; analytics go out only when an activity was found, with the
     * caller's values logged under DeeplinkClickAlt.
     */
    private static void openUriWithActionView(Context context, Uri uri, String viewCategory, String viewAction, int viewId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SensySDK.showMessage("An app to open this link could not be found");
            return;
        }

        SensySDK.getAnalytics().sendEvent("Browser", "DeeplinkClick", uri.toString(), 1L);

        // Alternate category/action/id
        SensySDK.getAnalytics().sendEvent(viewCategory, "DeeplinkClickAlt", viewAction, viewId);
    }

    /**
     * Starts the intent. When no app takes it, opens dp.url instead, only when it differs from the link that just
     * failed (which prevents opening the same link twice), or says that no app was found. Returns whether it started.
     */
    private static boolean startOrOpenUrl(Activity activity, Intent intent, DeepLink dp, String url, String viewCategory, String viewAction, int viewId) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (dp.url == null || dp.url.equals(url)) {
                SensySDK.showMessage("An app to open this link could not be found");
            } else {
                openUriWithActionView(activity, Uri.parse(dp.url), viewCategory, viewAction, viewId);
            }
            return false;
        }
    }

    public static void triggerDeeplinkIntent(Activity activity, DeepLink dp, String viewCategory, String viewAction, int viewId) {
        Uri uri;
        String url = null;

        // The Android-specific deep link wins over the plain URL when both exist.
        if (dp.androidDeeplink != null) {
            url = dp.androidDeeplink;
        } else if (dp.url != null) {
            url = dp.url;
        }

        // On a non-TV device with usable Wi-Fi, YouTube links are sent to the IR manager as a
        // LAUNCH_YOUTUBE_DEEPLINK chat action instead of opening locally, and no analytics are
        // sent on this path.
        if (IRManager.getInstance().isWifiUsable() && !SensySDK.isTVPlatform && url.toLowerCase().contains("youtube")) {
            ChatMessage chatAction = new ChatMessage();
            chatAction.actionType = "LAUNCH_YOUTUBE_DEEPLINK";
            chatAction.actionId = url; //youtube link
            co.ralderia.sensy.data.ChatMessage chatResponse = new co.ralderia.sensy.data.ChatMessage(chatAction);
            Gson gson = new Gson();
            String json = gson.toJson(chatResponse);

            LOGGER.info("JSONIFIED DATA: " + json);
            IRManager.getInstance().handOffJSON(json);

            return;
        }

        uri = Uri.parse(url);
        PackageManager pm = activity.getPackageManager();
        Intent intent;

        Set<String> allowedPackages;
        // Only activities from these packages are targeted explicitly; dp.androidApps must be
        // non-null to build the set.
        allowedPackages = new HashSet<String>(dp.androidApps);

        boolean packageFound = false;

        // packageFound becomes true whenever the Amazon app is installed, even for links that are
        // not Amazon ones, which raises the analytics value sent later.
        if (isPackageInstalled("in.amazon.mShop.android.shopping", activity)) {
            packageFound = true;
            LOGGER.info("Amazon is installed");
            if (uri.getHost() != null && (uri.getHost().endsWith("amazon.com") || uri.getHost().endsWith("amazon.in"))) {
                Uri amazonDeeplink = getAmazonDeeplink(url);
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(amazonDeeplink, "vnd.android.cursor.item/vnd.amazon.mShop.featured");
                intent.setPackage("in.amazon.mShop.android.shopping");

                activity.startActivity(intent);
                SensySDK.getAnalytics().sendEvent(join(dp.androidApps), "DeeplinkClick", url, 1L);

                // Alternate category/action/id;
                SensySDK.getAnalytics().sendEvent(viewCategory, "DeeplinkClickAlt", viewAction, viewId);
                return;
            }
        } else {
            LOGGER.info("Amazon is not installed");
        }

        // On TV platforms a YouTube URL is rebuilt into the TV web player form, using the second
        // token after splitting on the delimiter characters as the video id; the result is written
        // back to dp.url, so the later fallback in startOrOpenUrl opens the rebuilt address.
        if (SensySDK.isTVPlatform) {
            String realUrl = dp.url;
            if (realUrl.toLowerCase().contains("youtube")) {
                StringTokenizer stringTokenizer = new StringTokenizer(realUrl, "v=");

                String notNeeded = stringTokenizer.nextToken();
                String videoId = stringTokenizer.nextToken();

                realUrl = String.format("https://www.youtube.com/tv#/watch/video/idle?v=%s&resume", videoId);
            }

            dp.url = realUrl;
        }

        // Every scheme other than android-app takes this branch, which returns in all cases.
        if (!uri.getScheme().equalsIgnoreCase("android-app")) {
            intent = new Intent(Intent.ACTION_VIEW, uri);

            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The first exported activity from an allowed package is pinned as the explicit
            // component; with none, the intent stays implicit and the system picks the handler.
            for (ResolveInfo resolveInfo : activities) {
                if (allowedPackages.contains(resolveInfo.activityInfo.packageName) && resolveInfo.activityInfo.exported) {
                    ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                    intent.setComponent(name);
                    packageFound = true;
                    break;
                }
            }


            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // When the launch fails, startOrOpenUrl has already opened the fallback or shown a
            // message, so the click events below are skipped.
            if (!startOrOpenUrl(activity, intent, dp, url, viewCategory, viewAction, viewId)) {
                return;
            }

            SensySDK.getAnalytics().sendEvent(join(dp.androidApps), "DeeplinkClick", url, packageFound ? 1L : 0L);
            SensySDK.getAnalytics().sendEvent(viewCategory, "DeeplinkClickAlt", viewAction, viewId);
            return;
        }

        // We'll only reach here for the schemes of type android-app:// uri

        String packageName = uri.getAuthority();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            if (dp.url == null) {
                SensySDK.showMessage("An app to open this link could not be found");
                return;
            }
            uri = Uri.parse(dp.url);

            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!startOrOpenUrl(activity, intent, dp, url, viewCategory, viewAction, viewId)) {
                return;
            }


            SensySDK.getAnalytics().sendEvent(join(dp.androidApps), "DeeplinkClick", url, 0L);
            SensySDK.getAnalytics().sendEvent(viewCategory, "DeeplinkClickAlt", viewAction, viewId);
            return;
        }

        // There is a package for this so let us assume this one works
        String path = (uri.getPath() == null || uri.getPath().isEmpty()) ? "" : uri.getPath().substring(1);
        int index = path.indexOf("/");
        // A path that starts with another slash yields an empty scheme and is reported as
        // malformed, as is a path with no second slash.
        if (index <= 0) {
            // malformed android-app uri.
            SensySDK.getAnalytics().sendEvent(join(dp.androidApps), "MalformedDeeplinkClick", url, packageFound ? 1L : 0L);

            // Alt category with malformed uri.
            SensySDK.getAnalytics().sendEvent(viewCategory, "MMalformedDeeplinkClickAlt", viewAction, viewId);
            return;
        }

        String appScheme = path.substring(0, index);
        path = path.substring(index + 1);
        String androidAppUrl = appScheme + "://" + path;
        if (uri.getQuery() != null) {
            androidAppUrl += "?" + uri.getQuery();
        }

        Uri newUri = Uri.parse(androidAppUrl);

        intent = new Intent(Intent.ACTION_VIEW, newUri);

        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : activities) {
            if (allowedPackages.contains(resolveInfo.activityInfo.packageName) && resolveInfo.activityInfo.exported) {
                ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                intent.setComponent(name);
                packageFound = true;
                break;
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!startOrOpenUrl(activity, intent, dp, url, viewCategory, viewAction, viewId)) {
            return;
        }
        SensySDK.getAnalytics().sendEvent(join(dp.androidApps), "DeeplinkClick", url, packageFound ? 1L : 0L);
        SensySDK.getAnalytics().sendEvent(viewCategory, "DeeplinkClickAlt", viewAction, viewId);
    }
}
