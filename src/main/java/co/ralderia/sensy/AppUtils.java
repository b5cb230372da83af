/*
 * Static helpers shared across the SDK: parsing and unit conversions, status bar measuring and
 * coloring, hashing the connected Wi-Fi network into a tag, advertiser and device identifiers,
 * episode and channel ordering, and keeping one backend TV record in step with the user's
 * remote-control choices. The TV record flow starts in storeRemoteControlInfo, which builds a
 * TvInfo tagged with the current network. That record then goes to updateIfNeeded, which compares
 * it with the cached current record and either creates or updates the backend entry. The cached
 * record and the failure flag are static, and the backend callback is what replaces the record and
 * sets the flag.
 */
package co.ralderia.sensy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Window;

import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.TvInfo;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUtils {
    public static Logger LOGGER = new Logger(AppUtils.class.getName());

    public static final String TYPE_NOTIFICATION_ALERT = "a";
    public static final String TYPE_NOTIFICATION_FAVORITE_SHOW = "s";
    public static final String TYPE_NOTIFICATION_USER_REMINDER = "u";
    public static final String TYPE_NOTIFICATION_RECOMMENDATION = "r";
    public static final String TYPE_NOTIFICATION_ACR = "c";

    /**
     * Rate limiter over SystemClock.uptimeMillis, which does not count deep sleep: hasElapsed
     * reports whether more than the interval has passed since the last setTime, and callers call
     * setTime themselves when they act.
     */
    public static class ElapsedTime {

        /**
         * Start value far in the past so the first hasElapsed call returns true for any realistic
         * interval, e.g. uptime 5000 and interval 60000 compare 5000 > -99999940000.
         */
        private long LONG_TIME_AGO = -100000000000L;

        private long timestamp;

        public ElapsedTime() {
            timestamp = LONG_TIME_AGO;
        }

        public boolean hasElapsed(long interval_ms) {
            // Strictly greater, so exactly interval_ms after setTime still reports false.
            return (SystemClock.uptimeMillis() > timestamp + interval_ms);
        }

        public void setTime() {
            timestamp = SystemClock.uptimeMillis();
        }
    }

    /**
     * Returns null instead of throwing for null, empty or unparsable input such as "12a" or a
     * value beyond int range; " 7" with a space also gives null because Integer.parseInt does not
     * trim.
     */
    public static Integer parseInt(String val) {
        if (val == null || val.isEmpty()) {
            return null;
        }

        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the
     * identifier lookup gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True when every char is a digit; an empty string returns true, a null string throws, and a
     * sign as in "-5" returns false.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    /**
     * Returns a 40-character lower-case hex SHA-1 of "BSSID::SSID" for the active Wi-Fi
     * connection, or null when there is no connected Wi-Fi, no connection info, a missing BSSID or
     * SSID, or a digest or encoding failure.
     */
    public static String getWiFiTag(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Only an active, connected network of type Wi-Fi passes; mobile data or no network
        // returns null before WifiManager is read.
        if (networkInfo == null || !networkInfo.isConnected() ||
                networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        String bssid = wifiInfo.getBSSID();
        String ssid = wifiInfo.getSSID();

        if (bssid == null || ssid == null) {
            return null;
        }

        // The separator keeps the two identifiers apart in the hashed input, and the SSID is
        // hashed exactly as WifiInfo returns it, quotes included.
        String payload = bssid + "::" + ssid;
        MessageDigest crypt = null;

        try {
            crypt = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        byte[] payloadBytes = null;
        try {
            payloadBytes = payload.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        byte[] cryptDigest = crypt.digest(payloadBytes);
        StringBuilder sha1 = new StringBuilder();
        // Each byte becomes two hex digits, high nibble first; masking after int widening drops
        // the sign bits, e.g. byte 0xAB (-85) gives 0xA0 >> 4 = 10 -> 'a', then 0x0B -> 'b'.
        for (byte b : cryptDigest) {
            sha1.append(hexChars.charAt((b & 0xF0) >> 4)).append(hexChars.charAt((b & 0x0F)));
        }
        return sha1.toString();
    }

    /**
     * Last TV record the backend returned; null until the first successful add or update, and the
     * baseline each new TvInfo is compared with.
     */
    private static TvInfo current = null;

    /**
     * True when the last backend call failed, so the stored record is sent again on the next
     * network match even if nothing new arrived.
     */
    private static boolean lastUpdateFailed = false;

    /**
     * Checks in order: no cached record or a non-editable one creates a new entry; a location
     * match updates when needsUpdate says so; a network-tag match updates when needsUpdate says so
     * or the last call failed; anything else creates a new entry. Both backend calls are
     * asynchronous, so current changes only when the handler's success runs.
     */
    private static void updateIfNeeded(final TvInfo info) {
        // Shared by add and update: success replaces the cached record with the server's copy,
        // failure keeps the old one and sets the retry flag.
        Callback<TvInfo> handler = new Callback<TvInfo>() {
            @Override
            public void success(TvInfo tvInfo, Response apiResponse) {
                current = tvInfo;
                lastUpdateFailed = false;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                lastUpdateFailed = true;
                LOGGER.error("Error updating backend: " + retrofitError.toString());
            }
        };

        if (AppUtils.current == null) {
            LOGGER.info("Creating new TV Info");
            Backend.addTelevision(info.toTvInfoUpdate(), handler);

        } else if (AppUtils.current.editable == false) {
            LOGGER.info("Creating new TV Info based on a non editable entry.");
            Backend.addTelevision(info.toTvInfoUpdate(), handler);

        } else if (current.location != null && info.location != null &&
                current.location.getAndroidLocation().distanceTo(info.location.getAndroidLocation()) <
                        (double) (current.accuracy + info.accuracy)) {
            // Location matches when the points are closer than the two accuracy radii added, e.g.
            // accuracies 30 and 20 give a 50 m limit, so records 40 m apart match; the
            // lastUpdateFailed retry is not applied in this branch.
            if (current.needsUpdate(info)) {
                // The network tag is taken over when the cache has none or a different one; a null
                // incoming tag keeps the cached tag.
                if (current.network == null) {
                    current.network = info.network;

                } else if (info.network != null) {
                    if (!current.network.equals(info.network)) {
                        current.network = info.network;
                    }
                }

                // Remote settings are written onto the cached object before sending, so current
                // holds them even if the update later fails.
                current.provider = info.provider;
                current.remote = info.remote;
                current.tvManufacturer = info.tvManufacturer;
                current.selectedRemote = info.selectedRemote;

                LOGGER.info("Updating TV Info since Location matches.");
                Backend.updateTelevision(AppUtils.current.id, current.toTvInfoUpdate(), handler);
            }

        } else if (AppUtils.current.network != null && info.network != null
                && AppUtils.current.network.equals(info.network)) {
            // Location is refreshed only when both records have one; a cached record without
            // location stays without it.
            if (current.needsUpdate(info) || lastUpdateFailed) {
                if (current.location != null && info.location != null) {
                    current.location = info.location;
                    current.accuracy = info.accuracy;
                }

                current.provider = info.provider;
                current.remote = info.remote;
                current.tvManufacturer = info.tvManufacturer;
                current.selectedRemote = info.selectedRemote;

                LOGGER.info("Updating TV Info since Network matches.");
                Backend.updateTelevision(AppUtils.current.id, current.toTvInfoUpdate(), handler);
            }

        } else {
            LOGGER.info("Creating new TV Info since there is no location or network match.");
            Backend.addTelevision(info.toTvInfoUpdate(), handler);
        }
    }

    /**
     * Entry point for saving the user's remote choice: builds a fresh TvInfo with the current
     * network tag and the given remote fields, sets no location on it, and hands it to
     * updateIfNeeded.
     */
    public static void storeRemoteControlInfo(String provider,
                                              int data, Integer manufacturerIndex, Integer remoteNumber) {
        LOGGER.info("Storing Remote Control Info");

        final TvInfo info = new TvInfo();
        info.network = SensySDK.getNetworkTag();
        info.provider = provider;
        info.remote = data;
        info.tvManufacturer = manufacturerIndex;
        info.selectedRemote = remoteNumber;

        updateIfNeeded(info);
    }

    /**
     * Reads the advertising ID off the main thread and delivers it through callback.success on the
     * UI thread with a null Response; if Play Services is missing or repairable or the lookup
     * fails, success still fires with a null id and failure is never called.
     */
    public static void getAdvertiserId(final Callback<String> callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String adId = null;

                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(SensySDK.getContext());
                    adId = idInfo.getId();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return adId;
            }

            @Override
            protected void onPostExecute(String adId) {
                callback.success(adId, null);
            }
        }.execute();
    }

    /**
     * Reads Settings.Secure ANDROID_ID through the context held by SensySDK, so that context must
     * already be set.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(SensySDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex digits indexed by nibble value 0 to 15, used by getWiFiTag.
     */
    private static final String hexChars = "0123456789abcdef";

    /**
     * Orders by status rather than by comparing times: episodes whose playing status is "Show has
     * ended" move to the end and each group keeps its order, e.g. [A ended, B, C ended, D] becomes
     * [B, D, A, C]. Returns a new list and leaves the input as it was.
     */
    public static List<Episode> sortEpisodesByTime(List<Episode> episodes) {
        List<Integer> indexes = new ArrayList<Integer>();
        List<Episode> sorted = new ArrayList<Episode>();
        for (int i = 0; i < episodes.size(); i++) {
            Episode ep = episodes.get(i);
            String playingStatus = ep.getPlayingStatus(true);

            if (playingStatus != null && playingStatus.equals("Show has ended")) {
                indexes.add(i);
            } else {
                sorted.add(episodes.get(i));
            }
        }

        for (Integer index : indexes){
            sorted.add(episodes.get(index));
        }

        return sorted;
    }

    /**
     * Constant false, so experimental features read as off everywhere this is checked.
     */
    public static boolean isExperimentalPrefEnabled() {
        return false;
    }

    /**
     * Constant false whatever context is passed.
     */
    public static boolean isTablet(Context ctx) {
        return false;
    }

    /**
     * Multiplies by screen density, e.g. 16 dp at density 2.0 gives 32 px; dpFromPx divides by the
     * same factor.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Shows the terms-of-service dialog themed with SDKTheme; the Close listener is empty because
     * an AlertDialog button dismisses the dialog by itself.
     */
    public static void showTerms(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.SDKTheme));
        builder.setTitle(context.getResources().getString(R.string.terms_of_service_title))
                .setMessage(context.getResources().getString(R.string.terms_of_service))
                .setPositiveButton(context.getResources().getString(R.string.label_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }

                });

        builder.show();

    }

    protected static void setStatusBarColor(Activity activity, int statusBarColor) {
        Window window = activity.getWindow();
        try {
            window.setStatusBarColor(statusBarColor);
        } catch (NoSuchMethodError exception) {
            // Catching no such method error as some devices would run into this issue.
        }
    }

    /**
     * Only the status bar is recolored here, with the main color's HSV value scaled by 0.8, e.g.
     * value 1.0 becomes 0.8 while hue and saturation stay the same.
     */
    public static void setToolbarColor(Activity activity, int mainColor) {
        // Darken the toolbar color for the status bar
        float mainFactor = 0.8f;
        float[] hsv = new float[3];
        Color.colorToHSV(mainColor, hsv);
        hsv[2] *= mainFactor;    // value component

        setStatusBarColor(activity, Color.HSVToColor(hsv));
    }
    /**
     * Sorts in place with HD channels first; Collections.sort is stable, so episodes keep their
     * earlier order inside the HD and non-HD groups. Each episode needs a non-null channel.
     */
    public static void sortByHD(ArrayList<Episode> episodes) {
        Collections.sort(episodes, new Comparator<Episode>() {
            @Override
            public int compare(Episode item1, Episode item2) {

                if (item1.channel.isHD() && !item2.channel.isHD())
                    return -1;               // HD items first
                else if (item2.channel.isHD() && !item1.channel.isHD())
                    return 1;                   // Non-HD items last
                return 0;
            }
        });
    }

    /**
     * Same stable HD-first ordering as sortByHD, applied to channels directly.
     */
    public static void sortChannelsByHD(ArrayList<Channel> channels) {
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel item1, Channel item2) {

                if (item1.isHD() && !item2.isHD())
                    return -1;               // HD items first
                else if (item2.isHD() && !item1.isHD())
                    return 1;                   // Non-HD items last
                return 0;
            }
        });
    }


}
