/*
 * Holds a channel group handed in through setData and exposes that group's event list through
 * getAllEvents. It reads no child views. channelGroup starts null, so setData must run before
 * getAllEvents.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGChannelExpandableAdapter.ChannelGroup2;

import java.util.List;

public class EPGBookChannelItem extends RelativeLayout {
    private ChannelGroup2 channelGroup;
    public List<Event> getAllEvents(){
        return channelGroup.events;
    }

    public EPGBookChannelItem(Context context) {
        super(context);
    }

    public EPGBookChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGBookChannelItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setData(ChannelGroup2 group) {
        channelGroup = group;
    }
}
