/*
 * Redraws the channel detail event list once a booking action finishes, by calling
 * notifyDataSetChanged on the adapter passed to the constructor.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;

final class AdapterNotifier implements EPGBookEventItem.BookActionListener {
    private final EpgChannelDetailFragment.EventListAdapter adapter;
    
    AdapterNotifier(EpgChannelDetailFragment.EventListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onBookActionDone() {
        adapter.notifyDataSetChanged();
    }
}
