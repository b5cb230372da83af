/* Stand-in for the landing-page SDK's client of the first service version (download, app card, deep link then
 * download). No such service is here: each call is logged and nothing is started. Called members only. */
package com.miui.msa.api.landingPage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.miui.systemAdSolution.landingPage.ILandingPageListener;
import com.miui.systemAdSolution.landingPageV2.task.action.Action;

public class LandingPageProxyForOldOperation {
    private static final String TAG = "LandingPageProxyOld";

    public LandingPageProxyForOldOperation(Context context) {
    }

    public void startDownload(String appUrl, Bundle options, Action.AdTrackInfo adTrackInfo,
                              ILandingPageListener listener, String ex) {
        Log.i(TAG, "no ad service: download not started " + appUrl);
    }

    public void showAppDetailCard(String appInfoJson, Bundle options, Action.AdTrackInfo adTrackInfo,
                                  ILandingPageListener listener, String ex) {
        Log.i(TAG, "no ad service: app card not shown " + appInfoJson);
    }

    public void deeplinkStartAndDownloadApp(String appUrl, Bundle options, Action.AdTrackInfo adTrackInfo,
                                            ILandingPageListener listener, String ex) {
        Log.i(TAG, "no ad service: app not started " + appUrl);
    }
}
