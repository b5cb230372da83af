/*
 * Shows the ad feedback window for several ads at once through a bound service. The binder is
 * wrapped with IAdFeedbackService.Stub.asInterface and handed the listener, package name, config
 * key and list of passbacks captured at construction. Afterwards the connection unbinds itself
 * from the stored context whether or not the call succeeded.
 */
package com.xiaomi.ad.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

final class ShowDislikeWithPassbacksConnection implements ServiceConnection {
    final /* synthetic */ IAdFeedbackListener val$listener;
    final /* synthetic */ String val$packageName;
    final /* synthetic */ List val$adPassbacks;
    final /* synthetic */ String val$configKey;
    final /* synthetic */ Context val$context;

    /**
     * Takes configKey before adPassbacks, unlike the field order, which matches the argument order
     * of the remote call.
     */
    ShowDislikeWithPassbacksConnection(IAdFeedbackListener listener, String packageName, String configKey, List adPassbacks, Context context) {
        this.val$listener = listener;
        this.val$packageName = packageName;
        this.val$configKey = configKey;
        this.val$adPassbacks = adPassbacks;
        this.val$context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            IAdFeedbackService.Stub.asInterface(binder).showFeedbackWindowAndTrackResultForMultiAds(this.val$listener, this.val$packageName, this.val$configKey, this.val$adPassbacks);
        } catch (Exception e) {
            Log.e("DislikeManager", "show dislike window with passbacks exception", e);
        } finally {
            this.val$context.unbindService(this);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
