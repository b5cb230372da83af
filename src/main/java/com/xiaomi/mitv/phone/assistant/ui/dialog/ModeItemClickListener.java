/*
 * Item-click listener that passes the tapped row's position to DpadModePopup.selectMode, which
 * reports it to the popup's listener and dismisses. The position indexes the popup's modes array.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ModeItemClickListener implements AdapterView.OnItemClickListener {

    private final DpadModePopup popup;

    private ModeItemClickListener(DpadModePopup popup) {
        this.popup = popup;
    }

    public static AdapterView.OnItemClickListener create(DpadModePopup popup) {
        return new ModeItemClickListener(popup);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        popup.selectMode(i);
    }
}
