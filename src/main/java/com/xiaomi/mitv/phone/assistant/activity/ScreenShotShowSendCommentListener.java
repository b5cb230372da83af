/*
 * Sends a comment on one shared screenshot, identified by shareId. A click submits right away when
 * Mi account info is stored. It shows a toast when the current user is logged in with a non-Mi
 * account. Otherwise it starts a Mi login whose ScreenShotShowLoginCallback calls submitComment
 * after success. submitComment checks the popup text, queues the request with the account name,
 * and hands the reply to ScreenShotShowCommentResultCallback.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.mitv.phone.assistant.request.MiPhotoRequests;

final class ScreenShotShowSendCommentListener implements View.OnClickListener {
    ScreenShotShowSendCommentListener(ScreenShotShowActivity activity, String shareId) {
        this.outer = activity;
        this.shareId = shareId;
    }

    final void submitComment() {
        Context context = outer.getBaseContext();
        String text = outer.commentPopup.getInput();
        // Empty or null input is rejected with a toast and the popup stays open for editing.
        if (text == null || text.isEmpty()) {
            Toast.makeText(context, "评论不能为空！", Toast.LENGTH_SHORT).show();
        } else if (text.length() > 500) {
            Toast.makeText(context, "评论不能大于200个字符！", Toast.LENGTH_SHORT).show();
        } else {
            // The account name is read again here, so this path expects stored account info, which
            // onClick checked or login has just created.
            MiPhotoRequests.submitComment(outer.activity,text,shareId,XiaomiAccountHelper.getAccountInfo(context).name).loadAsync(new ScreenShotShowCommentResultCallback(this,context));
            // The popup is closed right after the request is queued, without waiting for the
            // reply, and the dimmed background is restored together with it.
            if (outer.commentPopup != null) {
                outer.commentPopup.dismiss();
                ScreenShotShowActivity.resetBackgroundAlpha(outer);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Stored account info submits at once. A current user logged in without a Mi account gets a toast.
        // Any other state starts login and submits after it succeeds.
        if (XiaomiAccountHelper.getAccountInfo(outer.getBaseContext()) != null)
        {
            submitComment();
        }else if (com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.getCurrentUser()!=null
                && !com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.getCurrentUser().isMi()){
            Toast.makeText(outer.getApplicationContext(),"只有用小米账号登录后才可以发评论",Toast.LENGTH_SHORT).show();
        }else {
            XiaomiAccountHelper.login(outer.activity,new ScreenShotShowLoginCallback(this));
        }
    }
    final ScreenShotShowActivity outer;
    final String shareId;
}
