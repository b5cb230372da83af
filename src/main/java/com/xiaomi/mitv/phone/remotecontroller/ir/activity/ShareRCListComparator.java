/*
 * Orders ShareRCListActivity.RCTypeGroup items by delegating to ShareRCListActivity.compareByCount
 * through one shared, stateless instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import java.util.Comparator;

final class ShareRCListComparator implements Comparator {
    private static final ShareRCListComparator INSTANCE = new ShareRCListComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Raw Comparator: both arguments are cast, so comparing anything other than RCTypeGroup
        // throws ClassCastException.
        return ShareRCListActivity.compareByCount((ShareRCListActivity.RCTypeGroup) o1, (ShareRCListActivity.RCTypeGroup) o2);
    }

    private ShareRCListComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }
}
