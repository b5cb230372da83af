/*
 * Item-click listener for an adapter view: the tapped row's position goes to onBindTvItemClicked,
 * together with the item list and PowerListAdapter captured when the listener was built.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class MiWifiItemClickListener implements AdapterView.OnItemClickListener {
    private final MiWifiRCActivity activity;
    /**
     * Raw List stored by reference; a position is only meaningful while this list still matches
     * the rows on screen.
     */
    private final List items;
    private final MiWifiRCActivity.PowerListAdapter itemSelector;

    private MiWifiItemClickListener(MiWifiRCActivity activity, List items, MiWifiRCActivity.PowerListAdapter itemSelector) {
        this.activity = activity;
        this.items = items;
        this.itemSelector = itemSelector;
    }

    public static AdapterView.OnItemClickListener create(MiWifiRCActivity activity, List items, MiWifiRCActivity.PowerListAdapter itemSelector) {
        return new MiWifiItemClickListener(activity, items, itemSelector);
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The clicked view and row id are dropped; only the position identifies the chosen item.
        activity.onBindTvItemClicked(items, itemSelector, position);
    }
}
