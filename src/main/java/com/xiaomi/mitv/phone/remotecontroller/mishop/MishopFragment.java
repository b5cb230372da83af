/*
 * Embeds the shop SDK's plugin page as this fragment's content. onCreateView asks the SDK to log
 * in, then builds the page's view through the host activity's LocalActivityManager, which requires
 * the host to be HoriWidgetMainActivityV2. initialized records whether this finished without an
 * exception. onResume resets analytics stats and logs a page view each time the fragment returns
 * to the foreground.
 */
package com.xiaomi.mitv.phone.remotecontroller.mishop;

import android.app.LocalActivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mishopsdk.SdkUtils;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

public final class MishopFragment extends BaseTrackingFragment {

    public boolean initialized;

    protected View contentView;

    @Override
    public final boolean isTrackingEnabled() {
        if (getActivity() == null) {
            return false;
        } else {
            getActivity().finish();
            return true;
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            LoginManager.getInstance().login();
            // A host of another type throws here and is caught, leaving initialized false and no
            // view.
            LocalActivityManager localActivityManager = ((HoriWidgetMainActivityV2) getActivity()).localActivityManager;
            // With no LocalActivityManager the fragment gets a null view, yet initialized is still
            // set to true.
            view = localActivityManager != null ? SdkUtils.createViewOfPluginActivity(localActivityManager, Uri.parse("http://shop.example/sdk?cid=20056.00000&search_scroll=true")) : null;
            initialized = true;
        } catch (Exception e) {
            // Any failure during login or view creation yields a null view, so the fragment shows
            // no content.
            initialized = false;
        }
        new StringBuilder().append("init = ").append(initialized);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics2.resetStats();
        Analytics2.trackPageView("mishop_main");
    }


    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
