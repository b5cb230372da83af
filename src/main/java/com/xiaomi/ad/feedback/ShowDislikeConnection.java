/*
 * Shows the ad feedback window for one ad through a bound service. When the binder arrives, it is
 * wrapped with IAdFeedbackService.Stub.asInterface and given the listener, package name, config
 * key and passback captured at construction. The connection then unbinds itself in every case, so
 * each instance serves a single request.
 */
package com.xiaomi.ad.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ShowDislikeConnection implements ServiceConnection {
    final /* synthetic */ IAdFeedbackListener val$listener;
    final /* synthetic */ String val$packageName;
    final /* synthetic */ String val$configKey;
    final /* synthetic */ String val$adPassback;
    final /* synthetic */ Context val$context;

    ShowDislikeConnection(IAdFeedbackListener listener, String packageName, String configKey, String adPassback, Context context) {
        this.val$listener = listener;
        this.val$packageName = packageName;
        this.val$configKey = configKey;
        this.val$adPassback = adPassback;
        this.val$context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            IAdFeedbackService.Stub.asInterface(binder).showFeedbackWindowAndTrackResult(this.val$listener, this.val$packageName, this.val$configKey, this.val$adPassback);
        } catch (Exception e) {
            // A failure in the binder conversion or the remote call is only logged, and the
            // finally block still releases the binding.
            Log.e("DislikeManager", "show dislike window exception", e);
        } finally {
            this.val$context.unbindService(this);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
