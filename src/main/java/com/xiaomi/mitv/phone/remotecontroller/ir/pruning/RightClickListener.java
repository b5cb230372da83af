/*
 * Click handler that sends the current code set's "right" array through the activity; it is built
 * only through create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

import org.json.JSONException;

final class RightClickListener implements View.OnClickListener {

    private final TVRCTestActivity activity;

    private RightClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new RightClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        try {
            // Looks up the array on each click; a missing "right" key throws JSONException, which
            // is printed, and nothing is sent.
            activity.sendIrCodes(activity.codes.getJSONArray("right"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
