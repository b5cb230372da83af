package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

final class VideoDetailActivity$25
implements View.OnClickListener {
    final /* synthetic */ VideoDetailActivity activity;

    VideoDetailActivity$25(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // sendComment runs at once when logged in. Otherwise login starts, and
        // VideoDetailActivity$25$1 runs it only on success.
        if (AccountHelper2.isLoggedIn()) {
            this.activity.sendComment();
        } else {
            UiUtils.startWxEntryWithResponse(this.activity, new MiResponse(new VideoDetailActivity$25$1(this)));
        }
    }
}
