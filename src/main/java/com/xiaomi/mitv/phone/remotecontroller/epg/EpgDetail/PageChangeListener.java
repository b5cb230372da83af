/*
 * Adapts PagerBaseTitle page selections to EpgDetailPullLayout. The listener keeps the layout it
 * was built with and passes it, with each selected position, to the static accessSetCurrentPage.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

/**
 * Forwards each page selection, with its position, to EpgDetailPullLayout.accessSetCurrentPage for
 * the layout given at construction.
 */
final class PageChangeListener implements PagerBaseTitle.OnPageChangeListener {

    private final EpgDetailPullLayout layout;

    /**
     * Package-private, so code in this package builds these directly; of and create are private.
     */
    PageChangeListener(EpgDetailPullLayout layout) {
        this.layout = layout;
    }

    private static PagerBaseTitle.OnPageChangeListener of(EpgDetailPullLayout layout) {
        return PageChangeListener.create(layout);
    }

    @Override
    public final void onPageSelected(int position) {
        EpgDetailPullLayout.accessSetCurrentPage(layout, position);
    }

    private static PagerBaseTitle.OnPageChangeListener create(EpgDetailPullLayout layout) {
        return new PageChangeListener(layout);
    }
}
