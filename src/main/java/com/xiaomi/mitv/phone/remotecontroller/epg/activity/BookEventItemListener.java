/*
 * Receives the done signal from a booking list item and calls updateBookAllButton on the booking
 * screen each time; unlike most listeners here, it is built with a package-visible constructor.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;

final class BookEventItemListener implements EPGBookEventItem.BookActionListener {

    private final EPGProgramBookActivity activity;

    BookEventItemListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookActionDone() {
        this.activity.updateBookAllButton();
    }

}
