package com.xiaomi.mitv.phone.assistant.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.api.AirkanVideoPlayer;
import com.evlerio.airkan.phone.api.DeviceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the video playing on the connected TV for the Wi-Fi remote screen: the player's events
 * (VideoPlayingListener) and, while playing, its position polled once a second (message 2) reach
 * the registered VideoInfoListeners; the seek bar seeks the TV's player.
 */
public final class AssistantRequestManager implements DeviceManager.DeviceListener {
    static final int MSG_POLL_POSITION = 2;
    private static final int POLL_INTERVAL_MS = 1000;

    public interface VideoInfoListener {
        void onPlayStarted();

        void onProgressChanged(int progress);

        void onPositionChanged(int position, int duration);

        void onPlayPaused();

        void onPlayStopped();

        void onError();
    }

    public final Context context;
    public DeviceManager deviceManager;
    public AirkanVideoPlayer videoPlayer;
    public boolean connected = false;
    public boolean released = false;
    public volatile boolean stopped = true;
    boolean playing = false;
    public final List<WeakReference<VideoInfoListener>> videoInfoListeners = new ArrayList<WeakReference<VideoInfoListener>>();
    public final StatusWatcher statusWatcher = new StatusWatcher();
    final SessionRefresher sessionRefresher = new SessionRefresher(this);

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL_POSITION && !released && !stopped && videoPlayer != null) {
                int position = videoPlayer.getCurrentPosition();
                int duration = videoPlayer.getDuration();
                for (WeakReference<VideoInfoListener> ref : videoInfoListeners) {
                    VideoInfoListener listener = ref.get();
                    if (listener != null) {
                        listener.onPositionChanged(position, duration);
                        if (duration > 0) {
                            listener.onProgressChanged((int) (position * 1000L / duration));
                        }
                    }
                }
                sendEmptyMessageDelayed(MSG_POLL_POSITION, POLL_INTERVAL_MS);
            }
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /** The bar counts 0..1000 of the video's duration. */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoPlayer != null && videoPlayer.getDuration() > 0) {
                try {
                    videoPlayer.seekTo((int) ((long) seekBar.getProgress() * videoPlayer.getDuration() / seekBar.getMax()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public AssistantRequestManager(Context context) {
        this.context = context;
    }

    /** Hands the connected TV to the player, on the handler's thread. */
    public void refresh() {
        handler.post(new SessionRefreshTask(sessionRefresher));
    }

    void setDevice(ParcelDeviceData device) {
        if (device == null || videoPlayer == null || released) {
            return;
        }
        try {
            videoPlayer.setConnectDevice(device);
            connected = true;
        } catch (Exception e) {
            connected = false;
        }
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void onOpened() {
        refresh();
    }

    @Override
    public void onClosed() {
        connected = false;
    }

    @Override
    public void onError() {
        connected = false;
    }

    @Override
    public void onDeviceChanged() {
        handler.post(new DeviceChangedRefreshTask(sessionRefresher));
    }

    /** Runs the device refresh tasks for its manager. */
    static final class SessionRefresher {
        final AssistantRequestManager manager;

        SessionRefresher(AssistantRequestManager manager) {
            this.manager = manager;
        }
    }

    /** Watches the network: a change hands the (new) connected TV to the player again. */
    public final class StatusWatcher {
        public final NetworkReceiver receiver = new NetworkReceiver();
    }

    public final class NetworkReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public void register() {
            if (!registered) {
                context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;
            }
        }

        public void unregister() {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
