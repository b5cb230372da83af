/*
 * Contract for a video's source data: box and gitv ids, episode list, name, source arrays and a
 * per-source id lookup.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

public interface VideoSourceInfo {
    long getBoxId();

    String getCPId(int source);

    VideoEpisodeInfo.Episode[] getEpisodeList();

    long getGitvId();

    int[] getGitvSource();

    String getName();

    int[] getTvSource();
}
