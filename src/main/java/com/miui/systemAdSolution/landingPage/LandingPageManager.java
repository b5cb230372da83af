/*
 * Forwards landing page operations to a system service that is found by an intent action and the
 * package name AppInfo reports. These operations cover starting and cancelling downloads, status
 * and version queries, listener registration, app detail cards and deep links. One process-wide
 * instance holds a context. Each public method first checks that some service resolves the intent,
 * then passes a fresh intent to an invoker object made for that operation. Query methods call
 * invoke and turn an unsupported service or a null result into -1 or false; void methods call
 * invokeAsync and do nothing when unsupported.
 */
package com.miui.systemAdSolution.landingPage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.miui.msa.util.AppInfo;

import java.util.List;

public class LandingPageManager {
    private static final String TAG = "LandingPageManager";
    /**
     * Volatile so that the double-checked locking in getInstance lets other threads see a fully
     * constructed instance.
     */
    private static volatile LandingPageManager sManager;
    private Context mContext;

    private LandingPageManager(Context context) {
        // The application context is kept so the singleton does not hold on to a short-lived
        // context; the given context is used only when getApplicationContext returns null.
        this.mContext = context.getApplicationContext();
        if (this.mContext == null) {
            this.mContext = context;
        }
    }

    private Intent buildIntent() {
        Intent intent = new Intent("miui.intent.action.ad.LANDING_PAGE_SERVICE");
        // Setting the package makes the intent explicit, limited to the service package AppInfo
        // gives for this context.
        intent.setPackage(AppInfo.getServicePackageName(this.mContext));
        return intent;
    }

    /**
     * Only the context from the first successful call is used; contexts passed on later calls are
     * ignored.
     */
    public static LandingPageManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (LandingPageManager.class) {
                if (sManager == null) {
                    sManager = new LandingPageManager(context);
                }
            }
        }
        return sManager;
    }

    // The landing page service is usable only if some installed service handles its intent.
    private boolean isSupported() {
        Intent buildIntent = buildIntent();
        List<ResolveInfo> queryIntentServices = this.mContext.getPackageManager().queryIntentServices(buildIntent, 0);
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean cancelDownload(String packageName) {
        Boolean bool;
        if (!isSupported()) {
            return false;
        }
        // A null result from the invoker is reported as false, the same as an unsupported service.
        bool = new CancelDownloadInvoker(this, this.mContext, ILandingPageService.class, packageName).invoke(buildIntent());
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }

    public void deeplinkStartApp(String appInfo, Bundle options) {
        if (isSupported()) {
            new DeeplinkStartAppInvoker(this, this.mContext, ILandingPageService.class, appInfo, options).invokeAsync(buildIntent());
        }
    }

    public long getDownloadId(String packageName) {
        Long downloadId;
        if (!isSupported()) {
            return -1;
        }
        downloadId = new GetDownloadIdInvoker(this, this.mContext, ILandingPageService.class, packageName).invoke(buildIntent());
        // -1 means no download id; a null result is folded into the same value.
        if (downloadId == null || downloadId.longValue() == -1) {
            return -1;
        }
        return downloadId.longValue();
    }

    public int getPackageInstallationStatus(String packageName) {
        Integer num;
        if (!isSupported()) {
            return -1;
        }
        num = new GetPackageInstallationStatusInvoker(this, this.mContext, ILandingPageService.class, packageName).invoke(buildIntent());
        if (num != null) {
            return num.intValue();
        }
        return -1;
    }

    public int getServiceVersion() {
        Integer num;
        if (!isSupported()) {
            return -1;
        }
        num = new GetServiceVersionInvoker(this, this.mContext, ILandingPageService.class).invoke(buildIntent());
        if (num != null) {
            return num.intValue();
        }
        return -1;
    }

    /**
     * The registration goes through invokeAsync and returns nothing, so a caller cannot tell
     * whether the service was present.
     */
    public void registerListener(String packageName, ILandingPageListener listener) {
        if (isSupported()) {
            new RegisterListenerInvoker(this, this.mContext, ILandingPageService.class, packageName, listener).invokeAsync(buildIntent());
        }
    }

    public void showAppDetailCard(String appInfo, Bundle options) {
        if (isSupported()) {
            new ShowAppDetailCardInvoker(this, this.mContext, ILandingPageService.class, appInfo, options).invokeAsync(buildIntent());
        }
    }

    public void startDownload(String appInfo, Bundle options) {
        if (isSupported()) {
            new StartDownloadInvoker(this, this.mContext, ILandingPageService.class, appInfo, options).invokeAsync(buildIntent());
        }
    }

    public void unregisterListener(String packageName, ILandingPageListener listener) {
        if (isSupported()) {
            new UnregisterListenerInvoker(this, this.mContext, ILandingPageService.class, packageName, listener).invokeAsync(buildIntent());
        }
    }
}
