/*
 * Share content that carries an OnlineMediaInfo video description. toJsonObject produces the
 * Content part of the ShareContent envelope, tagged TYPE_VIDEO, and ShareContent.fromJson rebuilds
 * this class from a Content object with that type and a videoInfo key.
 */
package com.evlerio.phone.remotecontroller.share;

import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.IdentityInfo;
import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.OnlineMediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoShareContent extends ShareContent {
    public static final String VIDEO_INFO_KEY = "videoInfo";


    /**
     * 构造函数。
     */
    public VideoShareContent(Platform platform,
                             IdentityInfo identityInfo,
                             OnlineMediaInfo onlineMediaInfo) {
        super(platform, identityInfo);
        this.onlineMediaInfo = onlineMediaInfo;
    }

    /**
     * 构造函数。使用默认的平台类型
     */
    private VideoShareContent(IdentityInfo identityInfo, OnlineMediaInfo onlineMediaInfo) {
        super(identityInfo);
        this.onlineMediaInfo = onlineMediaInfo;
    }

    /**
     * This may be null. The videoInfo key is then omitted, and fromJson, which requires it, would
     * return null for the resulting JSON.
     */
    private final OnlineMediaInfo onlineMediaInfo;

    /**
     * 获取视频信息
     */
    private OnlineMediaInfo getOnlineMediaInfo() {
        return onlineMediaInfo;
    }

    @Override
    public final int getContentType() {
        return ShareContent.TYPE_VIDEO;
    }

    /**
     * 转换成一个json对象
     */
    @Override
    public final JSONObject toJsonObject() {
        JSONObject videoInfoJson = new JSONObject();
        try {
            // The type tag goes in before the media info, so it is present even when
            // onlineMediaInfo is null.
            videoInfoJson.put(ShareContent.CONTENT_TYPE_KEY, ShareContent.TYPE_VIDEO);
            if (onlineMediaInfo != null) {
                videoInfoJson.put(VIDEO_INFO_KEY, onlineMediaInfo.toJSONObject());
            }
        } catch (JSONException e) {
            // A failed put is printed, and whatever was already added is returned.
            e.printStackTrace();
        }

        return videoInfoJson;
    }

}
