/*
 * Opens VideoActorActivity for the video's director, reusing the actor screen and its "actor_id"
 * and "ActorName" extras.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.view.View;

final class VideoDetailDirectorClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailDirectorClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.getBaseContext(), VideoActorActivity.class);
        // Only the first entry of getDirectors is used, and any further directors are ignored.
        intent.putExtra("actor_id", this.activity.videoInfo.getDirectors()[0].getId());
        intent.putExtra("ActorName", this.activity.videoInfo.getDirectors()[0].getName());
        this.activity.startActivity(intent);
    }
}
