/*
 * Connects the OAuth manager's callbacks to a LaunchClickListener host. The OAuth code comes from
 * the host's provider, and OAuth key/value data is read from and written to one private
 * SharedPreferences file named by LaunchClickListener.OAUTH_PREFS_NAME.
 */
package com.xiaomi.ai;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.ai.mibrain.MibrainOauthManagerCallbacks;

class OauthCallbacks implements MibrainOauthManagerCallbacks {

    final LaunchClickListener host;

    OauthCallbacks(LaunchClickListener client) {

        this.host = client;
    }

    @Override
    public String getOauthCode() {
        return host.oauthCodeProvider.getOauthCode();
    }

    @Override
    public String getOauthData(String key) {
        SharedPreferences sharedPreferences = host.context.getSharedPreferences(LaunchClickListener.OAUTH_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never stored.
        return sharedPreferences.getString(key, null);

    }

    @Override
    public boolean putOauthData(String key, String value) {
        SharedPreferences.Editor editor = host.context.getSharedPreferences(LaunchClickListener.OAUTH_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, so true is returned before the write finishes and
        // a failed disk write is never reported.
        editor.apply();
        return true;
    }
}
