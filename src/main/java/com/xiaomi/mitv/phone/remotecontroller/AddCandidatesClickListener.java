/*
 * Click listener that binds an activity, two text views and a list. On each click it hands the
 * captured views and list to the activity's handleAddCandidates.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.view.View;
import android.widget.TextView;

import java.util.List;

final class AddCandidatesClickListener implements View.OnClickListener {
    private final HoriWidgetMainActivityV2 activity;
    private final TextView firstView;
    private final TextView secondView;
    /**
     * This is a raw List with no element type fixed here. The constructor stores the reference it
     * is given rather than a copy, so changes made to that list later are what the activity sees
     * at click time.
     */
    private final List items;

    AddCandidatesClickListener(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, List list) {
        this.activity = horiWidgetMainActivityV2;
        this.firstView = textView;
        this.secondView = textView2;
        this.items = list;
    }

    private static View.OnClickListener create(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, List list) {
        return new AddCandidatesClickListener(horiWidgetMainActivityV2, textView, textView2, list);
    }

    private static View.OnClickListener createDefault(HoriWidgetMainActivityV2 horiWidgetMainActivityV2, TextView textView, TextView textView2, List list) {
        return new AddCandidatesClickListener(horiWidgetMainActivityV2, textView, textView2, list);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view argument is not used.
        this.activity.handleAddCandidates(this.firstView, this.secondView, this.items);
    }
}
