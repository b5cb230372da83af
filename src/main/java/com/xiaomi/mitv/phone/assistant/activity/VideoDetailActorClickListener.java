/*
 * Opens the actor screen for the tapped actor view, passing the actor's id and name to
 * VideoActorActivity as the extras "actor_id" and "ActorName".
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.view.View;

import com.xiaomi.mitv.phone.assistant.request.model.ActorInfo;

final class VideoDetailActorClickListener
implements View.OnClickListener {
    final VideoDetailActivity activity;

    VideoDetailActorClickListener(VideoDetailActivity videoDetailActivity) {
        this.activity = videoDetailActivity;
    }

    public final void onClick(View view) {
        // The view's tag must hold an ActorInfo; a tag of any other type makes this cast throw.
        ActorInfo actorInfo = (ActorInfo)view.getTag();
        Intent intent = new Intent(this.activity.getBaseContext(), VideoActorActivity.class);
        intent.putExtra("actor_id", actorInfo.getId());
        intent.putExtra("ActorName", actorInfo.getName());
        this.activity.startActivity(intent);
    }
}
