/*
 * Click handler that sends the current code set's "menu" array through the activity; it is built
 * only through create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

import org.json.JSONException;

final class MenuClickListener implements View.OnClickListener {

    private final TVRCTestActivity activity;

    private MenuClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new MenuClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        try {
            // Follows whichever set was chosen last; a missing "menu" key is printed as a
            // JSONException and nothing is sent.
            activity.sendIrCodes(activity.codes.getJSONArray("menu"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
