/*
 * Holds a titled, subtitled list of key/value pairs that app models such as AppList inherit. The
 * item list is created with the object, so it is never null. setItems is the only public way to
 * change it, and it replaces the list's contents rather than the list itself. A null or empty
 * argument just leaves the list empty.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.ArrayList;
import java.util.List;

public abstract class AppBase {
    private void setTitle(String title) {
        this.title = title;
    }
    private void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    private void addItem(AppInfo.StringPair item) {
        if (null != item) {
            this.items.add(item);
        }
    }
    public final void setItems(List<AppInfo.StringPair> items) {
        this.items.clear();
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
    }
    private AppInfo.StringPair getItem(int index) {
        AppInfo.StringPair item = null;
        if (index >= 0 && index < this.items.size()) {
            item = this.items.get(index);
        }
        return item;
    }
    private String getTitle() {
        return title;
    }
    private String getSubtitle() {
        return subtitle;
    }
    private List<AppInfo.StringPair> getItems() {
        return items;
    }

    public String title;
    public String subtitle;
    private List<AppInfo.StringPair> items = new ArrayList<AppInfo.StringPair>();
}
