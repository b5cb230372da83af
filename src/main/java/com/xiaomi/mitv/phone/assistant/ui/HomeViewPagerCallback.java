package com.xiaomi.mitv.phone.assistant.ui;

import android.view.View;

import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;

/**
 * Forwards pager page selection to the home view.
 */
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
    public final void onPageSelected2(int selectedPage, int changePage, View pageView,
            View layoutView) {
        // pageView is not passed on; only the layout view reaches the handler.
        this.homeView.onPageSelected(selectedPage, changePage, layoutView);
    }
}
