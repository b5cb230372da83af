/*
 * Extends the shared AppBase model with a timestamp, a count and a title; only the getters are
 * public, and the setters that fill these fields are private.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui.model;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppBase;

public final class ItemInfo extends AppBase {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Both timestamp and count default to 0 when never set.
     */
    private long timestamp;
    private int count;
    /**
     * getTitle returns null until setTitle assigns a value.
     */
    private String title2 = null;

    private void setCount(int count) {
        this.count = count;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void setTitle(String title) {
        this.title2 = title;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getTitle() {
        return this.title2;
    }
}
