/* Stand-in for the landing-page SDK's action builders: each builds an Action that reports to the caller's
 * listener (the service that would carry it out is not here). Called members only. */
package com.miui.msa.api.landingPage;

import com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.miui.systemAdSolution.landingPageV2.listener.IH5Listener;
import com.miui.systemAdSolution.landingPageV2.task.action.Action;

public final class LandingPageHelper {
    private LandingPageHelper() {
    }

    public static Action buildDeeplinkAction(String deeplinkUrl, String packageName, boolean activate,
                                             IDeeplinkListener listener) {
        return new Action(listener);
    }

    public static Action buildH5Action(String url, boolean activate, IH5Listener listener) {
        return new Action(listener);
    }

    public static Action buildDownloadAction(String packageName, int downloadMode, boolean needPopWindow, String ex,
                                             Action.AdTrackInfo adTrackInfo, boolean autoInstall, String appUrl,
                                             String iconUrl, String description, long size, String appName,
                                             boolean dismissWhenDownloadStart, boolean showCancel,
                                             IDownloadListener listener) {
        return new Action(listener);
    }

    public static Action.AdTrackInfo buildAdTrackInfo(String configKey, String adPassback, String ref, String channel) {
        return new Action.AdTrackInfo(configKey, adPassback, ref, channel);
    }
}
