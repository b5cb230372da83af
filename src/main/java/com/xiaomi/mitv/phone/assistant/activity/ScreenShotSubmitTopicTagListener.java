package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;
import android.widget.TextView;

/**
 * A click on a hot-topic tag inserts that tag's text into the comment.
 */
final class ScreenShotSubmitTopicTagListener implements View.OnClickListener {
    final ScreenShotSubmitHotTopicsCallback callback;

    ScreenShotSubmitTopicTagListener(ScreenShotSubmitHotTopicsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = (TextView) view;
        if (textView != null) {
            String topic = textView.getText().toString();
            ScreenShotSubmitActivity.insertTopic(this.callback.activity, topic);
        }
    }
}
