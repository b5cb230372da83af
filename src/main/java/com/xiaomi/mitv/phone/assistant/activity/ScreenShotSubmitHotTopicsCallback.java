/*
 * Receives the hot-topics response requested by ScreenShotSubmitActivity.loadHotTopics. When the
 * response holds at least one topic, it fills the activity's tag view with the topic titles in
 * server order, styles it, attaches ScreenShotSubmitTopicTagListener for taps, and makes the tag
 * view and its heading visible. Otherwise both views keep the visibility the layout gives them.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.model.HotTopicCollection;
import com.xiaomi.mitv.phone.assistant.request.model.Topic;
import com.xiaomi.mitv.phone.assistant.ui.widget.TagsView;

import java.util.ArrayList;

final class ScreenShotSubmitHotTopicsCallback implements Callback {
    /**
     * Kept so the callback can find views in the activity's layout and hand itself to the tag
     * listener.
     */
    final ScreenShotSubmitActivity activity;

    ScreenShotSubmitHotTopicsCallback(ScreenShotSubmitActivity activity) {
        this.activity = activity;
    }

    private void parseHotTopics(Result<HotTopicCollection> result) {
        try {
            if (result.isSuccess()) {
                HotTopicCollection collection = result.getValue();
                // A failed result, a null collection or an empty array leaves the views untouched.
                if (collection != null && collection.getHotTopics() != null && collection.getHotTopics().length != 0) {
                    Topic[] topics = collection.getHotTopics();
                    ArrayList<String> list = new ArrayList<String>();
                    for (Topic topic : topics) {
                        list.add(topic.title());
                    }
                    TagsView tagsView = (TagsView) this.activity.findViewById(R.id.hot_topic_tags);
                    tagsView.setTextColor(Color.parseColor("#038bf4"));
                    tagsView.setTextSize(this.activity.getResources().getDimensionPixelSize(R.dimen.margin_36));
                    tagsView.setOnClickListener(new ScreenShotSubmitTopicTagListener(this));
                    tagsView.setTags(list);
                    ((TextView) this.activity.findViewById(R.id.topic_list_title)).setVisibility(View.VISIBLE);
                    tagsView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception while filling the views, such as one caused by a view that was not
            // found, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(Object result) {
        // The cast is unchecked; the payload is taken to be a HotTopicCollection result.
        parseHotTopics((Result) result);
    }
}
