/*
 * Click handler for the control that opens the full comment list. It lets that action go ahead
 * only for a signed-in account.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

final class VideoDetailMoreCommentsClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailMoreCommentsClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // Logged-in users reach openComments at once. Others log in first, and
        // VideoDetailMoreCommentsLoginResponse runs it on success.
        if (AccountHelper.isLoggedIn()) {
            this.activity.openComments();
        } else {
            // The login flow is launched from the activity and reports back through a MiResponse
            // that wraps VideoDetailMoreCommentsLoginResponse, which keeps this listener to reach
            // the activity.
            UiUtils.startWxEntryWithResponse(this.activity, new MiResponse(new VideoDetailMoreCommentsLoginResponse(this)));
        }
    }
}
