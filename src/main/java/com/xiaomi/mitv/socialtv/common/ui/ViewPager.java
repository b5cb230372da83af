package com.xiaomi.mitv.socialtv.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pager of pages (search tabs, banners, notification pages): the support library's
 * ViewPager under the name the layouts and screens use.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
