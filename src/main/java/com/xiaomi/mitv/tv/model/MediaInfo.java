/*
 * Serializable media record that reports its id, component and intent URI through
 * MediaIntentProvider, and derives its CP value from cplist or the nested CpExtraInfo.
 */
package com.xiaomi.mitv.tv.model;

import com.xiaomi.mitv.phone.assistant.request.model.MediaIntentProvider;

import java.io.Serializable;

public class MediaInfo implements MediaIntentProvider, Serializable {

    public int mediaid;
    public int[] cplist;
    public String category;
    public String android_intent;
    public String android_component;
    public int video_play_type;
    public CpExtraInfo cp_extra_info;

    @Override
    public int getMediaCi() {
        // No CI is kept here, so the provider always reports -1.
        return -1;
    }

    @Override
    public int getMediaCP() {
        // The first cplist entry wins: cplist {7, 3} gives 7 even when cp_extra_info is also set.
        if (cplist != null && cplist.length > 0) {
            return cplist[0];
        }
        if (cp_extra_info != null) {
            return cp_extra_info.cp_id;
        }
        // Returns -1 when neither source exists, for example an empty cplist with a null
        // cp_extra_info.
        return -1;
    }

    @Override
    public int getMediaId() {
        return mediaid;
    }

    @Override
    public String getComponent() {
        return android_component;
    }

    @Override
    public String getIntentUri() {
        return android_intent;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MediaInfo{");
        sb.append("mediaid='").append(mediaid).append('\'');
        sb.append(", android_intent='").append(android_intent).append('\'');
        sb.append(", android_component='").append(android_component).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its enclosing
     * MediaInfo.
     */
    public class CpExtraInfo implements Serializable {
        public String mediaid;
        public int cp_id;
        public String launch_info;
    }
}
