/*
 * Lets the user name a remote, choose a place, set the share, shortcut and HD set-top-box
 * switches, and then store the remote, either a freshly matched one or one already saved. onCreate
 * reads the mode from the intent. In edit mode it loads a stored device by id. Otherwise it reads
 * a RemoteInfo2 and MatchPathInfo, builds the views, starts a location request and fetches the
 * device through IRManager2. onDeviceFetched then copies the match details into the device's
 * MatchRecord and fills the name field. saveDevice writes the record through the
 * DeviceModelManager singleton, may share it and send a report, then opens the next screen and
 * finishes with the device id as the result. The location and the device fetch arrive in either
 * order, which is why latitude and longitude are kept in fields and applied whenever matchedDevice
 * exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.analytics.ActionEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.AddPanelCallback;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.AlertPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.HashMap;

public class EditDeviceActivity extends LoadingActivity implements AlertPopupWindow.ConfirmCallback {

    public static final String TAG = "EditDeviceActivity";

    /**
     * Intent extra. When true, the screen edits a stored device found by EXTRA_DEVICE_MODEL_ID
     * instead of a RemoteInfo2 passed as "type_info".
     */
    public static final String EXTRA_IS_EDIT = "is_edit";
    public static final String EXTRA_DEVICE_MODEL_ID = "device_model_id";

    /**
     * Labels for the place grid, indexed by selectedPlace. PlaceAdapter.getCount returns 6,
     * matching this array's length, so grid positions 0 to 5 are valid indexes. Index 0 uses the
     * short name frame in updateNameField, without the scene word.
     */
    private static final int[] SCENE_NAMES = new int[]{
            R.string.scene_default,
            R.string.living_room,
            R.string.bedroom,
            R.string.study_room,
            R.string.dining_room,
            R.string.office,
    };

    /**
     * The bottom holds either the single bottomButton or this group with leftButton and
     * rightButton. initViews makes one of them INVISIBLE according to the mode.
     */
    private View bottomBtnGroup;
    private TextView bottomButton;
    private TextView leftButton;
    private TextView rightButton;
    private AlertPopupWindow popupWindow;

    private EditText nameEdit;
    private GridView placeGrid = null;
    PlaceAdapter placeAdapter;

    /**
     * Read once in onCreate and checked throughout. Many reads of deviceInfo sit behind a !isEdit
     * test, because deviceInfo is only read from the intent when this is false.
     */
    private boolean isEdit = false;

    /**
     * Posts the delayed deleteLocalDevice call after a save.
     */
    private Handler handler = new Handler();

    /**
     * Match data for a new or rematched remote, read from the "type_info" extra. It is not
     * assigned in edit mode, so there it keeps its initial null.
     */
    RemoteInfo2 deviceInfo;
    /**
     * In edit mode this is loaded in onCreate. Otherwise it stays null until onDeviceFetched
     * succeeds, so button enabling, name filling and location updates wait for it.
     */
    RemoteDevice matchedDevice = null;
    MatchPathInfo matchPathInfo;
    /**
     * The start values lie outside the valid ranges of -90 to 90 for latitude and -180 to 180 for
     * longitude. setLocation replaces them when the location request answers.
     */
    double latitude = -10000.0;
    double longitude = -10000.0;

    /**
     * Id of a stored device. It loads the device in edit mode and is also passed to deleteDevice
     * on a rematch save and from the delete popup. Without the extra it keeps the int default 0.
     */
    int deviceModelId;
    /**
     * -1 means no place chosen. updateNameField then keeps the typed name and only fills in the
     * stored name when the field is empty.
     */
    int selectedPlace = -1;

    // share content item
    boolean shareContentEnabled = false;

    // shortcut item
    boolean shortcutEnabled = false;

    // hd stb item
    boolean hdStbEnabled = false;

    /**
     * Receives the location started by requestData. If the device is not fetched yet, the values
     * wait in the fields, and onDeviceFetched applies them later through updateLocation.
     */
    void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        updateLocation();

    }

    final void updateLocation() {
        if (matchedDevice != null) {
            matchedDevice.setLocation(latitude, longitude);
        }
    }

    /**
     * Callback of fetchMatchedDevice. On success it hides loading and copies code, rc, lineup and
     * brand ids plus the match path from deviceInfo into the device's MatchRecord. The cast
     * expects device to be a MatchRecord. Then it refreshes the name, location and Wi-Fi fields.
     * On failure it shows the retry view, whose click reaches onLoadFailClick and fetches again. A
     * success with a null device only hides loading, and the buttons stay disabled.
     */
    void onDeviceFetched(boolean success, RemoteDevice matchedDevice) {
        if (success) {
            hideLoading();

            this.matchedDevice = matchedDevice;
            if (this.matchedDevice != null) {

                MatchRecord matchRecord = (MatchRecord)(matchedDevice.device);
                matchRecord.setWifiSsid(deviceInfo.wifiName);
                matchRecord.setCodeId(deviceInfo.codeId);

                matchRecord.setRcId(deviceInfo.rcId);
                matchRecord.setLineupId(deviceInfo.lineup);
                matchRecord.setTpBrandId(deviceInfo.tpBrandId);
                matchRecord.matchPathInfo = matchPathInfo;

                updateNameField();
                updateLocation();

                // Runs after the copy above, so a non-null current SSID replaces the wifiName just
                // taken from deviceInfo.
                updateWifiInfo();
            }

        } else {
            showRetry();
        }
    }

    /**
     * SSID and BSSID are read only when the active network type is Wi-Fi. Off Wi-Fi both stay "",
     * which is non-null and so is written to the record. A null from NetworkUtils leaves the
     * record's value as it was.
     */
    private void updateWifiInfo() {
        String wifiName = "";
        if (NetworkUtils2.getNetworkState(getBaseContext()) == ConnectivityManager.TYPE_WIFI) {
            wifiName = NetworkUtils.getWifiName();
        }
        // the SSID may be reported wrapped in quotes
        if (wifiName != null && wifiName.length() > 2 && wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
            // Example: "\"Home\"" becomes "Home". The length check leaves a bare two-quote string
            // unchanged instead of cutting it to "".
            wifiName = wifiName.substring(1, wifiName.length() - 1);
        }

        String wifiMac = "";
        if (NetworkUtils2.getNetworkState(getBaseContext()) == ConnectivityManager.TYPE_WIFI) {
            wifiMac = NetworkUtils.getWifiBssid();
        }

        if (matchedDevice != null) {
            MatchRecord mr = (MatchRecord) matchedDevice.device;
            if (mr != null) {
                if (wifiName != null) {
                    mr.setWifiSsid(wifiName);
                }

                if (wifiMac != null) {
                    mr.setWifiBssid(wifiMac);
                }
            }
        }
    }

    /**
     * Sets isEdit, deviceModelId, matchedDevice or deviceInfo, and matchPathInfo from the intent
     * before any view is built, because initViews picks its layout from these fields. Exceptions
     * thrown while reading extras are printed and not rethrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                isEdit = intent.getBooleanExtra(EXTRA_IS_EDIT, false);
                if (intent.hasExtra(EXTRA_DEVICE_MODEL_ID)) {
                    deviceModelId = intent.getIntExtra(EXTRA_DEVICE_MODEL_ID, -1);
                }

                if (isEdit) {
                    matchedDevice = DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId);
                    if (matchedDevice == null) {
                        // Leaves the screen when no stored device has this id.
                        onBackPressed();
                    }
                } else {
                    deviceInfo = (RemoteInfo2) intent.getSerializableExtra("type_info");
                    if (deviceInfo == null) {
                        onBackPressed();
                    }

                    // Kept until onDeviceFetched attaches it to the fetched record.
                    matchPathInfo = (MatchPathInfo) intent.getSerializableExtra("match_path_info");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The views must exist first, because fetchMatchedDevice disables the bottom buttons and
        // shows the loading view.
        initViews();

        // Only a new match or a rematch needs a location and a device fetch. An edited device is
        // already complete.
        if (!isEdit) {
            requestData();
            fetchMatchedDevice();
        }
    }

    /**
     * Inflates the layout and chooses which groups and buttons show, from the device type and the
     * mode. It wires each click to a small handler method and sets each switch's start state.
     * deviceType is -1 when neither deviceInfo nor matchedDevice is set.
     */
    private void initViews() {
        setContentView(R.layout.activity_edit_device);
        setTitle(R.string.edit_controller);

        nameEdit = (EditText) findViewById(R.id.edit_name);

        placeGrid = (GridView) findViewById(R.id.place_grid);
        // A ColorDrawable of 0 is fully transparent, which hides the grid's press highlight.
        // PlaceAdapter.getView shows the selection by text colour instead.
        placeGrid.setSelector(new ColorDrawable(0));
        placeAdapter = new PlaceAdapter();
        placeGrid.setAdapter(placeAdapter);
        placeGrid.setOnItemClickListener((parent, view, position, id) -> selectPlace(position));

        View shareItem = findViewById(R.id.edit_activity_share_group);
        if (!AppConfig.isShareEnabled()) {
        	shareItem.setVisibility(View.GONE);
        }

        bottomButton = (TextView) findViewById(R.id.btn_bottom);
        bottomBtnGroup = findViewById(R.id.bottom_btn_group);
        leftButton = (TextView) bottomBtnGroup.findViewById(R.id.btn_left);
        rightButton = (TextView) bottomBtnGroup.findViewById(R.id.btn_right);

        int deviceType = -1;
        if (deviceInfo != null) {
            deviceType = deviceInfo.deviceType;
        } else if (matchedDevice != null) {
            deviceType = matchedDevice.getKind();
        }

        RelativeLayout wifiRcMsgGroup = (RelativeLayout) findViewById(R.id.mitv_ir_msg_group);

        View namingViews = findViewById(R.id.rename_device);

        // Types 10000 and 10001 show the mitv_ir_msg_group message instead of the place grid and
        // the rename views.
        if (deviceType == 10000 || deviceType == 10001) {
            wifiRcMsgGroup.setVisibility(View.VISIBLE);
            placeGrid.setVisibility(View.GONE);
            namingViews.setVisibility(View.GONE);

            ((TextView) this.findViewById(R.id.mitv_wifi_rc_help)).setOnClickListener(v -> onHelpClick());

        } else {
            wifiRcMsgGroup.setVisibility(View.GONE);
            placeGrid.setVisibility(View.VISIBLE);
            namingViews.setVisibility(View.VISIBLE);
        }

        // A new, non-rematch match. On mainland, type 1 gets Save and bind_stb buttons. Every
        // other type gets the single bottom button. The else branch covers both edit mode and a
        // rematch.
        if (!isEdit && !deviceInfo.rematch) {

            if (AppConfig.isMainland() && deviceInfo.deviceType == 1) {
                bottomButton.setVisibility(View.INVISIBLE);
                leftButton.setText(R.string.save);
                leftButton.setOnClickListener(v -> onSaveButtonClick());

                rightButton.setText(R.string.bind_stb);
                rightButton.setOnClickListener(v -> onBindButtonClick());
            }
            else {
                // Single-button path. The pair is hidden, and bottomButton saves through
                // onSaveNameClick.
                bottomBtnGroup.setVisibility(View.INVISIBLE);
                bottomButton.setText(R.string.succeed_title);
                bottomButton.setOnClickListener(v -> onSaveNameClick());
            }

        } else {
            // Edit and rematch both use the two-button row.
            bottomButton.setVisibility(View.INVISIBLE);

            if (isEdit) {
                // In edit mode matchedDevice already exists, so the name can be filled now. A new
                // match waits for onDeviceFetched.
                updateNameField();

                leftButton.setText(R.string.save);
                leftButton.setOnClickListener(v -> onSaveShortcutClick());

                rightButton.setText(R.string.cancel);
                rightButton.setOnClickListener(v -> onBackClick());

                // Hiding the share item here also skips the share switch setup below, which runs
                // only while the item is visible.
                shareItem.setVisibility(View.GONE);

            } else {
                nameEdit.setText(deviceInfo.name); // a rematch keeps the remote's name
                leftButton.setText(R.string.delete);
                // In a rematch the left button deletes the stored device named by deviceModelId,
                // through showDeletePopup.
                leftButton.setOnClickListener(v -> showDeletePopup());

                rightButton.setText(R.string.save);
                rightButton.setOnClickListener(v -> onEditSaveClick());
            }

        }

        // Reached only when sharing is allowed by AppConfig and the screen is not in edit mode.
        // The switch starts on only when the current network is Wi-Fi.
        if (shareItem.getVisibility() == View.VISIBLE) {

            ImageView shareSwitch = (ImageView) findViewById(
                    R.id.edit_activity_share_content_switch_imageview);

            shareContentEnabled = true;
            if (NetworkUtils2.getNetworkState(getBaseContext()) != ConnectivityManager.TYPE_WIFI) {
                shareContentEnabled = false;
            }
            refreshShareSwitch(shareSwitch);

            RelativeLayout shareContent = (RelativeLayout) findViewById(R.id.edit_activity_share_content);
            shareContent.setOnClickListener(v -> toggleShareContent(shareSwitch));
        }

        ImageView shortcutSwitch = (ImageView) findViewById(R.id.shortcut_switch_imageview);
        // The shortcut switch starts from the saved preference, and saveDevice writes it back.
        shortcutEnabled = NetworkUtils2.isShortcutEnabled(this);
        updateSwitchImage(shortcutEnabled, shortcutSwitch);

        RelativeLayout shortcutItem = (RelativeLayout) findViewById(R.id.item_shortcut);
        shortcutItem.setOnClickListener(v -> toggleShortcut(shortcutSwitch));

        RelativeLayout hdStbGroup = (RelativeLayout)findViewById(R.id.item_hdstb);

        // Type 2 alone shows the HD switch. Its start value comes from deviceInfo.hdStb for a
        // match, or from the stored record when editing.
        if (deviceType == 2) {
            hdStbGroup.setVisibility(View.VISIBLE);
            ImageView hdStbSwitch = (ImageView) findViewById(R.id.hdstb_switch_imageview);
            if (deviceInfo != null) {
                hdStbEnabled = deviceInfo.hdStb;
            } else if (matchedDevice != null) {
                hdStbEnabled = ((MatchRecord)(matchedDevice.device)).isHdStb();
            }
            updateSwitchImage(hdStbEnabled, hdStbSwitch);
            hdStbGroup.setOnClickListener(v -> toggleHdStb(hdStbSwitch));
        } else {
            hdStbGroup.setVisibility(View.GONE);
        }

        if (!AppConfig.isWifiRcHelpEnabled()) {
            this.findViewById(R.id.mitv_wifi_rc_help).setVisibility(View.GONE);
        }

        // Types 2, 11 and 5 hide the model-name item. For other types it gets a click handler, and
        // updateNameField sets it VISIBLE on mainland builds.
        if (deviceType == 2 || deviceType == 11 || deviceType == 5) {
            this.findViewById(R.id.save_model_name_item).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.save_model_name_item).setOnClickListener(v -> openModelNameInput());
        }

        // Positions the loading view used by showLoading in fetchMatchedDevice.
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));
    }

    /**
     * Needs matchedDevice and does nothing without it. With a place chosen it builds a name from
     * the brand and the type name, with the scene label in front unless the index is 0. Example:
     * selectedPlace 1 formats scene_name_frame with living_room, the brand and the type name.
     * selectedPlace 0 formats scene_name_frame_short with only the brand and the type. Without a
     * place, the stored name is filled in only when the field is empty, so typed text is kept.
     */
    final void updateNameField() {
        if (matchedDevice != null) {

            String defaultName = null;
            if (selectedPlace >= 0) {

                String scene = getString(SCENE_NAMES[selectedPlace]);
                String brandModelStr = "";

                DeviceType deviceType = matchedDevice.device;
                if (deviceType instanceof MatchRecord) {
                    MatchRecord mr = (MatchRecord)(deviceType);
                    brandModelStr = mr.getBrandName();
                    // A missing brand becomes "", so the name frame never prints a null.
                    if (brandModelStr == null) {
                        brandModelStr = "";
                    }
                }

                String typeStr = DeviceInfoFactory.getDeviceName(this, deviceType.getType());

                if (selectedPlace == 0) {
                    defaultName = getString(R.string.scene_name_frame_short, brandModelStr, typeStr);
                } else {
                    defaultName = getString(R.string.scene_name_frame, scene, brandModelStr, typeStr);
                }

            } else if (nameEdit.getText() == null ||
                    nameEdit.getText().toString().isEmpty()) {
                defaultName = matchedDevice.name;
            }

            if (defaultName != null) {
                nameEdit.setText(defaultName);
            }

            // Re-enables the buttons that fetchMatchedDevice disabled. Because this sits inside
            // the matchedDevice check, the buttons stay disabled until a device exists.
            bottomBtnGroup.setEnabled(true);
            bottomButton.setEnabled(true);
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);

            // Shows the record's current model name. onActivityResult calls this method again
            // after the model name changes.
            String modelName = getModelName();
            TextView modelNameSaveView = (TextView)findViewById(R.id.save_model_name);
            modelNameSaveView.setText(modelName);

            if (AppConfig.isMainland()) {
                if (matchedDevice.getKind() != 2 &&
                        matchedDevice.getKind() != 5 &&
                        matchedDevice.getKind() != 11) {

                    findViewById(R.id.save_model_name_item).setVisibility(View.VISIBLE);

                }
            }

        }

    }

    /**
     * Choosing a place replaces whatever was typed with the generated name, through
     * updateNameField.
     */
    void selectPlace(int position) {
        selectedPlace = position;
        placeAdapter.notifyDataSetChanged();

        updateNameField();
    }

    private void toggleShortcut(ImageView view) {
        shortcutEnabled = !shortcutEnabled;
        updateSwitchImage(shortcutEnabled, view);
    }

    void toggleHdStb(ImageView view) {
        hdStbEnabled = !hdStbEnabled;
        updateSwitchImage(hdStbEnabled, view);
    }

    private static void updateSwitchImage(boolean enabled, ImageView view) {
        view.setImageResource(enabled ? R.drawable.switch_normal : R.drawable.switch_disable);
        view.setContentDescription(view.getResources().getText(enabled ? R.string.on : R.string.off)); // as SettingItem's switches
    }

    /**
     * On Wi-Fi the switch flips at once. Otherwise a ConfirmDialog is shown, and the flag flips
     * only if the user confirms. Until the dialog answers, the switch shows the old state.
     */
    void toggleShareContent(final ImageView view) {
        boolean isWifi = NetworkUtils2.getNetworkState(getBaseContext()) == ConnectivityManager.TYPE_WIFI;

        if (!isWifi) {

            ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onResult(boolean confirm, boolean showTip) {
                    if (confirm) {
                        shareContentEnabled = !shareContentEnabled;
                        refreshShareSwitch(view);
                    }
                }
            };

            ConfirmDialog dlg = new ConfirmDialog(this);
            dlg.listener = confirmDialogListener;
            dlg.show();


        } else {

            shareContentEnabled = !shareContentEnabled;
            refreshShareSwitch(view);

        }

    }

    /**
     * Keeps the image and the accessibility text in step with shareContentEnabled.
     */
    void refreshShareSwitch(ImageView view) {
        view.setImageResource(
                shareContentEnabled ? R.drawable.switch_normal : R.drawable.switch_disable);
        view.setContentDescription(getText(shareContentEnabled ? R.string.on : R.string.off));
    }

    /**
     * Saves and then leaves the screen. A blank name shows a toast and returns before anything is
     * stored. Otherwise it saves the shortcut preference and trims the name. In edit mode it
     * updates the stored device. For a match it fills the record from deviceInfo and adds it. Then
     * it opens the controller or the STB lineup screen, sets RESULT_OK with the deviceId and
     * finishes. isbindStb picks the lineup screen.
     */
    private void saveDevice(boolean isbindStb) {
        // The trim test also rejects whitespace-only names. Example: "   " trims to "", which
        // shows empty_name_tip.
        if (nameEdit.getText() == null || nameEdit.getText().toString().isEmpty() || nameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.empty_name_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        NetworkUtils2.setShortcutEnabled(this, shortcutEnabled);

        if (matchedDevice != null) {

            // The old shortcut is removed first. A new one is posted only when shortcutEnabled is
            // set, so turning the switch off leaves no shortcut.
            DeviceModelManager.removeShortcut(matchedDevice);

            String innerName = nameEdit.getText().toString().trim();

            matchedDevice.name = innerName;

            if (isEdit) {

                MatchRecord mr = (MatchRecord) matchedDevice.device;

                // A user id is set only on records that carry an SSID.
                if (!TextUtils.isEmpty(mr.getWifiSsid())) {
                    mr.setUserId(NetworkUtils.getUserId());
                }

                // An add time of 0 counts as unset and becomes the current time.
                if (mr.getAddTime() == 0) {
                    mr.setAddTime(System.currentTimeMillis());
                }

                if (matchedDevice.isShared()) {
                    ShareRCManager.getInstance().shareRC(matchedDevice.toRecord(), null);
                }

                // Type 2 records store the HD switch and then notify DeviceModelManager about its
                // currentDeviceId.
                if (mr.getType() == 2) {
                    mr.setHdStb(hdStbEnabled);
                    DeviceModelManager dManager = DeviceModelManager.SingletonHolder.getInstance();
                    dManager.notifyDeviceChanged(dManager.currentDeviceId, true);
                }
                DeviceModelManager.SingletonHolder.getInstance().updateDevice(matchedDevice, false);

            } else if (deviceInfo != null) {

                RemoteInfo2 ri = deviceInfo;

                if (ri != null) {

                    // Only on mainland builds connected to Wi-Fi, a location request is started
                    // with an AddPanelCallback built from ri, its matchId and the value held in
                    // deviceId. An exception here is printed, and the save goes on.
                    if (AppConfig.isMainland() && NetworkUtils2.getNetworkState(this) == ConnectivityManager.TYPE_WIFI) {
                        try {
                            String matchId = ri.matchId;
                            String deviceId = com.xiaomi.mistatistic.sdk.f.a(XMRCApplication.getInstance().getApplicationContext());

                            AddPanelCallback addCallback = new AddPanelCallback(ri, matchId, deviceId);

                            LocationHelper.getInstance().requestLocation(false, addCallback);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // A rematch deletes the stored device it replaces, found by deviceModelId, and
                // keeps deviceInfo's createTime and userId. A new match stamps both now.
                if (deviceInfo.rematch) {
                    DeviceModelManager.SingletonHolder.getInstance().deleteDevice(DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId));
                } else {
                    deviceInfo.createTime = System.currentTimeMillis();
                    deviceInfo.userId = NetworkUtils.getUserId();
                }

                MatchRecord mr = (MatchRecord) matchedDevice.device;
                mr.setAddTime(deviceInfo.createTime);
                mr.setUserId(deviceInfo.userId);

                mr.setMatchType(deviceInfo.matchType);

                mr.setStbBindId(deviceInfo.bindDeviceId);
                mr.setMatchedCount(deviceInfo.matchedCount);
                // Existing comment covers the ordering; the other setters above likewise run
                // before addDevice so the stored record has them.
                mr.setHdStb(hdStbEnabled); // before addDevice, so the stored record includes it

                // Shares only when the device is not local-only, the switch is on and the record
                // has a matchId. Share level 0 is set before toRecord, so the shared copy carries
                // it.
                boolean shouldSend = !matchedDevice.isLocalOnly() && shareContentEnabled;
                if (shouldSend && matchedDevice != null && ((MatchRecord) matchedDevice.device).getMatchId() != null) {
                    MatchRecord matchRecord = (MatchRecord) matchedDevice.device;
                    matchRecord.setShareLevel(0);
                    ShareRCManager.getInstance().shareRC(matchedDevice.toRecord(), null);

                    ActionEvent event = new ActionEvent();
                    event.actionType = 1;
                    Analytics2.track(event);

                }

                // Added only after every record field above is set.
                DeviceModelManager.SingletonHolder.getInstance().addDevice(matchedDevice);

                // Type 2 also notifies a change for the newly added device's remoteId.
                if (mr.getType() == 2) {
                    DeviceModelManager.SingletonHolder.getInstance().notifyDeviceChanged(matchedDevice.remoteId, true);
                }

                // The match report is sent only on Wi-Fi and when the app is not in
                // offline mode.
                if (NetworkUtils2.getNetworkState(getBaseContext()) == ConnectivityManager.TYPE_WIFI && !AppConfig.isOfflineMode()) {
                    RemoteDataManager rdm = RemoteDataManager.getInstance(this);
                    int deviceType = deviceInfo.deviceType;
                    int modelId = deviceInfo.modelId;
                    // deviceInfo.vendor is the key looked up in VendorCommon.VENDOR_ARRAY to get
                    // the vendor string sent in the report.
                    String vendor = VendorCommon.VENDOR_ARRAY.get(deviceInfo.vendor);
                    String matchId = deviceInfo.matchId;

                    RemoteDataManager.DeviceReportTask task =
                            new RemoteDataManager.DeviceReportTask(rdm.appContext, deviceType, modelId, vendor, matchId);
                    // The report runs on RemoteDataManager.executor, so the save does not wait for
                    // it.
                    task.executeOnExecutor(RemoteDataManager.executor);

                }

            }

            if (shortcutEnabled) {
                // deleteLocalDevice runs 200 ms later on the main thread and calls
                // DeviceModelManager.createShortcut for matchedDevice.
                handler.postDelayed(this::deleteLocalDevice, 200);
            }


        }

        // A rematch tracks an ActionEvent with actionState 1, whether or not matchedDevice was
        // set.
        if (deviceInfo != null && deviceInfo.rematch) {
            ActionEvent event = new ActionEvent();


            event.actionState = 1;
            Analytics2.track(event);
        }

        // The next screen opens only for a new match or rematch without skipOpen. Edit mode and
        // skipOpen go straight to the result and finish. Otherwise isbindStb opens
        // LineupSelectActivity with a type 2 RemoteInfo2 whose bindDeviceId is this device's
        // remoteId, and false opens the controller.
        if (!(deviceInfo != null && !deviceInfo.skipOpen && !isEdit)) {
        } else if (isbindStb) {

            RemoteInfo2 ri = new RemoteInfo2();
            ri.deviceType = 2;
            ri.entryType = 1;

            ri.name = getResources().getString(R.string.ir_device_stb);

            ri.isUserSelect = true;
            ri.selectedIndex = 0;

            ri.selectedIndex = 0;

            if (matchedDevice != null) {
                ri.bindDeviceId = matchedDevice.remoteId;
            }

            Intent intent = new Intent(this, LineupSelectActivity.class);
            intent.putExtra("type_info", ri);

            startActivity(intent);

        } else {
            DeviceModelManager.openController(this, matchedDevice, false);
        }

        // The caller receives the saved device's remoteId under "deviceId", and it is left out
        // when no device was fetched.
        Intent data = new Intent();

        if (matchedDevice != null) {
            data.putExtra("deviceId", matchedDevice.remoteId);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * deviceInfo's matchId wins. The stored record's matchId is used only when there is no
     * deviceInfo, as in edit mode.
     */
    private String getMatchId() {
        String text = null;
        if (deviceInfo != null) {
            text = deviceInfo.matchId;
        } else if (matchedDevice != null) {
            text = ((MatchRecord) matchedDevice.device).getMatchId();
        }
        return text;
    }

    private String getBrandName() {
        String brandName = null;
        if (matchedDevice != null) {
            brandName = ((MatchRecord)(matchedDevice.device)).getBrandName();
        }
        return brandName;
    }


    /**
     * Null when no device is fetched. updateNameField writes the result straight into the
     * save_model_name view.
     */
    final String getModelName() {
        String modelName = null;
        if (matchedDevice != null) {
            modelName = ((MatchRecord)(matchedDevice.device)).getModelName();
        }
        return modelName;
    }

    /**
     * Disables the buttons and shows loading until onDeviceFetched runs. IRManager2.sendRemoteCode
     * receives vendor, type, model, brand and matchId from deviceInfo and reports back through the
     * lambda. It runs from onCreate for a new match and again from onLoadFailClick.
     */
    private void fetchMatchedDevice() {
        bottomButton.setEnabled(false);
        bottomBtnGroup.setEnabled(false);
        leftButton.setEnabled(deviceInfo.rematch); // in a rematch the left button deletes
        rightButton.setEnabled(false);
        showLoading();

        IRManager2.sendRemoteCode(deviceInfo.vendor, deviceInfo.deviceType, deviceInfo.modelId,
                deviceInfo.brand, deviceInfo.matchId, (success, device) -> onDeviceFetched(success, device));


    }

    /**
     * Starts InputModelNameActivity with request code 0, which onActivityResult matches. The model
     * and brand names are sent only when not empty. The kind is sent only when a device exists.
     */
    private void openModelNameInput() {
        Intent i = new Intent(this, InputModelNameActivity.class);
        i.putExtra("matchId", getMatchId());

        String modelName = getModelName();
        if (!TextUtils.isEmpty(modelName)) {
            i.putExtra("modelName", modelName);
        }

        String brandName = getBrandName();
        if (!TextUtils.isEmpty(brandName)) {
            i.putExtra("brandName", brandName);
        }

        if (matchedDevice != null) {
            i.putExtra("devid", matchedDevice.getKind());
        }

        startActivityForResult(i, 0);
    }

    /**
     * Request 0 with RESULT_OK and a modelName extra stores the name on the record and refreshes
     * updateNameField, which shows it. Anything else goes to super. OK results without the extra,
     * or without a device, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("modelName")) {
                String modelname = data.getStringExtra("modelName");
                if (matchedDevice != null) {
                    ((MatchRecord)(matchedDevice.device)).setModelName(modelname);
                    updateNameField();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super runs first. The match_success_back event, with device type and brand, is logged only
     * for a new, non-rematch match. Tracking errors are printed and do not stop the screen from
     * leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isEdit && !deviceInfo.rematch) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("deviceType", String.valueOf(deviceInfo.deviceType));
                params.put("brand", String.valueOf(deviceInfo.brand));
                Analytics2.trackEvent("ir", "match_success_back", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void disableShare() {

        boolean shouldSend = shareContentEnabled;
        if (shouldSend && matchedDevice != null && ((MatchRecord) matchedDevice.device).getMatchId() != null) {
            MatchRecord matchRecord = (MatchRecord) matchedDevice.device;
            matchRecord.setShareLevel(0);
            ShareRCManager.getInstance().shareRC(matchedDevice.toRecord(), null);

            ActionEvent event = new ActionEvent();
            event.actionType = 1;
            Analytics2.track(event);

        }

    }

    /**
     * Posted by saveDevice 200 ms after a save when shortcutEnabled is set. It calls
     * createShortcut for matchedDevice.
     */
    private void deleteLocalDevice() {
        DeviceModelManager.createShortcut(matchedDevice);
    }

    private void onSaveButtonClick() {
        saveDevice(false);
    }

    /**
     * true makes saveDevice continue to STB lineup selection instead of the controller.
     */
    void onBindButtonClick() {
        saveDevice(true);
    }

    void onBackClick() {
        onBackPressed();
    }

    void onSaveNameClick() {
        saveDevice(false);
    }

    private void onEditSaveClick() {
        saveDevice(false);
    }

    void showDeleteConfirmPopup() {

        View popupView = View.inflate(this,
                R.layout.popup_edit_controller, null);

        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popup.setFocusable(true);

        View frontView = popupView.findViewById(R.id.front_view);
        frontView.setVisibility(View.GONE);

        View deleteView = popupView.findViewById(R.id.delete_view);
        deleteView.setVisibility(View.VISIBLE);

        deleteView.setOnKeyListener((v, keyCode, event) -> onPopupKey(popup, keyCode, event));

        View cancel = deleteView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> dismissPopup(popup));

        View delete = deleteView.findViewById(R.id.btn_delete);
        delete.setOnClickListener(v -> deleteDevice(popup));

        TextView sub = (TextView) deleteView.findViewById(R.id.delete_sub_title);
        sub.setText(String.format(getResources().getString(R.string.delete_frame), matchedDevice.name));

        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    void onSaveShortcutClick() {
        saveDevice(false);
    }

    private void openStbLineup() {
        RemoteInfo2 ri = new RemoteInfo2();
        ri.deviceType = 2;
        ri.entryType = 1;

        ri.name = getResources().getString(R.string.ir_device_stb);

        ri.isUserSelect = true;
        ri.selectedIndex = 0;

        ri.selectedIndex = 0;

        if (matchedDevice != null) {
            ri.bindDeviceId = matchedDevice.remoteId;
        }

        Intent intent = new Intent(this, LineupSelectActivity.class);
        intent.putExtra("type_info", ri);

        startActivity(intent);
    }

    /**
     * The location callback uses only the latitude and longitude. Province, city, district and
     * places are ignored.
     */
    void requestData() {
        LocationHelper.getInstance().requestLocation(true, (ok, lat, lng, province, city, district, places) -> setLocation(lat, lng));
    }

    /**
     * Used by the rematch Delete button. It shows a full-screen, focusable popup at the bottom
     * with only its delete view visible. The subtitle names deviceInfo.name, which a rematch keeps
     * as the stored remote's name. Delete calls deleteDevice, cancel or a released back key
     * dismisses the popup.
     */
    void showDeletePopup() {
        View popupView = View.inflate(this,
                R.layout.popup_edit_controller, null);

        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popup.setFocusable(true);

        View frontView = popupView.findViewById(R.id.front_view);
        frontView.setVisibility(View.GONE);

        View deleteView = popupView.findViewById(R.id.delete_view);
        deleteView.setVisibility(View.VISIBLE);

        deleteView.setOnKeyListener((v, keyCode, event) -> onPopupKey(popup, keyCode, event));

        View cancel = deleteView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(v -> dismissPopup(popup));

        View delete = deleteView.findViewById(R.id.btn_delete);
        delete.setOnClickListener(v -> deleteDevice(popup));

        TextView sub = (TextView) deleteView.findViewById(R.id.delete_sub_title);
        sub.setText(String.format(getResources().getString(R.string.delete_frame), deviceInfo.name)); // the remote deleteDevice deletes

        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // closes the popup when the back key is released
    static boolean onPopupKey(PopupWindow popup, int keyCode, KeyEvent event) {
        // Only a released back key is consumed and closes the popup. Every other key returns false
        // and falls through to default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    static void dismissPopup(PopupWindow popup) {
        popup.dismiss();
    }

    @Override
    public void onLoadingClick() {

    }

    /**
     * The retry view reruns the device fetch with the same deviceInfo.
     */
    @Override
    public void onLoadFailClick() {
        fetchMatchedDevice();
    }

    /**
     * Dismisses before leaving, so the popup does not outlive the screen. It deletes the stored
     * device with deviceModelId, the one being rematched, and then goes back without a result.
     */
    void deleteDevice(PopupWindow popup) {
        popup.dismiss();
        DeviceModelManager.SingletonHolder.getInstance().deleteDevice(DeviceModelManager.SingletonHolder.getInstance().getDevice(deviceModelId));
        onBackPressed();
    }

    /**
     * AlertPopupWindow.ConfirmCallback. It removes matchedDevice through removeDevice with false
     * and then leaves the screen.
     */
    @Override
    public void onConfirm() {
        DeviceModelManager.SingletonHolder.getInstance().removeDevice(matchedDevice, false);
        onBackPressed();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Records a view_help_edit upload before showing the Wi-Fi help, reached only from the help
     * link on types 10000 and 10001.
     */
    private void onHelpClick() {
        Analytics2.uploadData("view_help_edit");
        UiUtils.showWifiHelp(this);
    }

    /**
     * Six fixed items. Each item and each id is just the position. The selection lives in the
     * activity's selectedPlace, so notifyDataSetChanged redraws the highlight colours.
     */
    private final class PlaceAdapter extends BaseAdapter {

        private void selectItem(int position) {
        	selectedPlace = position;
        	notifyDataSetChanged();
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            PlaceViewHolder viewHolder;

            // Recycled rows reuse the holder stored in the view tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                convertView = View.inflate(EditDeviceActivity.this, R.layout.edit_place_item, null);

                viewHolder = new PlaceViewHolder();

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.scene_name);
                viewHolder.markView = (ImageView) convertView.findViewById(R.id.icon_mark);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (PlaceViewHolder) convertView.getTag();
            }

            // The label text is set on every bind, because a recycled row may show another
            // position.
            viewHolder.nameView.setText(getString(SCENE_NAMES[position]));

            // Only the row at selectedPlace gets the selected colour. With -1 every row gets the
            // theme colour.
            if (selectedPlace == position) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.edit_text_select_color));
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            }

            return convertView;
        }

        private final class PlaceViewHolder {
            TextView nameView;
            ImageView markView;
        }
    }

}
