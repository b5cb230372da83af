/*
 * Runs callbacks off the caller's thread on one HandlerThread named by the tag. startThread
 * creates the thread and its Handler, trig posts runnables to run there in posting order, and
 * stopThread ends the thread. All three lock on mSyncer, so they may be called from different
 * threads.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncCallbackTrigger {
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private String mTag;
    private Object mSyncer = new Object();

    public AsyncCallbackTrigger(String tag) {
        mTag = tag;
    }

    public void startThread() {
        synchronized (mSyncer) {
            if (mHandlerThread != null) {
                // Calling startThread again first tears down the running thread, so there is at
                // most one thread per trigger.
                stopThread();
            }
            mHandlerThread = new HandlerThread(mTag);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    public void stopThread() {
        synchronized (mSyncer) {
            if (mHandlerThread != null) {
                mHandler.removeCallbacks(null);
                mHandler = null;
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
        }
    }

    public void trig(Runnable runnable) {
        synchronized (mSyncer) {
            // Before startThread or after stopThread, the runnable is dropped without any error.
            if (mHandler != null) {
                mHandler.post(runnable);
            }
        }
    }
}
