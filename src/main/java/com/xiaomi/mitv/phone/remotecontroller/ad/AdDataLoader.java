/*
 * Fetches one ad over HTTP. loadAdInfo builds a GET query from device, app and locale values plus
 * the caller's placement code and queues it on the shared Volley queue. The JSON reply is parsed
 * with Gson into AdResponse, and the first ad of the first unit that has one is picked. When
 * asked, the ad's image is loaded before the ad is handed on, and results reach AdLoadCallback,
 * with null standing for failure or no ad. The hashed device id is static state set by
 * initDeviceId, which should run before any load or _devid goes out empty. Outcome flags collect
 * in a map that is logged as an Advertise analytics event.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdResponse;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.FormEncodedRequest;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.RequestParams;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.HashMap;
import java.util.List;

public final class AdDataLoader {

    private static final String TAG = "AdDataLoader";

    /**
     * MD5 hash of the device id, shared by every load; stays empty until initDeviceId runs.
     */
    private static String deviceId = "";

    /**
     * Base endpoint; it goes through ServerConfig.host before the query string is appended.
     */
    private static final String AD_API_URL = "https://api.media.example/api/a3/rc_emc";

    private static final String PARAM_ANDROID = "_android";
    private static final String PARAM_NETTYPE = "_nettype";
    private static final String PARAM_DEVID = "_devid";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_ANDVER = "_andver";
    private static final String PARAM_MIUIVER = "_miuiver";
    private static final String PARAM_MIUI = "_miui";
    private static final String PARAM_APPVER = "_appver";
    private static final String PARAM_APIVER = "_apiver";
    private static final String PARAM_LOCALE = "_locale";
    private static final String PARAM_EMCP = "_emcp";
    private static final String PARAM_MODEL = "_model";
    private static final String PARAM_RES = "_res";
    /**
     * Sent as the _apiver parameter.
     */
    private static final int API_VERSION = 1;

    /**
     * Receives the chosen ad, or null when the request fails, the reply holds no usable ad, or the
     * image preload fails.
     */
    public interface AdLoadCallback {
        void onAdLoaded(AdInfo adInfo);
    }

    /**
     * Uses the device id, falling back to the stat id when it is null or empty, and keeps only its
     * MD5 hash for the _devid parameter.
     */
    public static void initDeviceId() {
        String devId = AppConfig.getDeviceId();
        if (devId == null || devId.length() == 0) {
            devId = AppConfig.getStatId();
        }
        deviceId = SignatureUtil.getMD5(devId);
    }

    /**
     * Same as loadAdInfo with the image preload turned on.
     */
    public static void load(String emcp, AdLoadCallback callback) {
        loadAdInfo(emcp, true, callback);
    }

    /**
     * Returns once the request is queued, and the callback fires later from the response or error
     * listener. Only when building the request throws is the callback called here, synchronously,
     * with null and without an analytics event.
     */
    public static void loadAdInfo(final String emcp, final boolean loadImage, final AdLoadCallback callback) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.putParams(PARAM_LOCALE, AppConfig.getLocale());
            requestParams.putParams(PARAM_NETTYPE, "" + AppConfig.getNetworkType());
            requestParams.putParams(PARAM_DEVID, deviceId);
            requestParams.putParams(PARAM_ANDVER, "" + Build.VERSION.SDK_INT);
            requestParams.putParams(PARAM_APPVER, "" + AppConfig.getVersionCode());
            requestParams.putParams(PARAM_APIVER, "" + API_VERSION);
            requestParams.putParams(PARAM_EMCP, emcp);
            // Model and MIUI version are added only when non-empty. The query encodes every value.
            if (Build.MODEL != null && Build.MODEL.length() > 0) {
                requestParams.putParams(PARAM_MODEL, Build.MODEL);
            }
            String miui = AppConfig.getMiuiVersionName();
            if (miui != null && miui.length() > 0) {
                requestParams.putParams(PARAM_MIUIVER, miui);
            }
            String url = ServerConfig.host(AD_API_URL) + "?" + requestParams.toString();

            RequestQueue queue = VolleyHelper.getRequestQueue();
            // Shared by both listeners and the image callback: the keys response, data and loadImg
            // are added as the request progresses, and the whole map goes out with the Advertise
            // event.
            final HashMap<String, String> logMap = new HashMap<>();
            FormEncodedRequest request = new FormEncodedRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<byte[]>() {
                        // Decides the outcome of a successful HTTP reply. success means an ad was
                        // taken, its callback done or pending on the image; imagePending means the
                        // image callback will do the callback and tracking itself.
                        private void parseResponse(byte[] bytes) {
                            boolean success = false;
                            boolean imagePending = false;
                            try {
                                // Decoded with the platform default charset.
                                String response = new String(bytes);
                                logMap.put("response", "success");
                                com.google.gson.Gson parser = new com.google.gson.Gson();
                                AdResponse adResponse = parser.fromJson(response, AdResponse.class);
                                // A reply counts as valid only with result 1, a data object and a
                                // non-empty unit map; inside the loop, units whose lists are null
                                // or empty are skipped.
                                if (adResponse != null && adResponse.getResult() == 1 && adResponse.getData() != null && adResponse.getData().getUnitMap() != null && adResponse.getData().getUnitMap().size() > 0) {
                                    logMap.put("data", "valid");
                                    // Only the first ad of the first non-empty unit is used.
                                    for (String unitKey : adResponse.getData().getUnitMap().keySet()) {
                                        List<AdInfo> infoList = adResponse.getData().getUnitMap().get(unitKey);
                                        if (infoList != null && infoList.size() > 0) {
                                            final AdInfo info = infoList.get(0);
                                            info.parseTargetInfo();
                                            // With preload on and a non-empty image URL the
                                            // callback waits for the image: a loaded image
                                            // delivers the ad, a failed one delivers null. Without
                                            // either condition the ad is delivered at once.
                                            if (loadImage && info.getImageUrl() != null && info.getImageUrl().length() > 0) {
                                                ImageConfig.Builder imageRequest = ImageLoader.request(XMRCApplication.getInstance()).load(info.getImageUrl());
                                                imageRequest.callback = new LoadRequest.LoadCallback() {
                                                    @Override
                                                    public void onLoadComplete(boolean loaded, ImageView iv, Object url) {
                                                        if (callback != null) {
                                                            if (loaded) {
                                                                callback.onAdLoaded(info);
                                                                logMap.put("loadImg", "success");
                                                            } else {
                                                                callback.onAdLoaded(null);
                                                                logMap.put("loadImg", "failed");
                                                            }
                                                        }
                                                        Analytics2.trackEvent("Advertise", emcp, logMap);
                                                    }
                                                };
                                                imageRequest.fitCenter = true;
                                                imageRequest.start();
                                                // Makes the code after the loop skip its tracking,
                                                // because the image callback tracks once the image
                                                // finishes.
                                                imagePending = true;
                                            } else {
                                                callback.onAdLoaded(info);
                                                logMap.put("loadImg", "false");
                                            }
                                            // Set in both branches, so the null fallback below
                                            // does not fire while the image is still loading.
                                            success = true;
                                            break;
                                        }
                                    }
                                } else {
                                    logMap.put("data", "invalid");
                                    Log.e("data loader", "data error");
                                }
                            } catch (Exception e) {

                            }
                            // Covers an invalid reply, a valid one whose units all hold no ads,
                            // and a caught exception.
                            if (!success && callback != null) {
                                callback.onAdLoaded(null);
                            }
                            // Tracked once per response, whatever the outcome; the image callback
                            // tracks it when an image request was started.
                            if (!imagePending) {
                                Analytics2.trackEvent("Advertise", emcp, logMap);
                            }
                        }

                        @Override
                        public void onResponse(byte[] response) {
                            parseResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        // Network or HTTP error: the callback gets null and the event is tracked
                        // with the response flag set to its failure value.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (callback != null) {
                                callback.onAdLoaded(null);
                            }
                            logMap.put("response", "falied");
                            Analytics2.trackEvent("Advertise", emcp, logMap);
                        }
                    });
            queue.add(request);
        } catch (Exception e) {
            if (callback != null) {
                callback.onAdLoaded(null);
            }
        }
    }
}
