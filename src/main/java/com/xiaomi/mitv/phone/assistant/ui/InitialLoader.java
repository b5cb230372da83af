/*
 * Loads both screenshot categories from their cache files and, if either produced data, notifies
 * the list adapter once so the cached items appear.
 */
package com.xiaomi.mitv.phone.assistant.ui;

final class InitialLoader implements Runnable {
    final ScreenshotHomeView home;
    InitialLoader(ScreenshotHomeView home) {
        this.home = home;
    }
    
    public void run() {
        boolean refresh = false;
        
        if(home.latestCategory.loadFromCache())
            refresh = true;
        
        if(home.hotCategory.loadFromCache())
            refresh = true;

        if(refresh) {
            home.adapter.notifyDataSetChanged();
        }
    }
}
