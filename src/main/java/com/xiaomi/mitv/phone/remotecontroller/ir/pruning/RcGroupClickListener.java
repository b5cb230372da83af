/*
 * Click handler bound to one saved set's frequency and codes object. On click it copies both into
 * the activity's shared fields and swaps topGroup for rcGroup.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.view.View;

import org.json.JSONObject;

final class RcGroupClickListener implements View.OnClickListener {

    private final TVRCTestActivity activity;
    private final int frequency;
    private final JSONObject codes;

    private RcGroupClickListener(TVRCTestActivity activity, int frequency, JSONObject codes) {
        this.activity = activity;
        this.frequency = frequency;
        this.codes = codes;
    }

    public static View.OnClickListener create(TVRCTestActivity activity, int frequency, JSONObject codes) {
        return new RcGroupClickListener(activity, frequency, codes);
    }

    @Override
    public final void onClick(View v) {
        // switch the activity to the remote control view for the chosen code set
        activity.frequency = frequency;
        // Both fields are written before rcGroup is shown, so every key listener reads this set; a
        // later entry click simply overwrites them.
        activity.codes = codes;
        activity.rcGroup.setVisibility(View.VISIBLE);
        activity.topGroup.setVisibility(View.INVISIBLE);
    }
}
