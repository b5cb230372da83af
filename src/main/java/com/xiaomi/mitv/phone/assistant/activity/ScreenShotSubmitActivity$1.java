package com.xiaomi.mitv.phone.assistant.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Callback2;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.model.HotTopicCollection;
import com.xiaomi.mitv.phone.assistant.request.model.Topic;
import com.xiaomi.mitv.phone.assistant.ui.widget.TagsView;

import java.util.ArrayList;

/**
 * Handles the hot-topics result. The title and the tag view stay hidden when the request fails or
 * returns no topics.
 */
final class ScreenShotSubmitActivity$1 implements Callback2 {
    final ScreenShotSubmitActivity this$0;

    ScreenShotSubmitActivity$1(ScreenShotSubmitActivity arg1) {
        this$0 = arg1;
    }

    /**
     * Exceptions are printed and swallowed, so a malformed response only leaves the topic area
     * hidden.
     */
    private void parseHotTopics(Result<HotTopicCollection> paramResult) {
        try {
            if (paramResult.isSuccess()) {
                HotTopicCollection collection = paramResult.getValue();
                if (collection != null && collection.getHotTopics() != null && collection.getHotTopics().length != 0) {
                    Topic[] topics = collection.getHotTopics();
                    ArrayList<String> list = new ArrayList<String>();
                    for (Topic topic : topics) {
                        list.add(topic.title());
                    }
                    TagsView tagsView = (TagsView) this.this$0.findViewById(R.id.hot_topic_tags);
                    tagsView.setTextColor(Color.parseColor("#038bf4"));
                    // Passes a pixel size taken from a dimension resource.
                    tagsView.setTextSize(this.this$0.getResources().getDimensionPixelSize(R.dimen.margin_36));
                    tagsView.setOnClickListener(new ScreenShotSubmitActivity$1$1(this));
                    tagsView.setTags(list);
                    ((TextView) this.this$0.findViewById(R.id.topic_list_title)).setVisibility(View.VISIBLE);
                    tagsView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(Object paramObject) {
        parseHotTopics((Result) paramObject);
    }
}
