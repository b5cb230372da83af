/*
 * Checks for shared remote devices near the phone and may post a notification for one of them. The
 * static requestUpdate drops a call that lacks privacy consent, or that comes within six hours of
 * the last accepted request unless forced; otherwise it enqueues the work. onHandleWork may sleep
 * first, then needs a network and a clear busy flag before asking LocationHelper for a location.
 * That location goes to SharedDeviceManager.shareRemoteAt, and onSharedDevicesResult decides what
 * to notify. The busy flag is set before the lookup and cleared when the location fails or the
 * device list arrives.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.support.v4.app.JobIntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.event.StatusEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JobIntentService that looks up shared remote devices near the current location and posts at most
 * one notification per check. Its work is enqueued, as a push arrives with the app in the background
 * (where Android 8 on refuses startService).
 */
public class BackgroundService extends JobIntentService {
    private static final String LOG_TAG = "BackgroundService";

    /**
     * Set in onHandleWork before the lookup starts and cleared by the location or device-list
     * callback, so a request arriving in between returns without starting a second lookup.
     */
    boolean busy;

    /** Check every two weeks */
    private final static int DEFAULT_RECHECK_INTERVAL = 14 * 24 * 60 * 60 * 1000;

    private static final String ACTION_UPDATE_STATUS = "com.xiaomi.mitv.phone.remotecontroller.UPDATE_STATUS_SERVICE";
    private static final int TASK_UPDATE = 1;

    public BackgroundService() {
        // Fourteen days is 1,209,600,000 ms, which still fits in an int.
        recheckIntervalMs = DEFAULT_RECHECK_INTERVAL;
    }

    int recheckIntervalMs;
    /**
     * Detect how long has elapsed with nothing happen. Unit: ms.
     */
    private static final int REQUEST_OUTDATE_INTERVAL_MS = 6 * 60 * 60 * 1000;
    private static final String PREFS_NAME = "bgservice_pref";
    private static final String KEY_LAST_CHECK_DATE = "last_check_shared_device_date";

    public static void requestUpdate(Context context, String reason, boolean isForce, long delay) {
        if (NetworkUtils2.getPrivacyState(context) != NetworkUtils2.PRIVACY_AGREED) {
            Log.e(LOG_TAG, "privacy not agree.");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastCheckTimeStamp = sp.getLong(KEY_LAST_CHECK_DATE, 0);

        // Six hours is 21,600,000 ms. With no stored time, the default of 0 makes the first
        // request outdated; a request 5 hours after the last accepted one is dropped unless
        // isForce is set.
        boolean isOutdated = System.currentTimeMillis() - lastCheckTimeStamp >= REQUEST_OUTDATE_INTERVAL_MS;
        if (isForce || isOutdated) {
            // The time is stored when the work is enqueued, not when the check finishes, so later
            // requests within six hours are dropped even if this job returns before any lookup.
            sp.edit().putLong(KEY_LAST_CHECK_DATE, System.currentTimeMillis()).apply();

            Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction(ACTION_UPDATE_STATUS);
            intent.putExtra("task", TASK_UPDATE);
            intent.putExtra("from", reason);
            intent.putExtra("isForce", isForce);
            intent.putExtra("delay", delay);
            // Every request uses TASK_UPDATE as the job id for this service class.
            enqueueWork(context, BackgroundService.class, TASK_UPDATE, intent);
        }
    }

    private void fetchSharedDevices(final String reason, final boolean isForce) {
        if (AppConfig.isShowIrFunction()) {
            Analytics2.dispatch(new StatusEvent.Started(reason));
            LocationHelper.getInstance().requestLocation(true,
                    (isSuccess, latitude, longitude, city, country, district, addresses) ->
                            onLocationResult(isForce, reason, isSuccess, longitude, latitude));
        }
    }

    /**
     * Takes longitude before latitude to match shareRemoteAt's argument order; the lambda in
     * fetchSharedDevices reorders the callback's values to fit.
     */
    private void onLocationResult(boolean isForce, String reason, Boolean isSuccess, double longitude, double latitude) {
        if (!isSuccess) {
            busy = false;
        } else {
            SharedDeviceManager.shareRemoteAt(longitude,
                    latitude, 0, list -> onSharedDevicesResult(isForce, reason, list));
        }
    }

    /**
     * A device can land in both lists. Never-notified devices win: all of them are marked
     * notified, but only the first gets a notification. Otherwise the first unclicked device is
     * shown again when forced, or when more than recheckIntervalMs has passed since the last
     * notice. With the default, a last notice 15 days ago qualifies and one 10 days ago does not.
     * Finished is logged only when something is posted; a null list posts nothing.
     */
    private void onSharedDevicesResult(boolean isForce, String reason, List list) {
        if (list != null) {
            List<RemoteDevice> unNotifiedList = new ArrayList<>();
            List<RemoteDevice> unClickedList = new ArrayList<>();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                RemoteDevice remoteDevice = (RemoteDevice)iterator.next();
                if (SharedDeviceManager.isUnnotified(remoteDevice)) {
                    unNotifiedList.add(remoteDevice);
                }
                if (SharedDeviceManager.isUnclicked(remoteDevice)) {
                    unClickedList.add(remoteDevice);
                }
            }
            // If there are un-notified devices
            if (unNotifiedList.size() > 0) {
                SharedDeviceManager.markNotified(unNotifiedList);
                // Notify the first
                NotificationHelper.notifySharedRemoteFound(getApplicationContext(), unNotifiedList.get(0));
                SharedDeviceManager.setLastNotifyTime(System.currentTimeMillis());

                Analytics2.dispatch(new StatusEvent.Finished(reason));
            } else if (unClickedList.size() > 0 && (
                    isForce ||
                    System.currentTimeMillis() - SharedDeviceManager.getLastNotifyTime() > recheckIntervalMs)) {
                NotificationHelper.notifySharedRemoteFound(getApplicationContext(), unClickedList.get(0));
                SharedDeviceManager.setLastNotifyTime(System.currentTimeMillis());

                Analytics2.dispatch(new StatusEvent.Finished(reason));
            }
        }
        busy = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pre-fetching location info for future use.
        if (NetworkUtils2.getPrivacyState(this) == NetworkUtils2.PRIVACY_AGREED) {
            // No callback is passed, so the result is not used here.
            LocationHelper.getInstance().requestLocation(true, null);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (ACTION_UPDATE_STATUS.equals(intent.getAction())) {
            int taskId = intent.getIntExtra("task", 0);
            // The sleep runs on JobIntentService's worker thread; an interrupt is printed and the
            // work goes on.
            long delay = intent.getLongExtra("delay", 0);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Task ids other than TASK_UPDATE are ignored; with no network the task returns before
            // busy is set.
            switch (taskId) {
                case TASK_UPDATE:
                    if (!NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
                        return;
                    }
                    if (busy) {
                        return;
                    }
                    busy = true;
                    boolean isForce = intent.getBooleanExtra("isForce", false);
                    String reason = intent.getStringExtra("from");
                    fetchSharedDevices(reason, isForce);
                    break;
            }
        }
    }
}
