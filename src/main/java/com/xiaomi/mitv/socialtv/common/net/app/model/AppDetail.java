/*
 * Pairs one app category with one AppGroup, on top of AppBase's title, subtitle and items.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

public final class AppDetail extends AppBase {
    private void setCategory(AppInfo.AppCategory category) {
        this.category = category;
    }
    /**
     * Replaces the group rather than appending to anything.
     */
    private void addItem(AppGroup item) {
        this.group = item;
    }
    private AppInfo.AppCategory getTitle() {
        return category;
    }
    private AppGroup getSubtitle() {
        return group;
    }

    public AppInfo.AppCategory category;
    public AppGroup group;
}
