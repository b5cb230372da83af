/*
 * Runs after the account manager finishes a login started for sending a comment. A true
 * "booleanResult" in the returned bundle submits the pending comment through the listener. A false
 * result, or any exception from getResult, posts ScreenShotShowLoginFailedToast to the activity's
 * UI thread instead.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

final class ScreenShotShowLoginCallback implements AccountManagerCallback<Bundle> {
    ScreenShotShowLoginCallback(ScreenShotShowSendCommentListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws when the login was cancelled or failed, which the catch below turns
            // into the same failure toast as a false result.
            if (future.getResult().getBoolean("booleanResult")) {
                clickListener.submitComment();
            } else {
                clickListener.outer.runOnUiThread(new ScreenShotShowLoginFailedToast(this));
            }
        }catch (Exception e){
            e.printStackTrace();
            clickListener.outer.runOnUiThread(new ScreenShotShowLoginFailedToast(this));
        }
    }

    final ScreenShotShowSendCommentListener clickListener;
}
