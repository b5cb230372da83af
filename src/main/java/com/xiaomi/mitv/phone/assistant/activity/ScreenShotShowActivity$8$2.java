package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Login callback. A true "booleanResult" goes straight to submitComment, and anything else shows
 * the login-failure toast.
 */
final class ScreenShotShowActivity$8$2 implements AccountManagerCallback<Bundle> {
    ScreenShotShowActivity$8$2(ScreenShotShowActivity$8 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            if (future.getResult().getBoolean("booleanResult")) {
                clickListener.submitComment();
            } else {
                clickListener.outer.runOnUiThread(new ScreenShotShowActivity$8$2$1(this));
            }
        }catch (Exception e){
            e.printStackTrace();
            clickListener.outer.runOnUiThread(new ScreenShotShowActivity$8$2$1(this));
        }
    }

    final ScreenShotShowActivity$8 clickListener;
}
