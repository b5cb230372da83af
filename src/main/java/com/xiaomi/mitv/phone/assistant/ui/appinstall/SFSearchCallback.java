/*
 * Finishes the SF app search that InstallTipDialog starts when AssistantConfig.appSearchEnabled is
 * set. onResult scans the returned SFAppInfo list for an entry whose package name equals the
 * dialog's key, ignoring case. It passes the first such entry to setAppInfo, marks the search
 * successful and hides the status text. With a null or failed result, an empty list or no match,
 * the status stays failed and the dialog shows the search-failed text and the empty-result image.
 * All state lives in the dialog's package-visible fields, which the positive button reads before
 * it allows an install.
 */
package com.xiaomi.mitv.phone.assistant.ui.appinstall;

import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfoCollection;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

import java.util.List;

final class SFSearchCallback implements Callback {
    final InstallTipDialog dialog;
    final String pkgName;

    SFSearchCallback(InstallTipDialog dialog, String pkgName) {
        this.dialog = dialog;
        this.pkgName = pkgName;
    }

    private void handleResult(Result<SFAppInfoCollection> result) {
        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusFailed;
        dialog.searchIndicator.setVisibility(View.INVISIBLE);
        if ((result != null) && result.isSuccess()) {
            List<SFAppInfo> list = result.getValue().getAppList();
            if ((list != null) && (list.size() > 0)) {
                // the built message is never used
                new StringBuilder("list size = ").append(list.size());
                for (SFAppInfo sfAppInfo : list) {
                    if (sfAppInfo.getAppPkgName().equalsIgnoreCase(pkgName)) {
                        dialog.setAppInfo(sfAppInfo);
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
     * Callback hands over a raw Object. It is cast to Result, whose value is treated as an
     * SFAppInfoCollection.
     */
    @Override
    public final void onResult(Object o) {
        Result result = (Result) o;
        // Failed is set before the reply is inspected, so every path without a match reaches the
        // failure branch below. Hiding the spinner at the same time ends the searching state
        // whatever the reply holds.
        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusFailed;
        dialog.searchIndicator.setVisibility(View.INVISIBLE);
        if ((result != null) && result.isSuccess()) {
            // The cast relies on the SF search request producing an SFAppInfoCollection as its
            // value, and any other type would throw here.
            List<SFAppInfo> list = ((SFAppInfoCollection) result.getValue()).getAppList();
            if ((list != null) && (list.size() > 0)) {
                // the built message is never used
                new StringBuilder("list size = ").append(list.size());
                for (SFAppInfo sfAppInfo : list) {
                    // The comparison ignores case, so "com.a.b" matches "Com.A.B". The break keeps
                    // the first hit, so later entries with the same package are ignored.
                    if (sfAppInfo.getAppPkgName().equalsIgnoreCase(pkgName)) {
                        // An SFAppInfo is accepted wherever setAppInfo expects an AppInfoProvider,
                        // and its name, version, icon and source fill the dialog.
                        dialog.setAppInfo(sfAppInfo);
                        dialog.searchStatus = InstallTipDialog.SearchStatus.eSearchStatusSuccess;
                        dialog.searchStatusView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        }
        // Reached with Failed only when nothing matched. It swaps the searching text for the
        // failure message and shows the empty-result image.
        if (dialog.searchStatus == InstallTipDialog.SearchStatus.eSearchStatusFailed) {
            dialog.searchStatusView.setText(R.string.app_install_dialog_search_failed);
            dialog.searchStatusView.setVisibility(View.VISIBLE);
            dialog.appNoneView.setVisibility(View.VISIBLE);
        }
    }
}
