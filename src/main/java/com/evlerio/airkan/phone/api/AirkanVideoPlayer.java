/*
 * Sends a media item to a remote device and mirrors its playback on the phone, through the
 * client-service binder that the device manager holds. A caller first stages an item with
 * setVideoUrl, setVideoUri or one of the private setters, which store it in videoResource, reset
 * the local and pending status and move state to STATE_DATA. setConnectDevice then registers the
 * service callback and either pushes the item at once, when that address is already connected, or
 * marks a pending prepare and connects, leaving authenticated() to start playback. Commands update
 * playbackStatus first and then post their binder call on mainHandler, so calls reach the service
 * in posting order. Package-private hooks such as started, progressChanged and updatePosition
 * record reported values, move state under stateLock and notify the optional VideoEventListener.
 * After each push, a query is sent and repeated every 5 s, up to maxQueryRetries times.
 */
package com.evlerio.airkan.phone.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.common.media.DefinitionConverter;
import com.evlerio.airkan.common.media.DefinitionConverter.Definition;
import com.evlerio.airkan.common.media.MediaItem;
import com.evlerio.airkan.common.media.PlaybackState;
import com.evlerio.airkan.common.media.StreamUrl;
import com.evlerio.airkan.common.media.VideoBasicInfo;
import com.evlerio.airkan.common.media.VideoSnapshot;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AirkanVideoPlayer extends AirkanClient {
    private static final String         LOG_TAG                 = "AVM";

    private static final String         MEDIA_SCHEME            = "music://";
    private static final String         HTTP_SCHEME             = "http://";
    
    /**
     * setSpName accepts only these three names, compared ignoring case; the chosen name is written
     * under "spname" into metadata extras.
     */
    public static final String SP_SOHU   = "sohu";
    public static final String SP_QIYI   = "qiyi";
    public static final String SP_TENCENT = "tencent";

    /**
     * Within this class, error() calls onError, playToSuccess() onPlayStarted, started() onResumed
     * and onPaused, disconnected() onReset and released() onPrepared.
     */
    public interface VideoEventListener extends AuthCallback {
        public void onError(String errMsg);

        public void onPlayStarted();
        
        public void onVolumeEvent();
        
        public void onResumed();
        public void onPaused();
        public void onStopped ();
        
        public void onSeekComplete();
        
        public void onFinished();

        public void onReset();

        public void onPrepared();
    }

    /**
     * Setting an item moves IDLE, EEEOR or STOPPED to DATA; playToSuccess sets INITIALIZED; any
     * positive progressChanged value sets STARTED; started() and a successful stopPlayback set
     * STOPPED; error() sets EEEOR. The getters return -1 or false outside the states they accept.
     */
    public enum PlayerState {
        STATE_IDLE, // initial
        STATE_DATA, // data set
        
        STATE_INITIALIZED, // is asked to play
        STATE_STARTED, // is playing
        STATE_PAUSED,  // pause
        STATE_STOPPED, // stop
        
        STATE_EEEOR, // error
    }

    /**
     * Handed to the device manager in the public constructor; release() only posts an empty
     * runnable, so a release changes nothing in this player.
     */
    final class ListenerStub implements DeviceManager.Releasable {
        @Override
        public final void release() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // nothing to do on release
                }
            });
        }
    }

    /**
     * May be null; every hook then logs and skips the notification, and some of them also skip
     * their state change.
     */
    protected VideoEventListener        eventListener               = null;
    /**
     * Set only by enableMusicMode and never cleared here. It makes startPlayback use updateVideo
     * instead of pushVideo, and lets setVideoUrl build an artist/album header when this is a
     * MusicManager.
     */
    protected boolean               musicMode = false;
    /**
     * Time in milliseconds of the previous setConnectDevice call, used for its 200 ms check.
     */
    protected long lastPlayToTime = 0;

    /**
     * The staged item. startPlayback reads it inside its posted runnable, so replacing it before
     * that runnable runs changes what is sent.
     */
    MediaItem videoResource = null;

    /**
     * Local mirror of the remote player. As started() assigns them, ready holds the playing flag
     * and ended the paused flag, so pause() records playing and paused at once.
     */
    PlaybackState                   playbackStatus          = new PlaybackState();
    /**
     * Values used when a connection completes: position is the start offset startPlayback sends,
     * and ready chooses between startPlayback and prepareAndPlay in authenticated().
     */
    PlaybackState                   pendingStatus           = new PlaybackState();

    /**
     * Created by the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the player; every binder call below runs on that thread in posting order.
     */
    Handler                         mainHandler             = new Handler();
    /**
     * The same cap limits both query rounds, counted in queryRetryCount, and deferred pause
     * attempts, counted in retryCount.
     */
    int                             maxQueryRetries         = 3;
    int                             queryRetryCount         = 0;
    private int                     retryCount              = 0;

    /**
     * While seeking is true, updatePosition drops reported positions so they do not overwrite the
     * seek target; startSeekGuard clears it after 3000 ms.
     */
    private Timer                   seekTimer               = null;
    private TimerTask               seekResetTask           = null;
    boolean                         seeking                 = false;

    /**
     * Set when setConnectDevice or playTo starts a connection; authenticated() consumes it once.
     */
    private boolean                 pendingPrepare          = false;

    /**
     * Tracks whether serviceCallback is registered with the client service, so register and
     * unregister each talk to the service once.
     */
    private boolean                 callbackRegistered      = false;
    private VideoServiceCallback    serviceCallback         = new VideoServiceCallback();

    private ListenerStub            playerListener          = new ListenerStub();

    /**
     * Changed only through setSpName; sent as "spname" in metadata extras.
     */
    private String                  spName                  = "evlerio";
    
    PlayerState state =  PlayerState.STATE_IDLE;
    /**
     * The transitions below take this lock before they read or write state.
     */
    private final Object            stateLock               = new Object();

    /**
     * Handles to delayed runnables on mainHandler, kept so that takeBack,
     * unregisterServiceCallback and cancelPendingRunnables can remove them.
     */
    Runnable                        queryRetryRunnable      = null;
    Runnable                        retryRunnable           = null;

    private AirkanVideoPlayer(String sid, DeviceManager mgr) {
        super(sid, mgr);
    }
    
    /**
     * The only public constructor. The listener may be null, and the state starts at IDLE.
     */
    public AirkanVideoPlayer(String sid, DeviceManager mgr, VideoEventListener listener) {
        super(sid, mgr);
        eventListener = listener;

        // Set the service listener so device manager can release instance when
        // connection is down
        mgr.airkanClient = playerListener;
        
        AirkanLog.setLogLevel(Log.DEBUG);

        state =  PlayerState.STATE_IDLE;
    }

    private AirkanVideoPlayer(String sid, String name, DeviceManager mgr) {
        super(sid, name, mgr);
    }

    private AirkanVideoPlayer(String sid, String name, DeviceManager mgr, VideoEventListener listener)
            throws AirkanException {
        this(sid, name, mgr);
        eventListener = listener;
    }
    
    
    /**
     * Only stages the item: index becomes the start position, seconds the snapshot timestamp and
     * size its sequence. Nothing is sent until a connection path runs startPlayback.
     */
    public final void playVideoAt(String title, int index, long seconds, int size)
            throws AirkanException {
        prepareVideoData(title, index, seconds, size, "");
    }
    
    private void playVideoInternal(String title, int index, long seconds, int size)
            throws AirkanException {
        prepareVideoData(title, index, seconds, size, "");
    }

    public final void setVideoUrl(String videoUrl, String title, int startPos)
            throws AirkanException {

        
        if (title == null) {
            AirkanLog.logError(LOG_TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        if (videoUrl == null) {
            AirkanLog.logError(LOG_TAG, "url is null");
            throw new AirkanException("url is not valid");
        }

        VideoBasicInfo videoBasicinfo = new VideoBasicInfo();
        
        boolean needReverse = false;
        String lowerCaseUrl = videoUrl.toLowerCase();
        if (lowerCaseUrl.startsWith(HTTP_SCHEME)) {
            needReverse = false;
        } else if (lowerCaseUrl.startsWith(MEDIA_SCHEME)) {
            needReverse = false;
        } else if (videoUrl.startsWith("/")) {
            // local path, served through the HTTP service
            needReverse = true;
        } else {
            throw new AirkanException("not supported url");
        }

        // A local path needs the HTTP service: the phone registers with it first, then asks it for
        // a URL for the path. A RemoteException from register is only printed, and the flow
        // continues.
        if (needReverse) {

            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            IHttpService service = deviceManager.httpService;

            if (service != null) {
                try {
                    service.register();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                throw new AirkanException("Http Service is not ready.");
            }

            videoBasicinfo.url = resolveHostAddress(videoUrl);
            // resolveHostAddress also returns null when the remote call failed, which ends up here
            // as "IP address is not available".
            if (videoBasicinfo.url == null) {
                AirkanLog.logError(LOG_TAG, "IP address is not available for HTTP server");
                throw new AirkanException("IP address is not available for HTTP server");
            }
        } else {
            videoBasicinfo.url = videoUrl;
        }

        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        // The header is JSON built from whichever of artist and album is set, for example
        // {"artist":"A"}. It is "" when neither is set or when music mode is off. HashMap gives no
        // fixed key order.
        if (musicMode && this instanceof MusicManager) {
            MusicManager musicManager = (MusicManager)this;
            String ex = "";
            if (musicManager.artist != null || musicManager.album != null) {
                Map<String, String> map = new HashMap<String, String>();
                if (musicManager.artist != null) {
                    map.put("artist", musicManager.artist);
                }
                if (musicManager.album != null) {
                    map.put("album", musicManager.album);
                }
                ex = new JSONObject(map).toString();
                Log.e("MusicManager", "generateMetadata=" + ex);
            }
            videoBasicinfo.header = ex;
        } else {
            videoBasicinfo.header = "";
        }
        videoBasicinfo.title = title;
        videoBasicinfo.position = startPos;
        videoBasicinfo.deviceName = DeviceManager.getDeviceName();

        setVideoResource(new MediaItem(videoBasicinfo));

        // Both status objects restart at the staged position with the flags cleared, so isPlaying
        // reports false until playback starts again.
        pendingStatus.position = startPos;
        pendingStatus.ready = false;
        pendingStatus.ended = false;
        
        playbackStatus.position = startPos;
        playbackStatus.ready = false;
        playbackStatus.ended = false;
        
        // Only IDLE, EEEOR and STOPPED move to DATA; staging a new item while INITIALIZED, STARTED
        // or PAUSED leaves the state unchanged.
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_EEEOR == state || PlayerState.STATE_STOPPED == state) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("setVideoURI, State:").append(state.toString());
            }
        }
    }

    /**
     * Turns the Uri into a path or URL and passes it on to setVideoUrl. The title is checked here
     * first, so a null title fails before the content resolver is queried.
     */
    public final void setVideoUri(Context c, Uri uri, String title, int startPos)
            throws AirkanException {
        if (title == null) {
            AirkanLog.logError(LOG_TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        String videoUrl = resolveUriToPath(c, uri);
        if (videoUrl == null) {
            AirkanLog.logError(LOG_TAG, "url is null");
            throw new AirkanException("url is not valid");
        }
        setVideoUrl(videoUrl, title, startPos);
    }

    /**
     * Builds an item with a snapshot instead of a URL; the last argument becomes the url field,
     * with null mapped to "". For example, playVideoAt("T", 2, 30, 5) stages position 2, url "",
     * and snapshot timestamp 30, sequence 5, quality 0.
     */
    private void prepareVideoData(String title, int index, long seconds, int size, String deviceName)
            throws AirkanException {

        if (title == null) {
            AirkanLog.logError(LOG_TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }

        VideoBasicInfo videoBasicinfo = new VideoBasicInfo();

        videoBasicinfo.header = "";
        videoBasicinfo.title = title;
        videoBasicinfo.position = index;

        if (deviceName == null) {
            videoBasicinfo.url = "";
        } else {
            videoBasicinfo.url = deviceName;
        }

        videoBasicinfo.deviceName = DeviceManager.getDeviceName();

        VideoSnapshot bestSnapshot = new VideoSnapshot();
        bestSnapshot.timestamp = seconds;
        bestSnapshot.sequence = size;
        bestSnapshot.quality = 0;

        MediaItem videoData = new MediaItem(videoBasicinfo, bestSnapshot);
        setVideoResource(videoData);

        pendingStatus.position = index;
        pendingStatus.ready = false;
        pendingStatus.ended = false;
        
        playbackStatus.position = index;
        playbackStatus.ready = false;
        playbackStatus.ended = false;
        
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_EEEOR == state || PlayerState.STATE_STOPPED == state) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("setVideoURI, State:").append(state.toString());
            }
        }
    }
    
    /**
     * The label ends up in the item's url field.
     */
    private void playVideoWithLabel(String title, int index, long seconds, int size, String label)
            throws AirkanException {
        prepareVideoData(title, index, seconds, size, label);
    }
    
    
 
    
    /**
     * A null uri gives null. No scheme gives uri.toString(). "content" gives the DATA column of
     * the first row, or null when the query returns no cursor. "file" gives the path, and "http"
     * or "https" give the full string. Any other scheme is logged but still returned as its
     * string.
     */
    protected static String resolveUriToPath(Context c, Uri uri) {
        String result = null;
        if (uri != null) {
            if (uri.getScheme() == null) {
                result = uri.toString();
            } else if (uri.getScheme().equals("content")) {
                String[] filePathColumn = {
                    MediaStore.Video.Media.DATA
                };
                Cursor cursor = c.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    try {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

                        cursor.moveToFirst();
                        result = cursor.getString(index);
                    } finally {
                        cursor.close();
                    }
                }
            } else if (uri.getScheme().equals("file")) {
                result = uri.getPath();
            } else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                result = uri.toString();
            } else {
                AirkanLog.logError(LOG_TAG, "scheme not match" + uri.getScheme());
                result = uri.toString();
            }
        }
        return result;
    }

    /**
     * Each call counts one round, sends queryVideo with genre, region and status all set to 1, and
     * posts a QueryRetryTask that calls back here after 5000 ms. With the count reset to 0 and a
     * cap of 3, queries go out at about 0, 5 and 10 s, and the call at 15 s does nothing. A failed
     * query throws before the next task is posted, which ends the chain.
     */
    void scheduleInitialQuery() throws AirkanException {
        if (queryRetryCount < maxQueryRetries) {
            // The count goes up before the service checks, so a round that throws still uses up
            // one attempt.
            ++queryRetryCount;
            
            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            final IAirkanClientService svc = deviceManager.clientService;
            if (svc == null) {
                AirkanLog.logError(LOG_TAG,
                        "initialQuery, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
                throw new AirkanException("initialQuery, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            }
            

            
            try {
                ParcelQueryData data = new ParcelQueryData();
                data.genre = 1;
                data.region = 1;
                data.status = 1;
                
                svc.queryVideo(sessionId, data);
          } catch (Exception e) {
                AirkanLog.logError(LOG_TAG, "query error" + e.toString());
                throw new AirkanException("query error" + e.toString());
            }
            
            queryRetryRunnable = new QueryRetryTask(this);
            mainHandler.postDelayed(queryRetryRunnable, 5000);
        }
    }

    /**
     * Only the latest seek's window runs: any earlier task and timer are cancelled before a fresh
     * Timer schedules the reset 3000 ms later. The wrapper keeps its own timer in guardTimer, so
     * it cancels the timer it ran on even after seekTimer has been replaced. The SeekGuardTask is
     * run directly, not scheduled.
     */
    private void startSeekGuard() {
        seeking = true;
        if (seekResetTask != null) {
            seekResetTask.cancel();
            seekResetTask = null;
        }

        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer.purge();
            seekTimer = null;
        }

        seekTimer = new Timer();
        final Timer guardTimer = seekTimer;
        final TimerTask guardTask = new SeekGuardTask(this);
        seekResetTask = new TimerTask() {
            @Override
            public void run() {
                guardTask.run();
                guardTimer.cancel();
            }
        };
        seekTimer.schedule(seekResetTask, 3000);
    }


    /**
     * Registers the phone with the HTTP service. A RemoteException is only printed; a missing
     * service throws.
     */
    private void startHttpService() throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        IHttpService service = deviceManager.httpService;

        if (service != null) {
            try {
                service.register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new AirkanException("Http Service is not ready.");
        }
    }

    /**
     * Unregisters from the HTTP service, and handles failures in the same way as startHttpService.
     */
    private void stopHttpService() throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        IHttpService service = deviceManager.httpService;

        if (service != null) {
            try {
                service.unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new AirkanException("Http Service is not ready.");
        }
    }

    /**
     * Pings the HTTP service; a remote failure is printed, not thrown.
     */
    final void resetHttpService() throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        IHttpService service = deviceManager.httpService;

        if (service != null) {
            try {
                service.ping();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new AirkanException("Http Service is not ready.");
        }
    }
    
    
    /**
     * Asks the HTTP service for a URL that serves the given local path. Returns null when the
     * remote call throws.
     */
    private String resolveHostAddress(String url) throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        IHttpService service = deviceManager.httpService;

        String result = null;
        if (service != null) {
            try {
                result = service.getServerUrl(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new AirkanException("Http Service is not ready.");
        }
        return result;
    }
    

    private void resetToIdle() {
        AirkanLog.setLogLevel(Log.DEBUG);
        state =  PlayerState.STATE_IDLE;
    }

   
    /**
     * After the parent's takeBack, a registered callback has its pending retries cancelled and is
     * unregistered. The flag is cleared before the checks, so a throw here leaves it false, the
     * unregister is not tried again, and the state below is not set.
     */
    @Override
    public final void takeBack() throws AirkanException {
        super.takeBack();
        
        if (callbackRegistered) {
            callbackRegistered = false;

            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            if (queryRetryRunnable != null) {
                mainHandler.removeCallbacks(queryRetryRunnable);
                queryRetryRunnable = null;
            }
            if (retryRunnable != null) {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            
            final IAirkanClientService svc = deviceManager.clientService;
            if (svc == null) {
                AirkanLog.logError(LOG_TAG, "service is not available yet");
                throw (new AirkanException("service is not available yet"));
            }

            try {
                svc.unregisterVideoCallback(serviceCallback);
            } catch (RemoteException e) {
                AirkanLog.logError(LOG_TAG, "remove callback from service error" + e.toString());
                throw (new AirkanException("remove callback from service error" + e.toString()));
            } catch (Exception e) {
                AirkanLog.logError(LOG_TAG, "remove callback from service error" + e.toString());
                throw (new AirkanException("remove callback from service error" + e.toString()));
            }

            serviceCallback.videoManager = null;
        }
        // 状态设为data
        synchronized (stateLock) {
            state =  PlayerState.STATE_DATA;
            new StringBuilder("takeBack, State:").append(state.toString());
        }
    }

    /**
     * Clamps the target into [0, duration] before recording it; with a duration of 120,
     * seekTo(150) sends 120 and seekTo(-5) sends 0. The local position and the seek guard are set
     * before the call is posted, so positions reported in between do not replace the target.
     */
    public final void seekTo(int position) throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "seekTo, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("seekTo, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }

        if (position <= 0) {
            position = 0;
        } else if (position > playbackStatus.getDuration()) {
            position = playbackStatus.getDuration();
        }

        playbackStatus.position = position;
        startSeekGuard();
        final int seekPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new StringBuilder("to seek to:").append(seekPosition);
                    svc.seekTo(sessionId, seekPosition);
                } catch (Exception e) {
                    AirkanLog.logError(LOG_TAG, "seekTo error" + e.toString());
                }
            }
        });
    }

    /**
     * While authentication is in progress the pause is deferred: retryUntilReady retries it every
     * second up to maxQueryRetries times and then drops it silently.
     */
    public final void pause() throws AirkanException {
        if(authenticating){
            retryCount = 0;
            retryUntilReady();
        } else {
            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            final IAirkanClientService svc = deviceManager.clientService;
            if (svc == null) {
                AirkanLog.logError(LOG_TAG,
                        "pause, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
                throw new AirkanException("pause, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            }

            playbackStatus.ready = true;
            playbackStatus.ended = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        svc.pause(sessionId);
                    } catch (Exception e) {
                        AirkanLog.logError(LOG_TAG, "pause error" + e.toString());
                    }
                }
            });    
        }
        
    }

    /**
     * Unlike pause(), this does not check authenticating; it records playing and unpaused, then
     * posts resume.
     */
    public final void resume() throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "start, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("start, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }

        playbackStatus.ready = true;
        playbackStatus.ended = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    svc.resume(sessionId);
                } catch (Exception e) {
                    AirkanLog.logError(LOG_TAG, "resume error" + e.toString());
                }
            }
        });
    }

    /**
     * Returns -1 unless STARTED or PAUSED. The lock is released before playbackStatus is read.
     */
    public final int getDuration() {
        synchronized (stateLock) {
            if (PlayerState.STATE_STARTED != state && PlayerState.STATE_PAUSED != state) {
                new StringBuilder("getDuration, State:").append(state.toString());
                return -1;
            }
        }
        new StringBuilder("getDuration:").append(playbackStatus.getDuration());
        return playbackStatus.getDuration();
    }

    /**
     * Returns -1 only in IDLE or EEEOR; in DATA it gives the staged start position.
     */
    public final int getCurrentPosition() {
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_EEEOR == state) {
                new StringBuilder("getCurrentPosition, State:").append(state.toString());
                return -1;
            }
        }
        new StringBuilder("getCurrentPosition:").append(playbackStatus.getPosition());
        return playbackStatus.getPosition();
    }

    /**
     * Outside IDLE, DATA and EEEOR the answer is playing and not paused; right after pause() both
     * flags are true, so it returns false.
     */
    public final boolean isPlaying() {
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_DATA == state || PlayerState.STATE_EEEOR == state) {
                new StringBuilder("isPlaying, State:").append(state.toString());
                return false;
            }
        }
        new StringBuilder("playing:").append(playbackStatus.ready);
        return playbackStatus.ready && !playbackStatus.ended;
    }

    protected final void enableMusicMode() {
        musicMode = true;
    }

    /**
     * The listener is notified before the state changes to EEEOR; with no listener neither
     * happens.
     */
    final void error(String errMsg) {
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        } else {
            
            eventListener.onError(errMsg);
            synchronized (stateLock) {
                state =  PlayerState.STATE_EEEOR;
                new StringBuilder("error, State:").append(state.toString());
            }
                
        }
    }
    
    /**
     * With a listener present, it sends onReset, drops the state back to DATA and unregisters from
     * the HTTP service, printing any AirkanException. With no listener it only logs.
     */
    @Override
    final void disconnected() {
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        } else {
            eventListener.onReset();
            synchronized (stateLock) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("onDisconnected, State:").append(state.toString());
            }
            
            try {
                if (deviceManager == null) {
                    throw new AirkanException("device manager is null");
                }
                IHttpService service = deviceManager.httpService;

                if (service != null) {
                    try {
                        service.unregister();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new AirkanException("Http Service is not ready.");
                }
            } catch (AirkanException e) {
                e.printStackTrace();
            }
            
        }
    }

    /**
     * The state becomes INITIALIZED whether or not a listener is set.
     */
    final void playToSuccess() {
        if (eventListener != null) {
            eventListener.onPlayStarted();
        }
        synchronized (stateLock) {
            state =  PlayerState.STATE_INITIALIZED;
            new StringBuilder("onPlayToSuccess, State:").append(state.toString());
        }
    }
    
    /**
     * With no listener it only logs, and the state is not moved to DATA.
     */
    @Override
    final void released() {
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        } else {
            eventListener.onPrepared();
            synchronized (stateLock) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("onReleased, State:").append(state.toString());
            }
        }
    }

    /**
     * Clearing authenticating lets a deferred pause go through at the next retry tick. The pending
     * prepare is consumed once. setConnectDevice and playTo set pendingStatus.ready, so normally
     * startPlayback runs, but an item staged after connecting began clears ready, and
     * prepareAndPlay runs instead.
     */
    final void authenticated() throws AirkanException {
        authenticating = false;
        if (pendingPrepare) {
            pendingPrepare = false;
            if (videoResource != null) {
                videoResource.getTitle();
            }
            if (pendingStatus.ready) {
                startPlayback();
            } else {
                prepareAndPlay();
            }
        }
    }


    /**
     * The flags are stored before the listener check, so they update even without a listener.
     * Playing and paused becoming playing and unpaused gives onResumed, and playing and unpaused
     * becoming paused gives onPaused. Playing becoming not playing sets STOPPED with no callback.
     * Not playing becoming playing and unpaused gives onResumed, and every other pair gives
     * nothing.
     */
    final void started(boolean playing, boolean paused) {
        boolean oldPlaying = playbackStatus.ready;
        boolean oldPaused = playbackStatus.ended;
        playbackStatus.ready = playing;
        playbackStatus.ended = paused;
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        } else {
            new StringBuilder("status change, old playing:").append(oldPlaying).append(" new playing:").append(playing)
                    .append(" old pausing:").append(oldPaused).append(" new pausing:").append(paused);
            if (oldPlaying) {
                if (playing) {
                    if (oldPaused) {
                        if (paused) {
                            new StringBuilder("not changed, do nothing. old pausing:").append(oldPaused)
                                    .append(" new pausing:").append(paused);
                        } else {
                            eventListener.onResumed();
                        }
                    } else {
                        if (paused) {
                            eventListener.onPaused();
                        } else {
                            new StringBuilder("not changed, do nothing. old pausing:").append(oldPaused)
                                    .append(" new pausing:").append(paused);
                        }
                    }
                } else {
                    synchronized (stateLock) {
                        
                        state =  PlayerState.STATE_STOPPED;
                        new StringBuilder("onStopped, State:").append(state.toString());
                    }
                    
                }
            } else {
                if (playing) {
                    if (paused) {
                        new StringBuilder("not changed, do nothing. old pausing:").append(oldPaused)
                                .append(" new pausing:").append(paused);
                    } else {
                        eventListener.onResumed();
                    }
                } else {
                    new StringBuilder("not changed, do nothing. old playing:").append(oldPlaying)
                            .append(" new playing:").append(playing);
                }
            }
        }
    }

    /**
     * Stores the reported volume byte; no listener callback is made.
     */
    final void volumeChanged(byte volume) {
        playbackStatus.getVolume();
        playbackStatus.volume = volume;
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        }
    }
    
    /**
     * Records the reported resolution code.
     */
    final void resolutionChanged(byte resolution) {
        new StringBuilder("resolution:").append(playbackStatus.resolution);
        boolean changed = playbackStatus.resolution != resolution ? true : false;
        playbackStatus.resolution = resolution;
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        } else {
            if (changed) {
                DefinitionConverter.fromCode(resolution);
            }
        }
    }

    /**
     * The reported value is stored as the duration. Any positive value sets STARTED whatever the
     * current state, including STOPPED or EEEOR.
     */
    final void progressChanged(int progress) {
        playbackStatus.getDuration();
        playbackStatus.duration = progress;
        if (progress > 0) {
            synchronized (stateLock) {
                state =  PlayerState.STATE_STARTED;
                new StringBuilder("updateDuration, State:").append(state.toString());
            }
        }
        
        if (eventListener == null) {
            AirkanLog.logError(LOG_TAG, "video event listener is not available, ignore");
        }
    }

    /**
     * Positions are ignored in IDLE, DATA and INITIALIZED, so they start landing only after a
     * positive progressChanged has moved the state on, and also not while a seek is pending.
     */
    void updatePosition(int position) {
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_DATA == state
                    || PlayerState.STATE_INITIALIZED == state) {
                return;
            }
        }
        // positions reported while a seek is pending are ignored
        if (!seeking) {
            playbackStatus.position = position;
        }
    }

    private static boolean isAvailable() {
        return true;
    }

    private static boolean isSupportedUrl(String videoUrl) throws AirkanException {
        boolean needReverse = false;
        String lowerCaseUrl = videoUrl.toLowerCase();
        if (lowerCaseUrl.startsWith(HTTP_SCHEME)) {
            needReverse = false;
        } else if (lowerCaseUrl.startsWith(MEDIA_SCHEME)) {
            needReverse = false;
        } else if (videoUrl.startsWith("/")) {
            // local path
            needReverse = true;
        } else {
            throw new AirkanException("not supported url");
        }
        return needReverse;
    }

    /**
     * Returns -1 in IDLE or DATA, otherwise the stored byte as a scale from 0 to 1.
     */
    private float getVolume() {
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_DATA == state) {
                new StringBuilder("getVolume, State:").append(state.toString());
                return -1;
            }
        }
        return byteToVolume(playbackStatus.getVolume());
    }

    /**
     * Divides by 96 and caps at 1.0: byte 48 gives 0.5, and byte 120 gives 1.25, capped to 1.0.
     * Negative bytes are not clamped.
     */
    private static float byteToVolume(byte volume) {
        float floatVolume = volume * 1.0f / 96.0f;
        return floatVolume > 1.0f ? 1.0f
                : floatVolume;
    }

    /**
     * The inverse of byteToVolume, rounded: 0.5 gives 48 and 1.0 gives 96.
     */
    private static byte volumeToByte(float volume) {
        return (byte) Math.round(volume * 96.0f
                / 1.0f);
    }

    private static int getDefaultValue() {
        return 0;
    }

    /**
     * The range is checked before the service, so values such as -0.1 or 1.5 throw
     * IllegalArgumentException without any remote call. The byte is stored locally before setScale
     * is posted.
     */
    private void setVolume(float volume) throws IllegalArgumentException, AirkanException {
        
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("volume must in range [0f, 1f]");
        }
        
        final byte vv = volumeToByte(volume);
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "setVolume, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("setVolume, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
        playbackStatus.volume = vv;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new StringBuilder("to set volume to:").append(vv);
                    svc.setScale(sessionId, vv);
                } catch (Exception e) {
                    AirkanLog.logError(LOG_TAG, "setVolume error" + e.toString());
                }
            }
        });

    }

    /**
     * Adds the step to the stored byte and clamps the result at 100, which byteToVolume caps to
     * 1.0 (byte 96). For example, 48 + 10 = 58 gives 58/96 ≈ 0.604, and setVolume rounds that back
     * to 58. Exceptions are printed, not thrown.
     */
    private void increaseVolume(byte step) {
        byte newVolume = (byte) (playbackStatus.getVolume() + step);
        float newScale = byteToVolume(newVolume <= 100 ? newVolume : (byte) 100);

        try {
            setVolume(newScale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtracts the step and clamps below at 0: 5 - 10 = -5 becomes 0, which sends scale 0.0.
     * Exceptions are printed.
     */
    private void decreaseVolume(byte step) {
        byte newVolume = (byte) (playbackStatus.getVolume() - step);
        float newScale = byteToVolume(newVolume < 0 ? (byte) 0 : newVolume);

        try {
            setVolume(newScale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the Definition to its code, stores it locally and posts setMode.
     */
    private void setResolution(Definition def) throws AirkanException {

        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "setResolution, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("setResolution, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
        final byte vv = DefinitionConverter.toCode(def);
        playbackStatus.resolution = vv;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new StringBuilder("to set resolution to:").append(vv);
                    svc.setMode(sessionId, vv);
                } catch (Exception e) {
                    AirkanLog.logError(LOG_TAG, "setResolution error" + e.toString());
                }
            }
        });
    }

    /**
     * The callback is registered first, so a missing service throws before anything else. A call
     * for the address already connected, made less than 200 ms after the previous call, is only
     * logged. Because lastPlayToTime is updated even then, calls at 0, 150 and 300 ms to that
     * address are all ignored after the first.
     */
    public final void setConnectDevice(ParcelDeviceData deviceData) throws AirkanException {
        registerServiceCallback();

        long cur = System.currentTimeMillis();
        String deviceIP = deviceData.address;
        String deviceRealteKClientIP = deviceManager.getConnectedDeviceIp();
        long timeClap = cur - lastPlayToTime;
        lastPlayToTime = cur;

        
        if (deviceRealteKClientIP != null && deviceRealteKClientIP.equals(deviceIP) && timeClap < 200) {
            // play to too quickly
            AirkanLog.logError(LOG_TAG, "not play to same ip too quickly");
        } else {
            new StringBuilder("playTo enter playto ip=").append(deviceIP).append(", current=")
                    .append(deviceManager.getConnectedDeviceIp());

            // The same device is already connected, so the staged item is sent straight away.
            if (connected && deviceRealteKClientIP != null
                    && deviceRealteKClientIP.equals(deviceIP)) {
                startPlayback();
            } else {
                if (deviceManager == null) {
                    throw new AirkanException("device manager is null");
                }
                

                if (videoResource == null) {
                    throw new AirkanException("no video data");
                }

                // The pending flags make authenticated() push the item with startPlayback once the
                // connection completes. An error state is returned to DATA so the new attempt can
                // proceed.
                pendingPrepare = true;
                pendingStatus.ready = true;
                pendingStatus.ended = false;
                
                super.connectDevice(deviceData);
                synchronized (stateLock) {
                    if (PlayerState.STATE_EEEOR == state) {
                        state =  PlayerState.STATE_DATA;
                        new StringBuilder("playTo, State:").append(state.toString());
                    }
                }
                
            }
        }   
    }
    
    /**
     * The same flow as setConnectDevice, but keyed by device id and without the 200 ms check. The
     * device's name must equal "_airkan._tcp.local." ignoring case, and the connection goes
     * through authenticate.
     */
    private void playTo(String deviceID) throws AirkanException {
        registerServiceCallback();

        String lastDeviceID = deviceManager.getConnectedDeviceId();
        new StringBuilder("playTo enter deviceName=").append(deviceID).append(", current=")
                .append(deviceManager.getConnectedDeviceId());

        if (connected && lastDeviceID != null && lastDeviceID.equals(deviceID)) {
            startPlayback();
        } else {
            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            String deviceName = deviceManager.getDeviceNameById(deviceID);

            if (deviceName == null) {
                throw new AirkanException("device not found");
            }
            if (!deviceName.equalsIgnoreCase("_airkan._tcp.local.")) {
                throw new AirkanException("device type is not valid");
            }

            if (videoResource == null) {
                throw new AirkanException("no video data");
            }

            pendingPrepare = true;
            pendingStatus.ready = true;
            pendingStatus.ended = false;
            
            super.authenticate(deviceID);
            synchronized (stateLock) {
                if (PlayerState.STATE_EEEOR == state) {
                    state =  PlayerState.STATE_DATA;
                    new StringBuilder("playTo, State:").append(state.toString());
                }
            }
        }
    }

   
    /**
     * Accepts only the three SP constants, ignoring case, and keeps the name as given, so "SOHU"
     * stays upper case. Any change resets the state to IDLE; null or other names throw.
     */
    private void setSpName(String sp) throws AirkanException {
        if (sp == null) {
            throw new AirkanException("not valid sp name");
        }
        
        if (SP_SOHU.equalsIgnoreCase(sp) ||
            SP_QIYI.equalsIgnoreCase(sp) ||
            SP_TENCENT.equalsIgnoreCase(sp)) {
            spName = sp;
            
            synchronized (stateLock) {
                state =  PlayerState.STATE_IDLE;
                new StringBuilder("setSpName, State:").append(state.toString());
            }
            
        } else {
            AirkanLog.logError(LOG_TAG, "not valid sp name:" + sp);
            throw new AirkanException("not valid sp name:" + sp);
        }
    }
    
    /**
     * The caller's metadata object is changed in place: spname, title and position overwrite any
     * keys with those names. Because the item now has extras, startPlayback sends this JSON
     * through setMediaUrl instead of pushVideo. A JSONException is only printed.
     */
    private void setVideoWithMetadata(String title, int index, JSONObject metadata)
            throws AirkanException {

        VideoBasicInfo videoBasicinfo = new VideoBasicInfo();

        videoBasicinfo.header = "";
        videoBasicinfo.title = title;
        videoBasicinfo.position = index;

        MediaItem data = new MediaItem(videoBasicinfo);
        try {
            metadata.put("spname", spName);
            metadata.put("title", title);
            metadata.put("position", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setExtras(metadata);
        setVideoResource(data);

        pendingStatus.position = index;
        pendingStatus.ready = false;
        pendingStatus.ended = false;
        
        playbackStatus.position = index;
        playbackStatus.ready = false;
        playbackStatus.ended = false;
        
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_EEEOR == state || PlayerState.STATE_STOPPED == state) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("setVideoURI, State:").append(state.toString());
            }
        }
    }

    /**
     * Like setVideoWithMetadata, but it also stores the Definition's code on the item and its enum
     * name under "resolution".
     */
    private void setVideoWithResolution(String title, int index,
            Definition defaultDef, JSONObject metadata) throws AirkanException {
        
        VideoBasicInfo videoBasicinfo = new VideoBasicInfo();

        videoBasicinfo.header = "";
        videoBasicinfo.title = title;
        videoBasicinfo.position = index;

        MediaItem data = new MediaItem(videoBasicinfo);
        data.resolution = DefinitionConverter.toCode(defaultDef);
        
        try {
            metadata.put("spname", spName);
            metadata.put("title", title);
            metadata.put("position", index);
            new StringBuilder("resolution:").append(defaultDef.name());
            metadata.put("resolution", defaultDef.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        data.setExtras(metadata);
        setVideoResource(data);

        pendingStatus.position = index;
        pendingStatus.ready = false;
        pendingStatus.ended = false;
        
        playbackStatus.position = index;
        playbackStatus.ready = false;
        playbackStatus.ended = false;
        
        synchronized (stateLock) {
            if (PlayerState.STATE_IDLE == state || PlayerState.STATE_EEEOR == state || PlayerState.STATE_STOPPED == state) {
                state =  PlayerState.STATE_DATA;
                new StringBuilder("setVideoURI, State:").append(state.toString());
            }
        }
    }

    /**
     * Only the first call while unregistered talks to the service. The flag is set only after that
     * call succeeds, so a failed registration is attempted again on the next call.
     */
    private void registerServiceCallback() throws AirkanException {
        if (!callbackRegistered) {

            // The back-reference is set before the service checks, so it stays set even when
            // registration throws.
            serviceCallback.videoManager = this;

            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }
            final IAirkanClientService svc = deviceManager.clientService;
            if (svc == null) {
                AirkanLog.logError(LOG_TAG, "service is not available yet");
                throw (new AirkanException("service is not available yet"));
            }

            try {
                svc.registerVideoCallback(serviceCallback);
            } catch (RemoteException e) {
                AirkanLog.logError(LOG_TAG, "register callback to service error" + e.toString());
                throw (new AirkanException("register callback to service error" + e.toString()));
            } catch (Exception e) {
                AirkanLog.logError(LOG_TAG, "register callback to service error" + e.toString());
                throw (new AirkanException("register callback to service error" + e.toString()));
            }
            callbackRegistered = true;

        }
    }

    /**
     * The flag is cleared first, so a failure here is not retried by a later call. The pending
     * retry runnables are cancelled before the remote unregister.
     */
    private void unregisterServiceCallback() throws AirkanException {
        if (callbackRegistered) {
            callbackRegistered = false;

            
            if (deviceManager == null) {
                throw new AirkanException("device manager is null");
            }

            if (queryRetryRunnable != null) {
                mainHandler.removeCallbacks(queryRetryRunnable);
                queryRetryRunnable = null;
            }

            if (retryRunnable != null) {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            
            final IAirkanClientService svc = deviceManager.clientService;
            if (svc == null) {
                AirkanLog.logError(LOG_TAG, "service is not available yet");
                throw (new AirkanException("service is not available yet"));
            }

            try {
                svc.unregisterVideoCallback(serviceCallback);
            } catch (RemoteException e) {
                AirkanLog.logError(LOG_TAG, "remove callback from service error" + e.toString());
                throw (new AirkanException("remove callback from service error" + e.toString()));
            } catch (Exception e) {
                AirkanLog.logError(LOG_TAG, "remove callback from service error" + e.toString());
                throw (new AirkanException("remove callback from service error" + e.toString()));
            }

            serviceCallback.videoManager = null;
        }
    }

    /**
     * Removes both delayed runnables from mainHandler and drops their handles; the callback
     * registration is left as it is.
     */
    private void cancelPendingRunnables() {
        if (queryRetryRunnable != null) {
            mainHandler.removeCallbacks(queryRetryRunnable);
            queryRetryRunnable = null;
        }

        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    private PlaybackState getPlaybackStatus() {
        return playbackStatus;
    }

    private PlaybackState getPendingStatus() {
        return pendingStatus;
    }

    private void setVideoResource(MediaItem videoResource) {
        this.videoResource = videoResource;
    }

    private MediaItem getVideoResource() {
        return videoResource;
    }

    /**
     * The checks run at once and can throw, but the send is posted, and it reads videoResource and
     * pendingStatus when it runs. An item with extras goes out as a JSON string through
     * setMediaUrl. Otherwise, parcels are built from the item's info, URL list and snapshot, and
     * the pending position replaces info.position in the stored item.
     */
    private void startPlayback() throws AirkanException {

        if (videoResource == null) {
            AirkanLog.logWarning(LOG_TAG, "no video data");
            throw new AirkanException("no video data");
        }

        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
        playbackStatus.ready = true;
        playbackStatus.ended = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject param = null;
                
                param = videoResource.extras;
                if (param != null) {
                
                    String jsonString = param.toString();
                    
                    try {
                        svc.setMediaUrl(sessionId, jsonString);
                    } catch (Exception e) {
                        AirkanLog.logError(LOG_TAG, "play error" + e.toString());
                    }
             
                } else {

                    MediaItem vr = videoResource;
                    new StringBuilder("len:").append(vr.info.length);
                    int length = vr.info.length;
                    String remoteUrl = videoResource.getUrl();
                    String title = videoResource.getTitle();

                    int startPos = pendingStatus.getPosition();
                    new StringBuilder("To play:").append(title).append(" url:").append(remoteUrl).append(" play length:")
                            .append(length).append(" start:").append(startPos);

                    VideoBasicInfo basicinfo = videoResource.info;
                    basicinfo.position = startPos;
                    ParcelVideoBasicInfo videoData = new ParcelVideoBasicInfo(basicinfo);

                    List<ParcelVideoURL> videoUrlList = new ArrayList<ParcelVideoURL>();
                    
                    ArrayList<StreamUrl> urlList = videoResource.urls;
                    for (int i = 0; i < urlList.size(); ++i) {
                        StreamUrl url = urlList.get(i);
                        videoUrlList.add(new ParcelVideoURL(url));
                    }

                    VideoSnapshot minfo = videoResource.snapshot;
                    ParcelEvlerioVideoInfo vinfo = new ParcelEvlerioVideoInfo(minfo);
                    
                    try {
                        if (musicMode) {
                            svc.updateVideo(sessionId, videoData, videoUrlList, vinfo);
                        } else {
                            svc.pushVideo(sessionId, videoData, videoUrlList, vinfo);
                        }
                        
                    } catch (Exception e) {
                        AirkanLog.logError(LOG_TAG, "play error" + e.toString());
                    }
                }
                
                // The query chain restarts after every push, whether or not the push succeeded.
                queryRetryCount = 0;
                try {
                    scheduleInitialQuery();
                } catch (AirkanException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The item is pushed and then paused. Both calls are posted on the same handler, so the push
     * reaches the service before the PrepareTask's pause, and the device holds the item ready
     * without playing it.
     */
    private void prepareAndPlay() throws AirkanException {
        startPlayback();

        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "prepare, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("prepare, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }

        playbackStatus.ready = true;
        playbackStatus.ended = true;
        mainHandler.post(new PrepareTask(this, svc));
    }

    /**
     * The flags are cleared at once. The posted runnable does nothing in IDLE, DATA or EEEOR;
     * otherwise it issues getStatus and, when that does not throw, sets STOPPED.
     */
    private void stopPlayback() throws AirkanException {
        if (deviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService svc = deviceManager.clientService;
        if (svc == null) {
            AirkanLog.logError(LOG_TAG,
                    "stop, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("stop, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
        playbackStatus.ready = false;
        playbackStatus.ended = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                
                synchronized (stateLock) {
                    if ( PlayerState.STATE_IDLE == state || PlayerState.STATE_DATA == state || PlayerState.STATE_EEEOR == state) {
                        AirkanLog.logWarning(LOG_TAG, "not in working state");
                        return;
                    }
                }
                
                try {
                    svc.getStatus(sessionId);
                    synchronized (stateLock) {
                        state =  PlayerState.STATE_STOPPED;
                        new StringBuilder("stop, State:").append(state.toString());
                    }
                    
                } catch (Exception e) {
                    AirkanLog.logError(LOG_TAG, "stop error" + e.toString());
                }
            }
        });
    }
    
    /**
     * Once authentication is over it calls pause(), which now takes the direct path. Otherwise it
     * reschedules itself 1000 ms later, up to maxQueryRetries times. For example, after pause()
     * resets the count to 0, checks happen at about 0, 1, 2 and 3 s; if authentication is still in
     * progress at 3 s, the pause is dropped.
     */
    private void retryUntilReady() {
        if (!authenticating) {
            try {
                pause();
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        } else if (retryCount < maxQueryRetries) {
            ++retryCount;
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    retryRunnable = null;
                    retryUntilReady();
                }
            };
            mainHandler.postDelayed(retryRunnable, 1000);
        }
    }

    private static boolean isActive() {
        return true;
    }

    private static PlaybackState getPendingStatusOf(AirkanVideoPlayer player) {
        return player.pendingStatus;
    }

    private static MediaItem getVideoResource(AirkanVideoPlayer player) {
        return player.videoResource;
    }

    private static boolean isEnabled() {
        return true;
    }

    /**
     * Each helper below that writes a player field returns the value it wrote.
     */
    private static Runnable clearQueryRetryRunnable(AirkanVideoPlayer player) {
        player.queryRetryRunnable = null;
        return null;
    }

    private static PlayerState getState(AirkanVideoPlayer player) {
        return player.state;
    }

    private static boolean clearSeeking(AirkanVideoPlayer player) {
        player.seeking = false;
        return false;
    }

    private static Runnable clearRetryRunnable(AirkanVideoPlayer player) {
        player.retryRunnable = null;
        return null;
    }

    private static PlayerState setState(AirkanVideoPlayer player, PlayerState newState) {
        player.state = newState;
        return newState;
    }

    private static Handler getMainHandler(AirkanVideoPlayer player) {
        return player.mainHandler;
    }

    private static int resetQueryRetryCount(AirkanVideoPlayer player) {
        player.queryRetryCount = 0;
        return 0;
    }

}
