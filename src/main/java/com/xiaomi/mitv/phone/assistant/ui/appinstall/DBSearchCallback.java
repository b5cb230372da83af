/*
 * Finishes the database app search that InstallTipDialog starts when
 * AssistantConfig.appSearchEnabled is off. When the request returns, onResult looks through the
 * DBAppInfo list for an entry whose package name matches, ignoring case, the key the dialog was
 * built with. On a match it passes that entry to the dialog's setAppInfo and marks the search
 * successful. In every other case it leaves the status failed and shows the failure text and the
 * empty-result image. It works by writing straight into the dialog's package-visible fields
 * searchStatus, searchIndicator, searchStatusView and appNoneView.
 */
package com.xiaomi.mitv.phone.assistant.ui.appinstall;

import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfoCollection;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

import java.util.List;

final class DBSearchCallback implements Callback {
    final InstallTipDialog dialog;
    final String pkgName;

    DBSearchCallback(InstallTipDialog dialog, String pkgName) {
        this.dialog = dialog;
        this.pkgName = pkgName;
    }

    private void handleResult(Result<DBAppInfoCollection> result) {
        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusFailed;
        dialog.searchIndicator.setVisibility(View.INVISIBLE);
        if ((result != null) && result.isSuccess()) {
            List<DBAppInfo> list = result.getValue().getAppList();
            if ((list != null) && (list.size() > 0)) {
                for (DBAppInfo dbAppInfo : list) {
                    if (dbAppInfo.getAppPkgName().equalsIgnoreCase(pkgName)) {
                        dialog.setAppInfo(dbAppInfo);
                        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusSuccess;
                        dialog.searchStatusView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        }
        if (dialog.searchStatus == InstallTipDialog.SearchStatus.eSearchStatusFailed) {
            dialog.searchStatusView.setText(R.string.app_install_dialog_search_failed);
            dialog.searchStatusView.setVisibility(View.VISIBLE);
            dialog.appNoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The raw Object from Callback is cast to Result, whose value is treated as a
     * DBAppInfoCollection.
     */
    @Override
    public final void onResult(Object o) {
        Result result = (Result) o;
        // Failed is set first so that each path without a match ends in the failure branch below:
        // a null result, an unsuccessful result, a null or empty list, or no matching package.
        // Hiding the spinner here also means the positive button stops answering with the
        // searching toast.
        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusFailed;
        dialog.searchIndicator.setVisibility(View.INVISIBLE);
        if ((result != null) && result.isSuccess()) {
            List<DBAppInfo> list = ((DBAppInfoCollection) result.getValue()).getAppList();
            if ((list != null) && (list.size() > 0)) {
                for (DBAppInfo dbAppInfo : list) {
                    // Matching ignores case, so a key of "com.a.b" matches "COM.A.B". The break
                    // keeps only the first match, so a later duplicate entry never replaces it.
                    if (dbAppInfo.getAppPkgName().equalsIgnoreCase(pkgName)) {
                        dialog.setAppInfo(dbAppInfo);
                        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusSuccess;
                        dialog.searchStatusView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        }
        // Runs only when no entry matched, and replaces the searching text set in the dialog's
        // constructor with the failure message.
        if (dialog.searchStatus == InstallTipDialog.SearchStatus.eSearchStatusFailed) {
            dialog.searchStatusView.setText(R.string.app_install_dialog_search_failed);
            dialog.searchStatusView.setVisibility(View.VISIBLE);
            dialog.appNoneView.setVisibility(View.VISIBLE);
        }
    }
}
