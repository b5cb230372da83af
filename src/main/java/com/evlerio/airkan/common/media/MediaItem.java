/*
 * Holds one playable media entry: basic info, a list of per-resolution stream URLs, a snapshot
 * record, a preferred resolution code and optional JSON extras. getUrl decides what to play. A
 * direct URL in the info wins. Otherwise it takes the URL whose resolution matches the preferred
 * code, and failing that the highest resolution present, which then replaces the preferred code.
 * Every constructor starts resolution at 4, which the no-argument constructor marks as auto
 * select, and mode at 1.
 */
package com.evlerio.airkan.common.media;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.evlerio.airkan.common.AirkanLog;

public final class MediaItem {
    private String logTag = "VMD";

    public VideoBasicInfo info;
    public ArrayList<StreamUrl> urls;
    public VideoSnapshot snapshot;
    /**
     * Preferred resolution code; getUrl and selectBestResolution may overwrite it with the best
     * one available.
     */
    public byte resolution;

    // store raw/extended information in JSON format
    public JSONObject extras;
    private JSONObject metadata;


    private byte mode;
    
    public MediaItem() {
        info = new VideoBasicInfo();
        urls = new ArrayList<StreamUrl>();
        snapshot = new VideoSnapshot();
        resolution = 4; // auto select
        mode = 1;
        extras = null;
        metadata = null;
    }

    public MediaItem(VideoBasicInfo info) {
        this.info = info;
        this.urls = new ArrayList<StreamUrl>();
        this.snapshot = new VideoSnapshot();
        resolution = 4;
        mode = 1;
    }

    public MediaItem(VideoBasicInfo info, VideoSnapshot snapshot) {
        this.info = info;
        this.urls = new ArrayList<StreamUrl>();
        this.snapshot = snapshot;
        resolution = 4;
        mode = 1;
    }

    @SuppressWarnings("unused")
    private MediaItem(VideoBasicInfo info, ArrayList<StreamUrl> srcUrls) {
        this.info = info;
        this.urls = new ArrayList<StreamUrl>();

        for (int i = 0; i < srcUrls.size(); i++) {
            StreamUrl url = srcUrls.get(i);
            urls.add(url);
        }

        this.snapshot = new VideoSnapshot();
        resolution = 4;
        mode = 1;
    }

    @SuppressWarnings("unused")
    private MediaItem(VideoBasicInfo info, List<StreamUrl> srcUrls) {
        this.info = info;
        this.urls = new ArrayList<StreamUrl>();

        for (int i = 0; i < srcUrls.size(); i++) {
            StreamUrl url = srcUrls.get(i);
            urls.add(url);
        }

        this.snapshot = new VideoSnapshot();
        resolution = 4;
        mode = 1;
    }

    @SuppressWarnings("unused")
    private MediaItem(JSONObject extras) {
        this.info = new VideoBasicInfo();
        this.urls = new ArrayList<StreamUrl>();
        this.snapshot = new VideoSnapshot();
        resolution = 4;
        mode = 1;
        this.extras = extras;
    }

    public final String getTitle() {
        new StringBuilder("title:").append(info.title);
        
    	return info.title;
    }

    /**
     * to create or replace old instance with a new one.
     */
    public final JSONObject setExtras(JSONObject extras) {
        // Replaces the reference outright without merging into the previous object, and returns
        // the same object it was given.
        this.extras = extras;
        
    	return this.extras;
    }


    /**
     * Chooses in order: info.url if set, then a URL matching resolution, then the highest
     * resolution in urls. Example: with resolution 4 and URLs at codes 1 and 3, findUrl(4) finds
     * nothing, selectBestResolution sets resolution to 3, and the code-3 URL is returned; the next
     * call then matches 3 directly. With an empty list it returns null, logging only when the
     * snapshot is not loaded.
     */
    public final String getUrl() {

        if (info.url != null) {
            return info.url;
        }

        if (urls.size() > 0) {
            String url = findUrl(resolution);

            if (url == null) { // not found available url with specified resolution
                resolution = selectBestResolution();

                return findUrl(resolution);
            }

            return url;
        }

        if (!snapshot.loaded) {
            AirkanLog.logError(logTag, "no valid url");
        }

        return null;
    }

    @SuppressWarnings("unused")
    private int addUrl(StreamUrl src) {
        urls.add(src);

        	return 0;
    }

    @SuppressWarnings("unused")
    private VideoBasicInfo setInfo(VideoBasicInfo src) {
        info = src;
        
        return info;
    }

    @SuppressWarnings("unused")
    private void setResolution(byte resolution) {
        this.resolution = resolution;
    }

    @SuppressWarnings("unused")
    private byte getResolution() {
        new StringBuilder("resolution:").append(resolution);

        return resolution;
    }

    /**
     * Scans the whole list without stopping, so when several entries share the code the last one
     * wins. Returns null if no entry matches.
     */
    private String findUrl(byte definition) {
        String url = null;
        byte resolution = definition;

        for (int i = 0; i < urls.size(); i++) {
            StreamUrl src = urls.get(i);

            if (resolution == src.resolution) {
                resolution = src.resolution;
                url = src.url;
            }
        }

        	return url;
    }

    /**
     * Starts from 1 and raises the value to the largest resolution seen, writing the field as it
     * goes. The result is therefore never below 1, even if every entry has code 0 (the StreamUrl
     * default); in that case the following findUrl(1) in getUrl returns null.
     */
    private byte selectBestResolution() {
        resolution = 1;

        for (int i = 0; i < urls.size(); i++) {
            StreamUrl src = urls.get(i);

            if (resolution < src.resolution) {
                resolution = src.resolution;
            }
        }

        new StringBuilder("resolution:").append(resolution);
        	return resolution;
    }

    @SuppressWarnings("unused")
    private String findBackupUrl(byte definition) {
        String url = null;
        byte resolution = definition;

        for (int i = 0; i < urls.size(); i++) {
            StreamUrl src = urls.get(i);

            if (resolution == src.resolution) {
                resolution = src.resolution;
                url = src.backupUrl;
            }
        }

        	return url;
    }

    @SuppressWarnings("unused")
    private byte getMode() {

        return mode;
    }

    @SuppressWarnings("unused")
    private void setMode(byte mode) {
        this.mode = mode;
    }

    @SuppressWarnings("unused")
    private int getLength() {
        new StringBuilder("len:").append(info.length);
        
    	return info.length;
    }

    @SuppressWarnings("unused")
    private void setLength(int length) {
    	
    	info.length = length;
    }

    @SuppressWarnings("unused")
    private int getPosition() {
        new StringBuilder("position:").append(info.position);
        
    	return info.position;
    }

    @SuppressWarnings("unused")
    private void setSnapshot(VideoSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    @SuppressWarnings("unused")
    private VideoSnapshot getSnapshot() {
        
    	return snapshot;
    }

    @SuppressWarnings("unused")
    private void setTitle(String title) {
        info.title = title;
    }

    @SuppressWarnings("unused")
    private String getDeviceName() {
        new StringBuilder("deviceName:").append(info.deviceName);

        return info.deviceName;
    }

    @SuppressWarnings("unused")
    private void setDeviceName(String deviceName) {
        info.deviceName = deviceName;
    }

    /**
     * Uses info.header if set. Otherwise it takes the backupUrl of the entry matching the current
     * resolution (last match wins), or null if none match. Unlike getUrl, there is no fallback to
     * the best resolution, and the resolution field is left unchanged.
     */
    @SuppressWarnings("unused")
    private String getHeader() {
        String header = null;

        if (info.header != null) {
            header = info.header;
        }

        else if (urls.size() > 0) {
            byte resolution = this.resolution;

            for (int i = 0; i < urls.size(); i++) {
                StreamUrl src = urls.get(i);
                if (resolution == src.resolution) {
                    resolution = src.resolution;
                    header = src.backupUrl;
                }

                	}
            }

        else if (!snapshot.loaded) {
            // Reached only when there is no header and the URL list is empty, and then only when
            // the snapshot is not loaded.
            AirkanLog.logError(logTag, "no valid header");
        }

        return header;
    }

    @SuppressWarnings("unused")
    private VideoBasicInfo getInfo() {
        return info;
    }

    @SuppressWarnings("unused")
    private ArrayList<StreamUrl> getUrls() {
        
    	return urls;
    }

    @SuppressWarnings("unused")
    private void clearUrls() {
        urls.clear();
    }

    @SuppressWarnings("unused")
    private JSONObject getExtras() {
        
    	return extras;
    }

    @SuppressWarnings("unused")
    private JSONObject getMetadata() {
        
    	return metadata;
    }

    @SuppressWarnings("unused")
    private void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }
}
