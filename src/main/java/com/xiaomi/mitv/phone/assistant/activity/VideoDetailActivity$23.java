package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

final class VideoDetailActivity$23
implements View.OnClickListener {
    final /* synthetic */ VideoDetailActivity activity;

    VideoDetailActivity$23(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // Logged-in users reach openComments at once. Others log in first, and
        // VideoDetailActivity$23$1 runs it on success.
        if (AccountHelper2.isLoggedIn()) {
            this.activity.openComments();
        } else {
            UiUtils.startWxEntryWithResponse(this.activity, new MiResponse(new VideoDetailActivity$23$1(this)));
        }
    }
}
