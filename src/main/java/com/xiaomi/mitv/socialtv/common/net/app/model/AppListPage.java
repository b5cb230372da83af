/*
 * Describes one page of app results by page index, page size and total count, all 0 until set.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.List;

public final class AppListPage {
    private void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    private int getPageSize() {
        return pageSize;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    private int getTotalCount() {
        return totalCount;
    }
    private void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    private List<AppInfo.AppOverview> getApps() {
        return apps;
    }
    private void setApps(List<AppInfo.AppOverview> apps) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        // apps starts null.
        this.apps = apps;
    }
    private int getPageIndex() {
        return pageIndex;
    }

    public int pageIndex = 0;
    private int pageSize = 0;
    private int totalCount = 0;
    public List<AppInfo.AppOverview> apps;
}
