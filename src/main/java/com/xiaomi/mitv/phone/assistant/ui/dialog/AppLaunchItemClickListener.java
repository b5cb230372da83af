/*
 * Handles a tap on a row of the app list. It sends the row app's package to the TV provider's
 * openApp request, with an AppLaunchCallback attached to report failures, then logs the launch by
 * app name and closes the popup.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

public final class AppLaunchItemClickListener implements AdapterView.OnItemClickListener {

    final AppListPopup popup;
    final Context context;

    public AppLaunchItemClickListener(AppListPopup appListPopup, Context context) {
        this.popup = appListPopup;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AppInfoProvider app = (AppInfoProvider) adapterView.getItemAtPosition(i);
        // A row whose item is null or has no package name is ignored: no request is sent, nothing
        // is logged and the popup stays open.
        if (app != null && app.getAppPkgName() != null) {
            TVRequest.getProvider().openApp(app.getAppPkgName(), "").subscribe(new AppLaunchCallback(this));
            Analytics2.trackMilinkWithExtra("launch_app", app.getAppName());
            popup.dismiss();
        }
    }
}
