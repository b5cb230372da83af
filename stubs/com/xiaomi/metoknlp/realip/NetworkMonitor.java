package com.xiaomi.metoknlp.realip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the location SDK's network monitor. In mode 0 its receiver hears connectivity
 * broadcasts and posts message 2 (available or not) to its handler; message 1 reads the active
 * network again. The client callback is told of each change.
 */
public final class NetworkMonitor {
    static final Object lock = new Object();

    final Context context;
    NetworkObserver observer;
    ConnectivityManager connectivityManager;
    HandlerThread handlerThread;
    Handler handler;
    ClientInfo infoCallback;
    boolean available;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            handler.obtainMessage(2, !noConnection).sendToTarget();
        }
    };

    NetworkMonitor(Context context) {
        this.context = context;
    }

    int getMode() {
        return 0;
    }

    /** Reads the active network again, on the handler's thread unless force asks for it at once. */
    void update(boolean force) {
        if (force || handler == null) {
            updateNetworkInfo();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    void onNetworkChanged(boolean available) {
        this.available = available;
        synchronized (lock) {
            if (infoCallback != null) {
                infoCallback.onNetworkChanged(available);
            }
        }
    }

    void updateNetworkInfo() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        onNetworkChanged(info != null && info.isConnected());
    }
}
