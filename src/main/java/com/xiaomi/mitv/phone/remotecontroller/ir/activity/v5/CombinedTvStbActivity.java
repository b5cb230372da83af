/*
 * Combines a TV remote and its set-top box remote in one swipeable pager. Starting from the opened
 * device, refreshPages works out the paired TV and box and fills two parallel lists, pages and
 * devices, where index i of one belongs to index i of the other. It then installs a fresh adapter
 * over them. Each page change updates mCurrentDevice, the title and the action bar. The bar offers
 * a d-pad mode chooser on the TV page, and a help action elsewhere when the language is Chinese.
 * Clicks, key events, back presses and activity results go to whichever fragment is showing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CombinedTvStbActivity extends LightBaseIRRCActivityV3 {
    static final String TAG = "CombinedTvStbActivity";
    ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Kept parallel to devices, with the same length and order. The TV page, when present, is
     * always at index 0.
     */
    private List<RemoteControlFragment> pages = new ArrayList<>();
    private List<RemoteDevice> devices = new ArrayList<>();                 // 各分页对应的设备
    RemoteDevice tvDevice;                  // 遥控的电视

    RemoteDevice stbDevice;        // 遥控的机顶盒
    RemoteDevice mCurrentDevice;   // the device of the current page

    /**
     * Finds the box for a TV: the first favorite whose remoteId equals the TV record's stbBindId.
     * For example, bind id 7 with favorites 3 and 7 yields the one with id 7. With no match, a
     * sole favorite is taken. With no favorites or several, the result is null. The TV's device
     * field must be a MatchRecord.
     */
    private static RemoteDevice findMatchingDevice(RemoteDevice remoteDevice) {
        RemoteDevice matchingDevice = null;
        List<RemoteDevice> favoriteDevices = DeviceModelManager.getInstance().getFavoriteDevices();
        for (RemoteDevice d : favoriteDevices) {
            int tvid = ((MatchRecord) remoteDevice.device).getStbBindId();
            StringBuilder append = new StringBuilder("device ").append(d.name).append(", tvid=").append(tvid);
            if (tvid == d.remoteId) {
                return d;
            }
        }
        if (favoriteDevices.size() == 1) {
            matchingDevice = favoriteDevices.get(0);
        }
        return matchingDevice;
    }

    /**
     * Scrolls to the given page with animation.
     */
    void selectPage(int pageIndex) {
        pager.setCurrentItem(pageIndex, true);
    }

    /**
     * Returns the first page as a TvFragment only while the current device has type 1, and null
     * otherwise. The cast relies on refreshPages always putting a TvFragment first whenever a TV
     * device exists.
     */
    final TvFragment getRemoteFragment() {
        return mCurrentDevice == null || pages.size() <= 0 ? null
                : ((MatchRecord) mCurrentDevice.device).getType() == 1 ? (TvFragment) pages.get(0) : null;
    }

    /**
     * Type 1 shows action 3 and a d-pad mode action. Other types hide action 3, then show a help
     * action in Chinese and hide action 2 otherwise. It does nothing while no device is current.
     */
    private void updateActionBar() {
        if (mCurrentDevice != null) {
            if (((MatchRecord) mCurrentDevice.device).getType() == 1) {
                mBaseActionBar.setAction3Visibility(View.VISIBLE);
                setAction2(R.string.ctrl_mode_setting, R.drawable.ic_titlebar_mode, CombinedTvStbDpadModeClickListener.create(CombinedTvStbActivity.this));
                mBaseActionBar.setAction2Visibility(View.VISIBLE);
            } else {
                mBaseActionBar.setAction3Visibility(View.GONE);
                if (AppConfig.isChineseLanguage()) {
                    setAction2(R.string.help, R.drawable.btn_title_help, CombinedTvStbPanelClickListener.create(CombinedTvStbActivity.this));
                } else {
                    mBaseActionBar.setAction2Visibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the device at the pager's index. An out-of-range index, such as when there are no
     * pages, clears mCurrentDevice and leaves the title as it was.
     */
    private void updateTitle() {
        int index = pager.getCurrentItem();
        mCurrentDevice = (index >= 0) && (index < devices.size())
                ? devices.get(index)
                : null;
        if (mCurrentDevice != null) {
            setTitle(mCurrentDevice.name);
        }
    }

    /**
     * Looks up by id the device that the current record's stbBindId points to, and returns null
     * while nothing is current.
     */
    private RemoteDevice getCurrentDevice() {
        RemoteDevice result = null;
        if (mCurrentDevice != null) {
            final int stbId = ((MatchRecord) mCurrentDevice.device).getStbBindId();
            result = DeviceModelManager.getInstance().findDeviceById(stbId);
        }

        return result;
    }

    private RemoteDevice getStbDevice() {
        return stbDevice;
    }

    private RemoteDevice getTvDevice() {
        return tvDevice;
    }

    /**
     * Same index lookup as updateTitle, but without storing the result.
     */
    private RemoteDevice getSelectedDevice() {
        int index = pager.getCurrentItem();
        return (index >= 0) && (index < devices.size()) ? devices.get(index) : null;
    }

    private void showSecondPage() {
        // Only moves when both the TV and box pages exist.
        if (hasTwoPages()) {
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * Only acts on the TV page. It leaves fix mode first and records the press. It then shows
     * keyboard and gesture options at the top of the window, preselecting the mode read from
     * NetworkUtils2.
     */
    void showDpadModeDialog() {
        TvFragment tvFragment = getRemoteFragment();
        if (tvFragment != null) {
            if (tvFragment.fixMode) {
                tvFragment.setFixMode(false);
            }
            tvFragment.countKeyPress("sel_dpad_mode");
            int selected = NetworkUtils2.getTvDpadMode(tvFragment.getContext());
            DpadModePopup dpadModePopup = new DpadModePopup(tvFragment.getContext(), new String[]{tvFragment.getString(R.string.tv_dpad_mode_keyboard), tvFragment.getString(R.string.tv_dpad_mode_gesture)}, selected, new DpadModeListener(tvFragment));
            dpadModePopup.showAtLocation(tvFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }
    }

    void openPanel() {
        // The panel event is tracked before login starts.
        Analytics2.track(new PageEvent("panel"));
        UiUtils.startLogin(CombinedTvStbActivity.this);
    }

    /**
     * Takes the same steps as showDpadModeDialog.
     */
    private void showDpadModeChooser() {
        TvFragment tvFragment = getRemoteFragment();
        if (tvFragment != null) {
            if (tvFragment.fixMode) {
                tvFragment.setFixMode(false);
            }
            tvFragment.countKeyPress("sel_dpad_mode");
            int selected = NetworkUtils2.getTvDpadMode(tvFragment.getContext());
            DpadModePopup dpadModePopup = new DpadModePopup(tvFragment.getContext(), new String[]{tvFragment.getString(R.string.tv_dpad_mode_keyboard), tvFragment.getString(R.string.tv_dpad_mode_gesture)}, selected, new DpadModeListener(tvFragment));
            dpadModePopup.showAtLocation(tvFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }
    }

    public final RemoteControlFragment getCurrentPage() {
        int index = pager.getCurrentItem();
        // Returns null when the pager index falls outside pages.
        return (index >= 0) && (index < pages.size()) ? pages.get(index) : null;
    }

    /**
     * Rebuilds both lists from mCurrentDevice and resets the pager. A box (type 2 or 5) takes its
     * TV from its own stbBindId, keeping it only if its kind is 1. A TV (type 1) gets its box from
     * findMatchingDevice. Any other type keeps the previous tvDevice and stbDevice. Passing -1
     * keeps the computed start page.
     */
    public final void refreshPages(int defaultPageIndex) {
        if (mCurrentDevice != null) {
            int kind = ((MatchRecord) mCurrentDevice.device).getType();
            if (kind == 2 || kind == 5) {
                stbDevice = mCurrentDevice;
                tvDevice = getCurrentDevice();
                if (tvDevice != null && tvDevice.getKind() != 1) {
                    tvDevice = null;
                }
                // A TV not yet bound (-1) is bound to this box's remoteId and saved. Later lookups
                // from the TV side then match this box directly.
                if (tvDevice != null && ((MatchRecord) (tvDevice).device).getStbBindId() == -1) {
                    ((MatchRecord) (tvDevice).device).setStbBindId(stbDevice.remoteId);
                    DeviceModelManager.getInstance().updateDevice(tvDevice, false);
                }
            } else if (kind == 1) {
                tvDevice = mCurrentDevice;
                stbDevice = findMatchingDevice(tvDevice);
            }
            pages.clear();
            devices.clear();
            if (tvDevice != null) {
                pages.add(new TvFragment());
                devices.add(tvDevice);
            }
            // Box kinds 12 and 10001 get no page, so the pager shows the TV alone.
            if (stbDevice != null && stbDevice.getKind() != 12 && stbDevice.getKind() != 10001) {
                pages.add(new DeviceFragment());
                devices.add(stbDevice);
            }
            // The adapter reads pages live, so it is set only after both lists are filled.
            pagerAdapter = new CombinedTvStbActivity.DevicePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            int pageIndex = 0;
            // Opening a box with both pages starts on index 1. For example, pages [TV, box] give
            // 1, while a TV or a lone page gives 0.
            if ((kind == 2 || kind == 5) && pages.size() == 2) {
                pageIndex = 1;
            }
            pager.setCurrentItem(pageIndex);
            // A valid default that differs from the start page is applied through a runnable
            // posted 100 ms later. For example, refreshPages(0) on a box with two pages shows
            // index 1 first and then posts 0.
            if (defaultPageIndex >= 0 && defaultPageIndex < pages.size() && pageIndex != defaultPageIndex) {
                pager.postDelayed(CombinedTvStbDelayedRunnable.create(CombinedTvStbActivity.this, defaultPageIndex), 100);
            }
        }
    }

    public final boolean hasTwoPages() {
        return pages.size() == 2;
    }

    public void btnClick(View v) {
        RemoteControlFragment fragment = getCurrentPage();
        // A click with no page showing is ignored.
        if (fragment != null) {
            fragment.btnClick(v);
        }
    }

    /**
     * Both outcomes are ignored, since the pages are built in initViews from remoteDevice.
     */
    @Override
    protected final DatabaseCallback createDatabaseCallback() {
        return new DatabaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        };
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_rc_combined_tv_stb;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitle();
                updateActionBar();
            }
        });
        // The pages start from the opened device. Without a device there is nothing to show, so
        // the main screen is opened and this one closes.
        mCurrentDevice = remoteDevice;
        if (mCurrentDevice != null) {
            refreshPages(-1);
        } else {
            UiUtils.startActivityForResult(-1, CombinedTvStbActivity.this, HoriWidgetMainActivityV2.class, null);
            finish();
        }
        // In China or India, tapping action 3 calls setFixKeyTitle and long-tapping it calls
        // updateMoreFlagVisibility. Both do nothing away from the TV page.
        if (AppConfig.isChinaOrIndia()) {
            setAction3(R.string.activity_stb_list_title, R.drawable.ic_titlebar_stb, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TvFragment remoteFragment = getRemoteFragment();
                    if (remoteFragment != null) {
                        remoteFragment.setFixKeyTitle();
                    }
                }
            });
            mBaseActionBar.setAction3LongClick(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TvFragment remoteFragment = getRemoteFragment();
                    if (remoteFragment != null) {
                        remoteFragment.updateMoreFlagVisibility();
                    }
                    return true;
                }
            });
        }
        // Runs after action 3 is set up, so a non-TV start device hides it again.
        updateActionBar();
    }

    // instance state is deliberately not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings finishing OK clears the device and closes the screen. Every other result goes
        // to the current page.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SETTINGS) {
            mCurrentDevice = null;
            finish();
        } else {
            RemoteControlFragment fragment = getCurrentPage();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        RemoteControlFragment fragment = getCurrentPage();
        // An interactive page takes the back press. The activity closes only when there is no page
        // or the page is not interactive.
        if (fragment == null || !fragment.isInteractive()) {
            CombinedTvStbActivity.super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RemoteControlFragment fragment = getCurrentPage();
        // The page gets first chance at each key-down, and super sees it only when the page
        // returns false or no page exists.
        return fragment != null ? fragment.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        RemoteControlFragment fragment = getCurrentPage();
        if (fragment != null) {
            // The static handleKeyUp is called whenever a page exists, and super always decides
            // the result.
            RemoteControlFragment.handleKeyUp();
            result = result || super.onKeyUp(keyCode, event);
        } else {
            result = result || super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-syncs the current device and title on each start. This is skipped after initViews has
        // finished the screen for lack of a device.
        if (mCurrentDevice != null) {
            updateTitle();
        }
    }

    /**
     * Serves the prebuilt fragments from pages, with the count following the list live.
     */
    private final class DevicePagerAdapter extends FragmentStatePagerAdapter {
        public DevicePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final Fragment getItem(int index) {
            Log.e(TAG, "getFragment " + index);
            return pages.get(index);
        }
    }
}
