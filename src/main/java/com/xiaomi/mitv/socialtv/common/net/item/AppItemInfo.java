package com.xiaomi.mitv.socialtv.common.net.item;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;

/**
 * A hot-search app and its store category; either may be null when the entry did not parse.
 */
public final class AppItemInfo extends ItemInfo {
    public final AppInfo.AppOverview overview;
    public final AppInfo.AppCategory category;

    public AppItemInfo(AppInfo.AppOverview overview, AppInfo.AppCategory category) {
        this.overview = overview;
        this.category = category;
    }
}
