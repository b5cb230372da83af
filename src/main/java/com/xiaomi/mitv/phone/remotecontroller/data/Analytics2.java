/*
 * Funnels the app's usage statistics into two paths: StatisticsEvent objects go through dispatch,
 * and plain category and label calls go straight to methods of f. dispatch serializes an event
 * and, in the mainland region, sends that JSON through a one-off Analytics2 whose getMessageBody
 * returns it, then calls the event's own report. For the StatAction subclasses, report lands back
 * in trackEvent or trackIrEvent. The four network-gated track methods send only when
 * getNetworkType returns 1, the value of ConnectivityManager.TYPE_WIFI, and the country is
 * supported. The instance methods run on a lazily built singleton and raise counters in the shared
 * AnalyticsHub.counters before reporting.
 */
package com.xiaomi.mitv.phone.remotecontroller.data;

import android.text.TextUtils;

import com.xiaomi.mistatistic.sdk.f;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BaseRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.statistics.CommonStatisticsManager;
import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.event.StatAction;
import com.xiaomi.mitv.phone.remotecontroller.event.StatPayload;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

public class Analytics2 extends CommonStatisticsManager {

    public static final String CATEGORY_BASE = "base";
    public static final String HOME_CLICK = "home_click";
    public static final String DEVICE_BRAND = "device_brand";
    public static final String MATCH = "match";
    public static final String MATCH_TYPE = "match_type";
    public static final String MATCH_SUCCESS = "match_succuss";
    public static final String HOME_CLICK_TYPE = "home_click_type";

    /**
     * Lazily created shared instance, volatile so the double-checked locking in resetStats
     * publishes a fully built object to other threads.
     */
    private static volatile Analytics2 instance = null;
    /**
     * JSON body that replaces the inherited message body when set; only the one-off instances
     * built by dispatch set it, and the shared instance keeps null.
     */
    private String jsonOverride = null;

    /**
     * Constructor for the shared instance, with no override body; only resetStats calls it.
     */
    private Analytics2() {
        super(XMRCApplication.getInstance(), AppConfig.isMainlandChinaRegion(), (byte) 0);
    }

    /**
     * Builds a one-off instance whose getMessageBody returns json, so flushNow sends that event's
     * JSON instead of the inherited body.
     */
    private Analytics2(String json) {
        super(XMRCApplication.getInstance(), AppConfig.isMainlandChinaRegion());
        this.jsonOverride = json;
    }

    /**
     * Null events are ignored. Any exception from toJson, the flush or report is printed and
     * swallowed, and a throw from toJson or flushNow also skips report. Example: a StatAction
     * always serializes to "{}", so in the mainland region it is flushed with that body and then
     * sent again through its own report.
     */
    public static void dispatch(StatisticsEvent event) {
        if (event != null) {
            try {
                String json = event.toJson();
                if (json != null && AppConfig.isMainlandChinaRegion()) {
                    Analytics2 r = new Analytics2(json);
                    r.flushNow();
                }

                // Runs in every region and also when toJson returned null, so the event's own
                // reporting does not depend on the flush above.
                event.report();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a device summary; a null device or a device with no DeviceType sends nothing. Only
     * MatchRecord types add brand, match id, vendor id and retries, and any other type reports
     * just its type.
     */
    public static void reportDevice(RemoteDevice device) {
        if (device != null && device.device != null) {
            DeviceType deviceType = device.device;
            StatPayload payload = new StatPayload();
            payload.type = deviceType.getType();
            // Kinds 10001 and 10000 always report the built-in brand name
            if (device.getKind() == 10001
                    || device.getKind() == 10000) {
                payload.setBrandName("ExampleBrand");
            } else if (deviceType instanceof MatchRecord) {
                payload.setBrandName(((MatchRecord) deviceType).getBrandName());
                payload.matchId = String.valueOf(((MatchRecord) deviceType).getMatchId());
                payload.vendorId = ((MatchRecord) deviceType).getVendorId();
                // retries is copied only when the device has a record; otherwise the payload keeps
                // its own default.
                BaseRecord record = device.getRecord();
                if (record != null)
                    payload.retries = record.retries;

                // For type 2 only, hasStb says whether a set-top box id is bound: getStbBindId 0
                // gives true, and -1 gives false.
                if (2 == deviceType.getType()) {
                    payload.hasStb = ((MatchRecord) deviceType).getStbBindId() >= 0;
                }
            }
            dispatch(payload);
        }
    }

    /**
     * Nothing goes out unless getNetworkType returns 1, which equals
     * ConnectivityManager.TYPE_WIFI, and the country is supported. Any exception from the call is
     * dropped without a trace. trackDuration, trackEvent and trackIrEvent use the same gates.
     */
    public static void trackTimed(String category, String key, long value) {
        if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance().getApplicationContext()) == 1) {
            try {
                if (AppConfig.isSupportedCountry()) {
                    f.d(category, key, value);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The duration in milliseconds is handed to f.c; endSession sends its session length through
     * here.
     */
    public static void trackDuration(String category, String key, long duration_milliseconds) {
        if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance().getApplicationContext()) == 1) {
            try {
                if (AppConfig.isSupportedCountry()) {
                    f.c(category, key, duration_milliseconds);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * dataMap is passed on as given, so an empty map is sent as is. Most of the helpers below
     * build their map and end here.
     */
    public static void trackEvent(String category, String label, Map<String, String> dataMap) {
        if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance().getApplicationContext()) == 1) {
            try {
                if (AppConfig.isSupportedCountry()) {
                    f.b(category, label, dataMap);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Takes no data map; MilinkEvent.report and the plain label helpers end here.
     */
    public static void trackIrEvent(String category, String label) {
        if (NetworkUtils2.getNetworkType(XMRCApplication.getInstance().getApplicationContext()) == 1) {
            try {
                if (AppConfig.isSupportedCountry()) {
                    f.a(category, label);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Unlike trackTimed, this has no network check, and a failure is printed rather than dropped
     * silently. The category is fixed to ir.
     */
    public static void trackIrCount(String label, int count) {
        try {
            if (AppConfig.isSupportedCountry()) {
                f.d("ir", label, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as trackIrCount, with the category fixed to milink.
     */
    public static void trackMilinkCount(String label, int count) {
        try {
            if (AppConfig.isSupportedCountry()) {
                f.d("milink", label, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through dispatch, so apart from the flushed JSON, the event's report ends in
     * trackIrEvent(category, label).
     */
    public static void trackMilinkEvent(String category, String label) {
        StatAction.MilinkEvent event = new StatAction.MilinkEvent();
        event.setCategory(category);
        event.setAction(label);
        dispatch(event);
    }

    /**
     * Wraps extra under the key Extra; a null extra is stored as a null value.
     */
    public static void trackMilinkWithExtra(String label, String extra) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Extra", extra);
        trackEvent("milink", label, dataMap);
    }

    /**
     * The number is sent as its decimal string, so 3 becomes "3".
     */
    public static void trackMilinkWithNumber(String label, int number) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Extra", String.valueOf(number));
        trackEvent("milink", label, dataMap);
    }

    /**
     * A null timeFrame sends nothing. Otherwise TimeFrameAction.report sends category TabAction
     * with action as the label.
     */
    private static void trackTimeFrame(String timeFrame, String action) {
        if (timeFrame != null) {
            StatAction.TimeFrameAction frameAction = new StatAction.TimeFrameAction();
            frameAction.setTimeFrame(timeFrame);
            frameAction.setAction(action);
            dispatch(frameAction);
        }
    }

    public static void trackVoiceAction(String label) {
        trackIrEvent("voice", label);
    }

    private static void trackVoiceExtra(String label, String extra) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Extra", extra);
        trackEvent("voice", label, dataMap);
    }

    public static void trackVoiceEvent(String label, Map<String, String> data) {
        trackEvent("voice", label, data);
    }

    /**
     * Sends label under category milink through the gated trackIrEvent; logEvent(String) also ends
     * here.
     */
    public static void uploadData(String label) {
        trackIrEvent("milink", label);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the inner check stops
     * two threads that both saw null from each building one. The instance is never cleared or
     * rebuilt, so every call after the first returns the same object.
     */
    public static Analytics2 resetStats() {
        if (instance == null) {
            synchronized (Analytics2.class) {
                if (instance == null) {
                    instance = new Analytics2();
                }
            }
        }
        return instance;
    }

    /**
     * Counts a login in AnalyticsHub.counters, then sends user/account with action login. The
     * counter goes up even when the network or country gate drops the event.
     */
    public void getStartTime() {
        AnalyticsHub.counters.loginCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login");
        trackEvent("user", "account", map);
    }

    /**
     * Same count-then-send pattern as getStartTime, with action logout.
     */
    public void getEndTime() {
        AnalyticsHub.counters.logoutCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "logout");
        trackEvent("user", "account", map);
    }

    /**
     * Same pattern, with action login_mi_system.
     */
    public void getSearchCount() {
        AnalyticsHub.counters.loginMiSystemCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_mi_system");
        trackEvent("user", "account", map);
    }

    /**
     * The private login helpers below follow the same count-then-send pattern, each with its own
     * counter and action string.
     */
    private void trackLoginLocal() {
        AnalyticsHub.counters.loginMiLocalCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_mi_local");
        trackEvent("user", "account", map);
    }

    private void trackLoginLocalFail() {
        AnalyticsHub.counters.loginMiLocalFailCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_mi_local_fail");
        trackEvent("user", "account", map);
    }

    private void trackLoginSystemFail() {
        AnalyticsHub.counters.loginMiSystemFailCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_mi_system_fail");
        trackEvent("user", "account", map);
    }

    private void trackLoginWechat() {
        AnalyticsHub.counters.loginWechatCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_wechat");
        trackEvent("user", "account", map);
    }

    private void trackLoginWechatFail() {
        AnalyticsHub.counters.loginWechatFailCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "login_wechat_fail");
        trackEvent("user", "account", map);
    }

    /**
     * Only counts; no event is sent.
     */
    public void recordInputMode() {
        AnalyticsHub.counters.inputModeCount++;
    }

    /**
     * The int is sent as a decimal string under the key device.
     */
    public void trackDeviceHome(int device) {
        AnalyticsHub.counters.deviceHomeCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device", String.valueOf(device));
        trackEvent("user", "home_controller_pad", map);
    }

    public void trackChannelHistory(String name) {
        AnalyticsHub.counters.channelHistoryCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ch_name", name);
        trackEvent("user", "channel_history_home_click", map);
    }

    /**
     * add is sent as "true" or "false", and name goes under p_title.
     */
    public void trackFavorite(boolean add, String name) {
        AnalyticsHub.counters.favoriteCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("add", String.valueOf(add));
        map.put("p_title", name);
        trackEvent("user", "channel_favorite", map);
    }

    public void trackDeviceRoom(int device) {
        AnalyticsHub.counters.deviceRoomCount++;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device", String.valueOf(device));
        trackEvent("user", "room_controller_pad", map);
    }

    /**
     * Static, so no counter changes; the page is sent under home_page.
     */
    public static void trackHomePage(String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("home_page", page);
        Analytics2.trackEvent("user", "home_page", map);
    }

    public static void getKeyCount() {
        Analytics2.trackIrEvent("user", "home_controller_pad_epg");
    }

    public static void getTouchCount() {
        Analytics2.trackIrEvent("user", "room_controller_pad_epg");
    }

    public static void getGameCount() {
        Analytics2.trackIrEvent("user", "click_epg_call_mitv_video");
    }

    /**
     * The error code is sent as a decimal string under errorCode.
     */
    public static void trackEpgError(int error) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("errorCode", String.valueOf(error));
        Analytics2.trackEvent("user", "epg_call_mitv_video", map);
    }

    /**
     * With no override set, this falls back to the inherited body, so the shared instance behaves
     * like the base class.
     */
    @Override
    public final String getMessageBody() {
        return jsonOverride == null ? super.getMessageBody() : jsonOverride;
    }

    /**
     * A null or empty argument is left out, so with both missing an empty map is still sent.
     */
    public static void trackUnsatisfiedLink (String errorStack,String path){
        HashMap<String,String> map=new HashMap<String,String>();
        if(!TextUtils.isEmpty(errorStack)){
            map.put("errorStack",errorStack);
        }
        if(!TextUtils.isEmpty(path)){
            map.put("path",path);
        }
        Analytics2.trackEvent("user","unsatisfiedlinkerror",map);
    }

    public static void trackPageView(String page) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page_name", page);
        Analytics2.trackEvent("user", "page_view", map);
    }

    /**
     * Start time of the open session in milliseconds; 0 means no session is open, and endSession
     * relies on that.
     */
    private long sessionStart;

    /**
     * Returns the same singleton as resetStats and creates it on first use.
     */
    public static Analytics2 getInstance() {
        return resetStats();
    }

    /**
     * track, logRecord, trackStat, trackFeedback and reportFeedback all forward unchanged to
     * dispatch.
     */
    public static void track(StatisticsEvent event) {
        dispatch(event);
    }

    public static void logRecord(StatisticsEvent event) {
        dispatch(event);
    }

    public static void logEvent(String label) {
        uploadData(label);
    }

    public static void logEvent(String label, String extra) {
        trackMilinkWithExtra(label, extra);
    }

    /**
     * mode widens to long and goes through trackTimed, with its network and country gates.
     */
    public static void trackDpadMode(String category, String key, int mode) {
        trackTimed(category, key, mode);
    }

    public static void trackValue(String category, String key, int value) {
        trackTimed(category, key, value);
    }

    /** A visible stretch of the home starts; endSession/submit send its length. */
    public void startSession() {
        // Calling this again before endSession restarts the clock and discards the earlier start.
        sessionStart = System.currentTimeMillis();
    }

    /**
     * Reports only while a session is open, then clears it so a second call sends nothing.
     * Example: a session started at 1000 ms and ended at 4000 ms sends 3000 under user/session.
     */
    public void endSession() {
        if (sessionStart > 0) {
            trackDuration("user", "session", System.currentTimeMillis() - sessionStart);
            sessionStart = 0;
        }
    }

    /**
     * Ends the session through endSession and does nothing if none is open.
     */
    public void submit() {
        endSession();
    }

    public void trackLaunch() {
        trackIrEvent("user", "launch");
    }

    /**
     * Sends page_view with page_name set to user.
     */
    public void trackUserPageOpen() {
        trackPageView("user");
    }

    public static void trackStat(StatisticsEvent event) {
        dispatch(event);
    }

    public static void trackFeedback(StatisticsEvent event) {
        dispatch(event);
    }

    public static void reportFeedback(StatisticsEvent event) {
        dispatch(event);
    }

    public void reportInputConfirm() {
        trackIrEvent("user", "input_confirm");
    }
}
