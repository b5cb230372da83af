/*
 * Shows the newest apps as a paged list built on AppBaseListActivity. onCreate sets the title,
 * shows loading and asks for currentPage; loadPage then requests new apps asynchronously. The
 * callback hides loading and shows retry when the request fails or returns no elements. Otherwise
 * it passes the app infos of the first returned element to onPageLoaded. As in the local list, a
 * popup is anchored on first focus and dismissed on destroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.MiRankAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppNewActivity extends AppBaseListActivity {
    private static final String TAG = "AppNewActivity";
    private RcEntryPopup loadingDialog;

    @Override
    protected final void loadPage(final int page) {
        super.loadPage(page);
        Context context = getBaseContext();
        Callback callback = new Callback<Result<MiRankAppInfo[]>>() {
            @Override
            public final void onResult(Result<MiRankAppInfo[]> result) {
                hideLoading();
                // The null test comes before the length test so that getValue().length is never
                // read on null; any one of the three cases ends in retry.
                if ((!result.isSuccess()) || (result.getValue() == null)|| (result.getValue().length == 0)) {
                    showRetry();
                    return;
                }

                // Only element 0 of the returned array is read. Its app count is passed as the
                // third argument, so a list of 20 infos passes 20.
                List appInfos = Arrays.asList(result.getValue()[0].getMiAppInfos());
                ArrayList<AppInfoProvider> appInfoProviders = new ArrayList<AppInfoProvider>(appInfos);
                onPageLoaded(appInfoProviders, page, appInfos.size());
            }
        };
        // The request takes no page argument; page reaches only onPageLoaded.
        AppDetailRequester.getNewApps(context).loadAsync(callback);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_lastest);
        showLoading();
        loadPage(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Created once on the first focus gain, anchored to the decor view.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            View root = getWindow().getDecorView();
            loadingDialog.showAtAnchor(root);
        }
    }
}
