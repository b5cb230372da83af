/*
 * Forwards item clicks from an adapter view to the program-booking activity by passing the clicked
 * position to showFilterTab; the row view and row id are ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;
import android.widget.AdapterView;

final class ProgramBookItemClickListener implements AdapterView.OnItemClickListener {
    private final EPGProgramBookActivity activity;

    private static AdapterView.OnItemClickListener createForActivity(EPGProgramBookActivity activity) {
        return new ProgramBookItemClickListener(activity);
    }

    /**
     * Both factories build the same listener, bound to the given activity and holding it for the
     * listener's lifetime.
     */
    public static AdapterView.OnItemClickListener create(EPGProgramBookActivity activity) {
        return new ProgramBookItemClickListener(activity);
    }

    private ProgramBookItemClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        this.activity.showFilterTab(i);
    }
}
