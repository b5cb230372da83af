/*
 * Hosts an AssistantHomeView for the device whose MAC comes in the "mac" intent extra, looked up
 * through DeviceModelManager. The view's left and right buttons and, when it has one, its tab
 * pager are wired to listener classes that keep a reference to this activity. The tab listener
 * calls back into homeView, so the field is package-visible. Pause and resume are passed on to the
 * home view.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView;
import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

public class AssistantHomeActivity extends BaseActivity {
    /**
     * Package-visible so HomeTabSelectListener can forward page changes; it is assigned in
     * onCreate before any listener can fire.
     */
    AssistantHomeView homeView;

    /**
     * Builds the view on the given context with the same wiring as onCreate and stores it in
     * homeView as well as returning it.
     */
    private AssistantHomeView createHomeView(Context context) {
        String deviceMac = getIntent().getStringExtra("mac");
        DeviceInfo deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(deviceMac);
        this.homeView = new AssistantHomeView(context, deviceInfo);
        PagerView tabView = this.homeView.getPageView();
        if (tabView != null) {
            tabView.setOnPageSelectListener(new HomeTabSelectListener(this, tabView));
        }
        this.homeView.getLeftView().setOnClickListener(new HomeBackClickListener(this));
        this.homeView.getRightView().setOnClickListener(new HomeSearchClickListener(this));
        return this.homeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceMac = getIntent().getStringExtra("mac");
        DeviceInfo deviceInfo = DeviceModelManager.getInstance().getMilinkDeviceInfo(deviceMac);

        this.homeView = new AssistantHomeView(this, deviceInfo);
        PagerView tabView = this.homeView.getPageView();

        // Only the CN home has tabs (AssistantHomeView makes its pager there alone).
        if (tabView != null) {
            tabView.setOnPageSelectListener(new HomeTabSelectListener(this, tabView));
        }

        // The back and search listeners receive the activity itself, so they can call
        // onBackPressed and startActivity on it.
        this.homeView.getLeftView().setOnClickListener(new HomeBackClickListener(this));

        this.homeView.getRightView().setOnClickListener(new HomeSearchClickListener(this));
        // Set as the content only after every listener is attached.
        setContentView(this.homeView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // homeView is set in onCreate, which always runs before onPause and onResume, so it is
        // non-null here.
        this.homeView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.homeView.onResume();
    }

    /**
     * From API 23 the overload that takes a theme is used, with null; older versions use the
     * single-argument form.
     */
    private int getColorCompat(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, null);
        }
        return getResources().getColor(id);
    }

    @Override
    protected boolean useDarkStatusBar() {
        return true;
    }
}
