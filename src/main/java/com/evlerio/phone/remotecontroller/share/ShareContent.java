/*
 * Base for shareable items: it writes a platform, an identity and a subclass-supplied content
 * object into one JSON envelope, and rebuilds a subclass from such an envelope. toString goes
 * through buildJsonObject, which places the subclass's toJsonObject result under Content.
 * fromJsonString parses text, and fromJson picks VideoShareContent or AppInfoShareContent by the
 * nested ContentType. Parse failures are printed and yield null instead of an exception.
 */
package com.evlerio.phone.remotecontroller.share;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.IdentityInfo;
import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.OnlineMediaInfo;
import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.RunningAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享内容基类
 *
 * 目前可以分享的有视频和App。
 *
 */
public abstract class ShareContent {
    public static final String SOCIAL_PLATFORM_KEY = "SocialPlatform";
    public static final String IDENTITY_INFO_KEY = "IdentityInfo";
    public static final String CONTENT_KEY = "Content";
    public static final String CONTENT_TYPE_KEY = "ContentType";

    public static final String TAG = "ShareContent";

    /**
     * fromJson builds nothing for this value or for any code other than TYPE_VIDEO and TYPE_APP,
     * and returns null instead.
     */
    public static final int TYPE_UNKNOWN = 0;

    /** 视频类型的分享内容 */
    public static final int TYPE_VIDEO = 100;

    /** 应用类型的分享内容 */
    public static final int TYPE_APP = 101;

    /**
     * 从 json 串恢复出 ShareContent 对象。
     *
     * */
    private static ShareContent fromJsonString(String jsonString) {
        ShareContent shareContent = null;
        // A null string only logs a warning, and malformed JSON is printed. Both return null.
        if (null == jsonString) {
            Log.w(TAG, "jsonString is null");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                shareContent = ShareContent.fromJson(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return shareContent;
    }

    private static ShareContent fromJson(JSONObject jsonObject) {
        ShareContent shareContent = null;
        try {
            // socialPlatformJson holds the IdentityInfo object, not the SocialPlatform value.
            // SocialPlatform is never read, so rebuilt objects always get the same platform that
            // the one-argument constructor uses. A missing IdentityInfo or Content key throws, and
            // the result is null.
            JSONObject socialPlatformJson = jsonObject.getJSONObject(IDENTITY_INFO_KEY);
            JSONObject contentJson = jsonObject.getJSONObject(CONTENT_KEY);
            if (contentJson != null) {
                // Example: {"IdentityInfo":{…},"Content":{"ContentType":101,"appInfo":{…}}}
                // becomes an AppInfoShareContent.
                int contentType = contentJson.getInt(CONTENT_TYPE_KEY);
                if (TYPE_VIDEO == contentType) {
                    JSONObject videoInfoJson = contentJson.getJSONObject(VideoShareContent.VIDEO_INFO_KEY);
                    shareContent = new VideoShareContent(Platform.MI_TALK,
                            IdentityInfo.parse(socialPlatformJson), OnlineMediaInfo.parse(videoInfoJson));
                } else if (TYPE_APP == contentType) {
                    JSONObject appJson = contentJson.getJSONObject(AppInfoShareContent.APP_INFO_KEY);
                    shareContent = new AppInfoShareContent(Platform.MI_TALK,
                            IdentityInfo.parse(socialPlatformJson), RunningAppInfo.parse(appJson));

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shareContent;
    }

    /**
     * 平台类型
     */
    public static enum Platform {
        UNKNOWN,
        MI_TALK,
        SINA_WEIBO,
    }

    private final Platform platform;
    private final IdentityInfo identityInfo;

    /**
     * 构造函数。
     */
    public ShareContent(Platform platform, IdentityInfo identityInfo) {
        // Either argument may be null. buildJsonObject then leaves out the matching key.
        this.platform = platform;
        this.identityInfo = identityInfo;
    }

    /**
     * 构造函数。使用默认的平台类型。
     */
    public ShareContent(IdentityInfo identityInfo) {
        this(Platform.MI_TALK, identityInfo);
    }

    /**
     * 获取平台类型
     */
    private Platform getPlatform() {
        return platform;
    }

    /**
     * 获取身份标识
     */
    private IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    private JSONObject buildJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (platform != null) {
                // The enum itself is stored, and JSONObject.toString writes it as its constant
                // name in quotes.
                json.put(SOCIAL_PLATFORM_KEY, platform);
            }

            if (identityInfo != null) {
                json.put(IDENTITY_INFO_KEY, identityInfo.toJSONObject());
            }

            toJsonObject();
            JSONObject jsonObject = toJsonObject();
            // The subclass object holds ContentType, and fromJson reads it from under this key.
            json.put(ShareContent.CONTENT_KEY, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each subclass returns the same code that its toJsonObject writes as ContentType.
     */
    public abstract int getContentType();


    /**
     * The result is nested under Content. It must contain ContentType, or fromJson cannot choose a
     * subclass.
     */
    public abstract JSONObject toJsonObject();

    @Override
    public String toString() {
        // The output is the full envelope, which is the text fromJsonString accepts.
        return buildJsonObject().toString();
    }

}
