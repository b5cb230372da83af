/*
 * An AppBase list of app overviews tied to one category, with a separate count field. count is
 * stored on its own and never derived from apps.size(), so the two can differ.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.ArrayList;
import java.util.List;

public final class AppList extends ExtendedAppBase {
    private void setCount(int count) {
        this.count = count;
    }
    private void setCategory(AppInfo.AppCategory category) {
        // Mirrors the category's name into the inherited title. A null category clears the
        // category field here but leaves title as it was.
        this.category = category;
        if (null != category) {
            this.title = category.name;
        }
    }
    private void setApps(List<AppInfo.AppOverview> apps) {
        this.apps.clear();
        if (null != apps && apps.size() > 0) {
            this.apps.addAll(apps);
        }
    }
    private void addApp(AppInfo.AppOverview app) {
        if (null != app) {
            this.apps.add(app);
        }
    }
    private AppInfo.AppOverview getItem(int index) {
        AppInfo.AppOverview app = null;
        if (index >= 0 && index < this.apps.size()) {
            app = this.apps.get(index);
        }
        return app;
    }
    /**
     * Despite its name, this returns count, not the apps list.
     */
    private int getItems() {
        return count;
    }
    private AppInfo.AppCategory getTitle() {
        return category;
    }
    private List<AppInfo.AppOverview> getSubtitle() {
        return apps;
    }

    public int count;
    public List<AppInfo.AppOverview> apps = new ArrayList<AppInfo.AppOverview>();
    public AppInfo.AppCategory category;
}
