/*
 * Runtime permission helper that can show an optional priming step before the system prompt, and
 * that records each stage as an analytics event. request() answers at once when the permission is
 * already granted or the device runs below Android M. Otherwise it stores the activity, callback,
 * referrer and permission in static fields, then either runs the priming callback or asks the
 * system directly. The priming UI must then call onPrimingSuccess() or onPrimingFail(), and the
 * activity must forward its permission results here, where the result callback runs and is
 * cleared. Because the state is static, a second request made before the first finishes overwrites
 * the first.
 */
package co.ralderia.sensy.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import co.ralderia.sensy.SensySDK;

public class PermissionUtils {
    /**
     * Request code 0 is the only one onRequestPermissionsResult handles; results with any other
     * code are ignored.
     */
    public static final int PERMISSION_REQUEST = 0;
    public static final String PERMISSION_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    static ResultCallback activeCallback;
    static Activity activeActivity;
    static String activeReferrer;
    static String activePermission;

    /**
     * Checks RECORD_AUDIO only. Below Android M this is always true, because permissions there are
     * granted at install.
     */
    public static boolean hasLocationAudio(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ;
    }

    public static boolean hasLocationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only logs and drops the pending activity and result callback; no system request is made.
     */
    public static synchronized void onPrimingFail() {
        // activeReferrer and activePermission are left in place and only overwritten by the next
        // request().
        SensySDK.getAnalytics().sendEvent(activeReferrer, "PrimingFail", activePermission);
        activeActivity = null;
        activeCallback = null;
    }

    public static synchronized void onPrimingSuccess() {
        SensySDK.getAnalytics().sendEvent(activeReferrer, "PrimingSuccess", activePermission);
        postPriming();
    }

    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                int result = PackageManager.PERMISSION_DENIED;
                // Only the first entry is checked, and an empty array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_GRANTED;
                }
                String value = result == PackageManager.PERMISSION_GRANTED ? "PermissionGranted" : "PermissionDenied";
                // The analytics event is sent even when no callback is pending, using whatever
                // referrer and permission were last stored.
                SensySDK.getAnalytics().sendEvent(activeReferrer, value, activePermission);
                if(activeCallback != null) {
                    activeCallback.run(result);
                    // Clearing the callback stops a repeated result from running it twice.
                    activeCallback = null;
                }
                activeActivity = null;
            }
            break;
        }
    }

    private static synchronized void postPriming() {
        // Precondition: request() must already have stored an activity and a permission, because
        // this uses them without a null check.
        activeActivity.requestPermissions(new String[]{activePermission}, PERMISSION_REQUEST);
        SensySDK.getAnalytics().sendEvent(activeReferrer, "PermissionRequested", activePermission);
    }

    public static synchronized void request(String permission, Activity activity, String referrer, PrimingCallback primingCallback, ResultCallback resultCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Already granted or below API 23: the callback runs at once with PERMISSION_GRANTED
            // and no state is stored.
            resultCallback.run(PackageManager.PERMISSION_GRANTED);
        }
        else if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            resultCallback.run(PackageManager.PERMISSION_GRANTED);
        }
        else {
            // This state lasts until a permission result or a priming failure clears it, or until
            // a later request() replaces it.
            activeActivity = activity;
            activeCallback = resultCallback;
            activeReferrer = referrer;
            activePermission = permission;
            // With a priming callback, nothing asks the system until onPrimingSuccess() is called.
            if(primingCallback != null){
                SensySDK.getAnalytics().sendEvent(activeReferrer, "PrimingShow", activePermission);
                primingCallback.run();
            }
            else
                postPriming();
        }
    }

    public interface PrimingCallback {
        public void run();
    }

    public interface ResultCallback {
        public void run(int result);
    }
}
