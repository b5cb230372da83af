/*
 * Runs Task callbacks on an Android Handler by wrapping each one in a Message whose what is
 * MSG_CALLBACK and whose obj is the task. startThread creates the handler on a new looper thread,
 * while initHandler and createHandler bind one to the calling thread's looper. postCallbackDelayed
 * queues a task, removeCallback drops pending messages for one task, and quitLooper drops all
 * pending callbacks, stops the looper and clears the field. Posting, removing and quitting first
 * check the handler for null, so they do nothing before a handler exists or after quitLooper.
 */
package com.xiaomi.mitv.rpc.proxy;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler {
    private static final int MSG_CALLBACK = 1;
    /**
     * Assigned on the new thread inside startThread, so it can still be null just after
     * startThread returns; a post made then is skipped.
     */
    Handler handler;

    public MessageHandler() {
    }

    // Starts a thread with its own looper and binds the handler to it.
    void startThread() {
        if (handler == null) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Looper.prepare has to run before the Handler is built, so that the
                    // no-argument constructor binds to this thread's looper.
                    Looper.prepare();
                    MessageHandler.this.handler = new Handler() {
                        @Override
                        public final void handleMessage(Message message) {
                            switch (message.what) {
                                case MSG_CALLBACK: {
                                    Task callback = (Task) message.obj;
                                    if (callback != null) {
                                        callback.run();
                                    }
                                    break;
                                }
                            }
                        }
                    };
                    Looper.loop();
                }
            }).start();
        }
    }

    private void removeCallback(Task callback) {
        if (handler != null && callback != null) {
            handler.removeMessages(MSG_CALLBACK, callback);
        }
    }

    private static void initHandler(final MessageHandler handler) {
        handler.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_CALLBACK: {
                        Task callback = (Task) message.obj;
                        if (callback != null) {
                            callback.run();
                        }
                        break;
                    }
                }
            }
        };
    }

    private void postCallbackDelayed(Task callback, int delay) {
        if (handler != null && callback != null) {
            Message message = Message.obtain();
            message.obj = callback;
            message.what = MSG_CALLBACK;
            handler.sendMessageDelayed(message, delay);
        }
    }

    private void quitLooper() {
        if (handler != null) {
            handler.removeMessages(MSG_CALLBACK);
            // quitSafely exists only from API 18; older versions fall back to quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
            // Clearing the field makes later posts no-ops and lets startThread start a fresh
            // thread.
            this.handler = null;
        }
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_CALLBACK: {
                        Task callback = (Task) message.obj;
                        if (callback != null) {
                            callback.run();
                        }
                        break;
                    }
                }
            }
        };
    }

    public interface Task {
        void run();
    }
}
