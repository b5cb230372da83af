/* Stand-in for the landing-page SDK's client of the system ad service (second service version). It answers as a present
 * service of version 2, so the app asks its ad server for each slot; a task, when executed, answers each of its actions
 * and the task listener as failed.
 * Whether a package is installed is asked of the package manager. Called members only. */
package com.miui.msa.api.landingPage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.miui.systemAdSolution.landingPageV2.listener.IActionTaskResultListener;
import com.miui.systemAdSolution.landingPageV2.task.action.Action;

import java.util.ArrayList;
import java.util.List;

public class LandingPageProxy {
    private static final String TAG = "LandingPageProxy";
    private final Context context;
    private final List<Action> actions = new ArrayList<>();
    private IActionTaskResultListener listener;

    public LandingPageProxy(Context context) {
        this.context = context;
    }

    /** The ad service's version (0 or below: no service). */
    public int getServiceVersion() {
        return 2;
    }

    public AppStatus getPackageDownloadStatus(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return AppStatus.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return AppStatus.UNINSTALLED;
        }
    }

    public void setListener(IActionTaskResultListener listener) {
        this.listener = listener;
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    /** No task is ever created without the service, so there is none to cancel. */
    public void cancelTask(String taskId) {
        Log.i(TAG, "no task to cancel: " + taskId);
    }

    /** Runs the queued actions in order: without the service each fails, then the task fails. */
    public void executeTask() {
        try {
            for (Action action : actions) {
                action.fail();
            }
            actions.clear();
            if (listener != null) {
                listener.onResultFail();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "listener failed", e);
        }
    }
}
