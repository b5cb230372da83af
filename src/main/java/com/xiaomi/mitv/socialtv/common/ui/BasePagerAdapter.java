package com.xiaomi.mitv.socialtv.common.ui;

import android.support.v4.view.PagerAdapter;

/** A PagerAdapter whose pages' position a subclass answers for all pages at once. */
public abstract class BasePagerAdapter extends PagerAdapter {

    @Override
    public int getItemPosition(Object object) {
        return getItemPosition();
    }

    public int getItemPosition() {
        return POSITION_UNCHANGED;
    }
}
