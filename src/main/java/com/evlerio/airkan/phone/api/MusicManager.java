/*
 * Plays music through the AirkanVideoPlayer methods: each setter records the optional artist and
 * album and then passes URL, title and position to setVideoUrl. The Uri variants first turn the
 * Uri into a path with resolveUriToPath and a Context. resetToIdle builds a JSON metadata string
 * from the stored artist and album, so it reflects whichever setter ran last.
 */
package com.evlerio.airkan.phone.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evlerio.airkan.common.AirkanException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The MusicManager class offers APIs to play music through Airkan.
 */
public final class MusicManager extends AirkanVideoPlayer {

    /**
     * Callback for music events.
     */
    public static interface MusicCallback extends VideoEventListener {

        public void onMusicStart();

        public void onMusicStop();
    }

    public static final String TAG = "MusicManager";

    /**
     * Null when unset; setMusic and setMusicFromUri clear both, after which resetToIdle returns an
     * empty string.
     */
    String artist;
    String album;

    /**
     * Constructor with parameters.
     */
    private MusicManager(String key, DeviceManager deviceManager, MusicCallback listener) {
        super(key, deviceManager, listener);
        // Runs after the superclass constructor, so the session starts cleared whatever state that
        // constructor left.
        resetState();
    }

    private void setMusicFromUriWithMeta(Context context, Uri uri, String title, int pos, String artist, String album)
    throws AirkanException {
        String path = resolveUriToPath(context, uri);
        Log.e(TAG, "setMusicURI 2 title=" + title + ", url=" + path + ", pos="
                + pos + ", artist=" + artist + ", album=" + album);
        Log.e(TAG, "setMusicURI title=" + title + ", url=" + path + ", pos=" + pos
                + ", artist=" + artist + ", album=" + album);
        // Stored before setVideoUrl, so they keep the new values even when that call throws.
        this.artist = artist;
        this.album = album;
        setVideoUrl(path, title, pos);
    }

    private void setMusicWithMeta(String url, String title, int pos, String artist, String album)
    throws AirkanException {
        Log.e(TAG, "setMusicURI title=" + title + ", url=" + url + ", pos="
                + pos + ", artist=" + artist + ", album=" + album);
        this.artist = artist;
        this.album = album;
        setVideoUrl(url, title, pos);
    }

    private void setMusicFromUri(Context context, Uri uri, String title, int pos)
    throws AirkanException {
        String path = resolveUriToPath(context, uri);
        Log.e(TAG, "setMusicURI 2 title=" + title + ", url=" + path + ", pos=" + pos);
        Log.e(TAG, "setMusicURI title=" + title + ", url=" + path + ", pos=" + pos);
        this.artist = null;
        this.album = null;
        setVideoUrl(path, title, pos);
    }

    private void setMusic(String url, String title, int pos)
    throws AirkanException {
        Log.e(TAG, "setMusicURI title=" + title + ", url=" + url + ", pos=" + pos);
        this.artist = null;
        this.album = null;
        setVideoUrl(url, title, pos);
    }

    private static void registerServiceCallback() {
    }

    private static void unregisterServiceCallback() {
    }

    /**
     * Builds a JSON string with the artist and album, or an empty string if neither is set.
     */
    private String resetToIdle() {
        String metaData = "";
        // Example: artist "A" with a null album gives {"artist":"A"}, and both null give ""; when
        // both are set, the key order in the output is not fixed.
        if (this.artist != null || this.album != null) {
            Map<String, String> metadata = new HashMap<String, String>();
            if (this.artist != null) {
                metadata.put("artist", this.artist);
            }
            if (this.album != null) {
                metadata.put("album", this.album);
            }
            metaData = new JSONObject(metadata).toString();
            Log.e(TAG, "generateMetadata=" + metaData);
        }
        return metaData;
    }

    /**
     * resetToIdle declares its own local map with this name, so this field is not filled by it.
     */
    Map<String, String> metadata = new HashMap<String, String>();
}
