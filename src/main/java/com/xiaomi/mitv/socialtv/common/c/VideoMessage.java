/*
 * Message variant for a shared video, serialized under type code 100 with a nested MediaInfo under
 * mediaInfo. parseUserInfo builds a MediaInfo from JSON, the constructor pairs it with a sender,
 * and toContentJson writes it back. SharedMessage.parseMessage uses the same code to pick this
 * class. Unlike AppMessage's parser, this one reads every key without checking that it is present.
 */
package com.xiaomi.mitv.socialtv.common.c;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoMessage extends SharedMessage {
    /**
     * Matched by SharedMessage.parseMessage to build this class, so it must stay distinct from
     * AppMessage.TYPE_APP.
     */
    public static final int TYPE_VIDEO = 100;

    public static final String KEY_MEDIA_INFO = "mediaInfo";

    private MediaInfo mediaInfo;

    /**
     * Unlike AppInfo, the string fields start as null, so toJson leaves out any that were never
     * set.
     */
    public static final class MediaInfo {

        public static final String KEY_MEDIA_ID = "mediaId";

        public static final String KEY_MEDIA_CI = "mediaCi";

        public static final String KEY_MEDIA_POS = "mediaPos";

        public static final String KEY_MEDIA_NAME = "mediaName";

        public static final String KEY_MEDIA_DESC = "mediaDesc";

        public static final String KEY_POSTER = "poster";

        public static final String KEY_MEDIA_TYPE = "mediaType";

        long mediaId;

        int mediaCi;

        int mediaPos;

        String mediaName;

        String mediaDesc;

        String poster;

        int mediaType;

        private JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_MEDIA_ID, mediaId);
            json.put(KEY_MEDIA_CI, mediaCi);
            json.put(KEY_MEDIA_POS, mediaPos);
            json.put(KEY_MEDIA_NAME, mediaName);
            json.put(KEY_MEDIA_DESC, mediaDesc);
            json.put(KEY_MEDIA_TYPE, mediaType);
            json.put(KEY_POSTER, poster);

            return json;
        }

        private long getMediaId() {
            return mediaId;
        }

        private void setMediaId(long mediaId) {
            this.mediaId = mediaId;
        }

        private int getMediaCi() {
            return mediaCi;
        }

        private void setMediaCi(int mediaCi) {
            this.mediaCi = mediaCi;
        }

        private int getMediaPos() {
            return mediaPos;
        }

        private void setMediaPos(int mediaPos) {
            this.mediaPos = mediaPos;
        }

        private String getMediaName() {
            return mediaName;
        }

        private void setMediaName(String mediaName) {
            this.mediaName = mediaName;
        }

        private String getMediaDesc() {
            return mediaDesc;
        }

        private void setMediaDesc(String mediaDesc) {
            this.mediaDesc = mediaDesc;
        }

        private String getPoster() {
            return poster;
        }

        private void setPoster(String poster) {
            this.poster = poster;
        }

        private int getMediaType() {
            return mediaType;
        }

        private void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }
    }

    /**
     * Keys are read in a fixed order with no presence checks, and the first missing or mistyped
     * key stops parsing. The partly filled MediaInfo is then returned rather than null. Example:
     * json lacking mediaDesc keeps mediaId, mediaCi, mediaPos and mediaName, while mediaDesc and
     * poster stay null and mediaType stays 0. A null json gives all defaults.
     */
    public static MediaInfo parseUserInfo(JSONObject json) {
        MediaInfo info = new MediaInfo();

        if (json != null) {
            try {
                info.mediaId = json.getLong(MediaInfo.KEY_MEDIA_ID);
                info.mediaCi = json.getInt(MediaInfo.KEY_MEDIA_CI);
                info.mediaPos = json.getInt(MediaInfo.KEY_MEDIA_POS);
                info.mediaName = json.getString(MediaInfo.KEY_MEDIA_NAME);
                info.mediaDesc = json.getString(MediaInfo.KEY_MEDIA_DESC);
                info.mediaType = json.getInt(MediaInfo.KEY_MEDIA_TYPE);
                info.poster = json.getString(MediaInfo.KEY_POSTER);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

    private MediaInfo getStatus() {
        return mediaInfo;
    }

    /**
     * info2 is stored as given; if it is null, toContentJson throws a NullPointerException that
     * its JSONException catch does not handle.
     */
    public VideoMessage(SenderInfo sender, MediaInfo info2) {
        super(sender);
        mediaInfo = info2;
    }

    @Override
    protected final JSONObject toContentJson() {
        // On a JSONException the trace is printed and the object built so far is returned, which
        // may hold only the type code.
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, TYPE_VIDEO);
            json.put(KEY_MEDIA_INFO, mediaInfo.toJson());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public final String getTypeName() {
        return "分享视频";
    }

    @Override
    protected final String getSummary() {
        // Falls back to an empty string when mediaInfo or its mediaName is null, which happens
        // after a parse that stopped before mediaName.
        return mediaInfo == null ? "" : mediaInfo.mediaName == null ? "" : mediaInfo.mediaName;
    }
}
