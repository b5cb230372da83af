package com.xiaomi.mitv.socialtv.common.ui;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose subclasses remove a page without its position and answer the position of
 * all pages at once.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem(container, object);
    }

    public abstract void destroyItem(ViewGroup container, Object object);

    @Override
    public int getItemPosition(Object object) {
        return getItemPosition();
    }

    public int getItemPosition() {
        return POSITION_UNCHANGED;
    }
}
