/*
 * Stores an AuthToken's token string, security string and expiry time in a private
 * SharedPreferences file, and reads them back. saveToken writes the three values under fixed keys
 * and commits before returning. loadToken rebuilds a token from whatever those keys hold.
 * hasValidToken adds an expiry check on top of loadToken, and clearToken wipes the whole file. The
 * save and clear methods are synchronized on the class, so their writes do not interleave with
 * each other; loadToken takes no lock.
 */
package com.xiaomi.mitv.socialtv.common.net.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.socialtv.common.account.AuthToken;

public final class AuthTokenKeeper {
	
	private static final String TAG = "AuthTokenKeeper";
	
	private static final String PREFS_NAME = "com_evlerio_auth_token";
	
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SECURITY = "security";
	private static final String KEY_EXPIRED_TIME = "expired_time";
	
	/**
	 * Returns null only for a null context; otherwise it builds a token even when nothing was ever
	 * saved, with both strings null and expiredTime 0 in that case.
	 */
	public static AuthToken loadToken(Context context) {
		AuthToken token = null;
		new StringBuilder("context: ").append(context);
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String tokenString = sp.getString(KEY_TOKEN, null);
            String security = sp.getString(KEY_SECURITY, null);
            long expiredTime = sp.getLong(KEY_EXPIRED_TIME, 0);
            token = AuthToken.create(tokenString, security);
            token.expiredTime = expiredTime;
		}
		return token;
	}
	
	public static synchronized void saveToken(Context context, AuthToken token) {
		new StringBuilder("context: ").append(context).append(", token: ").append(token);
		if (context != null && token != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_TOKEN, token.token);
			editor.putString(KEY_SECURITY, token.security);
			editor.putLong(AuthTokenKeeper.KEY_EXPIRED_TIME, token.expiredTime);
			// commit writes synchronously, so a loadToken made right after this call sees the new
			// values.
			editor.commit();
		}
	}
	
	/**
	 * True if current token exists and not expired.
	 */
    private static boolean hasValidToken(Context context) {
        boolean valid = false;
        new StringBuilder("context: ").append(context);
        if (context != null) {
            AuthToken token = AuthTokenKeeper.loadToken(context);
            // expiredTime is compared with wall-clock milliseconds, so a never-saved token (expiry
            // 0) is invalid; e.g. expiry 1000 against now 2000 gives false.
            valid = (token != null && token.expiredTime > System.currentTimeMillis());
        }
        return valid;
    }

    /**
     * Clears current token
     */
    private static synchronized void clearToken(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AuthTokenKeeper.PREFS_NAME, Context.MODE_PRIVATE).edit();
            // clear removes every key in this preferences file, not only the three token keys.
            editor.clear();
            editor.commit();
        }
    }
	
}
