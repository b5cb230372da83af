/*
 * Holds one titled group of videos for VideoGroupedAdapter, which reads the package-visible videos
 * list directly. addVideos appends to that list, and replaceVideos clears it first. totalCount and
 * maxCount are set only in the constructor, and page changes only through the private setPage.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty;

import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;

import java.util.ArrayList;

public final class VideoListInfo {

    private static final String TAG = VideoListInfo.class.getSimpleName();
    /**
     * Insertion order is display order, so the adapter shows the first six entries.
     */
    ArrayList<VideoInfo> videos;
    private int totalCount;
    private int maxCount;
    private int page;
    public String title;

    public VideoListInfo() {
        this.maxCount = 0;
        this.totalCount = 0;
        this.page = 0;
        this.videos = new ArrayList<>();
    }


    private int getVideoCount() {
        return videos.size();
    }

    private void setPage(int page) {
        this.page = page;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends without removing duplicates. Null or empty input leaves the list unchanged.
     */
    public final void addVideos(ArrayList<? extends VideoInfo> infos) {
        if (infos != null && infos.size() > 0) {
            videos.addAll(infos);
        }
    }

    private int getTotalCount() {
        return totalCount;
    }

    private void replaceVideos(ArrayList<VideoInfo> videoInfos) {
        videos.clear();
        addVideos(videoInfos);
    }

    private int getPage() {
        return page;
    }

    private ArrayList<VideoInfo> getVideos() {
        return videos;
    }

    private String getTitle() {
        return title;
    }
}
