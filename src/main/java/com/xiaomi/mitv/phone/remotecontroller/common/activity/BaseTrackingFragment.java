/*
 * Fragment base that sends a page event to the analytics hub every time the fragment resumes.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.support.v4.app.Fragment;

import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;

public class BaseTrackingFragment extends Fragment {
    public boolean isTrackingEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getClass() yields the runtime subclass, so each subclass reports under its own fully
        // qualified name.
        AnalyticsHub.dispatch(new PageEvent(getClass().getName()));
    }
}
