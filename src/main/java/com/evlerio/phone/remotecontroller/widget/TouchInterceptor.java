package com.evlerio.phone.remotecontroller.widget;

/**
 * Asked by {@link ViewPagerEx} whether the pager may take a touch from its pages (false: the pages
 * keep it) and told when the touch ends.
 */
public interface TouchInterceptor {
    boolean intercept();

    void release();
}
