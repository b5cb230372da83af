/*
 * Turns PagerView page-change events into calls on AssistantHomeView: the listener keeps the home
 * view it was built with and, on every page change, passes the old and new page indices and the
 * tab view to that view's onPageSelected. It holds no other state.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.view.View;

import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;

final class HomeViewPagerCallback implements PagerView.PageSelectListener {
    private final AssistantHomeView homeView;

    HomeViewPagerCallback(AssistantHomeView homeView) {
        super();
        this.homeView = homeView;
    }

    private static PagerView.PageSelectListener createListener(AssistantHomeView homeView) {
        return new HomeViewPagerCallback(homeView);
    }

    private static PagerView.PageSelectListener createListenerCopy(AssistantHomeView homeView) {
        return new HomeViewPagerCallback(homeView);
    }

    @Override
    public final void onPageChanged(int oldPage, int newPage, View pageView,
            View tabView) {
        // pageView is not passed on; only the tab view reaches the handler.
        this.homeView.onPageSelected(oldPage, newPage, tabView);
    }
}
