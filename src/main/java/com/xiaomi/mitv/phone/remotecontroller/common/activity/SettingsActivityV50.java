/*
 * Builds a settings screen as a vertical list of rows. Which rows appear depends on the entry type
 * in the launching intent and, for device entries, on the remote device loaded in onCreate.
 * onCreate reads the extras and resolves the device and its brand service id; setupItems then adds
 * rows in display order through addSettingItem, which inflates, sizes and wires each row. Switch
 * rows use SwitchClickListener, which flips the row and then saves the new state through
 * NetworkUtils2; action rows open other activities, edit the shared DeviceModelManager data, or
 * finish with a result for the caller. Several actions first require the stored privacy state to
 * be agreed and show a ConfirmDialog otherwise.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.ralderia.sensy.SettingsActivity;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BoxDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.FeedbackRequest;
import com.xiaomi.mitv.phone.remotecontroller.event.StatEntry;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.FeedbackActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.IssueFeedbackActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.NetWorkDiagnosisActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.GamePadMilinkActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpdateChecker;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

public class SettingsActivityV50 extends BaseActivity {

    /**
     * Entry codes read from ENTRY_EXTRA. In onCreate they decide whether and how a device is
     * looked up, and in setupItems they decide which rows appear. A missing extra means
     * ENTRY_FROM_LIST.
     */
    public static final int ENTRY_FROM_LIST = 0;
    public static final int ENTRY_FROM_DEVICE = 1;
    public static final int ENTRY_FROM_MIRROR = 2;
    public static final int ENTRY_FROM_REMOTE = 3;
    public static final int ENTRY_VOICE = 6;
    /**
     * Extra keys a caller sets: the entry code, the numeric model id used by the non-mirror,
     * non-voice entries, and the MAC read only for ENTRY_FROM_MIRROR.
     */
    public static final String ENTRY_EXTRA = "entry";
    public static final String DEVICE_MODEL_ID_EXTRA = "device_model_id";
    public static final String DEVICE_MODEL_MAC_EXTRA = "device_model_mac";

    private static final String YELLOW_PAGE_DETAILS_URL = "yellowpage://details?sid=%d";

    /**
     * Container that addSettingItem appends rows to; setupItems assigns it before the first row is
     * added.
     */
    private ViewGroup settingsGroup;
    /**
     * Stays -1 when the extra is absent. It is also the key for the later lookups in delete, edit,
     * share and brand service.
     */
    int deviceModelId = -1;
    /**
     * Stays -1 unless the loaded device is a MatchRecord. openBrandService treats -100 and any
     * value at or below zero as having no service page.
     */
    int brandServiceId = -1;
    int entryType = ENTRY_FROM_LIST;
    /**
     * Null for ENTRY_VOICE and whenever the lookup misses, which is why every device-dependent row
     * and action checks it or reads through it.
     */
    RemoteDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        entryType = intent.getIntExtra(ENTRY_EXTRA, ENTRY_FROM_LIST);
        deviceModelId = intent.getIntExtra(DEVICE_MODEL_ID_EXTRA, -1);

        // Mirror entries identify the device by MAC rather than by model id, so brandServiceId is
        // never set for them.
        if (entryType == ENTRY_FROM_MIRROR) {
            String mac = intent.getStringExtra(DEVICE_MODEL_MAC_EXTRA);
            device = DeviceModelManager.SingletonHolder.getInstance().
                    getDeviceByMac(mac);
        } else if (entryType != ENTRY_VOICE) {
            // The voice entry needs no device; every other entry looks it up by model id in the
            // shared manager.
            device = DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId);
            if (device != null) {
                DeviceType type = device.device;
                if (type != null && type instanceof MatchRecord) {
                    // Only match records carry a yellow page id; other device kinds keep the -1
                    // default.
                    brandServiceId = ((MatchRecord) type).getYellowPageId();
                }
            }
        }
        // Must run after device and brandServiceId are set, because the row conditions in
        // setupItems read both.
        setupItems();
    }

    private void setupItems() {
        setContentView(R.layout.activity_settings_main);
        setTitle(R.string.management_settings);
        settingsGroup = (ViewGroup) findViewById(R.id.settings_group);

        // The voice entry gets only the voice-control switch and returns before any other row is
        // added.
        if (entryType == ENTRY_VOICE) {
            addSettingItem(R.string.voice_control, R.string.voice_control_spec, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    NetworkUtils2.setVoiceControlEnabled(SettingsActivityV50.this, switchState);
                }

                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isVoiceControlEnabled(SettingsActivityV50.this);
                }
            });
            return;
        }

        // Shown for every non-voice entry. After saving, the config is also pushed through
        // PeelManager when it reports being installed; the lock-screen switch below does the same.
        addSettingItem(R.string.key_press_vibrate, -1, new SwitchClickListener() {
            @Override
            public void setSwitchState(boolean switchState) {
                NetworkUtils2.setVibratorEnabled(SettingsActivityV50.this, switchState);
                if (PeelManager.isPeelInstalled())
                    PeelManager.sendPeelConfig(SettingsActivityV50.this);
            }
            @Override
            public boolean isSwitchOn() {
                return NetworkUtils2.isVibratorEnabled(SettingsActivityV50.this);
            }
        });

        // mirror enabled
        if (entryType == ENTRY_FROM_MIRROR) {
            // The mirror switch, the virtual keyboard switch and the gamepad row appear only for
            // mirror entries, in that order.
            addSettingItem(R.string.tv_mirror, -1, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    NetworkUtils2.setProjectEnabled(SettingsActivityV50.this, switchState);
                }
                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isProjectEnabled(SettingsActivityV50.this);
                }
            });
        }

        // virtual keyboard enabled
        if (entryType == ENTRY_FROM_MIRROR)
        {
            addSettingItem(R.string.virtual_keyhboard, -1, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    NetworkUtils2.setImeEnabled(SettingsActivityV50.this, switchState);
                }
                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isImeEnabled(SettingsActivityV50.this);
                }
            });
        }

        if (entryType == ENTRY_FROM_MIRROR) {
            // A plain lambda listener rather than a SwitchClickListener, so addSettingItem shows
            // no switch state for this row.
            addSettingItem(R.string.gamepad, -1, v -> openGamePad());
        }

        if (entryType == ENTRY_FROM_DEVICE || entryType == ENTRY_FROM_LIST) {
            // Offered only for list and device entries, not for mirror or remote entries.
            addSettingItem(R.string.show_remote_when_lock_screen, -1, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    NetworkUtils2.setShowPanelInLockscreen(SettingsActivityV50.this, switchState);
                    if (PeelManager.isPeelInstalled())
                        PeelManager.sendPeelConfig(SettingsActivityV50.this);
                }
                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isShowPanelInLockscreen(SettingsActivityV50.this);
                }
            });
        }
        // brand service info
        if ((entryType == ENTRY_FROM_DEVICE)
                && AppConfig.isMainlandChinaRegion()) {
            // The service row is added only when some installed activity handles the yellow page
            // URI. The test uses the current brandServiceId, which may still be -1 at this point.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format(
                    YELLOW_PAGE_DETAILS_URL, brandServiceId)));
            if (intent
                    .resolveActivity(getPackageManager()) != null) {
                addSettingItem(R.string.service_info, -1, v -> openBrandService());
            }
        }
        // edit device
        if (entryType == ENTRY_FROM_DEVICE && device != null && device.type != 107) {
            // Edit and delete need a loaded device whose type is not 107. The edit title comes
            // from the R class of the co.ralderia.sensy package rather than from this app's R.
            addSettingItem(co.ralderia.sensy.R.string.edit, -1, v -> openEditDevice());
        }

        if (entryType == ENTRY_FROM_DEVICE && device != null && device.type != 107) {
            addSettingItem(R.string.delete, -1, v -> showDeleteDialog());
        }
        if (entryType == ENTRY_FROM_DEVICE && device != null) {
            // A non-zero timeStamp means the device is pinned, and the title is chosen to match.
            // The row is kept in stickyItem so toggleSticky can swap its title later.
            stickyItem = addSettingItem(device.timeStamp != 0 ? R.string.remove_from_top_in_mainview
                            : R.string.sticky_on_top_in_mainview, -1, v -> toggleSticky());
        }
        // share
        if (entryType == ENTRY_FROM_DEVICE && device != null
                && !device.needsSync()
                && (AppConfig.isMainlandChinaRegion() || AppConfig.isIndia()) && device.type != 107) {
            // Both variants end in shareController. The flag only decides whether the row carries
            // the sharerc_tips subtitle.
            if (AppConfig.isSharePopupEnabled()) {
                addSettingItem(R.string.share, R.string.sharerc_tips, v -> shareFromSwitch());
            } else {
                addSettingItem(R.string.share, -1, v -> shareFromMenu());
            }
        }

        // app option
        if (entryType == ENTRY_FROM_LIST && AppConfig.isDomesticBuildFlag()) {
            // append ok after number click
            addSettingItem(R.string.append_ok_key_after_num, R.string.speed_up_channel_switch, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    NetworkUtils2.setAppendOkEnabled(SettingsActivityV50.this, switchState);
                }
                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isAppendOkEnabled(SettingsActivityV50.this);
                }
            });
        }
        // 强制使用云端遥控器
        if ((entryType == ENTRY_FROM_LIST) && AppConfig.isShowIrFunction()) {
            // The row is kept in pairServerItem so applySwitch can turn it back off after a
            // refused dialog. The field is assigned before any click can reach the listener.
            pairServerItem = addSettingItem(R.string.pair_server_data_only, -1, new SwitchClickListener() {
                @Override
                public void setSwitchState(boolean switchState) {
                    // Turning the option on requires the agreed privacy state. Otherwise a
                    // ConfirmDialog is shown and the setting is saved only from its callback.
                    if (switchState) {
                        if (NetworkUtils2.getPrivacyState(SettingsActivityV50.this) != NetworkUtils2.PRIVACY_AGREED) {
                            Context context = SettingsActivityV50.this;
                            ConfirmDialog dialog = new ConfirmDialog(SettingsActivityV50.this);
                            // the switch is applied only if the user agrees in the dialog
                            dialog.listener = (agreed, checked) -> applySwitch(context, switchState, agreed);
                            dialog.show();
                            // Returning here keeps the setting unsaved until the user answers the
                            // dialog.
                            return;
                        }
                    }
                    // Turning the option off, or turning it on with privacy already agreed, saves
                    // at once.
                    applySwitch(SettingsActivityV50.this, switchState, true);
                }

                @Override
                public boolean isSwitchOn() {
                    return NetworkUtils2.isUseServerIrOnly(SettingsActivityV50.this);
                }

                // By the time this runs, SwitchClickListener.onClick has already flipped the row.
                // A refusal must therefore set the row back to off, or it would show a state that
                // was never saved. On confirmation, the preference and LocalDataManager's lock are
                // set together to the same value.
                private void applySwitch(Context context, boolean switchState, boolean confirmed) {
                    if (confirmed) {
                        NetworkUtils2.setUseServerIrOnly(context, switchState);
                        LocalDataManager.setLocked(switchState);
                    } else if (pairServerItem != null) {
                        pairServerItem.setSwitch(false);
                    }
                }
            });
        }
        // Feedback depends on region: mainland China opens FeedbackActivity, India opens a fixed
        // web URI, and other regions get no feedback row.
        if (entryType == ENTRY_FROM_LIST) {
            if (AppConfig.isMainlandChinaRegion()) {
                addSettingItem(R.string.feedback, -1, v -> openFeedback(this));
            } else if (AppConfig.isIndia()) {
                addSettingItem(R.string.feedback, -1, v -> openTelegramFeedback());
            }
        }
        // legal terms
        if (entryType == ENTRY_FROM_LIST
                && !AppConfig.isMainlandChinaRegion()) {
            // Legal terms are offered on list entries only outside mainland China.
            addSettingItem(R.string.legal_terms, -1, v -> openLegalTerms());
        }
        // upgrade check
        if (entryType == ENTRY_FROM_LIST) {
            // The subtitle shows the installed versionName. If the package lookup throws, the
            // frame is filled with an empty version instead.
            SettingItem upgradeItem = addSettingItem(R.string.check_upgrade, -1, v -> checkUpgrade());
            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                version = "";
            }
            upgradeItem.setSubTitle(getString(R.string.current_version_frame, version));
        }

        // fix keys
        if (entryType == ENTRY_FROM_DEVICE && device != null && device.type == 101
                && device.device != null && device.device.getType() == 1) {
            // Fix keys needs a type-101 device whose inner DeviceType reports type 1. Clicking it
            // returns the fix_keys action to the caller.
            addSettingItem(R.string.fix_keys, R.string.fix_keys_tips, v -> returnFixKeys());
        }
        if (entryType == ENTRY_FROM_DEVICE && device != null && device.type == 101
                && device.device != null && AppConfig.isMainlandChinaRegion()
                && NetworkUtils2.getPrivacyState(this) == NetworkUtils2.PRIVACY_AGREED) {
            // Key feedback also needs the privacy state to be agreed at the moment the screen is
            // built; it is not rechecked on click.
            addSettingItem(R.string.feedback_keys, R.string.feedback_keys_tips, v -> openIssueFeedback());
        }
        // 重新检测遥控器
        if (entryType == ENTRY_FROM_DEVICE && device != null
                && device.type == 101 && device.device != null
                && device.getKind() != 10001
                && device.getKind() != 10000
                && (device.device instanceof MatchRecord)
                && (((MatchRecord) device.device).getBrandId() > 0)) {
            // Rematch needs a type-101 device backed by a MatchRecord with a positive brand id,
            // and a kind other than 10000 and 10001.
            addSettingItem(R.string.rematch, -1, v -> openMatchIR());
        }

        // Slot 0 holds the time of the first counted tap (0 means none) and slot 1 the count of
        // taps since then. The array is captured by the lambda below, so the count survives across
        // clicks for the life of this activity.
        final long[] tapState = {0, 0};
        if (entryType == ENTRY_FROM_LIST
                && AppConfig.isMainlandChinaRegion()) {
            // Clicks on the partner row are counted by handleServerSwitchTap.
            addSettingItem(R.string.partner, R.string.supported_by_seldeno, v -> handleServerSwitchTap(tapState));
        }

        if ((entryType == ENTRY_FROM_MIRROR)
                && AppConfig.isMainlandChinaRegion()) {
            // For mirror entries in mainland China, help opens the network diagnosis screen.
            addSettingItem(R.string.help, -1, v -> openNetworkDiagnosis());
        }
        // create shortcut
        if ((entryType == ENTRY_FROM_DEVICE || entryType == ENTRY_FROM_MIRROR || entryType == ENTRY_FROM_REMOTE)
                && (device == null || device.type != 107)) {
            // Skipped only for a loaded device of type 107, so the row also appears when no device
            // was resolved.
            addSettingItem(R.string.create_shortcut, -1, v -> DeviceModelManager.createShortcut(device));
        }
        if (entryType == ENTRY_FROM_REMOTE) {
            // Finishing with RESULT_OK is the whole action.
            addSettingItem(R.string.select_controller, -1, v -> finishOk()); // the room (RoomActivity) opens its remote picker
        }

        if (entryType == ENTRY_FROM_LIST && AppConfig.isIndia()) {
            // The TV guide row for India list entries goes through the privacy check in
            // openSettingsOrExit.
            addSettingItem(R.string.tv_guide_settings, -1, v -> openSettingsOrExit());
        }
    }

    /**
     * Base for switch rows. Subclasses say how to read and store one setting, and addSettingItem
     * calls isSwitchOn to give the row its initial state.
     */
    private abstract class SwitchClickListener implements View.OnClickListener {
        public abstract void setSwitchState(boolean switchState);

        public abstract boolean isSwitchOn();

        @Override
        public void onClick(View v) {
            // Any view this listener is attached to must be a SettingItem; addSettingItem attaches
            // it only to its own rows.
            SettingItem item = (SettingItem) v;
            // The row is flipped first and its new state is then stored, so the saved value
            // matches what the row shows unless setSwitchState later resets the row.
            item.setSwitch(!item.switchOn);
            setSwitchState(item.switchOn);
        }
    }

    /**
     * Appends one row to settingsGroup and returns it so callers can update it later. An id of -1,
     * or any non-positive id, skips the title or subtitle. A positive subTitleId also selects the
     * taller minimum height, margin_190 instead of margin_152.
     */
    private SettingItem addSettingItem(final int titleId, final int subTitleId, final View.OnClickListener listener) {
        // Inflated without a parent, so only the LinearLayout params below are applied when the
        // row is added.
        View item = getLayoutInflater().inflate(R.layout.setting_item, null);
        final int padding = getResources().getDimensionPixelOffset(R.dimen.margin_70);
        item.setPadding(padding, 0, padding, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (subTitleId > 0) {
            item.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.margin_190));
        } else {
            item.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.margin_152));
        }
        settingsGroup.addView(item, lp);

        // The row just added is the last child. The cast requires the root of setting_item to be a
        // SettingItem.
        SettingItem settingItem = (SettingItem) settingsGroup.getChildAt(settingsGroup.getChildCount() - 1);
        if (titleId > 0) {
            settingItem.setTitle(titleId);
        }
        if (subTitleId > 0) {
            settingItem.setSubTitle(subTitleId);
        }
        if (listener != null) {
            if (listener instanceof SwitchClickListener) {
                // Switch rows start in their stored state, while plain lambda rows get no switch
                // at all.
                settingItem.setSwitch(((SwitchClickListener)listener).isSwitchOn());
            }
            settingItem.setOnClickListener(listener);
        }
        return settingItem;
    }

    /**
     * Only two callbacks act: an available update opens the update popup, and no update shows a
     * toast saying the current version is the latest. Dismiss, cancel and ok do nothing here.
     */
    private class UpgradeCheckListener implements UpdateChecker.UpdateListener {
        @Override
        public void onDismiss() {
        }

        @Override
        public void onUpdateAvailable() {
            UpdateChecker
                    .createUpdatePopup(SettingsActivityV50.this);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onOkClick() {
        }

        @Override
        public void onNoUpdate() {
            Toast.makeText(SettingsActivityV50.this, getString(R.string.current_version_latest), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows that listeners update after creation: pairServerItem is reset on a refused dialog and
     * stickyItem is retitled on toggle. Either stays null when its row was not added.
     */
    SettingItem pairServerItem;
    SettingItem stickyItem;

    /**
     * Both share entry points delegate to shareController unchanged.
     */
    private void shareFromSwitch() {
        shareController();
    }

    private void shareFromMenu() {
        shareController();
    }

    /**
     * Pins by storing the current time in timeStamp and unpins by storing 0. The row title is
     * swapped to offer the opposite action next time.
     */
    private void toggleSticky() {
        if (device.timeStamp == 0) {
            device.timeStamp = System.currentTimeMillis();
            if (stickyItem != null) {
                stickyItem.setTitle(R.string.remove_from_top_in_mainview);
            }
        } else {
            device.timeStamp = 0;
            if (stickyItem != null) {
                stickyItem.setTitle(R.string.sticky_on_top_in_mainview);
            }
        }
        // Persists the changed timeStamp on the device object shared with the manager.
        DeviceModelManager.SingletonHolder.getInstance().updateDevice(device, false);
    }

    /**
     * Shows a full-screen popup anchored at the bottom, hiding front_view and revealing
     * delete_view so only the delete confirmation is visible.
     */
    private void showDeleteDialog() {
        View contentView = View.inflate(this, R.layout.popup_edit_controller, null);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true);
        contentView.findViewById(R.id.front_view).setVisibility(View.GONE);
        View delView = contentView.findViewById(R.id.delete_view);
        delView.setVisibility(View.VISIBLE);
        // Back key release dismisses the popup without deleting anything.
        delView.setOnKeyListener((view, keyCode, event) -> onBackKey(window, keyCode, event));
        delView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissWindow(window));
        // Confirming removes the device, sets RESULT_OK and closes this screen.
        delView.findViewById(R.id.btn_delete).setOnClickListener(v -> dismissAndFinishOk(window));
        TextView msgView = (TextView) delView.findViewById(R.id.delete_sub_title);
        String msg = getResources().getString(R.string.delete_frame);
        RemoteDevice controller = DeviceModelManager.SingletonHolder.getInstance().
                getDevice(deviceModelId);
        // When the model id no longer resolves, the subtitle keeps the layout's own text instead
        // of the formatted name.
        if (controller != null) {
            msgView.setText(String.format(msg, controller.name));
        }
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the editor in edit mode for the same model id this screen was started with.
     */
    private void openEditDevice() {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("device_model_id", deviceModelId);
        startActivity(intent);
    }

    /**
     * Tracks a stat and then opens the brand's yellow page, or shows a toast when there is no
     * usable id.
     */
    private void openBrandService() {
        if (NetworkUtils2
                                .getPrivacyState(this)
                        != 1) {
            // A privacy state other than 1 shows the consent dialog and skips both the stat and
            // the navigation.
            new ConfirmDialog(this).show();
        } else {
            StatEntry statEntry = new StatEntry();
            if (deviceModelId >= 0) {
                RemoteDevice controller = DeviceModelManager.SingletonHolder.getInstance().
                        getDevice(deviceModelId);
                if (controller != null) {
                    statEntry.deviceKind = controller.getKind();
                    DeviceType device = controller.device;
                    if (device instanceof MatchRecord) {
                        statEntry.brandName = ((MatchRecord) device).getBrandName();
                    }
                }
            }
            // The stat is sent before the id is checked, so it is recorded even when a toast
            // follows.
            Analytics2.trackStat(statEntry);
            // For a device that is not a MatchRecord, brandServiceId stays -1 and reaches the next
            // branch, which shows the no_brand_service toast.
            if (brandServiceId == -100) {
                Toast.makeText(this, R.string.no_save_brand_service,
                        Toast.LENGTH_SHORT).show();
            } else if (brandServiceId <= 0) {
                Toast.makeText(this, R.string.no_brand_service,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(
                        YELLOW_PAGE_DETAILS_URL, brandServiceId)));
                // Navigation happens only if an activity still resolves the URI; otherwise nothing
                // happens.
                if (intent
                        .resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the gamepad for a mirror device using the MAC, operator and type from its DeviceInfo.
     * Any exception from the cast or field reads is caught and printed, leaving this screen open.
     */
    private void openGamePad() {
        try {

            DeviceInfo info = (DeviceInfo) device.device;

            if (info != null) {
                Intent intent = new Intent(this, GamePadMilinkActivityV2.class);
                intent.putExtra("mac", info.deviceMac);
                intent.putExtra("ott", info.operator);
                intent.putExtra("type", info.type);
                // This screen is finished before the gamepad starts, so leaving the gamepad skips
                // back past settings.
                finish();
                startActivity(intent);
                Analytics2.uploadData("use_game_pad");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts FeedbackActivity from the given context; the call site passes this activity.
     */
    private void openFeedback(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the delete confirmation from showDeleteDialog.
     */
    void dismissAndFinishOk(PopupWindow window) {
        window.dismiss();
        // The device is looked up again by model id rather than taken from the device field, so
        // the entry the manager currently holds for that id is removed.
        DeviceModelManager.SingletonHolder.getInstance().removeDevice(DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId), false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Counts taps on the partner row inside a 50-second window measured from the first tap. Trace:
     * tap 1 stores the time with count 0, taps 2 to 6 raise the count to 5, and tap 7 within the
     * window flips the server. A tap after 50 seconds starts a new window as tap 1.
     */
    private void handleServerSwitchTap(final long[] tapState) {
        if (tapState[0] == 0
                || (System.currentTimeMillis() - tapState[0]) >= 50 * 1000) {
            tapState[0] = System.currentTimeMillis();
            tapState[1] = 0;
        } else if (tapState[1] >= 5) {
            String serverName;

            // Flips between two hosts. When the current host matches the first one, ignoring case,
            // the other host is chosen with the plain scheme on port 80; otherwise the first host
            // is restored with the secure scheme on port 443.
            if (RemoteDataManager.apiHost
                    .equalsIgnoreCase("api.remote.example")) {
                RemoteDataManager.apiHost = "api.internal.remote.example";
                RemoteDataManager.scheme = RemoteDataManager.plainScheme;
                RemoteDataManager.port = 80;
                serverName = "Offline server";
            } else {
                RemoteDataManager.apiHost = "api.remote.example";
                RemoteDataManager.scheme = RemoteDataManager.secureScheme;
                RemoteDataManager.port = 443;
                serverName = "Online server";
            }
            MatchIRActivityV52.debugMode = true;
            AppConfig.setShowIrFunction(true);
            Toast.makeText(this, serverName, Toast.LENGTH_LONG).show();
            // Keeps the first trusted host entry equal to the chosen host.
            RemoteDataManager.trustedHosts[0] = RemoteDataManager.apiHost;
            Intent intent;
            if (AppConfig.isMainlandChinaRegion()) {
                intent = new Intent(XMRCApplication.getInstance
                        ().getApplicationContext(), HoriWidgetMainActivityV2.class);
            } else {
                intent = new Intent(XMRCApplication.getInstance
                        ().getApplicationContext(), HomeActivity.class);
            }
            // Clearing the task restarts the app at its region-specific main screen, dropping
            // screens opened under the previous host.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Resetting both slots makes the next tap start a new window.
            tapState[0] = 0;
            tapState[1] = 0;
        } else {
            tapState[1] += 1;
        }
    }

    /**
     * Performs the same host flip, debug flags, toast and restart as the final branch of
     * handleServerSwitchTap, without any tap counting.
     */
    private void toggleServer() {
        String serverName;
        if (RemoteDataManager.apiHost
                .equalsIgnoreCase("api.remote.example")) {
            RemoteDataManager.apiHost = "api.internal.remote.example";
            RemoteDataManager.scheme = RemoteDataManager.plainScheme;
            RemoteDataManager.port = 80;
            serverName = "Offline server";
        } else {
            RemoteDataManager.apiHost = "api.remote.example";
            RemoteDataManager.scheme = RemoteDataManager.secureScheme;
            RemoteDataManager.port = 443;
            serverName = "Online server";
        }
        MatchIRActivityV52.debugMode = true;
        AppConfig.setShowIrFunction(true);
        Toast.makeText(this, serverName, Toast.LENGTH_LONG).show();
        RemoteDataManager.trustedHosts[0] = RemoteDataManager.apiHost;
        Intent intent;
        if (AppConfig.isMainlandChinaRegion()) {
            intent = new Intent(
                    XMRCApplication
                            .getInstance()
                            .getApplicationContext(),
                    HoriWidgetMainActivityV2.class);
        } else {
            intent = new Intent(
                    XMRCApplication
                            .getInstance()
                            .getApplicationContext(),
                    HomeActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Consumes only the back key on release, dismissing the popup; all other keys fall through by
     * returning false.
     */
    static boolean onBackKey(PopupWindow window, int keyCode,
                                     KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            window.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finishes with RESULT_CANCELED but carries action=fix_keys, so the caller can tell this apart
     * from a plain back press by reading the extra.
     */
    private void returnFixKeys() {
        setResult(RESULT_CANCELED, new Intent().putExtra("action", "fix_keys"));
        finish();
    }

    static void dismissWindow(PopupWindow window) {
        window.dismiss();
    }

    /**
     * Passes device.remoteId under the device_model_id key, unlike edit and share, which pass
     * deviceModelId. This screen finishes after starting the feedback screen.
     */
    private void openIssueFeedback() {
        Intent intent = new Intent(this, IssueFeedbackActivity.class);
        intent.putExtra("device_model_id", device.remoteId);
        startActivity(intent);
        finish();
    }

    /**
     * Restarts IR matching for the device's remoteId with fix_key false, then closes this screen.
     */
    private void openMatchIR() {
        Intent intent = new Intent(this, MatchIRActivityV52.class);
        intent.putExtra("device_model_id", device.remoteId);
        intent.putExtra("fix_key", false);
        startActivity(intent);
        finish();
    }

    /**
     * Compares against PRIVACY_AGREED, whereas openBrandService and checkUpgrade compare against
     * 1. With consent, the share screen opens only if the model id still resolves to a device.
     */
    final void shareController()
    {
        if (NetworkUtils2.getPrivacyState(this) != NetworkUtils2.PRIVACY_AGREED) {
            new ConfirmDialog(this).show();
        } else {
            if (DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId) != null) {
                Intent intent = new Intent(this, ShareRCActivity.class);
                intent.putExtra("device_model_id", deviceModelId);
                startActivity(intent);
            }
        }
    }

    /**
     * Same steps as openGamePad, including finishing before the gamepad starts.
     */
    private void openGamePadFromMenu() {
        try {

            DeviceInfo info = (DeviceInfo) device.device;

            if (info != null) {
                Intent intent = new Intent(this, GamePadMilinkActivityV2.class);
                intent.putExtra("mac", info.deviceMac);
                intent.putExtra("ott", info.operator);
                intent.putExtra("type", info.type);
                finish();
                startActivity(intent);
                Analytics2.uploadData("use_game_pad");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as openBrandService: privacy gate, stat, then toast or yellow page.
     */
    private void openBrandServiceFromMenu() {
        if (NetworkUtils2
                .getPrivacyState(this)
                != 1) {
            new ConfirmDialog(this).show();
        } else {
            StatEntry statEntry = new StatEntry();
            if (deviceModelId >= 0) {
                RemoteDevice controller = DeviceModelManager.SingletonHolder.getInstance()
                        .getDevice(deviceModelId);
                if (controller != null) {
                    statEntry.deviceKind = controller.getKind();
                    DeviceType device = controller.device;
                    if (device instanceof MatchRecord) {
                        statEntry.brandName = ((MatchRecord) device).getBrandName();
                    }
                }
            }
            Analytics2.trackStat(statEntry);
            if (brandServiceId == -100) {
                Toast.makeText(this, R.string.no_save_brand_service,
                        Toast.LENGTH_SHORT).show();
            } else if (brandServiceId <= 0) {
                Toast.makeText(this, R.string.no_brand_service,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(
                        YELLOW_PAGE_DETAILS_URL, brandServiceId)));
                if (intent
                        .resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds a feedback report whose deviceType depends on the class of the inner DeviceType;
     * other classes leave it unset.
     */
    private void sendFeedback() {
        if (deviceModelId >= 0) {
            RemoteDevice controller
                    = DeviceModelManager
                    .SingletonHolder.getInstance().getDevice(deviceModelId);
            if (controller != null) {
                FeedbackRequest report = new FeedbackRequest();
                DeviceType type = controller.device;
                if (type instanceof MatchRecord) {
                    report.deviceType = "ir";
                    report.matchId = ((MatchRecord) type).getMatchId();
                    // The vendor id is added only when the match record's type is neither 10001
                    // nor 10000.
                    if (type.getType() != 10001 &&
                            type.getType() != 10000
                            ) {
                        report.vendorId = ((MatchRecord) type).getVendorId();
                    }
                } else if (type instanceof DeviceInfo) {
                    report.deviceType = "milink";
                } else if (type instanceof BoxDeviceType) {
                    report.deviceType = "bluetooth";
                }
                Analytics2.trackFeedback(report);
            }
        }
        // The success toast is shown even when no model id or device was found and nothing was
        // reported.
        Toast.makeText(this, R.string.feedback_error_success_tip,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the network diagnosis screen and leaves this screen open.
     */
    private void openNetworkDiagnosis() {
        Intent intent = new Intent(this, NetWorkDiagnosisActivity.class);
        startActivity(intent);

    }

    /**
     * Logs a settings page event, then shows Wi-Fi help for mirror entries and the login flow for
     * all others.
     */
    private void openPlatformSettings() {
        Analytics2.dispatch(new PageEvent("settings"));
        if (entryType == ENTRY_FROM_MIRROR) {
            UiUtils.showWifiHelp(this);
        } else {
            UiUtils.startLogin(this);
        }
    }

    /**
     * Same steps as openEditDevice.
     */
    private void openEditDeviceFromMenu() {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("device_model_id", deviceModelId);
        startActivity(intent);
    }

    /**
     * Same popup as showDeleteDialog, with the same back-key, cancel and delete wiring.
     */
    private void showDeleteDialogFromMenu() {
        View contentView = View.inflate(this, R.layout.popup_edit_controller, null);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true);
        contentView.findViewById(R.id.front_view).setVisibility(View.GONE);
        View delView = contentView.findViewById(R.id.delete_view);
        delView.setVisibility(View.VISIBLE);
        delView.setOnKeyListener((view, keyCode, event) -> onBackKey(window, keyCode, event));
        delView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissWindow(window));
        delView.findViewById(R.id.btn_delete).setOnClickListener(v -> dismissAndFinishOk(window));
        TextView msgView = (TextView) delView.findViewById(R.id.delete_sub_title);
        String msg = getResources().getString(R.string.delete_frame);
        RemoteDevice controller = DeviceModelManager.SingletonHolder.getInstance().
                getDevice(deviceModelId);
        if (controller != null) {
            msgView.setText(String.format(msg, controller.name));
        }
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same removal and RESULT_OK finish as dismissAndFinishOk, without any popup to dismiss.
     */
    private void deleteAndFinish() {
        DeviceModelManager.SingletonHolder.getInstance().removeDevice(DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId), false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Same pin toggle as toggleSticky, retitling stickyItem when it exists.
     */
    private void toggleStickyFromMenu() {
        if (device.timeStamp == 0) {
            device.timeStamp = System.currentTimeMillis();
            if (stickyItem != null) {
                stickyItem.setTitle(R.string.remove_from_top_in_mainview);
            }
        } else {
            device.timeStamp = 0;
            if (stickyItem != null) {
                stickyItem.setTitle(R.string.sticky_on_top_in_mainview);
            }
        }
        DeviceModelManager.SingletonHolder.getInstance().updateDevice(device, false);
    }

    /**
     * Reads the privacy state from the base context. Without consent it shows the dialog; with
     * consent it checks for an update, and UpgradeCheckListener reports the outcome.
     */
    private void checkUpgrade() {
        if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
            new ConfirmDialog(this).show();
        } else {
            UpdateChecker.checkForUpdate(this, new UpgradeCheckListener());
        }
    }

    /**
     * Without consent this opens the privacy screen and closes settings; with consent it opens the
     * other package's SettingsActivity.
     */
    private void openSettingsOrExit() {
        if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
            UiUtils.startPrivacyActivity();
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The explicit class decides the target, so the VIEW action does not affect which
            // activity opens.
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Tells the caller to proceed with RESULT_OK; the caller decides what follows.
     */
    private void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Marks the device with this screen's remoteId as selected in the shared manager.
     */
    private void selectController() {
        DeviceModelManager.SingletonHolder.getInstance().selectDeviceById(device.remoteId);
    }

    /**
     * Same steps as openPlatformSettings.
     */
    private void openPlatformSettingsFromMenu() {
        Analytics2.dispatch(new PageEvent("settings"));
        if (entryType == ENTRY_FROM_MIRROR) {
            UiUtils.showWifiHelp(this);
        } else {
            UiUtils.startLogin(this);
        }
    }

    /**
     * Same result as returnFixKeys: RESULT_CANCELED with action=fix_keys.
     */
    private void returnFixKeysFromMenu() {
        setResult(RESULT_CANCELED, new Intent().putExtra("action", "fix_keys"));
        finish();
    }

    /**
     * Same privacy gate and update check as checkUpgrade.
     */
    private void checkUpgradeFromMenu() {
        if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
            new ConfirmDialog(this).show();
        } else {
            UpdateChecker.checkForUpdate(this, new UpgradeCheckListener());
        }
    }

    /**
     * LegalTermsActivity is not imported, so it resolves to the class of that name in this
     * package.
     */
    private void openLegalTerms() {
        Intent intent = new Intent(this, LegalTermsActivity.class);
        startActivity(intent);
    }

    /**
     * Same as openIssueFeedback: remoteId under device_model_id, then finish.
     */
    private void openIssueFeedbackFromMenu() {
        Intent intent = new Intent(this, IssueFeedbackActivity.class);
        intent.putExtra("device_model_id", device.remoteId);
        startActivity(intent);
        finish();
    }

    /**
     * Same as openMatchIR: fix_key false, then finish.
     */
    private void openMatchIRFromMenu() {
        Intent intent = new Intent(this, MatchIRActivityV52.class);
        intent.putExtra("device_model_id", device.remoteId);
        intent.putExtra("fix_key", false);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a fixed https URI with a VIEW intent; unlike the yellow page path, no resolve check is
     * made first.
     */
    private void openTelegramFeedback()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://t.me/example_channel"));
        startActivity(intent);
    }
}
