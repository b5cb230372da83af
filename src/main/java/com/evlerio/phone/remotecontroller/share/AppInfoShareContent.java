/*
 * Share content that carries a RunningAppInfo. Its toJsonObject output is the object ShareContent
 * nests under "Content", and ShareContent.fromJson rebuilds this class when that object's
 * ContentType is TYPE_APP.
 */
package com.evlerio.phone.remotecontroller.share;

import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.IdentityInfo;
import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.RunningAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoShareContent extends ShareContent {
    public static final String APP_INFO_KEY = "appInfo";

    /**
     * 构造函数。
     */
    public AppInfoShareContent(Platform platform,
                               IdentityInfo identityInfo,
                               RunningAppInfo appInfo) {
        super(platform, identityInfo);
        runningAppInfo = appInfo;
    }

    /**
     * 构造函数，使用默认的平台类型
     */
    private AppInfoShareContent(IdentityInfo identityInfo,
                               RunningAppInfo appInfo) {
        super(identityInfo);
        runningAppInfo = appInfo;
    }

    /**
     * This may be null. toJsonObject then leaves out the appInfo key, and fromJson, which requires
     * that key, returns null for such content.
     */
    private final RunningAppInfo runningAppInfo;

    /**
     * 获取应用信息
     */
    private RunningAppInfo getRunningAppInfo() {
        return runningAppInfo;
    }

    @Override
    public final int getContentType() {
        return ShareContent.TYPE_APP;
    }

    /**
     * 转换成一个json对象
     */
    @Override
    public final JSONObject toJsonObject() {
        JSONObject appInfoJson = new JSONObject();
        try {
            // ContentType is written first, so the type is present even when there is no app info.
            appInfoJson.put(ShareContent.CONTENT_TYPE_KEY, ShareContent.TYPE_APP);
            if (runningAppInfo != null) {
                appInfoJson.put(AppInfoShareContent.APP_INFO_KEY, runningAppInfo.toJSONObject());
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return appInfoJson;
    }
}
