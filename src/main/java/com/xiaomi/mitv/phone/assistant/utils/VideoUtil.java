package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.DeleteInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MediaIntentProvider;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Plays videos on the connected TV (through the TV's intent channel of TVRequest) and keeps the
 * play history (localHistory, merged with the server's) and the favourites (remoteHistory).
 */
public final class VideoUtil {
    /** The TV's action for a media of the video catalogue; data is a play uri built below. */
    public static final String ACTION_PLAY = "com.xiaomi.mitv.phone.assistant.PLAY";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long ENTER_KEY_DELAY_MS = 3000;

    /** 0 plays from the TV's own sources, any other value from the Gitv ones. */
    private static int connectionType = 0;
    private static int operator = 0;
    private static VideoUtil instance;

    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ArrayList<PlayHistoryInfo> localHistory = new ArrayList<PlayHistoryInfo>();
    public ArrayList<PlayHistoryInfo> remoteHistory = new ArrayList<PlayHistoryInfo>();
    /** True once the server's history has been merged into localHistory. */
    public boolean historyLoaded = false;

    public interface ResultCallback {
        void onResult(boolean isSuccessful);
    }

    private VideoUtil() {
    }

    public static synchronized VideoUtil getInstance() {
        if (instance == null) {
            instance = new VideoUtil();
        }
        return instance;
    }

    public static int getConnectionType() {
        return connectionType;
    }

    public static void setConnectionType(int type) {
        connectionType = type;
    }

    public static void setOperator(int capabilities) {
        operator = capabilities;
    }

    public static boolean isMovie(VideoInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "电影");
    }

    public static boolean isMovie(VideoDetailInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "电影");
    }

    public static boolean isTvSeries(VideoInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "电视剧");
    }

    public static boolean isVariety(VideoDetailInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "综艺");
    }

    public static boolean isMusic(VideoInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "音乐");
    }

    public static boolean isMusic(VideoDetailInfo info) {
        return info != null && ArrayUtils.containsString(info.getCategory(), "音乐");
    }

    /** Neither movie, series, variety nor music. */
    public static boolean isOthers(VideoInfo info) {
        return info != null && !isMovie(info) && !isTvSeries(info) && !isMusic(info)
                && !ArrayUtils.containsString(info.getCategory(), "综艺");
    }

    public static boolean isOthers(VideoDetailInfo info) {
        return info != null && !isMovie(info) && !isVariety(info) && !isMusic(info)
                && !ArrayUtils.containsString(info.getCategory(), "电视剧");
    }

    /** The episode last played of a media, 1 when it was never played. */
    public int getHistoryCi(int mediaId) {
        synchronized (localHistory) {
            for (PlayHistoryInfo info : localHistory) {
                if (info.getId() == mediaId) {
                    return info.getCi();
                }
            }
        }
        return 1;
    }

    /**
     * Plays episode ci of a media on the TV, from the first of its sources for the connection type
     * (getConnectionType), as the detail picks it, and puts it first in the history.
     * Nothing is sent without a connected TV.
     */
    public static void playVideo(Context context, VideoDetailInfo info, int ci, int platformType) {
        playVideoWithIntent(context, info, ci, null, platformType);
    }

    /** As playVideo; a non-empty intent (the episode's own uri) is sent instead of the play uri. */
    public static void playVideoWithIntent(Context context, VideoDetailInfo info, int ci, String intent, int platformType) {
        if (info == null) {
            return;
        }
        if (AssistantConfig.getCurrentDeviceId() == null) {
            Toast.makeText(context, R.string.airrc_device_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        int[] sources = platformType == 0 ? info.getTvSource() : info.getGitvSource();
        int source = sources != null && sources.length > 0 ? sources[0] : 0;
        getInstance().addHistory(info, ci, source);
        String category = info.getCategory() != null && info.getCategory().length > 0 ? info.getCategory()[0] : "";
        long mediaId = Long.parseLong(info.getId());
        executor.execute(DeferredCallRunnable.create(mediaId, ci, info.getName(), source,
                intent != null && intent.length() > 0 ? intent : info.getCPId(source), category));
    }

    /**
     * Sends the play request of a media to the TV. cpOrIntent is the source's id of the media, or
     * a whole intent uri of the episode.
     */
    static void sendPlayHttpRequest(long mediaId, int ci, String name, int source, String cpOrIntent, String category) {
        String data = cpOrIntent != null && cpOrIntent.contains(":")
                ? cpOrIntent
                : "mitv://video/play?mediaid=" + mediaId + "&ci=" + ci + "&source=" + source
                        + "&cp=" + (cpOrIntent == null ? "" : cpOrIntent) + "&category=" + category;
        TVRequest.getProvider().sendIntent(ACTION_PLAY, data, "").subscribe(new LogCallback("play " + name));
    }

    /** Plays the first media a programme offers (EPG detail). */
    public static void playUdtVideo(Context context, List<? extends MediaIntentProvider> medias, com.xiaomi.mitv.social.ResultCallback callback) {
        MediaIntentProvider media = medias.get(0);
        String data = media.getIntentUri() != null && media.getIntentUri().length() > 0
                ? media.getIntentUri()
                : "mitv://video/play?mediaid=" + media.getMediaId() + "&ci=" + media.getMediaCi() + "&cp=" + media.getMediaCP();
        TVRequest.getProvider().sendIntent(ACTION_PLAY, data, media.getComponent() == null ? "" : media.getComponent()).subscribe(callback);
    }

    /** Opens a media of a third-party catalogue in its app (src) on the TV, then confirms with the enter key. */
    public static void play3rdVideo(Context context, String id, String src, String name, String category) {
        String data = "mitv://video/3rd?id=" + id + "&src=" + src + "&category=" + category;
        TVRequest.getProvider().sendIntent(ACTION_PLAY, data, "").subscribe(new LogCallback("play3rd " + name));
        mainHandler.postDelayed(DeferredLoadRunnable.create(src), ENTER_KEY_DELAY_MS);
    }

    /** Presses the enter key on the TV, once the app of the given package shows the media. */
    static void sendEnterKeyDelayed(String packageName) {
        TVRequest.getProvider().sendIntent("android.intent.action.MAIN", "key://enter", packageName).subscribe(new LogCallback("enter"));
    }

    private void addHistory(VideoDetailInfo detail, int ci, int source) {
        PlayHistoryInfo history = new PlayHistoryInfo();
        history.setVideoInfo(detail);
        history.setCi(ci);
        history.setSource(String.valueOf(source));
        history.setDate(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
        synchronized (localHistory) {
            removeIds(localHistory, new String[]{detail.getId()});
            localHistory.add(0, history);
        }
        final Context app = com.xiaomi.mitv.phone.remotecontroller.XMRCApplication.getInstance();
        final String media = detail.getId();
        final String trace = history.toHisString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VideoApi.saveHistory(app, media, connectionType, trace);
            }
        });
    }

    /**
     * Loads the server's play history and merges it into localHistory: an entry of a media that
     * is not there yet is added, then all are ordered by date, the newest first. Also loads the
     * favourites into remoteHistory.
     */
    public void loadHistory(final Context context, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result<PlayHistoryInfo[]> history = VideoApi.getPlayHistory(context, connectionType);
                Result<PlayHistoryInfo[]> bookmarks = VideoApi.getBookmarks(context, connectionType);
                final boolean ok = history.isSuccess() && history.getValue() != null;
                if (ok) {
                    mergeHistory(Arrays.asList(history.getValue()));
                    historyLoaded = true;
                }
                if (bookmarks.isSuccess() && bookmarks.getValue() != null) {
                    remoteHistory = new ArrayList<PlayHistoryInfo>(Arrays.asList(bookmarks.getValue()));
                }
                post(callback, ok);
            }
        });
    }

    void mergeHistory(List<PlayHistoryInfo> server) {
        synchronized (localHistory) {
            for (PlayHistoryInfo info : server) {
                if (info != null && indexOf(localHistory, info.getId()) < 0) {
                    localHistory.add(info);
                }
            }
            java.util.Collections.sort(localHistory, new java.util.Comparator<PlayHistoryInfo>() {
                @Override
                public int compare(PlayHistoryInfo a, PlayHistoryInfo b) {
                    String da = a.getDate() == null ? "" : a.getDate();
                    String db = b.getDate() == null ? "" : b.getDate();
                    return db.compareTo(da);
                }
            });
        }
    }

    /** Removes the media from the play history here at once, and on the server. */
    public void deleteHistory(final String[] ids) {
        synchronized (localHistory) {
            removeIds(localHistory, ids);
        }
        final Context app = com.xiaomi.mitv.phone.remotecontroller.XMRCApplication.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VideoApi.deleteHistory(app, ids);
            }
        });
    }

    /** Removes the media from the favourites on the server; on success from remoteHistory too. */
    public void deleteHistoryWithCallback(final String[] ids, final ResultCallback callback) {
        final Context app = com.xiaomi.mitv.phone.remotecontroller.XMRCApplication.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result<DeleteInfo> result = VideoApi.deleteBookmarks(app, ids);
                boolean ok = result.isSuccess();
                if (ok) {
                    removeIds(remoteHistory, ids);
                }
                post(callback, ok);
            }
        });
    }

    /** Adds the media to the favourites on the server; on success to remoteHistory too, the newest first. */
    public void addHistoryWithCallback(final PlayHistoryInfo history, final ResultCallback callback) {
        final Context app = com.xiaomi.mitv.phone.remotecontroller.XMRCApplication.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = VideoApi.addBookmark(app, String.valueOf(history.getId()), connectionType, history.toHisString()).isSuccess();
                if (ok) {
                    remoteHistory.add(0, history);
                }
                post(callback, ok);
            }
        });
    }

    private static void post(final ResultCallback callback, final boolean ok) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(ok);
                }
            });
        }
    }

    private static int indexOf(List<PlayHistoryInfo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static void removeIds(List<PlayHistoryInfo> list, String[] ids) {
        for (String id : ids) {
            int index = indexOf(list, Integer.parseInt(id));
            if (index >= 0) {
                list.remove(index);
            }
        }
    }

    private static final class LogCallback implements com.xiaomi.mitv.social.ResultCallback {
        private final String what;

        LogCallback(String what) {
            this.what = what;
        }

        @Override
        public void onSuccess(String packetId, byte[] packet) {
            new StringBuilder(what).append(" sent");
        }

        @Override
        public void onError(int errorCode, String message) {
            new StringBuilder(what).append(" failed: ").append(errorCode).append(message);
        }
    }
}
