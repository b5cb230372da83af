/*
 * Shows the remote-control list tab and keeps it in step with the device counts held by the
 * DeviceModelManager singleton. It refreshes the list, the empty-state view, the guide view, the
 * left button and the voice button, and lets a long-pressed device be made sticky, edited, shared
 * or deleted through a popup. The fragment registers as a device listener in onStart and
 * unregisters in onStop, and both onResume and onDevicesChanged lead into refreshState. A weakly
 * referenced Handler created in onActivityCreated shows an incoming-share popup when rooms change
 * while pending devices exist. Ads are loaded through a weakly referenced callback. refreshState
 * and toggleMenu cast the host to HoriWidgetMainActivityV2 without a check, so the fragment
 * expects that host.
 */
package com.xiaomi.mitv.phone.remotecontroller.b;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.DeclineSharedDeviceClickListener;
import com.xiaomi.mitv.phone.remotecontroller.PopupKeyListener;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.ShareDialogDismissListener;
import com.xiaomi.mitv.phone.remotecontroller.AcceptSharedDeviceClickListener;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.event.RemoteDeviceItem;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.global.ControllerListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceControlDialog;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceControlPopup;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * 遥控器主Tab, 显示一个列表.
 */
public final class ControllerFragment extends BaseTrackingFragment implements
        View.OnClickListener, View.OnLongClickListener,
        DeviceModelManager.DeviceListener {
    /**
     * The what-code that onRoomsChanged posts and ControllerHandler handles; handling it builds
     * and shows the share-receive popup on the host activity.
     */
    private static final int MSG_REFRESH_LIST = 1004;
    /**
     * Minimum gap in milliseconds between AirkanManager device queries in periodicRefresh. Only a
     * gap strictly greater than this triggers a query: after a query at t, a call at t+1500 is
     * skipped and a call at t+2001 queries again.
     */
    private static final int MILINK_REFRESH_INTERVAL = 2000;
    /**
     * Minimum gap in milliseconds between share checks in periodicRefresh, compared the same
     * strict way as the interval above.
     */
    private static final int IR_REFRESH_INTERVAL = 10000; // 10 seconds
    /**
     * Assigned only in initViews when the IR function is hidden, so it stays null otherwise;
     * refreshState and updateEmptyState null-check it only in that other branch.
     */
    protected ViewStub guideViewStub;
    ControllerListAdapter adapter;
    FlexibleListView listView;
    PopupWindow popupWindow;
    /**
     * Front pane of the edit popup holding the menu items; it and deleteView are swapped by
     * showFrontView, showDeleteView and the back key.
     */
    View frontView;
    /**
     * Confirmation pane of the edit popup, shown in place of frontView before a delete.
     */
    View deleteView;
    private View shareMenu;

    private TextView mainTitle;
    private TextView deleteSubTitle;
    private View noDeviceView;
    /**
     * Set by onLongClick just before showEditPopup; toggleSticky, editDevice, shareDevice and
     * deleteDevice all act on it.
     */
    RemoteDevice selectedDevice;
    /**
     * A ControllerHandler created in onActivityCreated; onRoomsChanged and onPullRefresh use it,
     * so they rely on that callback having run.
     */
    Handler handler;
    private ViewGroup container;
    /**
     * Dimming view created once in showEditPopup, added to the decor view each time the popup is
     * shown and removed in removeMaskView.
     */
    View maskView;
    private VoiceControlPopup voiceHelper;
    private View rootView;
    /**
     * Set at the end of showEditPopup and cleared in removeMaskView; while true, onLongClick opens
     * no second popup.
     */
    boolean popupShowing = false;
    /**
     * Starts at 0, so the first periodicRefresh call always queries devices.
     */
    private long lastMilinkRefreshTime = 0;
    /**
     * Starts at 0, so the first periodicRefresh call always runs the share check.
     */
    private long lastIrRefreshTime = 0;
    View voiceButton;
    /**
     * True until the first ad request is sent; its negation is passed to AdDataLoader.loadAdInfo,
     * so the first request passes false and every later one passes true.
     */
    private boolean adRequested = true;

    /**
     * Holds the ad callback with only a weak link to the fragment, so a pending ad load does not
     * keep the fragment reachable. A loaded ad goes to setAdInfo; if the fragment was collected,
     * or null was passed in, the result is dropped.
     */
    static final class AdCallbackHolder {
        WeakReference<ControllerFragment> fragmentRef;
        AdDataLoader.AdLoadCallback adCallback;

        AdCallbackHolder(final ControllerFragment gridFragment) {
            if (gridFragment != null) {
                this.fragmentRef = new WeakReference<>(gridFragment);
            }
            this.adCallback = new AdDataLoader.AdLoadCallback() {
                @Override
                public final void onAdLoaded(final AdInfo adInfo) {
                    if (AdCallbackHolder.this.fragmentRef != null
                            && AdCallbackHolder.this.fragmentRef.get() != null) {
                        AdCallbackHolder.this.fragmentRef.get().setAdInfo(adInfo);
                    }
                }
            };
        }
    }

    /**
     * Handles messages for the fragment through a weak reference; a message arriving after the
     * fragment is collected does nothing.
     */
    static final class ControllerHandler extends Handler {
        private final WeakReference<ControllerFragment> fragmentRef;

        ControllerHandler(final ControllerFragment gridFragment) {
            this.fragmentRef = new WeakReference<>(gridFragment);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            ControllerFragment controllerFragment = this.fragmentRef.get();
            if (controllerFragment != null) {
                switch (message.what) {
                    // Posted from onRoomsChanged. Acts only when hosted by HoriWidgetMainActivityV2;
                    // otherwise the message is ignored.
                    case MSG_REFRESH_LIST:
                        if (controllerFragment.getActivity() instanceof HoriWidgetMainActivityV2) {
                            HoriWidgetMainActivityV2 horiActivity = (HoriWidgetMainActivityV2) controllerFragment.getActivity();
                            // Dismisses any popup the activity is already showing before replacing
                            // it, so the activity keeps at most one in its field.
                            if (horiActivity.popupWindow != null) {
                                horiActivity.popupWindow.dismiss();
                            }

                            // One item instance is shared by the dismiss listener and both
                            // buttons, so they all act on the same pending-share state.
                            final RemoteDeviceItem item = new RemoteDeviceItem();

                            View content = View.inflate(horiActivity, R.layout.popup_common, null);

                            // true makes the popup focusable.
                            horiActivity.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, true);
                            horiActivity.popupWindow.setOnDismissListener(ShareDialogDismissListener.create(horiActivity, item));
                            horiActivity.popupWindow.setFocusable(true);
                            content.findViewById(R.id.content).setOnKeyListener(PopupKeyListener.create(horiActivity));
                            ((TextView) content.findViewById(R.id.main_title)).setText(horiActivity.getString(R.string.receive_share_titel, NetworkUtils.getDisplayName()));
                            ((TextView) content.findViewById(R.id.sub_title)).setText(horiActivity.getString(R.string.receive_share_subtitel, Integer.valueOf(DeviceModelManager.SingletonHolder.getInstance().getPendingDevicesCopy().size())));
                            TextView cancelView = (TextView) content.findViewById(R.id.btn_left);
                            cancelView.setText(R.string.receive_share_cancel);
                            cancelView.setOnClickListener(new DeclineSharedDeviceClickListener(horiActivity, item));
                            TextView okView = (TextView) content.findViewById(R.id.btn_right);
                            okView.setText(R.string.receive_share_ok);
                            okView.setTextColor(horiActivity.getResources().getColor(R.color.v5_blue_color));
                            okView.setOnClickListener(new AcceptSharedDeviceClickListener(horiActivity, okView, cancelView, item));

                            // The popup is shown only when the decor view exists and is shown;
                            // otherwise it is created and stored but not displayed.
                            View decor = horiActivity.getWindow().getDecorView();
                            if (decor != null && decor.isShown()) {
                                horiActivity.popupWindow.showAtLocation(decor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens EditDeviceActivity in edit mode for the given model id, with the same extras
     * editDevice uses; unlike editDevice it dismisses no popup.
     */
    private void openEditDevice(int deviceModelId) {
        Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("device_model_id", deviceModelId);
        getActivity().startActivity(intent);
    }

    /**
     * Wires the list to a ControllerListAdapter that uses this fragment for clicks and long
     * clicks, and adds pull-to-refresh. When the IR function is shown, the bottom button opens the
     * menu. Otherwise the guide stub is inflated and hidden at once, so refreshState can later
     * toggle it through the stub reference.
     */
    private void initViews(View rootView) {
        this.listView = rootView.findViewById(R.id.ir_controller_listview);
        this.adapter = new ControllerListAdapter(getActivity(), ((View.OnClickListener) this),
                this);
        this.listView.setAdapter(this.adapter);
        this.listView.setRefreshListener(new PullRefreshListener(this));
        this.noDeviceView = rootView.findViewById(R.id.nodevice_view);
        if (AppConfig.isShowIrFunction()) {
            rootView.findViewById(R.id.btn_bottom).setOnClickListener(new ToggleMenuClickListener(this));
        } else {
            getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom);
            this.guideViewStub = rootView.findViewById(R.id.guide_view_stub);
            this.guideViewStub.inflate();
            this.guideViewStub.setVisibility(View.GONE);
        }
        initVoiceButton(rootView);
    }

    /**
     * Called from AdCallbackHolder. It flags the adapter's ad as pending, stores the info and
     * rebuilds the adapter entries so the ad row can appear.
     */
    private void setAdInfo(AdInfo adInfo) {
        ControllerListAdapter listAdapter = this.adapter;
        new StringBuilder("setAdvUrl ").append(adInfo);
        listAdapter.advPending = true;
        listAdapter.adInfo = adInfo;
        listAdapter.rebuildEntries();
    }


    /**
     * Consumes only a back-key release, showing the front pane and hiding the delete pane; any
     * other key or action returns false and is left to default handling.
     */
    boolean onFrontViewKey(int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            handled = false;
        } else {
            this.deleteView.setVisibility(View.INVISIBLE);
            this.frontView.setVisibility(View.VISIBLE);
        }

        return handled;
    }

    /**
     * Starts ShareRCActivity for the given model id; shareDevice does the same for the selected
     * device and also dismisses the popup.
     */
    private void openShareDevice(int deviceModelId) {
        Intent intent = new Intent(getActivity(), ShareRCActivity.class);
        intent.putExtra("device_model_id", deviceModelId);
        getActivity().startActivity(intent);
    }

    private void initVoiceButton(View rootView) {
        // The layout may lack a voice button; every later use of voiceButton except in
        // showVoiceDialog checks for null.
        this.voiceButton = rootView.findViewById(R.id.voice_btn);
        if (this.voiceButton != null) {
            this.voiceButton.setOnClickListener(new VoiceDialogClickListener(this));
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the button keeps its place in the layout. Does
     * nothing before onCreateView has set rootView.
     */
    private void setLeftButtonVisible(boolean visible) {
        if (this.rootView != null) {
            View leftButton = this.rootView.findViewById(R.id.btn_left);
            if (leftButton != null) {
                if (visible) {
                    leftButton.setVisibility(View.VISIBLE);
                } else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * On back-key release in the delete pane the whole popup is dismissed rather than returning to
     * the front pane; other events return false.
     */
    boolean onDeleteViewKey(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            this.popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The button is visible only when all of these hold: the network is available, the language is
     * Chinese, the network type is Wi-Fi, and noDeviceView exists and is not visible. On Wi-Fi
     * with devices listed it shows; with the empty view up, or on mobile data, it is GONE.
     */
    final void updateVoiceButton() {
        if (this.voiceButton != null) {
            if (NetworkUtils2.isNetworkAvailable(getActivity())
                    && AppConfig.isChineseLanguage()
                    && (NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI)) {
                if (noDeviceView != null && noDeviceView.getVisibility() != View.VISIBLE) {
                    this.voiceButton.setVisibility(View.VISIBLE);
                } else {
                    this.voiceButton.setVisibility(View.GONE);
                }
            } else {
                this.voiceButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears popupShowing so long presses work again, then takes the mask off the decor view when
     * the decor view is a ViewGroup.
     */
    void removeMaskView() {
        this.popupShowing = false;
        View decorView = getActivity().getWindow().getDecorView();

        if ((decorView instanceof ViewGroup)) {
            ((ViewGroup) decorView).removeView(this.maskView);
        }
    }

    /**
     * With the IR function shown, the list counts as non-empty if any visible, Airkan-linked or
     * recent device count is above 0. Without it, the empty view and left button always stay
     * hidden.
     */
    private void refreshState() {
        if (AppConfig.isShowIrFunction()) {
            if (DeviceModelManager.SingletonHolder.getInstance().countVisibleDevices() > 0 || DeviceModelManager.SingletonHolder.getInstance().getMilinkDeviceCount() > 0 || DeviceModelManager.SingletonHolder.getInstance().getRecentCount() > 0) {
                setLeftButtonVisible(true);
                this.noDeviceView.setVisibility(View.INVISIBLE);
            } else {
                setLeftButtonVisible(false);
                this.noDeviceView.setVisibility(View.VISIBLE);
            }
        } else {
            setLeftButtonVisible(false);
            this.noDeviceView.setVisibility(View.INVISIBLE);
        }

        // The adapter is refreshed before the guide check below, because that check reads the
        // adapter's count.
        if (adapter != null) {
            adapter.refresh();
        }

        if (!AppConfig.isShowIrFunction()) {
            if (this.adapter.getCount() == 0) {
                this.guideViewStub.setVisibility(View.VISIBLE);
                this.listView.setCanPullDown(false);
                if (NetworkUtil.isWifiUsed(getActivity())) {
                }
            } else {
                this.guideViewStub.setVisibility(View.GONE);
                this.listView.setCanPullDown(true);
            }
        } else if (this.guideViewStub != null) {
            this.guideViewStub.setVisibility(View.GONE);
        }

        // The host's tab is shown only when the non-Airkan count is above 0 and the region is
        // mainland China or India; for example, 2 such devices in India show it, and 0 devices
        // hide it.
        if (DeviceModelManager.SingletonHolder.getInstance().getNonAirkanCount() <= 0 ||
                !(AppConfig.isMainlandChinaRegion() || AppConfig.isIndia())) {
            ((HoriWidgetMainActivityV2) getActivity()).setMitvTabVisible(false);
        } else {
            ((HoriWidgetMainActivityV2) getActivity()).setMitvTabVisible(true);
        }

        // Runs last because updateVoiceButton reads the noDeviceView visibility set above.
        updateVoiceButton();
    }

    /**
     * A timeStamp of 0 means the device is not sticky; toggling sets it to the current time or
     * back to 0. showEditPopup reads the same field to choose the menu label. The change is saved
     * through updateDevice after the popup closes.
     */
    void toggleSticky() {
        if (this.selectedDevice.timeStamp == 0) {
            this.selectedDevice.timeStamp = System.currentTimeMillis();
        } else {
            this.selectedDevice.timeStamp = 0;
        }

        this.popupWindow.dismiss();
        DeviceModelManager.SingletonHolder.getInstance().updateDevice(this.selectedDevice, false);
    }

    /**
     * Repeats the guide logic in refreshState without refreshing the adapter first, so it reflects
     * the adapter's current count. When the IR function is hidden it needs the guide stub, which
     * initViews always sets in that case.
     */
    private void updateEmptyState() {
        if (!AppConfig.isShowIrFunction()) {
            if (this.adapter.getCount() == 0) {
                this.guideViewStub.setVisibility(View.VISIBLE);
                this.listView.setCanPullDown(false);
                if (NetworkUtil.isWifiUsed(getActivity())) {
                }
            } else {
                this.guideViewStub.setVisibility(View.GONE);
                this.listView.setCanPullDown(true);
            }
        } else if (this.guideViewStub != null) {
            this.guideViewStub.setVisibility(View.GONE);
        }

    }

    private static void refreshMilinkDevices() {
        AirkanManager.getInstance().queryDevices();
    }

    /**
     * Opens the editor for the selected device, then dismisses the popup.
     */
    void editDevice() {
        int deviceModelId = this.selectedDevice.remoteId;
        Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("device_model_id", deviceModelId);
        getActivity().startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * Delegates to the host activity's remote panel; it throws ClassCastException under any other
     * host.
     */
    final void toggleMenu() {
        ((HoriWidgetMainActivityV2) getActivity()).showRemotePanel();
    }

    /**
     * Opens the share screen for the selected device, then dismisses the popup.
     */
    void shareDevice() {
        int deviceModelId = this.selectedDevice.remoteId;
        Intent intent = new Intent(getActivity(), ShareRCActivity.class);
        intent.putExtra("device_model_id", deviceModelId);
        getActivity().startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * Builds a new popup on each call and rewires both panes to the current selectedDevice. The
     * sticky item is shown only for types 101 and 102, and edit is hidden for type 100. Share is
     * hidden for type 100, when the share popup is disabled, or when the device needs a sync.
     */
    private void showEditPopup() {
        if (this.selectedDevice != null) {
            if (this.maskView == null) {
                this.maskView = new View(getActivity());
                this.maskView.setBackgroundResource(R.color.black_70_percent);
            }

            View popupView = View.inflate(getActivity(), R.layout.popup_edit_controller, null);
            // -1 is MATCH_PARENT for both sizes, and true makes the popup focusable so the pane
            // key listeners receive the back key.
            this.popupWindow = new PopupWindow(popupView, -1, -1, true);
            this.popupWindow.setAnimationStyle(R.style.AddPopStyle);
            this.popupWindow.setOnDismissListener(DismissListener.create(this));
            this.popupWindow.setFocusable(true);
            this.frontView = popupView.findViewById(R.id.front_view);
            this.deleteView = popupView.findViewById(R.id.delete_view);
            this.frontView.setOnKeyListener(FrontViewKeyListener.create(this));
            this.deleteView.setOnKeyListener(DeleteViewKeyListener.create(this));
            TextView stickyView = frontView.findViewById(R.id.menu_sticky);
            if (stickyView != null) {
                if (this.selectedDevice.timeStamp == 0) {
                    stickyView.setText(R.string.sticky_on_top);
                } else {
                    stickyView.setText(R.string.remove_from_top);
                }
                if (this.selectedDevice.type != 101 && this.selectedDevice.type != 102) {
                    stickyView.setVisibility(View.GONE);
                } else {
                    stickyView.setVisibility(View.VISIBLE);
                }
                stickyView.setOnClickListener(new ToggleStickyClickListener(this));
            }
            frontView.findViewById(R.id.menu_delete).setOnClickListener(new ShowDeleteViewClickListener(this));
            final View editView = frontView.findViewById(R.id.menu_edit);
            editView.setOnClickListener(new EditDeviceClickListener(this));
            shareMenu = frontView.findViewById(R.id.menu_share);
            shareMenu.setOnClickListener(new ShareDeviceClickListener(this));
            deleteView.findViewById(R.id.btn_cancel).setOnClickListener(new ShowFrontViewClickListener(this));
            deleteView.findViewById(R.id.btn_delete).setOnClickListener(new DeleteDeviceClickListener(this));
            this.mainTitle = frontView.findViewById(R.id.main_title);
            this.deleteSubTitle = this.deleteView.findViewById(R.id.delete_sub_title);
            if (this.selectedDevice.type == 100) {
                shareMenu.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            }
            this.deleteView.setVisibility(View.INVISIBLE);
            this.frontView.setVisibility(View.VISIBLE);
            this.mainTitle.setText(this.selectedDevice.name);
            String deleteFormat = getResources().getString(R.string.delete_frame);
            this.deleteSubTitle.setText(String.format(deleteFormat, this.selectedDevice.name));
            // This check decides share visibility on its own; the type-100 check here repeats the
            // earlier hiding of the share item.
            if (!(AppConfig.isSharePopupEnabled()) || this.selectedDevice.needsSync() || this.selectedDevice.type == 100) {
                shareMenu.setVisibility(View.GONE);
            } else {
                shareMenu.setVisibility(View.VISIBLE);
            }
            View decorView = getActivity().getWindow().getDecorView();
            if (decorView != null && decorView.isShown()) {
                // The mask goes into the activity's decor view to dim the screen behind the popup
                // window.
                if ((decorView instanceof ViewGroup)) {
                    ((ViewGroup) decorView).addView(this.maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                this.popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

        // Set even when selectedDevice is null and nothing was shown.
        this.popupShowing = true;
    }

    void showFrontView() {
        deleteView.setVisibility(View.INVISIBLE);
        frontView.setVisibility(View.VISIBLE);
    }

    /**
     * The popup is dismissed first; type-100 devices go through deleteDevice, and all others
     * through removeDevice with false.
     */
    void deleteDevice() {
        popupWindow.dismiss();
        if (this.selectedDevice.type == 100) {
            DeviceModelManager.SingletonHolder.getInstance().deleteDevice(this.selectedDevice);
        } else {
            DeviceModelManager.SingletonHolder.getInstance().removeDevice(this.selectedDevice, false);
        }
    }

    /**
     * Only stops the list's pull-refresh indicator; no device data is reloaded here.
     */
    void refreshList() {
        this.listView.finishRefresh();
    }

    void showDeleteView() {
        this.frontView.setVisibility(View.INVISIBLE);
        this.deleteView.setVisibility(View.VISIBLE);
    }

    /**
     * The voice button is hidden while the dialog is up. The registered callback removes itself
     * the first time any fragment in this manager is destroyed, and then calls updateVoiceButton
     * to restore the button. This method assumes voiceButton is not null.
     */
    void showVoiceDialog() {
        new VoiceControlDialog().show(getFragmentManager(), "voice_ctrl");
        // Re-evaluate the voice button once the dialog fragment is gone
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                super.onFragmentDestroyed(manager, fragment);
                getFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                updateVoiceButton();
            }
        }, false);
        this.voiceButton.setVisibility(View.INVISIBLE);
    }

    private void onLeftButtonClick() {
        this.toggleMenu();
    }

    /**
     * Queries devices now and, 500 ms later, runs the RefreshListRunnable on the handler, which
     * needs onActivityCreated to have run.
     */
    void onPullRefresh() {
        AirkanManager.getInstance().queryDevices();
        this.handler.postDelayed(RefreshListRunnable.create(this), 500L);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Created here rather than in a constructor, so handler is null before the activity is
        // created.
        this.handler = new ControllerHandler(this);
    }

    /**
     * Handles the title buttons and list rows; each row view carries its adapter position as an
     * Integer tag.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left: {
                toggleMenu();
                break;
            }
            case R.id.btn_right: {
                // Not used.
                break;
            }
            case R.id.group_btn: {
                Intent intent = new Intent(getActivity(), RoomActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            default: {
                // A view with no tag throws NullPointerException on unboxing, and a non-Integer
                // tag throws ClassCastException.
                int position = Integer.valueOf(((Integer) v.getTag()));
                RemoteDevice device = this.adapter.getDeviceItem(position);
                if (device == null) {
                    return;
                }

                switch (device.type) {
                    // A row of type -1 opens the remote panel like the left button.
                    case -1: {
                        this.toggleMenu();
                        return;
                    }

                    // For type 104 with a MatchRecord, its fields are copied into a RemoteInfo2
                    // marked fromShare, the editor is opened with it, and the device is then
                    // marked clicked. Other type-104 rows do nothing.
                    case 104: {
                        DeviceType deviceType = device.device;
                        if (deviceType != null && (deviceType instanceof MatchRecord)) {
                            RemoteInfo2 remoteInfo = new RemoteInfo2();
                            remoteInfo.type = deviceType.getType();
                            remoteInfo.name = DeviceInfoFactory.getDeviceName(this.getActivity(), device.device.getType());
                            MatchRecord rawInfo = ((MatchRecord) deviceType);
                            remoteInfo.type = rawInfo.getType();
                            remoteInfo.vendorId = rawInfo.getVendorId();
                            remoteInfo.matchId = rawInfo.getMatchId();
                            remoteInfo.brandName = rawInfo.getBrandName();
                            remoteInfo.yellowPageId = rawInfo.getYellowPageId();
                            remoteInfo.lineupId = rawInfo.getLineupId();
                            remoteInfo.addTime = rawInfo.getAddTime();
                            remoteInfo.shareLevel = rawInfo.getShareLevel();
                            remoteInfo.source = rawInfo.getSource();
                            remoteInfo.fromShare = true;
                            Intent openEdit = new Intent(this.getActivity(), EditDeviceActivity.class);
                            openEdit.putExtra("type_info", remoteInfo);
                            openEdit.putExtra("device_model_id", device.remoteId);
                            this.getActivity().startActivity(openEdit);
                            SharedDeviceManager.markClicked(device);
                        }

                        return;
                    }

                    // Every other type is launched directly through DeviceModelManager.
                    default: {
                        DeviceModelManager.launchDevice(this.getActivity(), device, false);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle bundle) {
        // The root view is cached, so only the first call inflates and wires it; later calls
        // return the same view. On notched screens the action bar gets a top margin equal to the
        // status bar height.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_controller, null);
            rootView.findViewById(R.id.btn_left).setOnClickListener(this);
            rootView.findViewById(R.id.btn_right).setOnClickListener(this);
            this.initViews(this.rootView);
            if (AppConfig.isNotch()) {
                View actionBar = this.rootView.findViewById(co.ralderia.sensy.R.id.action_bar);
                if (actionBar != null) {
                    ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
                    if (layoutParams != null && (layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0,
                                UiUtils.getStatusBarHeight(), 0, 0);
                    }
                }
            }
        }

        return this.rootView;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Only rows of type 100, 101 or 102 open the edit popup, and only while no popup is
        // showing. Returning true consumes the long press, so no click follows; every other case
        // returns false.
        int position = Integer.valueOf(((Integer) view.getTag()));
        if (!this.popupShowing) {
            RemoteDevice device = this.adapter.getDeviceItem(position);
            if (device != null && (device.type == 101 || device.type == 102 || device.type == 100)) {
                this.selectedDevice = device;
                this.showEditPopup();
                return true;
            }
        }

        return false;
    }

    /**
     * Refreshes the voice button and list state on each resume. The periodic device and share
     * refresh runs only on Wi-Fi.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateVoiceButton();
        Analytics2.resetStats();
        Analytics2.trackPageView("controller_main");
        refreshState();
        if (NetworkUtils2.getNetworkType(this.getContext()) == ConnectivityManager.TYPE_WIFI) {
            this.periodicRefresh();
        }
    }

    /**
     * The listener registered here is removed in onStop, so device changes reach this fragment
     * only while it is started. The ad load here is gated on the fragment being visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        DeviceModelManager.SingletonHolder.getInstance().addDeviceListener(this);
        DeviceModelManager.SingletonHolder.getInstance().updateRcControlState();
        this.loadControllerAd(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        DeviceModelManager.SingletonHolder.getInstance().removeDeviceListener(this);
    }

    /**
     * Stops any pull-refresh indicator, then re-derives the whole tab state from the device
     * manager.
     */
    @Override
    public final void onDevicesChanged() {
        this.listView.finishRefresh();
        this.refreshState();
    }

    /**
     * With checkVisible false the visibility test is skipped. The request is sent only in mainland
     * China, on a network of type 1 (ConnectivityManager.TYPE_WIFI), and when the ad was not
     * recently shown. Each request that is sent flips adRequested to false.
     */
    public final void loadControllerAd(boolean checkVisible) {
        if (!checkVisible || this.isVisible()) {
            boolean notMainland = !AppConfig.isMainlandChinaRegion();
            if (notMainland) return;
            boolean isWifi = NetworkUtils2.getNetworkType(getContext()) == 1;
            if (!isWifi) return;
            boolean adNotShown = AdUtils.getInstance().isNotRecentlyShown("1.1.f.1");
            if (!adNotShown) return;
            AdDataLoader.loadAdInfo("controller",
                    !this.adRequested,
                    new AdCallbackHolder(this).adCallback);
            this.adRequested = false;
        }
    }

    /**
     * Debounces the share popup: any queued message is removed before a new one is posted 200 ms
     * later, so a burst of calls within 200 ms shows the popup once. Nothing is posted when no
     * devices are pending.
     */
    @Override
    public final void onRoomsChanged() {
        if (DeviceModelManager.SingletonHolder.getInstance().getPendingDevicesCopy().size() > 0) {
            this.handler.removeMessages(MSG_REFRESH_LIST);
            this.handler.sendEmptyMessageDelayed(
                    MSG_REFRESH_LIST, 200);
        }
    }

    /**
     * Returns false when detached; when attached, it finishes the host activity and returns true.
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
     * Called from onResume on Wi-Fi; each of its two refreshes runs only when its own interval has
     * passed since that refresh last ran.
     */
    public final void periodicRefresh() {
        long now = System.currentTimeMillis();
        if ((now - this.lastMilinkRefreshTime) > MILINK_REFRESH_INTERVAL) {
            refreshMilinkDevices();
            this.lastMilinkRefreshTime = now;
        }
        if ((now - this.lastIrRefreshTime) > IR_REFRESH_INTERVAL) {
            SharedDeviceManager.checkShareOnNetwork();
            this.lastIrRefreshTime = now;
        }
    }
}
