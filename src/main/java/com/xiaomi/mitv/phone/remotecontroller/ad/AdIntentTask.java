/*
 * Defers an ad intent launch as a Runnable. create captures the callback, an Intenter target, a
 * Context, the AdInfo and a Bundle, and run later hands all five unchanged to the static
 * AdIntentCallback.launchIntenter.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

final class AdIntentTask implements Runnable
{
    private final Bundle bundle;
    private final Context context;
    private final AdInfo adInfo;
    private final AdInfo.Intenter intenter;
    private final AdIntentCallback callback;

    private AdIntentTask(final AdIntentCallback callback, final AdInfo.Intenter intenter, final Context context, final AdInfo adInfo, final Bundle bundle) {
        this.callback = callback;
        this.intenter = intenter;
        this.context = context;
        this.adInfo = adInfo;
        this.bundle = bundle;
    }

    /**
     * The factory returns the plain Runnable type, so callers can only run the task and cannot
     * read the captured arguments.
     */
    public static Runnable create(final AdIntentCallback adIntentCallback, final AdInfo.Intenter intenter, final Context context, final AdInfo adInfo, final Bundle bundle) {
        return new AdIntentTask(adIntentCallback, intenter, context, adInfo, bundle);
    }

    @Override
    public void run() {
        AdIntentCallback.launchIntenter(this.callback, this.intenter, this.context, this.adInfo, this.bundle);
    }
}
