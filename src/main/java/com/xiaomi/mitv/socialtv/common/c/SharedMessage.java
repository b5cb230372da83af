/*
 * Base for shared messages: it holds the sender, platform id, send and receive times, reason and
 * status. toJson writes the common fields and puts the subclass's toContentJson object under
 * content. parseMessage reverses this: it reads the common fields and parses the sender, then
 * picks VideoMessage or AppMessage by the content's type code and copies the common fields onto
 * the result. Subclasses supply the content, a type label and a summary, and describe joins that
 * summary with the sender's nick or id. status is never written or read by the JSON methods.
 */
package com.xiaomi.mitv.socialtv.common.c;

import com.xiaomi.mitv.socialtv.common.icon.IconUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SharedMessage {
    public static final String KEY_TYPE = "type";

    public static final String KEY_FROM_USER_INFO = "fromUserInfo";

    public static final String KEY_FROM_PLATFORM_ID = "fromPlatformId";

    public static final String KEY_SHARED_REASON = "sharedReason";

    public static final String KEY_SEND_TIME = "sendTime";

    public static final String KEY_RECEIVE_TIME = "receiveTime";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_STATUS = "status";

    /**
     * Sender identity stored as four strings, each starting empty, and written under the keys
     * below.
     */
    public static final class SenderInfo {
        public static final String KEY_XIAOMI_ID = "xiaomiId";

        public static final String KEY_MILIAO_ICON = "miliao_icon";

        public static final String KEY_MILIAO_NICK = "miliao_nick";

        public static final String KEY_MILIAO_REAL_NAME = "miliao_real_name";

        String xiaomiId = "";

        String icon = "";

        String nick = "";

        String realName = "";

        /**
         * A null icon or nick is replaced with an empty string in the sender itself before
         * writing, so those keys are always present. A null xiaomiId or realName makes org.json's
         * put drop that key instead.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_XIAOMI_ID, xiaomiId);
                if (icon == null) {
                    icon = "";
                }
                json.put(KEY_MILIAO_ICON, icon);
                if (nick == null) {
                    nick = "";
                }
                json.put(KEY_MILIAO_NICK, nick);
                json.put(KEY_MILIAO_REAL_NAME, realName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        private String getXiaomiId() {
            return xiaomiId;
        }

        private void setXiaomiId(String xiaomiId) {
            this.xiaomiId = xiaomiId;
        }

        /**
         * Uses the URL from IconUtil.toOriginalUrl and falls back to the stored icon when that
         * call returns null.
         */
        private String getResolvedIcon() {
            String url = IconUtil.toOriginalUrl(icon);
            return url != null ? url : icon;
        }

        private void setIcon(String icon) {
            this.icon = icon;
        }

        private String getNick() {
            return nick;
        }

        private void setNick(String nick) {
            this.nick = nick;
        }

        private String getRealName() {
            return realName;
        }

        private void setRealName(String realName) {
            this.realName = realName;
        }
    }

    /**
     * fromUserInfo must be non-null, or this throws a NullPointerException that the JSONException
     * catch does not cover. The content object is built last, by the subclass.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_FROM_USER_INFO, fromUserInfo.toJson());
            json.put(KEY_SHARED_REASON, sharedReason);
            json.put(KEY_SEND_TIME, sendTime);
            json.put(KEY_RECEIVE_TIME, receiveTime);
            json.put(KEY_FROM_PLATFORM_ID, fromPlatformId);
            json.put(KEY_CONTENT, toContentJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected abstract JSONObject toContentJson();

    public abstract String getTypeName();

    protected abstract String getSummary();

    private int fromPlatformId;

    private long sendTime;

    private long receiveTime;

    private String sharedReason = "";

    /**
     * Starts at 0 and stays out of toJson and parseMessage, so it does not survive a round trip
     * through JSON.
     */
    private int status = 0;

    /**
     * The sender's nick is used unless it is null or empty, in which case xiaomiId takes its
     * place. Example: nick "" and xiaomiId "42" with summary "Movie" put "42" before the summary,
     * then the reason follows.
     */
    private String describe() {
        String nick = fromUserInfo.nick;
        return "来自" + (nick == null || nick.equals("") ? fromUserInfo.xiaomiId : nick)
                + "的分享:" + getSummary() + " 分享缘由:" + sharedReason;
    }

    private SenderInfo fromUserInfo;

    private int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private SenderInfo getFromUserInfo() {
        return fromUserInfo;
    }

    private void setFromUserInfo(SenderInfo fromUserInfo) {
        this.fromUserInfo = fromUserInfo;
    }

    private int getFromPlatformId() {
        return fromPlatformId;
    }

    private void setFromPlatformId(int fromPlatformId) {
        this.fromPlatformId = fromPlatformId;
    }

    /**
     * The sender may be null here, but toJson and describe dereference it and would then throw.
     */
    public SharedMessage(SenderInfo sender) {
        fromUserInfo = sender;
    }

    /**
     * Leaves fromUserInfo null, so the same null-sender rule as the public constructor applies.
     */
    private SharedMessage() {
    }

    private long getSendTime() {
        return sendTime;
    }

    private void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    private String getSharedReason() {
        return sharedReason;
    }

    private void setSharedReason(String sharedReason) {
        this.sharedReason = sharedReason;
    }

    private long getReceiveTime() {
        return receiveTime;
    }

    private void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * Returns null on malformed JSON, a missing required common key, or an unknown content type.
     * json.get throws a JSONException when fromUserInfo is absent, and the cast throws an uncaught
     * ClassCastException if it is not an object. The common fields are read before the content, so
     * any missing one aborts with null.
     */
    private static SharedMessage parseMessage(String data) {
        SharedMessage message = null;
        try {
            JSONObject json = new JSONObject(data);
            JSONObject infoJson = (JSONObject) json.get(KEY_FROM_USER_INFO);
            if (infoJson != null) {
                SenderInfo sender = parseUserInfo(infoJson);
                int from = json.getInt(KEY_FROM_PLATFORM_ID);
                long sendTime = json.getLong(KEY_SEND_TIME);
                long receiveTime = json.getLong(KEY_RECEIVE_TIME);
                String sharedReason = json.getString(KEY_SHARED_REASON);
                JSONObject jsonObject = json.getJSONObject(KEY_CONTENT);
                if (jsonObject != null) {
                    int type = jsonObject.getInt(KEY_TYPE);
                    // Example: content {"type":101,"appInfo":{...}} yields an AppMessage, while
                    // type 102 falls to default and leaves message null.
                    switch (type) {
                        case VideoMessage.TYPE_VIDEO:
                            VideoMessage.MediaInfo msg = VideoMessage.parseUserInfo(jsonObject
                                    .getJSONObject(VideoMessage.KEY_MEDIA_INFO));
                            message = new VideoMessage(sender, msg);
                            break;
                        case AppMessage.TYPE_APP:
                            AppMessage.AppInfo appInfo = AppMessage.parseUserInfo(jsonObject
                                    .getJSONObject(AppMessage.APP_INFO_KEY));
                            message = new AppMessage(sender, appInfo);
                            break;
                        default:
                    }

                    // The common fields are set only after the subclass object exists, because the
                    // subclass constructors take just the sender.
                    if (message != null) {
                        message.fromPlatformId = from;
                        message.sharedReason = sharedReason;
                        message.sendTime = sendTime;
                        message.receiveTime = receiveTime;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * xiaomiId is optional, but icon, nick and realName are read without a presence check. The
     * first missing one throws, the catch logs it, and the sender is returned with the remaining
     * fields still empty. A null json gives an all-empty sender.
     */
    private static SenderInfo parseUserInfo(JSONObject json) {
        SenderInfo info = new SenderInfo();

        if (json != null) {
            try {
                if (json.has(SenderInfo.KEY_XIAOMI_ID)) {
                    info.xiaomiId = json.getString(SenderInfo.KEY_XIAOMI_ID);
                }

                info.icon = json.getString(SenderInfo.KEY_MILIAO_ICON);
                info.nick = json.getString(SenderInfo.KEY_MILIAO_NICK);
                info.realName = json.getString(SenderInfo.KEY_MILIAO_REAL_NAME);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Unlike parseUserInfo, which always returns an object, this returns null for null input or
     * text that is not a JSON object.
     */
    private static SenderInfo parseSenderInfo(String json) {
        SenderInfo info = null;
        if (json != null) {
            try {
                info = parseUserInfo(new JSONObject(json));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return info;
    }

}
