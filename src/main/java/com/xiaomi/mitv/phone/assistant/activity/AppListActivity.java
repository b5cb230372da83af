/*
 * Lists the apps of one category page by page on top of AppBaseListActivity. The category id and
 * name come from the launching intent's extras; onCreate wraps the id in a one-element array for
 * the request, sets the name as the title and requests page 1. loadPage sends the category-apps
 * request for the given page and hands the first result's apps and total to onPageLoaded, or shows
 * the retry view. The same focus-triggered popup as the category screen is shown once and
 * dismissed on destroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListActivity extends AppBaseListActivity {
    private static final String TAG = "AppListActivity";

    public static final String EXTRA_CATEGORY_ID = "category_id";

    public static final String EXTRA_CATEGORY_NAME = "category_name";

    private static final int PAGE_SIZE = 10;

    /**
     * One-element array holding the category id from the intent; the request takes an array of
     * ids.
     */
    private String[] categoryIds;

    private String categoryName;

    private RcEntryPopup popup;

    @Override
    protected final void loadPage(final int page) {
        super.loadPage(page);

        AppDetailRequester.getCategoryApps(getBaseContext(), categoryIds, page)
            .loadAsync(new Callback<Result<MiCategoryAppInfo[]>>() {
                @Override
                public void onResult(Result<MiCategoryAppInfo[]> netResponse) {
                    // A success with a null or empty array is treated as a failure, so the retry
                    // view appears and a retry reloads the same page through onLoadFailClick.
                    if (netResponse.isSuccess() && netResponse.getValue() != null && netResponse.getValue().length != 0) {
                        // 需要设置总共的条目数
                        List tempValue = Arrays.asList(netResponse.getValue()[0].getMiAppInfos());
                        onPageLoaded(new ArrayList<AppInfoProvider>(tempValue), page, netResponse.getValue()[0].getTotal());
                    } else {
                        showRetry();
                    }
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read after super.onCreate, which has already set up the list and set
        // currentPage to 1.
        categoryIds = new String[]{ getIntent().getStringExtra(EXTRA_CATEGORY_ID) };
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        setTitle(categoryName);

        showLoading();
        // The loading view covers the list until onPageLoaded hides it or the request fails.
        loadPage(currentPage);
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
    protected void onDestroy() {
        super.onDestroy();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Created once on the first focus gain, as on the category screen; later focus changes
        // keep the same popup.
        if (hasFocus && popup == null) {
            popup = new RcEntryPopup(this);
            popup.showAtAnchor(getWindow().getDecorView());
        }
    }




}
