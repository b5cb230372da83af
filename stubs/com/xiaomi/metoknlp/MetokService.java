package com.xiaomi.metoknlp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.metoknlp.realip.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the location SDK's host service: it hands each report to the callbacks registered
 * with it. Nothing binds to it here.
 */
public class MetokService extends Service {
    public final List<ResultCallback> callbacks = new CopyOnWriteArrayList<ResultCallback>();

    public void dispatchResult(String result) {
        for (ResultCallback callback : callbacks) {
            callback.onResult(result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
