package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

/**
 * The favorite program screen's Edit/Confirm action: any click toggles its edit mode; the clicked
 * view is not examined.
 */
final class FavoriteClickListener implements View.OnClickListener {

    private final EPGFavoriteProgramActivity activity;

    private FavoriteClickListener(EPGFavoriteProgramActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGFavoriteProgramActivity activity) {
        return new FavoriteClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleEditMode();
    }

}
