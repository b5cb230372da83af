/*
 * Hands the tapped row position to EditDeviceActivity.selectPlace, dropping the parent, the view
 * and the row id.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;
import android.widget.AdapterView;

final class EditDeviceItemClickListener implements AdapterView.OnItemClickListener {
    private final EditDeviceActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only the adapter position is passed, counting from zero in adapter order, so selectPlace
        // must map it back to its own data.
        this.activity.selectPlace(position);
    }

    private EditDeviceItemClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(EditDeviceActivity activity) {
        return new EditDeviceItemClickListener(activity);
    }

    private static AdapterView.OnItemClickListener newInstance(EditDeviceActivity activity) {
        return new EditDeviceItemClickListener(activity);
    }
}
