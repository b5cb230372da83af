/*
 * Recolours the home pager's tabs on each page change and then passes the change to the home view.
 * The newly selected tab's text turns blue, and the tab at the old position gets the dimmer
 * colour. Tabs that are not TextViews keep their colours. Both branches pick the colour lookup by
 * API level: from API 23 the themed getColor overload with a null theme, and the single-argument
 * one below that.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;

final class HomeTabSelectListener implements PagerView.PageSelectListener {
    final AssistantHomeActivity activity;
    /**
     * The pager is held here because only the new tab's view arrives in the callback; the old tab
     * has to be fetched by position.
     */
    final PagerView pageView;

    HomeTabSelectListener(AssistantHomeActivity activity, PagerView pageView) {
        this.activity = activity;
        this.pageView = pageView;
    }

    @Override
    public final void onPageChanged(int oldPosition, int newPosition, View item, View tab) {
        new StringBuilder().append("page select old position:").append(oldPosition).append(",new postion:").append(newPosition).append(",item:").append(item).append(",tab:").append(tab);
        // The new tab is coloured first; the old tab's colour is set after it.
        if (tab instanceof TextView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((TextView) tab).setTextColor(this.activity.getResources().getColor(R.color.v5_blue_color, null));
            }
            else {
                ((TextView) tab).setTextColor(this.activity.getResources().getColor(R.color.v5_blue_color));
            }
        }
        // The old tab comes from the pager by its position, and the cast happens only after the
        // instanceof check, so other view types are skipped.
        TextView oldTab = this.pageView.getTabView(oldPosition) instanceof TextView ? (TextView) this.pageView.getTabView(oldPosition) : null;
        if (oldTab != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                oldTab.setTextColor(this.activity.getResources().getColor(R.color.blue_focus_40_black, null));
            }
            else {
                oldTab.setTextColor(this.activity.getResources().getColor(R.color.blue_focus_40_black));
            }
        }
        // This listener takes the place of the home view's own, which loads the page now shown.
        this.activity.homeView.onPageSelected(oldPosition, newPosition, tab);
    }
}
