/*
 * Base for the home screen's video page: AssistantHomeView calls loadContent when the page is
 * shown or resumed and stopPlayback when it is left or paused, while region-specific subclasses
 * supply the content.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class VideoHomeView extends RelativeLayout {
    public abstract void onResume();

    public abstract void onPause();

    public abstract void loadContent();

    public abstract void stopPlayback();

    public VideoHomeView(Context context) {
        super(context);
    }

    public VideoHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
