/* Stand-in for the system ad solution's landing-page action (one step of a task: open a deep link or a package, open
 * a web page, download an app), with the listener that hears its outcome. Called members only. */
package com.miui.systemAdSolution.landingPageV2.task.action;

import android.os.IInterface;
import android.os.RemoteException;

import com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.miui.systemAdSolution.landingPageV2.listener.IH5Listener;

public class Action {
    private final IInterface listener;

    public Action(IInterface listener) {
        this.listener = listener;
    }

    /** Tells the action's listener that the step failed. */
    public void fail() throws RemoteException {
        if (listener instanceof IDeeplinkListener) {
            ((IDeeplinkListener) listener).onDeeplinkFail();
        } else if (listener instanceof IH5Listener) {
            ((IH5Listener) listener).onH5Fail();
        } else if (listener instanceof IDownloadListener) {
            ((IDownloadListener) listener).onDownloadFail();
        }
    }

    public static class AdTrackInfo {
        public final String configKey;
        public final String adPassback;
        public final String ref;
        public final String channel;

        public AdTrackInfo(String configKey, String adPassback, String ref, String channel) {
            this.configKey = configKey;
            this.adPassback = adPassback;
            this.ref = ref;
            this.channel = channel;
        }
    }
}
