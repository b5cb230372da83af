/*
 * Hosts the EPG home page: the first onCreateView inflates an EPGHomePageV52 and keeps it in
 * mHomePage, and later view creations return that same page. Button taps go through the shared
 * DeviceModelManager singleton: with no TV devices saved they open lineup selection, otherwise
 * they open the activity's device panel, whose callback is refreshChannelInfo. refreshChannelInfo
 * syncs the page's label and lineupId with the selected device, and it loads data when the lineup
 * changes or when the static dataLoaded flag is still false. Lifecycle callbacks reload devices
 * and favorites on start, track and refresh on resume, and save channel history on stop.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdRefreshEvent;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.PrefsHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class EpgFragment extends BaseTrackingFragment {
    /**
     * Null until the first onCreateView, which is why refreshChannelInfo checks it; once set it is
     * kept across view recreations.
     */
    private EPGHomePageV52 mHomePage;

    /**
     * Applies the same click wiring and top-margin rule as onCreateView to the current mHomePage,
     * which must already be set.
     */
    private void setupViews() {
        mHomePage.findViewById(R.id.stb_select_group).setOnClickListener(v -> showSelectHint());
        RelativeLayout rlSelect = (RelativeLayout) mHomePage.findViewById(R.id.stb_select_group);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlSelect.getLayoutParams();
        if (layoutParams != null) {
            Context applicationContext = XMRCApplication.getInstance();
            int systemDefaultDimen = applicationContext.getResources().getDimensionPixelSize(R.dimen.margin_78);
            // getIdentifier returns 0 when the platform has no such resource, so the status bar is
            // measured only if it exists; for example, a 200 px default against a 240 px bar gives
            // a 240 px top margin.
            int statusBarHeight = applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // top margin is the larger of the default margin and the status bar height
            if (statusBarHeight > 0) {
                int statusBarPx = applicationContext.getResources().getDimensionPixelSize(statusBarHeight);
                if (systemDefaultDimen < statusBarPx) {
                    systemDefaultDimen = statusBarPx;
                }
            }
            layoutParams.setMargins(0, systemDefaultDimen, 0, 0);
        }

        // Without IR support the controller button is hidden and gets no click handler.
        if (AppConfig.isShowIrFunction()) {
            mHomePage.findViewById(R.id.btn_controller).setOnClickListener(v -> handleControllerClick());
        } else {
            mHomePage.findViewById(R.id.btn_controller).setVisibility(View.GONE);
        }
    }

    /**
     * With no TV devices it goes straight to lineup selection; otherwise it marks the select icon
     * as selected and opens the device panel, whose callback refreshChannelInfo clears that mark
     * again.
     */
    void showSelectHint() {
        if (DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList().size() == 0) {
            openLineupSelect();
        } else {
            mHomePage.findViewById(R.id.select_icon).setSelected(true);
            try {
                HoriWidgetMainActivityV2 activity = (HoriWidgetMainActivityV2) getActivity();
                activity.showDevicePanel(this::refreshChannelInfo, false);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every resume and when the device panel closes. If no device name is set but TV
     * devices exist, it selects the first one and has the ChannelManager reload everything before
     * the name is read again.
     */
    void refreshChannelInfo() {
        if (mHomePage != null) {
            mHomePage.findViewById(R.id.select_icon).setSelected(false);
            TextView tv = (TextView) mHomePage.findViewById(R.id.dvb_name);
            if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().currentName)) {
                List<RemoteDevice> tvList = DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList();
                if (tvList.size() > 0) {
                    EpgManager manager;

                    // Auto-selection depends on AppConfig.getEpgManager returning a
                    // ChannelManager, since the cast below throws otherwise.
                    DeviceModelManager.SingletonHolder.getInstance().selectDevice(tvList.get(0).remoteId, true);
                    manager = AppConfig.getEpgManager();
                    ((ChannelManager)manager).reloadAll();
                }
            }
            // The name is read again after the possible auto-selection, so the label shows the new
            // device or, failing that, the select-STB hint.
            if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().currentName)) {
                tv.setText(R.string.select_stb_tips);
            } else {
                tv.setText(DeviceModelManager.SingletonHolder.getInstance().currentName);
            }

            // Example: the page holds lineup A and the device reports B, so the cache is cleared,
            // B goes to both manager and page, and data is fetched. If the device lineup is empty
            // or still A, data is fetched only while the static dataLoaded flag, shared by all
            // pages, is false.
            final EPGHomePageV52 page = mHomePage;
            final String newLineupId = DeviceModelManager.SingletonHolder.getInstance().lineupId;
            if (!TextUtils.isEmpty(newLineupId) && !newLineupId.equals(page.lineupId)) {
                EpgManager manager = AppConfig.getEpgManager();
                // The cache is cleared before the new id is set, and the id reaches the manager
                // before getData runs.
                manager.clearCache();
                page.lineupId = newLineupId;
                manager.setLineupId(page.lineupId);
                page.getData();
                EPGHomePageV52.dataLoaded = true;
            } else if (!EPGHomePageV52.dataLoaded){
                page.getData();
                EPGHomePageV52.dataLoaded = true;
            }
        }
    }

    /**
     * Opens LineupSelectActivity for a set-top box entry sent as the "type_info" extra; needLocation
     * follows the mainland China region check.
     */
    void openLineupSelect() {
        RemoteInfo2 info = new RemoteInfo2();
        info.brandId = 2;
        info.rawId = 1;
        info.brand = getResources().getString(R.string.ir_device_stb);
        info.needLocation = AppConfig.isMainlandChinaRegion();
        info.flags = 0;
        info.flags = 0;
        Intent intent = new Intent(getActivity(), LineupSelectActivity.class);
        // putExtra only accepts a Parcelable or Serializable object here, so RemoteInfo2 must be
        // one of them for the receiving activity to read it back.
        intent.putExtra("type_info", info);
        startActivity(intent);
    }

    /**
     * Opens the device panel like the second branch of showSelectHint but leaves the select icon
     * unchanged; failures are only logged.
     */
    private void showStbPopup() {
        try {
            HoriWidgetMainActivityV2 activity = (HoriWidgetMainActivityV2) getActivity();
            activity.showDevicePanel(this::refreshChannelInfo, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshEpg() {
        refreshChannelInfo();
    }

    /**
     * Three cases: with no TV devices it opens lineup selection, with devices but currentDeviceId
     * equal to -1 it goes through the device panel, and otherwise it launches the current device.
     */
    private void handleControllerClick() {
        if (DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList().size() == 0) {
            openLineupSelect();
        } else if (DeviceModelManager.SingletonHolder.getInstance().currentDeviceId == -1) {
            onSelectIconClick();
        } else {
            DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice(null, -1, false);
        }
    }

    private void onSelectIconClick() {
        showSelectHint();
    }

    /**
     * Posts an AdRefreshEvent only in the mainland China region, when getNetworkType returns 1 and
     * the ad slot passes isNotRecentlyShown; passing true also requires the fragment to be
     * visible.
     */
    public final void refreshAd(boolean shouldCheckVisibility) {
        if (!shouldCheckVisibility || isVisible()) {
            boolean isMainlandChinaRegion = AppConfig.isMainlandChinaRegion();
            if (isMainlandChinaRegion && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == 1 && AdUtils.getInstance().isNotRecentlyShown("1.1.f.2")) {
                EventBus.getDefault().post(new AdRefreshEvent());
            }
        }
    }

    /**
     * Returns false when detached; otherwise it finishes the hosting activity as a side effect and
     * returns true.
     */
    @Override
    public final boolean isTrackingEnabled() {
        if (getActivity() == null) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    /**
     * The page is built once and returned again on later calls, so its lineupId and listeners
     * survive view recreation.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup collection, Bundle bundle) {
        if (mHomePage == null) {
            mHomePage = (EPGHomePageV52) inflater.inflate(R.layout.fragment_epg, null);
            mHomePage.findViewById(R.id.stb_select_group).setOnClickListener(v -> showSelectHint());
            RelativeLayout rlSelect = (RelativeLayout) mHomePage.findViewById(R.id.stb_select_group);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rlSelect.getLayoutParams();

            if (layoutParams != null) {
                Context applicationContext = XMRCApplication.getInstance();
                int systemDefaultDimen = applicationContext.getResources().getDimensionPixelSize(R.dimen.margin_78);
                int statusBarHeight = applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                // top margin is the larger of the default margin and the status bar height
                if (statusBarHeight > 0) {
                    int statusBarPx = applicationContext.getResources().getDimensionPixelSize(statusBarHeight);
                    if (systemDefaultDimen < statusBarPx) {
                        systemDefaultDimen = statusBarPx;
                    }
                }

                layoutParams.setMargins(0, systemDefaultDimen, 0, 0);
            }

            // Same IR rule as in setupViews: the button is either wired to handleControllerClick
            // or hidden.
            if (AppConfig.isShowIrFunction()) {
                mHomePage.findViewById(R.id.btn_controller).setOnClickListener(v -> handleControllerClick());
            } else {
                mHomePage.findViewById(R.id.btn_controller).setVisibility(View.GONE);
            }
        }

        return mHomePage;
    }

    @Override
    public final void onDestroyView() {
        // The page outlives the view, so the home listeners waiting on its lineup are dropped here.
        if (mHomePage != null) {
            mHomePage.lineup.updateListeners.clear();
        }

        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Statistics are reset before the page view is tracked; refreshChannelInfo then picks up
        // any device chosen while the fragment was away.
        Analytics2.resetStats();
        Analytics2.trackPageView("tvlive_main");
        Analytics2.trackIrEvent("EPG", "China");
        refreshChannelInfo();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart runs before onResume, so devices are reloaded before refreshChannelInfo reads
        // the device list and current name.
        DeviceModelManager.SingletonHolder.getInstance().reloadDevices();
        FavoriteManager.getInstance().loadFavorites();
        refreshAd(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ChannelHistoryManager historyManager = ChannelHistoryManager.getInstance();
        // History is saved as JSON under epg_user_channel_history only once loaded; a null history
        // leaves the stored value as it was.
        if (historyManager.history != null) {
            PrefsHelper.put("epg_user_channel_history", JsonUtils.toJsonString(historyManager.history));
        }
    }
}
