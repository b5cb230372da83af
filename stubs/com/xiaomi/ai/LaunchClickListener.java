package com.xiaomi.ai;

import android.content.Context;

/**
 * Stand-in for the speech SDK's sign-in client: the context whose preferences (OAUTH_PREFS_NAME)
 * keep the sign-in data, and the host app's provider of sign-in codes.
 */
class LaunchClickListener {
    static final String OAUTH_PREFS_NAME = "mibrain_oauth";

    final Context context;
    final OauthCodeProvider oauthCodeProvider;

    LaunchClickListener(Context context, OauthCodeProvider oauthCodeProvider) {
        this.context = context;
        this.oauthCodeProvider = oauthCodeProvider;
    }

    interface OauthCodeProvider {
        String getOauthCode();
    }
}
