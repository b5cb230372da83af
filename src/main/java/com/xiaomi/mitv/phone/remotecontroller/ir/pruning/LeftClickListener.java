/*
 * Click handler that sends the current code set's "left" array through the activity; it is built
 * only through create.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

import org.json.JSONException;

final class LeftClickListener implements View.OnClickListener {

    private final TVRCTestActivity activity;

    private LeftClickListener(TVRCTestActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TVRCTestActivity activity) {
        return new LeftClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        try {
            // Reads the activity's codes at click time; a missing "left" key throws JSONException,
            // which is printed, and nothing is sent.
            activity.sendIrCodes(activity.codes.getJSONArray("left"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
