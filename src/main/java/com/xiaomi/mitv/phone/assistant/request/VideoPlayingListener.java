/*
 * Relays Airkan video player events to the AssistantRequestManager. Callbacks write the manager's
 * stopped flag at once on the calling thread, then post a runnable to the manager's handler. That
 * runnable walks the weakly held VideoInfoListeners and notifies each one still alive. Because the
 * flag changes before the posted notification runs, a listener may find stopped already updated
 * when it is called. Start and resume also queue MSG_POLL_POSITION on the same handler; the stop,
 * volume, finish, seek and result callbacks do nothing.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.util.Log;

import com.evlerio.airkan.phone.api.AirkanVideoPlayer;

import java.lang.ref.WeakReference;

public final class VideoPlayingListener implements AirkanVideoPlayer.VideoEventListener {
    
    // The manager containing listeners.
    final AssistantRequestManager manager;
    
    public VideoPlayingListener(AssistantRequestManager manager) {
        this.manager = manager;
    }

    /**
     * Marks playback stopped and tells listeners it stopped; listeners whose references were
     * cleared are skipped, not removed from the list.
     */
    public final void onReset() {
        manager.stopped = true;
        manager.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (WeakReference<AssistantRequestManager.VideoInfoListener> ref : manager.videoInfoListeners) {
                    AssistantRequestManager.VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onPlayStopped();
                    }
                }
            }
        });
    }

    @Override
    public final void onError(String message) {
        Log.e("VideoPlayingInfoManager", "onError, message: " + message);
        // Same path as onReset, but listeners get onError instead of onPlayStopped; the message is
        // only logged, never passed on.
        manager.stopped = true;
        manager.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (WeakReference<AssistantRequestManager.VideoInfoListener> ref : manager.videoInfoListeners) {
                    AssistantRequestManager.VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    public final void onPrepared() {
        // Prepared but not yet started counts as stopped; no listener is told until onPlayStarted.
        manager.stopped = true;
    }

    @Override
    public final void onPlayStarted() {
        manager.stopped = false;
        manager.handler.post(new Runnable() {
            @Override
            public final void run() {
                for (WeakReference<AssistantRequestManager.VideoInfoListener> ref : manager.videoInfoListeners) {
                    AssistantRequestManager.VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onPlayStarted();
                    }
                }
            }
        });
        // Queued on the same handler after the runnable above, so listeners get onPlayStarted
        // before MSG_POLL_POSITION is handled.
        manager.handler.sendEmptyMessage(AssistantRequestManager.MSG_POLL_POSITION);
    }

    @Override
    public final void onStopped() {
        // Do nothing here.
    }

    @Override
    public void onResumed() {
        manager.stopped = false; // playing (again, or a video another player pushed): its position is polled
        manager.handler.post(new Runnable() {

            @Override
            public void run() {
                // The manager's playing state is updated first, ahead of the listener callbacks in
                // the same runnable.
                manager.setPlaying(true);
                for (WeakReference<AssistantRequestManager.VideoInfoListener> ref : manager.videoInfoListeners) {
                    AssistantRequestManager.VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onPlayStarted();
                    }
                }
            }
        });
        // Queue a poll only when none is pending, so repeated resumes don't stack duplicate
        // MSG_POLL_POSITION messages; onPlayStarted sends one unconditionally.
        if (!manager.handler.hasMessages(AssistantRequestManager.MSG_POLL_POSITION)) {
            manager.handler.sendEmptyMessage(AssistantRequestManager.MSG_POLL_POSITION);
        }
    }
    
    @Override
    public final void onPaused() {
        // Pausing leaves the stopped flag unchanged; only the playing state and the listeners are
        // updated.
        manager.handler.post(new Runnable() {

            @Override
            public void run() {
                manager.setPlaying(false);
                for (WeakReference<AssistantRequestManager.VideoInfoListener> ref : manager.videoInfoListeners) {
                    AssistantRequestManager.VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onPlayPaused();
                    }
                }
            }
        });
    }

    @Override
    public final void onVolumeEvent() {
        // Do nothing here.
    }
    
    @Override
    public void onFinished() {
        // Do nothing here.
    }
    
    @Override
    public void onSeekComplete() {
        // Do nothing here.
    }


    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
