/*
 * Bundles an IdentityInfo, an AuthInfo and an OnlineMediaInfo into one JSON object, nesting each
 * one under its class's simple name as the key. parse hands each nested object to that part's own
 * parse; on null input or any exception it returns a ShareInfo whose three parts are null, never
 * null itself. toJSONObject calls toJSONObject on each part in turn.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareInfo extends ReturnDataModel {

    private final IdentityInfo mId;
    private final OnlineMediaInfo mMedia;
    private final AuthInfo mAuth;

    /**
     * Same as the constructor; the argument order is identity, auth, media.
     */
    public static ShareInfo build(IdentityInfo id, AuthInfo auth, OnlineMediaInfo media) {
        return new ShareInfo(id, auth, media);
    }

    public ShareInfo(IdentityInfo id, AuthInfo auth, OnlineMediaInfo media) {
        mId = id;
        mAuth = auth;
        mMedia = media;
    }

    public static ShareInfo parse(JSONObject jo) {
        if (jo != null) {
            try {
                // The key is the simple class name, so renaming one of these classes changes the
                // JSON keys.
                final IdentityInfo id = IdentityInfo.parse(jo.getJSONObject(IdentityInfo.class.getSimpleName()));
                final AuthInfo auth = AuthInfo.parse(jo.getJSONObject(AuthInfo.class.getSimpleName()));
                // OnlineMediaInfo.parse returns null rather than throwing on bad content, so media
                // can be null even when this method returns normally.
                final OnlineMediaInfo media = OnlineMediaInfo.parse(jo.getJSONObject(OnlineMediaInfo.class.getSimpleName()));
                // Any exception in the steps above, runtime ones included, skips this return and
                // falls through to the empty result.
                return new ShareInfo(id, auth, media);
            } catch (Exception e) {
                // empty
            }
        }
        // ignore any errors
        return ShareInfo.newEmptyShareInfo();
    }

    private static ShareInfo newEmptyShareInfo() {
        return new ShareInfo(null, null, null);
    }

    public final IdentityInfo getIdentityInfo() {
        return mId;
    }

    public final AuthInfo getAuthInfo() {
        return mAuth;
    }

    public final OnlineMediaInfo getOnlineMediaInfo() {
        return mMedia;
    }

    @Override
    public final JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(IdentityInfo.class.getSimpleName(), mId.toJSONObject());
            jo.put(AuthInfo.class.getSimpleName(), mAuth.toJSONObject());
            jo.put(OnlineMediaInfo.class.getSimpleName(), mMedia.toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final String toString() {
        return toJSONObject().toString();
    }
}
