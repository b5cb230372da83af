/*
 * Click listener bound to one EPGWeekListItemView that forwards any click to that row's
 * onBookButtonClick; EPGWeekListLayout attaches a new one to each row's button group on every
 * bind.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.view.View;


final class WeekItemClickListener implements View.OnClickListener {
    private final EPGWeekListItemView itemView;

    private WeekItemClickListener(EPGWeekListItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EPGWeekListItemView itemView) {
        return new WeekItemClickListener(itemView);
    }

    private static View.OnClickListener of(EPGWeekListItemView itemView) {
        return new WeekItemClickListener(itemView);
    }

    @Override
    public final void onClick(View view) {
        itemView.onBookButtonClick();
    }
}
