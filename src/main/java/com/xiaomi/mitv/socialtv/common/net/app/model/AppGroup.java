/*
 * Holds an app overview plus an ordered list of categories. The list object is fixed at
 * construction, and setCategories swaps only its contents.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.ArrayList;
import java.util.List;

public final class AppGroup {
    /**
     * Copies the given elements, so later changes to the caller's list don't reach this group.
     * Null or empty input leaves the group with no categories.
     */
    public final void setCategories(List<AppInfo.AppCategory> categories) {
        this.categories.clear();
        if (null != categories && categories.size() > 0) {
            this.categories.addAll(categories);
        }
    }
    private void setOverview(AppInfo.AppOverview overview) {
        this.overview = overview;
    }
    private void addCategory(AppInfo.AppCategory category) {
        if (null != category) {
            this.categories.add(category);
        }
    }
    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    private AppInfo.AppCategory getCategory(int index) {
        AppInfo.AppCategory category = null;
        if (index >= 0 && index < this.categories.size()) {
            category = this.categories.get(index);
        }
        return category;
    }
    private List<AppInfo.AppCategory> getCategories() {
        return categories;
    }
    private AppInfo.AppOverview getOverview() {
        return overview;
    }

    public AppInfo.AppOverview overview;
    private List<AppInfo.AppCategory> categories = new ArrayList<>();
}
