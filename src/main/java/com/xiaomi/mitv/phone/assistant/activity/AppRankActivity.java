/*
 * Shows ranked apps as a paged list on AppBaseListActivity. onCreate sets the title, shows loading
 * and asks for currentPage; loadPage then fetches the rank list asynchronously. The callback hides
 * loading and shows retry on failure or when no element comes back. Otherwise it hands the first
 * element's app infos to onPageLoaded. A popup is shown on the first focus gain and dismissed on
 * destroy if still open.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Bundle;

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

public class AppRankActivity extends AppBaseListActivity {
    private static final String TAG = "AppRankActivity";
    private RcEntryPopup loadingDialog;

    @Override
    protected final void loadPage(final int page) {
        super.loadPage(page);
        Context baseContext = getBaseContext();
        Callback<Result<MiRankAppInfo[]>> callback = new Callback<Result<MiRankAppInfo[]>>() {
            @Override
            public final void onResult(Result<MiRankAppInfo[]> result) {
                AppRankActivity.this.hideLoading();
                // The null test precedes the length test, so an empty or absent value leads to
                // retry rather than an exception.
                if (!result.isSuccess() || result.getValue() == null || result.getValue().length == 0) {
                    AppRankActivity.this.showRetry();
                    return;
                }
                // Only the first element counts; the size passed on is the length of the copied
                // list, for example 30 for 30 infos.
                List appInfos = Arrays.asList(result.getValue()[0].getMiAppInfos());
                ArrayList<AppInfoProvider> appInfoProviders = new ArrayList<AppInfoProvider>(appInfos);
                AppRankActivity.this.onPageLoaded(appInfoProviders, page, appInfoProviders.size());
            }
        };
        // The page number is not sent with the request; it is used only when the result is handed
        // to onPageLoaded.
        AppDetailRequester.getRankApps(baseContext).loadAsync(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_rank);
        showLoading();
        loadPage(this.currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The field stays set after this, so later focus gains show nothing.
        if (hasFocus && this.loadingDialog == null) {
            this.loadingDialog = new RcEntryPopup(this);
            this.loadingDialog.showAtAnchor(getWindow().getDecorView());
        }
    }
}
