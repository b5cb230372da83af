/* Stand-in for the outside account SDK's settings (com.xiaomi.accountsdk): called members only. The SDK's context is
 * the running application's. */
package com.xiaomi.accountsdk.account;

import android.content.Context;

public final class XMPassportSettings {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
