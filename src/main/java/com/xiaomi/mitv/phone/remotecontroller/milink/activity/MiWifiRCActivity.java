/*
 * Runs the phone remote screen for one networked TV box, chosen by the "mac" intent extra. The
 * base class builds the view through createRemoteView, and onCreate then wires the buttons, voice
 * input, the app list, the dpad mode and a video progress bar. TV power sends an infrared key
 * taken from a device saved in DeviceModelManager or from a code stored per mac after brand
 * matching; with neither, a bind list or the brand list opens instead. Mute runs in two steps: a
 * click sets a pending flag and fetches the TV level, and onVolumeChanged finishes the step when
 * the reading comes back. Per-device choices live in five SharedPreferences files, and an
 * AssistantRequestManager set up in onCreate and torn down in onDestroy feeds playback events to
 * videoInfoListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.api.AirkanVideoPlayer;
import com.evlerio.airkan.phone.api.DeviceManager;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.VideoAlbumListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.AssistantRequestManager;
import com.xiaomi.mitv.phone.assistant.request.VideoPlayingListener;
import com.xiaomi.mitv.phone.assistant.ui.dialog.AppLaunchItemClickListener;
import com.xiaomi.mitv.phone.assistant.ui.dialog.AppListPopup;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.assistant.ui.dialog.VoiceControlPopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.remote.RemoteAccessHolder;
import com.xiaomi.mitv.phone.remotecontroller.common.speech.SpeechEngineFacade;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsRecord;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.VendorRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteControllerBase;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.RemoteTouchpadMiBoxView;
import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;
import com.xiaomi.mitv.phone.remotecontroller.milink.VolumeApiClient;
import com.xiaomi.mitv.phone.remotecontroller.utils.AssistantSlogan;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceManager;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MiWifiRCActivity extends MiboxBaseRCActivity {
    /**
     * Format templates: the first takes a host in its single %s, the second takes the text and
     * then the name.
     */
    private static final String TV_POWER_TYPE_EXTRA_PLACEHOLDER = "http://%s:6095/search?action=query&queryjson=";
    private static final String QUERY_JSON_TEMPLATE = "{\"text\":\"%s\",\"action\":\"QUERY\",\"domain\":\"video\",\"name\":\"%s\"}";
    /**
     * Apart from the last two, these strings also appear as literals in onCreate, onResume and
     * fetchAssistantSlogan, so any change here has to be matched there.
     */
    public static final String OTT_EXTRA_KEY = "ott";
    public static final String TYPE_EXTRA_KEY = "type";
    public static final String PUSH_DATA_EXTRA_KEY = "mitv_push_data";
    public static final String GITV_MEDIA_ID_KEY = "gitv_media_id";
    public static final String CNTV_MEDIA_ID_KEY = "cntv_media_id";
    public static final String MEDIA_NAME_KEY = "media_name";
    public static final String MEDIA_POSTER_KEY = "media_poster";
    public static final String GITV_TOPIC_ID_KEY = "gitv_topic_id";
    public static final String CNTV_TOPIC_ID_KEY = "cntv_topic_id";
    public static final String TOPIC_NAME_KEY = "topic_name";
    public static final String INSTALL_TEMP_KEY = "install_temp";
    public static final String INSTALLED_BY_RC_KEY = "installed_by_rc";
    protected static final int REQUEST_CODE_BRAND_LIST = 10;
    private static final String TAG7 = "MiWifiRCActivity";
    /**
     * Taken from remoteControlView in onCreate; handleVoiceTouch disables it on each release and
     * enables it again 500 ms later.
     */
    View voiceButton;
    /**
     * Set from the "type" extra in onCreate and replaced by "" when missing or unreadable, so the
     * equals calls in onCreate, onConfigurationChanged and onResume never see null.
     */
    private String deviceType;
    private RemoteTouchpadMiBoxView remoteControlView;
    private SpeechEngineFacade rcDataStore;
    private long lastResumeTime;
    private Handler uiHandler;
    View tvListPopup;
    /**
     * The IR key the TV power button sends; while it is null, onTvPowerClick opens the bind list
     * or the brand list instead of sending.
     */
    IrKey tvPowerCode;
    /**
     * powerPrefs maps the connected mac to the chosen remoteId, or to -1 for the brand-matched
     * code. The other four files are keyed by deviceMac2 and hold that code's JSON, its brand, the
     * mute flag and the saved volume.
     */
    private SharedPreferences powerPrefs;
    private SharedPreferences irDataPrefs;
    private SharedPreferences brandPrefs;
    private SharedPreferences mutePrefs;
    private SharedPreferences volumePrefs;
    AppListPopup installedAppsPopup;
    VoiceControlPopup voiceControlPopup;
    /**
     * Time of the current voice press in ms; 0 means no press is under way.
     */
    long voiceDownTime;
    private float unusedScale;
    VoiceManager voiceController;
    private View progressGroup;
    private SeekBar progressBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView gestureNextButton;
    /**
     * Backing buffer of formatter; formatTime empties it before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private AssistantRequestManager requestManager;
    protected int currentPosition;
    private String unusedText = "";
    /**
     * Turns on once a stored brand-matched code exists; it adds the quick-add row to
     * PowerListAdapter and makes onBindTvItemClicked route that row to the stored code.
     */
    boolean hasTvPowerCode = false;
    /**
     * Brand shown in the quick-add row and saved beside the IR code; getKeyMapForDevice and
     * onActivityResult refresh it.
     */
    private String tvBrand = "";
    private boolean unusedFlag = false;
    /**
     * Mac from the launching intent. When it is empty or null, every preference read and write
     * keyed by it is skipped.
     */
    String deviceMac2 = "";
    /**
     * Level to restore on unmute. initDevice loads it from volumePrefs, giving -1 when there is no
     * entry and 0 when deviceMac2 is empty, and onVolumeChanged updates it.
     */
    int volume = 0;
    boolean muted = false;
    /**
     * Set before a fetch when the next reading should be stored and the TV set to 0;
     * onVolumeChanged clears it.
     */
    boolean pendingMuteToggle = false;
    /**
     * Set before a fetch when unmuting; the next reading decides between restoring the saved level
     * and muting again.
     */
    boolean pendingVolumeSync = false;
    /**
     * Created in initDevice only when a connected device exists. While it is null, both
     * sendVolumeRemote overloads do nothing, so mute clicks change nothing.
     */
    private VolumeApiClient milinkController = null;
    /**
     * The request manager holds this listener only through a WeakReference (see onCreate), so this
     * field keeps it alive as long as the activity. It shows the progress group while playing or
     * reporting progress and hides it on pause, stop or error.
     */
    private AssistantRequestManager.VideoInfoListener videoInfoListener = new AssistantRequestManager.VideoInfoListener() {
        // Formats milliseconds as minutes:seconds with two-digit seconds: 125000 ms is 125 s, that
        // is 2 minutes and 5 seconds, giving "2:05". Minutes are not folded into hours, so 3725000
        // ms gives "62:05".
        private String formatTime(int millis) {
            int totalSeconds = millis / 1000;
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60;
            // Formatter appends to formatBuilder, so the buffer is emptied first; otherwise the
            // text of earlier calls would stay in the result.
            MiWifiRCActivity.this.formatBuilder.setLength(0);
            return MiWifiRCActivity.this.formatter.format("%d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }

        @Override
        public final void onPlayStarted() {
            MiWifiRCActivity.this.progressGroup.setVisibility(View.VISIBLE);
            MiWifiRCActivity.this.gestureNextButton.invalidate();
        }

        @Override
        public final void onProgressChanged(int progress) {
            new StringBuilder("onProgressChanged, progress: ").append(progress).append(" ")
                    .append(MiWifiRCActivity.this.gestureNextButton.isShown());
            MiWifiRCActivity.this.progressGroup.setVisibility(View.VISIBLE);
            // The value is read against the max of 1000 that onCreate sets on the bar.
            MiWifiRCActivity.this.progressBar.setProgress(progress);
        }

        @Override
        public final void onPositionChanged(int position, int duration) {
            MiWifiRCActivity.this.currentPosition = position;
            MiWifiRCActivity.this.durationText.setText(formatTime(duration));
            MiWifiRCActivity.this.positionText.setText(formatTime(position));
        }

        @Override
        public final void onPlayPaused() {
            MiWifiRCActivity.this.progressGroup.setVisibility(View.GONE);
        }

        @Override
        public final void onPlayStopped() {
            MiWifiRCActivity.this.progressGroup.setVisibility(View.GONE);
        }

        @Override
        public final void onError() {
            Log.e("MiWifiRCActivity", "message");
            MiWifiRCActivity.this.progressGroup.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the overlay without removing it, so showBindTvList can show the same view again.
     */
    private void closeTvList() {
        this.tvListPopup.setVisibility(View.GONE);
    }

    private void closeTvListAfterBind() {
        this.tvListPopup.setVisibility(View.GONE);
    }

    private static void noOp() {
    }

    private void enableVoiceButton() {
        this.voiceButton.setEnabled(true);
    }

    /**
     * The modes are listed keyboard first and gesture second, so the selected index matches what
     * applyDpadMode reads: 0 shows the direction pad and any other value shows the gesture pad.
     */
    void openDpadModePopup() {
        int mode = NetworkUtils2.getWifiRcDpadMode(this.getBaseContext());
        new DpadModePopup(this.getBaseContext(), new String[] { this.getString(R.string.tv_dpad_mode_keyboard), this.getString(R.string.tv_dpad_mode_gesture) }, mode, new DpadModePopup.OnModeSelectListener() {
            @Override
            public void onModeSelected(final int selectedMode) {
                NetworkUtils2.setWifiRcDpadMode(getBaseContext(), selectedMode);
                applyDpadMode();
            }
        }).showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Passes entry 2 and the intent mac to SettingsActivityV50 as extras.
     */
    private void openSettings() {
        final Intent intent = new Intent(this, SettingsActivityV50.class);
        intent.putExtra("entry", 2);
        intent.putExtra("device_model_mac", this.deviceMac2);
        this.startActivity(intent);
    }

    private void goBack() {
        this.onBackPressed();
    }

    /**
     * Toggles the installed-apps popup: a tap while it shows dismisses it. Opening it rebuilds the
     * pages only when the package names for this mac differ from the set cached in the popup. An
     * empty or null app list gives a toast instead of the popup.
     */
    private void showInstalledAppsPopup() {
        Analytics2.logEvent("click_rc_apps");
        if (!this.installedAppsPopup.isShowing()) {
            final AppListPopup popup = this.installedAppsPopup;
            final String mac = this.deviceMac2;
            final View decorView = this.getWindow().getDecorView();
            if (!popup.isShowing()) {
                AppLocalManager.getInstance().refreshInstalled(false);
                AppLocalManager.getInstance();
                final List<AppLocalManager.AppEntry> apps = AppLocalManager.getAppList(mac);
                boolean hasApps;
                if (apps != null && apps.size() > 0) {
                    // Null entries and null package names are left out of the comparison set, and
                    // duplicates collapse.
                    final HashSet packageNames = new HashSet<>();
                    for (AppLocalManager.AppEntry app : apps) {
                        if (app != null && app.getAppPkgName() != null) {
                            packageNames.add(app.getAppPkgName());
                        }
                    }
                    // An unchanged set keeps the pages filled at the last opening, so the grids
                    // are not refilled.
                    if (packageNames.equals(popup.packageNames)) {
                        hasApps = true;
                    }
                    else {
                        // The cached set is replaced before the pages are refilled, so the next
                        // opening with the same apps skips this work.
                        popup.packageNames.clear();
                        popup.packageNames.addAll(packageNames);
                        final int size = apps.size();
                        // twelve apps per page
                        int pageCount;
                        // pageCount is size/12 rounded up: 24 apps give 2 pages and 25 give 3.
                        if (size % 12 == 0) {
                            pageCount = size / 12;
                        }
                        else {
                            pageCount = size / 12 + 1;
                        }
                        // Grid pages are only added here, never removed. Surplus pages from a
                        // longer earlier list stay in pageViews, and the pageCount given to
                        // pagerAdapter below limits what is shown.
                        if (popup.pageViews.size() < pageCount) {
                            final int missing = pageCount - popup.pageViews.size();
                            for (int n = 0; n < missing; n++) {
                                final List<GridView> pageViews = popup.pageViews;
                                final Context context = popup.context;
                                final GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.gridview_popup_install_app, null);
                                gridView.setAdapter(popup.new AppGridAdapter(context));
                                gridView.setOnItemClickListener(new AppLaunchItemClickListener(popup, context));
                                pageViews.add(gridView);
                            }
                        }
                        new StringBuilder("total:").append(size).append(",page:").append(pageCount).append(",view:")
                                .append(popup.pageViews.size());
                        // Each page shows the slice from page*12 up to min(page*12+12, size); with
                        // 25 apps, page 2 gets only index 24.
                        for (int page = 0; page < pageCount; page++) {
                            final int start = page * 12;
                            final int end = start + 12;
                            final int last = end > size ? size : end;
                            final GridView gridView = popup.pageViews.get(page);
                            ((AppListPopup.AppGridAdapter) gridView.getAdapter()).setApps(apps.subList(start, last));
                            ((AppListPopup.AppGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                        // The pager adapter and the page indicator learn the new count only after
                        // every grid has its slice.
                        popup.pagerAdapter.pageCount = pageCount;
                        popup.pagerAdapter.notifyDataSetChanged();
                        popup.updateIndicator(pageCount);
                        hasApps = true;
                    }
                }
                else {
                    hasApps = false;
                }
                if (hasApps) {
                    popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
                }
                else {
                    Toast.makeText(popup.context, R.string.popup_installed_app_no_app, Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        this.installedAppsPopup.dismiss();
    }

    /**
     * In local mode the key goes through RemoteAccessHolder to localDevice and the phone vibrates
     * here; otherwise remoteUi.handleKeyPress takes the key.
     */
    private void sendVolumeDownKey() {
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice, KeyEvent.KEYCODE_VOLUME_DOWN);
            this.remoteUi.vibrate();
        }
        else {
            this.remoteUi.handleKeyPress(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
    }

    /**
     * Same two routes as sendVolumeDownKey, for volume up.
     */
    private void sendVolumeUpKey() {
        if (isLocalMode) {
            RemoteAccessHolder.getInstance().sendKeyEvent(this, localDevice, KeyEvent.KEYCODE_VOLUME_UP);
            this.remoteUi.vibrate();
        }
        else {
            this.remoteUi.handleKeyPress(KeyEvent.KEYCODE_VOLUME_UP);
        }
    }

    /**
     * Only starts a mute toggle: it sets the flag that onVolumeChanged acts on and asks for the
     * current level.
     */
    private void toggleMute() {
        if (!this.muted) {
            this.pendingMuteToggle = true;
            this.sendVolumeRemote();
            return;
        }
        this.pendingVolumeSync = true;
        this.sendVolumeRemote();
    }

    /**
     * Returning true consumes the long press, so the click listener does not also run. The bind
     * list opens even when a power code is already set.
     */
    private boolean onLongClickTvPower() {
        this.showBindTvList(DeviceModelManager.SingletonHolder.getInstance().getRemoteDevices());
        return true;
    }

    /**
     * Same behaviour as onTvPowerClick.
     */
    private void sendTvPowerIr() {
        try {
            final IrKey irKey = this.tvPowerCode;
            if (irKey == null) {
                final List<RemoteDevice> remoteDevices = DeviceModelManager.SingletonHolder.getInstance().getRemoteDevices();
                if (remoteDevices.size() == 0) {
                    this.openTvBrandList();
                }
                else {
                    remoteDevices.size();
                    this.showBindTvList(remoteDevices);
                }
                Analytics2.logEvent("click_rc_tv_power", "ConfigTVIR");
                return;
            }
            AppConfig.getIrController().sendIr(irKey);
            Analytics2.logEvent("click_rc_tv_power", "SendTVIR");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void doNothingOnce() {
    }

    /**
     * Sets tvPowerCode from a saved device. MatchRecord devices of type 10000 or 10001 get the
     * fixed powerSecondary key of IrKeyCodes, and other MatchRecords get the "power" key parsed
     * from their JSON. A device that is not a MatchRecord, or JSON that fails to parse, leaves
     * tvPowerCode as it was. The device must be non-null.
     */
    private void applyDeviceItem(final RemoteDevice remoteDevice) {
        final DeviceType device = remoteDevice.device;
        if (device instanceof MatchRecord) {
            if (device.getType() == 10001 || device.getType() == 10000) {
                this.tvPowerCode = new IrKeyCodes().powerSecondary;
                return;
            }
            try {
                final JSONObject json = ((MatchRecord) device).toJson();
                this.tvPowerCode = VendorRemote.PARSER.parse(json).keyMap.getKey("power");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves a brand-matched code as JSON for deviceMac2, along with tvBrand, then records -1 as
     * the power choice so the next resume uses the stored code rather than a saved device. With an
     * empty deviceMac2 nothing is saved.
     */
    private void forwardKeyEvent(final IrKey irKey) {
        if (!TextUtils.isEmpty(this.deviceMac2)) {
            final String json = irKey.toJson().toString();
            this.irDataPrefs.edit().putString(this.deviceMac2, json).apply();
            this.brandPrefs.edit().putString(this.deviceMac2, this.tvBrand).apply();
            this.savePowerIndex(-1);
        }
    }

    /**
     * The overlay is inflated once and laid over the whole content area; later calls only show it
     * again. Each call builds a fresh adapter for the given list, and tapping the backdrop hides
     * the overlay.
     */
    private void showBindTvList(final List<RemoteDevice> list) {
        if (this.tvListPopup == null) {
            this.tvListPopup = this.getLayoutInflater().inflate(R.layout.bind_tv2stb_sel_popup, null);
            this.addContentView(this.tvListPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.tvListPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    closeTvList();
                }
            });
        }
        this.tvListPopup.setVisibility(View.VISIBLE);
        final ListView listView = (ListView) this.tvListPopup.findViewById(R.id.tv_list);
        final PowerListAdapter powerListAdapter = new PowerListAdapter(list);
        // Makes the last row read as adding a TV power code only.
        powerListAdapter.enableAddOnlyMode();
        listView.setAdapter(powerListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                onBindTvItemClicked(list, powerListAdapter, position);
            }
        });
    }

    /**
     * Positions follow PowerListAdapter: below list.size() are saved devices, list.size() is the
     * quick-add row when hasTvPowerCode is set, and the last row opens brand matching. With two
     * devices and a stored code, rows 0 and 1 bind a device, row 2 reuses the stored code and row
     * 3 opens the brand list.
     */
    void onBindTvItemClicked(final List<RemoteDevice> list, final PowerListAdapter powerListAdapter, final int position) {
        if (position < list.size()) {
            final int remoteId = list.get(position).remoteId;
            try {
                final RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(remoteId);
                if (device != null) {
                    // The remoteId is saved as the power choice before the code is applied, so
                    // getView marks this row on the refresh below.
                    this.savePowerIndex(remoteId);
                    this.applyDeviceItem(device);
                    Toast.makeText(this, this.getString(R.string.use_tv_power_key, device.name), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The list redraws with the arrow on its new row, and the 200 ms delay keeps it on
            // screen that long before the overlay hides.
            powerListAdapter.notifyDataSetChanged();
            this.tvListPopup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeTvListAfterBind();
                }
            }, 200L);
        }
        else if (this.hasTvPowerCode && position == list.size()) {
            // getKeyMapForDevice rereads the stored code and its brand; -1 marks the quick-add row
            // as chosen.
            this.tvPowerCode = this.getKeyMapForDevice();
            this.savePowerIndex(-1);
            this.tvListPopup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeTvListAfterQuickAdd();
                }
            }, 200L);
        }
        else {
            this.openTvBrandList();
            this.tvListPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a mute flag. It first refreshes the vibrate setting of rcController. Then, only when
     * the flag changes, it saves the new flag and the current volume for deviceMac2 and swaps the
     * mute button's icon and text.
     */
    private void broadcastConnected(final boolean muted) {
        if (this.rcController != null) {
            final RemoteKeySender rcController = this.rcController;
            rcController.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(this));
            rcController.refresh();
        }
        if (this.muted != muted) {
            this.muted = muted;
            if (!TextUtils.isEmpty(this.deviceMac2)) {
                this.mutePrefs.edit().putBoolean(this.deviceMac2, this.muted).apply();
            }
            // In the mute path of onVolumeChanged, this is the level read just before the TV was
            // set to 0.
            final int volume = this.volume;
            if (!TextUtils.isEmpty(this.deviceMac2)) {
                this.volumePrefs.edit().putInt(this.deviceMac2, volume).apply();
            }
            if (this.muted) {
                this.remoteControlView.setMuteIcon(R.drawable.btn_mute_v52_done);
                this.remoteControlView.setMuteText(R.string.already_muted);
                return;
            }
            this.remoteControlView.setMuteIcon(R.drawable.btn_ir_mute_v52);
            this.remoteControlView.setMuteText(R.string.mute);
        }
    }

    /**
     * A press starts recording through voiceController once the microphone permission is granted,
     * and a release stops it and locks the button for 500 ms. The popup is created on first use.
     * Every action returns false, so the button's own touch handling still runs.
     */
    boolean handleVoiceTouch(final MotionEvent motionEvent) {
        if (this.voiceControlPopup == null) {
            this.voiceControlPopup = new VoiceControlPopup(this, this.voiceButton);
        }
        // Masking with 0xFF keeps only the action; 0 is ACTION_DOWN and 1 is ACTION_UP, and any
        // other action falls to default.
        switch (motionEvent.getAction() & 0xFF) {
            default: {
                return false;
            }
            case 0: {
                // the recorder needs the microphone: asked first, heard from the next press on
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    return false;
                }
                Toast.makeText(this.getBaseContext(), "\u5f00\u59cb\u5f55\u5236\u8bed\u97f3", Toast.LENGTH_SHORT).show();
                if (NetworkUtils2.isVibrateEnabled(this)) {
                    ((Vibrator) this.getSystemService("vibrator")).vibrate(100L);
                }
                this.voiceControlPopup.showAnimated(this.getWindow().getDecorView(), this.voiceButton);
                this.voiceDownTime = new Date().getTime();
                if (this.voiceController != null) {
                    this.voiceController.startSendThread();
                }
                Analytics2.logEvent("voice_ctrl");
                return false;
            }
            case 1: {
                // a release with no recorded press (permission still pending) does nothing
                if (this.voiceDownTime == 0L) {
                    return false;
                }
                if (this.voiceController != null) {
                    this.voiceController.stopSendThread();
                }
                // A disabled view does not pass touches to its touch listener, so no new press
                // reaches this method until the delayed re-enable below.
                this.voiceButton.setEnabled(false);
                this.voiceControlPopup.dismiss();
                // a press shorter than 400 ms is too short to record
                if (new Date().getTime() - this.voiceDownTime < 400L) {
                    Toast.makeText(this.getBaseContext(), "\u8bf7\u6309\u4f4f\u8bed\u97f3\u952e\u8bf4\u8bdd", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this.getBaseContext(), "\u6b63\u5728\u8fdb\u884c\u8bed\u97f3\u8bc6\u522b", Toast.LENGTH_SHORT).show();
                }
                // Reset so that a later release with no recorded press is ignored by the check at
                // the top of this case.
                this.voiceDownTime = 0L;
                this.voiceButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableVoiceButton();
                    }
                }, 500L);
                return false;
            }
        }
    }

    /**
     * Binds the saved device with this remoteId as the power source, as a list row does. An
     * unknown id changes nothing, and any exception is only printed.
     */
    private void applyTvPowerById(final int remoteId) {
        try {
            final RemoteDevice remoteDevice = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(remoteId);
            if (remoteDevice != null) {
                this.savePowerIndex(remoteId);
                this.applyDeviceItem(remoteDevice);
                Toast.makeText(this, this.getString(R.string.use_tv_power_key, remoteDevice.name), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keyed by getConnectedMac(), whereas the other per-device preferences use deviceMac2. With no
     * connected mac the choice is not saved, and getDevice then returns -1.
     */
    private void savePowerIndex(final int powerIndex) {
        final String connectedMac = this.getConnectedMac();
        if (!TextUtils.isEmpty(connectedMac)) {
            this.powerPrefs.edit().putInt(connectedMac, powerIndex).apply();
        }
    }

    /**
     * Sets the TV volume; the overload without an argument fetches it instead.
     */
    final void sendVolumeRemote(final int volume) {
        if (this.milinkController != null) {
            this.milinkController.setVolume(volume);
        }
    }

    private void saveVolume(final int volume) {
        if (!TextUtils.isEmpty(this.deviceMac2)) {
            this.volumePrefs.edit().putInt(this.deviceMac2, volume).apply();
        }
    }

    /**
     * Finishes whichever step a click started, checking pendingMuteToggle first. Trace: while
     * unmuted, a click followed by a reading of 35 stores 35, sets the TV to 0 and marks muted;
     * the next click, with a reading of 0, sets the TV back to 35 and marks unmuted.
     */
    void onVolumeChanged(final int volume) {
        if (this.pendingMuteToggle) {
            this.volume = volume;
            this.pendingMuteToggle = false;
            this.sendVolumeRemote(0);
            this.broadcastConnected(true);
            return;
        }
        if (this.pendingVolumeSync) {
            this.pendingVolumeSync = false;
            // A nonzero reading while muted starts the mute step again: the next reading is stored
            // and the TV set to 0, so this click leaves the TV muted at the newer level.
            if (volume > 0) {
                this.pendingMuteToggle = true;
                this.sendVolumeRemote();
                return;
            }
            // Restores the level saved when muting; the mute icon is cleared only when that level
            // is above zero.
            this.sendVolumeRemote(this.volume);
            if (this.volume > 0) {
                this.broadcastConnected(false);
            }
        }
        else {
            // A reading with no request pending only tracks the TV. Zero means muted and anything
            // above zero means unmuted, and broadcastConnected runs only when that differs from
            // the current flag. A zero reading while muted, as the sync at initDevice gets, keeps
            // the level to restore.
            if (volume > 0 || !this.muted) {
                this.volume = volume;
            }
            if (volume > 0 && this.muted) {
                this.broadcastConnected(false);
            }
            if (volume == 0 && !this.muted) {
                this.broadcastConnected(true);
            }
        }
    }

    /**
     * Runs GetAssistantSloganTask on RemoteDataManager.executor with the "ott" extra, or -1 when
     * it is absent. On an OK result it saves data.desc through AssistantSlogan. Any other status,
     * or a reply without that field, saves nothing.
     */
    private void fetchAssistantSlogan() {
        int ott = -1;
        try {
            ott = this.getIntent().getIntExtra("ott", -1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final RemoteDataManager dataManager = RemoteDataManager.getInstance(this);
        final RemoteDataManager.DataCallback callback = new RemoteDataManager.DataCallback() {
            @Override
            public final void onData(final HttpResult.ResultCode status, final JSONObject json) {
                if (HttpResult.ResultCode.OK.equals(status)) {
                    try {
                        new StringBuilder("getAssistantSlogan: ").append(json.toString());
                        AssistantSlogan.save(json.getJSONObject("data").getString("desc"));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public final void onDataOnly(final JSONObject json) {
            }
        };
        new RemoteDataManager.GetAssistantSloganTask(dataManager.appContext, callback, ott)
                .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
    }

    /**
     * Voice is shown as enabled only when AppConfig.isMainlandChinaRegion() is true and the
     * connected device has flags 1 or VoiceManager.isFatalCode accepts its port. A VoiceManager is
     * still created whenever the region check passes, and it is initialised with the device
     * address when a device is connected.
     */
    private void setUpVoiceButton() {
        if (!AppConfig.isMainlandChinaRegion()) {
            this.remoteControlView.setVoiceEnabled(false);
        }
        else {
            final ParcelDeviceData connectedDevice = this.getConnectedDevice();
            if (connectedDevice != null && (connectedDevice.flags == 1 || VoiceManager.isFatalCode(connectedDevice.port))) {
                this.remoteControlView.setVoiceEnabled(true);
            }
            else {
                this.remoteControlView.setVoiceEnabled(false);
            }
            this.voiceController = new VoiceManager();
            if (connectedDevice != null) {
                final VoiceManager voiceController = this.voiceController;
                this.getBaseContext();
                voiceController.init(connectedDevice.address);
            }
            // The touch listener returns false, so the view's own handling runs too. The empty
            // click listener makes the button clickable, and a clickable view keeps getting the
            // rest of a gesture after its down, which handleVoiceTouch needs to see the release.
            this.voiceButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return handleVoiceTouch(motionEvent);
                }
            });
            this.voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                }
            });
        }
    }

    /**
     * Reached from the second action bar button. The chosen index is saved with setWifiRcDpadMode
     * before applyDpadMode reads it back.
     */
    private void showDpadModePopup() {
        int mode = NetworkUtils2.getWifiRcDpadMode(this.getBaseContext());
        new DpadModePopup(this.getBaseContext(), new String[] { this.getString(R.string.tv_dpad_mode_keyboard), this.getString(R.string.tv_dpad_mode_gesture) }, mode, new DpadModePopup.OnModeSelectListener() {
            @Override
            public void onModeSelected(final int selectedMode) {
                NetworkUtils2.setWifiRcDpadMode(getBaseContext(), selectedMode);
                applyDpadMode();
            }
        }).showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Exactly one of the two pads is visible at a time.
     */
    final void applyDpadMode() {
        if (NetworkUtils2.getWifiRcDpadMode(this.getBaseContext()) == 0) {
            this.remoteControlView.gesturePad.setVisibility(View.GONE);
            this.remoteControlView.directionPad.setVisibility(View.VISIBLE);
        }
        else {
            this.remoteControlView.gesturePad.setVisibility(View.VISIBLE);
            this.remoteControlView.directionPad.setVisibility(View.GONE);
        }
    }

    private IrKey getTvPowerCode() {
        return this.tvPowerCode;
    }

    /**
     * Sends the chosen power code over infrared. Without a code it opens the brand list when no
     * remote devices are saved, or the bind list otherwise, and logs ConfigTVIR instead of
     * SendTVIR. Exceptions are printed and dropped.
     */
    private void onTvPowerClick() {
        try {
            final IrKey irKey = this.tvPowerCode;
            if (irKey == null) {
                final List<RemoteDevice> remoteDevices = DeviceModelManager.SingletonHolder.getInstance().getRemoteDevices();
                if (remoteDevices.size() == 0) {
                    this.openTvBrandList();
                }
                else {
                    remoteDevices.size();
                    this.showBindTvList(remoteDevices);
                }
                Analytics2.logEvent("click_rc_tv_power", "ConfigTVIR");
                return;
            }
            AppConfig.getIrController().sendIr(irKey);
            Analytics2.logEvent("click_rc_tv_power", "SendTVIR");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens brand matching limited to TV power codes. onActivityResult checks the request code
     * REQUEST_CODE_BRAND_LIST.
     */
    final void openTvBrandList() {
        final RemoteInfo2 remoteInfo2 = new RemoteInfo2();
        remoteInfo2.brandId = 1;
        remoteInfo2.brand = this.getResources().getString(R.string.tv);
        remoteInfo2.isDefault = true;
        final Intent intent = new Intent(this, BrandListActivity.class);
        intent.putExtra("type_info", remoteInfo2);
        intent.putExtra("only_match_tv_power", true);
        this.startActivityForResult(intent, REQUEST_CODE_BRAND_LIST);
    }

    /**
     * Returns the saved power choice for the connected mac: a remoteId from DeviceModelManager, or
     * -1 when the brand-matched code is chosen, nothing is saved or no mac is connected.
     */
    private int getDevice() {
        final String connectedMac = this.getConnectedMac();
        return !TextUtils.isEmpty(connectedMac) ? this.powerPrefs.getInt(connectedMac, -1) : -1;
    }

    /**
     * Reads the brand-matched power code for deviceMac2. It returns null when deviceMac2 is empty,
     * no code is stored or the JSON fails to parse. When deviceMac2 is set, it also replaces
     * tvBrand with the stored brand, or with "" when none is stored.
     */
    final IrKey getKeyMapForDevice() {
        IrKey irKey = null;
        if (!TextUtils.isEmpty(this.deviceMac2)) {
            try {
                final String string = this.irDataPrefs.getString(this.deviceMac2, "");
                this.tvBrand = this.brandPrefs.getString(this.deviceMac2, "");
                if (string.length() > 0) {
                    irKey = IrKey.parse(new JSONObject(string));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return irKey;
    }

    /**
     * Callers set a pending flag first so that onVolumeChanged knows which step the reading
     * completes.
     */
    final void sendVolumeRemote() {
        if (this.milinkController != null) {
            this.milinkController.fetchVolume();
        }
    }

    /**
     * The mute button's handler: when unmuted it starts the mute step, and when muted the unmute
     * step; both finish in onVolumeChanged.
     */
    void toggleMuteOnClick() {
        if (!this.muted) {
            this.pendingMuteToggle = true;
            this.sendVolumeRemote();
            return;
        }
        this.pendingVolumeSync = true;
        this.sendVolumeRemote();
    }

    private void saveMuted() {
        if (!TextUtils.isEmpty(this.deviceMac2)) {
            this.mutePrefs.edit().putBoolean(this.deviceMac2, this.muted).apply();
        }
    }

    private boolean loadMuted() {
        return !TextUtils.isEmpty(this.deviceMac2) && this.mutePrefs.getBoolean(this.deviceMac2, false);
    }

    /**
     * Saved volume for deviceMac2: 0 when deviceMac2 is empty, -1 when nothing was saved.
     */
    private int OnPower() {
        return TextUtils.isEmpty(this.deviceMac2) ? 0 : this.volumePrefs.getInt(this.deviceMac2, -1);
    }

    /**
     * The same two steps open broadcastConnected.
     */
    private void refreshFeedback() {
        if (this.rcController != null) {
            final RemoteKeySender rcController = this.rcController;
            rcController.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(this));
            rcController.refresh();
        }
    }

    private void closeTvListAfterQuickAdd() {
        this.tvListPopup.setVisibility(View.GONE);
    }

    /**
     * After the base class handles the change, the request manager refreshes when connected, or is
     * otherwise marked disconnected.
     */
    @Override
    public final void onDeviceChanged(final String deviceId) {
        super.onDeviceChanged(deviceId);
        if (this.isConnected()) {
            this.requestManager.refresh();
            return;
        }
        this.requestManager.connected = false;
    }

    @Override
    public final RemoteControllerBase createRemoteView() {
        this.remoteControlView = RemoteTouchpadMiBoxView.create(this, this.irSender);
        return this.remoteControlView;
    }

    @Override
    public final boolean isVoiceSupported() {
        return true;
    }

    /**
     * Sets up voice, screenshot availability, the saved power choice and the volume client for the
     * connected device. Without a connected device, screenshots are turned off and no
     * VolumeApiClient is made, so mute does nothing.
     */
    @Override
    protected final void initDevice() {
        final boolean b = true;
        final int defaultVolume = 0;
        if (!AppConfig.isMainlandChinaRegion()) {
            this.remoteControlView.setVoiceEnabled(false);
        }
        else {
            final ParcelDeviceData connectedDevice = this.getConnectedDevice();
            if (connectedDevice != null && (connectedDevice.flags == 1 || VoiceManager.isFatalCode(connectedDevice.port))) {
                this.remoteControlView.setVoiceEnabled(true);
            }
            else {
                this.remoteControlView.setVoiceEnabled(false);
            }
            this.voiceController = new VoiceManager();
            if (connectedDevice != null) {
                final VoiceManager voiceController = this.voiceController;
                this.getBaseContext();
                voiceController.init(connectedDevice.address);
            }
            this.voiceButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return handleVoiceTouch(motionEvent);
                }
            });
            this.voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                }
            });
        }
        final ParcelDeviceData connectedDevice2 = this.getConnectedDevice();
        if (connectedDevice2 == null) {
            this.remoteControlView.screenshotEnabled = false;
            this.remoteControlView.screenshotButton.setEnabled(false);
        }
        else if (!this.remoteControlView.titleUseDevice && (connectedDevice2.port == 204 || connectedDevice2.port == 601)) {
            this.remoteControlView.screenshotEnabled = false;
            this.remoteControlView.screenshotButton.setEnabled(false);
        }
        try {
            // A saved remoteId takes its power code from that device. At -1 the code is left to
            // onResume, which loads the brand-matched code.
            final int device = this.getDevice();
            if (device >= 0) {
                this.applyDeviceItem(DeviceModelManager.SingletonHolder.getInstance().findDeviceById(device));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (connectedDevice2 != null) {
            // Restores the last mute flag and level for this mac before the first reading, so
            // onVolumeChanged compares against them.
            this.muted = TextUtils.isEmpty(this.deviceMac2) || !this.mutePrefs.getBoolean(this.deviceMac2, false) ? false : b;
            this.volume = !TextUtils.isEmpty(this.deviceMac2) ? this.volumePrefs.getInt(this.deviceMac2, -1) : defaultVolume;
            // This first fetch is the sync that the no-pending branch of onVolumeChanged handles.
            this.milinkController = new VolumeApiClient(this, connectedDevice2.address, connectedDevice2.token, new MiWifiVolumeListener(this));
            this.sendVolumeRemote();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("MiWifiRCActivity", "onActivityResult resultCode" + resultCode);
        // Accepts only RESULT_OK for REQUEST_CODE_BRAND_LIST with data. A missing or empty code, or bad
        // JSON, leaves the current code unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BRAND_LIST && intent != null) {
            final String powerIrData = intent.getStringExtra("tv_power_irdata");
            if (!TextUtils.isEmpty(powerIrData)) {
                try {
                    // A parsed code becomes current at once, and hasTvPowerCode turns on, which
                    // adds the quick-add row to the bind list.
                    this.tvPowerCode = IrKey.parse(new JSONObject(powerIrData));
                    this.hasTvPowerCode = true;
                    final String brand = intent.getStringExtra("tv_brand");
                    if (brand != null) {
                        this.tvBrand = brand;
                    }
                    // Saves the code and brand under deviceMac2 and sets the power choice to -1,
                    // so onResume keeps this code instead of a saved device.
                    this.forwardKeyEvent(this.tvPowerCode);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * A visible bind list takes the first back press. Otherwise the activity closes with the
     * activity_none_enter and activity_none_exit animations.
     */
    @Override
    public void onBackPressed() {
        if (this.tvListPopup != null && this.tvListPopup.getVisibility() == View.VISIBLE) {
            this.tvListPopup.setVisibility(View.GONE);
            return;
        }
        this.finish();
        this.overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. With rotation enabled and a device
     * type other than "_adb._airkan.", turning to landscape hands over to RCProjectActivity for
     * the connected mac and closes this screen.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (NetworkUtils2.isRotationEnabled(this) && this.getResources().getConfiguration().orientation == 2 && !this.deviceType.equals("_adb._airkan.")) {
            final Intent intent = new Intent(this, RCProjectActivity.class);
            intent.putExtra("mac", this.getConnectedMac());
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Cleared on each creation; onResume and onActivityResult turn it on when a stored code
        // exists.
        this.hasTvPowerCode = false;
        this.deviceMac2 = this.getIntent().getStringExtra("mac");
        // Marks this device's remoteId as current; onDestroy sets it back to -1.
        final RemoteDevice milinkDevice = DeviceModelManager.SingletonHolder.getInstance().findMilinkDevice(this.deviceMac2);
        if (milinkDevice != null) {
            NetworkUtils2.setCurrentRemoteId(this.getBaseContext(), milinkDevice.remoteId);
        }
        this.uiHandler = new Handler();
        // Mode 0 is Context.MODE_PRIVATE for all five files.
        this.powerPrefs = this.getSharedPreferences("milink_tvpower", 0);
        this.irDataPrefs = this.getSharedPreferences("milink_tvpower_irdata", 0);
        this.brandPrefs = this.getSharedPreferences("milink_tvpower_tvbrand", 0);
        this.mutePrefs = this.getSharedPreferences("milink_volume_mute", 0);
        this.volumePrefs = this.getSharedPreferences("milink_volume", 0);
        try {
            this.deviceType = this.getIntent().getStringExtra("type");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (this.deviceType == null) {
            this.deviceType = "";
        }
        // Same landscape handover as onConfigurationChanged, for a screen created already in
        // landscape. finish() only schedules the close, so the setup below still runs and
        // onDestroy finds requestManager and the popup in place.
        if (NetworkUtils2.isRotationEnabled(this) && this.getResources().getConfiguration().orientation == 2 && !this.deviceType.equals("_adb._airkan.")) {
            final Intent intent = new Intent(this, RCProjectActivity.class);
            intent.putExtra("mac", this.getConnectedMac());
            this.startActivity(intent);
            this.finish();
        }
        // remoteControlView is assigned in createRemoteView() and must already exist here, because every
        // view lookup below depends on it.
        this.voiceButton = this.remoteControlView.voiceButton;
        // Visible only when the app config enables IR functions; onResume also calls
        // setTvPowerVisible from the platform id.
        if (AppConfig.isShowIrFunction()) {
            this.remoteControlView.tvPowerButton.setVisibility(View.VISIBLE);
        }
        else {
            this.remoteControlView.tvPowerButton.setVisibility(View.GONE);
        }
        this.remoteControlView.tvPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onTvPowerClick();
            }
        });
        this.remoteControlView.tvPowerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                return onLongClickTvPower();
            }
        });
        this.remoteControlView.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                toggleMuteOnClick();
            }
        });
        this.remoteControlView.volumeIncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendVolumeUpKey();
            }
        });
        this.remoteControlView.volumeDecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendVolumeDownKey();
            }
        });
        // Hidden when AppConfig.isMainlandChinaRegion() is false, matching initDevice, which
        // disables voice in that case.
        if (!AppConfig.isMainlandChinaRegion()) {
            this.remoteControlView.voiceButton.setVisibility(View.GONE);
        }
        this.remoteControlView.applicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showInstalledAppsPopup();
            }
        });
        this.disableActionDivider();
        this.setActionBarColor(R.color.white_100_percent); // a light bar, as the grey back and dark title need
        this.setBackIcon(R.drawable.btn_back_grey_v5);
        this.setTitleColor(R.color.black_60_percent);
        this.setDarkImmerseStatusBar();
        final View viewById = this.mBaseActionBar.findViewById(R.id.btn_back);
        if (viewById != null) {
            viewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    goBack();
                }
            });
        }
        // The first action opens settings and the second opens the dpad mode popup.
        this.setAction(R.string.my_setting, R.drawable.btn_more_v5, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openSettings();
            }
        });
        this.setAction2(R.string.ctrl_mode_setting, R.drawable.ic_titlebar_mode, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showDpadModePopup();
            }
        });
        // The request manager starts in this order: the status receiver is registered, a
        // DeviceManager is created with the manager as its second argument and opened, the video
        // player is built on that device manager, and the manager refreshes. onDestroy undoes
        // these steps.
        this.installedAppsPopup = new AppListPopup(this);
        this.requestManager = new AssistantRequestManager(this.getApplicationContext());
        final AssistantRequestManager manager = this.requestManager;
        manager.statusWatcher.receiver.register();
        manager.deviceManager = new DeviceManager(manager.context, manager);
        manager.deviceManager.open();
        manager.videoPlayer = new AirkanVideoPlayer("com.xiaomi.mitv.phone.tvassistant", manager.deviceManager, new VideoPlayingListener(manager));
        manager.refresh();
        final AssistantRequestManager listenerOwner = this.requestManager;
        final AssistantRequestManager.VideoInfoListener listener = this.videoInfoListener;
        new StringBuilder("registOnVideoInfoListener").append(listener);
        listenerOwner.videoInfoListeners.add(new WeakReference(listener));
        new StringBuilder("added ,  size: ").append(listenerOwner.videoInfoListeners.size());
        this.progressGroup = this.findViewById(R.id.video_playing_progressbar_group);
        this.positionText = (TextView) this.findViewById(R.id.rc_gesture_video_position_textview);
        this.durationText = (TextView) this.findViewById(R.id.rc_gesture_video_duration_textview);
        this.gestureNextButton = (ImageView) this.findViewById(R.id.rc_gesture_next_button);
        // The bar is looked up inside progressGroup, and its changes go to the manager's
        // seekBarListener.
        this.progressBar = (SeekBar) this.progressGroup.findViewById(R.id.rc_gesture_video_playing_progressbar);
        this.progressBar.setOnSeekBarChangeListener(this.requestManager.seekBarListener);
        this.progressBar.setMax(1000);
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        // Applies the saved dpad mode once at creation; later changes come from the mode popup.
        this.applyDpadMode();
    }

    /**
     * Only a granted screenshot permission is acted on: remoteControlView.takeScreenshot runs at
     * that point.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RemoteTouchpadMiBoxView.SCREENSHOT_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.remoteControlView.takeScreenshot();
        }
    }

    /**
     * Undoes what onCreate and initDevice set up. The current remote id goes back to -1, app icons
     * and grid pages are dropped and the voice manager is released. The request manager is
     * unregistered, its pending messages of what 2 are removed, it is marked disconnected and
     * released, and its device manager is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkUtils2.setCurrentRemoteId(this.getBaseContext(), -1);
        if (this.installedAppsPopup != null) {
            final AppListPopup popup = this.installedAppsPopup;
            AppIconMapper.IconCache.getInstance();
            AppIconMapper.IconCache.clearCache();
            popup.pageViews.clear();
        }
        if (this.voiceController != null) {
            this.voiceController.release();
            this.voiceController = null;
        }
        final AssistantRequestManager manager = this.requestManager;
        manager.statusWatcher.receiver.unregister();
        manager.handler.removeMessages(2);
        manager.connected = false;
        manager.released = true;
        manager.deviceManager.close();
    }

    /**
     * A new intent for a different mac, compared without case, closes this screen and starts the
     * intent again through the application object. For the same mac or no mac nothing changes, and
     * since setIntent is not called, getIntent() in onResume still returns the first intent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("mac")) {
            final String mac = intent.getStringExtra("mac");
            if (mac != null && !mac.equalsIgnoreCase(this.deviceMac2)) {
                this.finish();
                XMRCApplication.getInstance().startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        String mediaId = null;
        super.onResume();
        // 4 lets the sensor rotate the screen, 1 locks it to portrait
        if (NetworkUtils2.isRotationEnabled(this) && !this.deviceType.equals("_adb._airkan.") && this.getRequestedOrientation() != 4) {
            this.setRequestedOrientation(4);
        }
        else if ((!NetworkUtils2.isRotationEnabled(this) || this.deviceType.equals("_adb._airkan.")) && this.getRequestedOrientation() != 1) {
            this.setRequestedOrientation(1);
        }
        this.lastResumeTime = System.currentTimeMillis();
        // Reread from the launching intent on each resume.
        this.deviceMac2 = this.getIntent().getStringExtra("mac");
        final RemoteDevice milinkDevice = DeviceModelManager.SingletonHolder.getInstance().findMilinkDevice(this.deviceMac2);
        if (milinkDevice != null) {
            final DeviceInfo deviceInfo = (DeviceInfo) milinkDevice.device;
            final AnalyticsRecord analyticsRecord = new AnalyticsRecord();
            analyticsRecord.deviceInfo = deviceInfo;
            Analytics2.logRecord(analyticsRecord);
            new StringBuilder("Is milink device saved: ").append(deviceInfo.discovered).append(", + is device online: ").append(deviceInfo.connected);
            if (deviceInfo != null && deviceInfo.platformId != null) {
                Analytics2.logEvent("platform_id", deviceInfo.platformId);
            }
            // A device that is connected but not yet saved is stored with the current time as its
            // record time, and a toast reports it.
            if (!deviceInfo.discovered && deviceInfo.connected) {
                milinkDevice.setRecordTime(System.currentTimeMillis());
                DeviceModelManager.SingletonHolder.getInstance().saveDevice(milinkDevice, true);
                Toast.makeText(this, R.string.milink_device_rc_saved, Toast.LENGTH_SHORT).show();
                Analytics2.logEvent("save_device");
            }
            try {
                // A platformId from 200 to 299 with an IR emitter shows TV power in place of mute,
                // and any other value shows mute. A null or non-numeric platformId throws here and
                // leaves both as they were.
                platformId = Integer.parseInt(deviceInfo.platformId);
                if (platformId >= 200 && platformId < 300 && AppConfig.getIrController().hasIrEmitter()) {
                    this.remoteControlView.setTvPowerVisible(true);
                    this.remoteControlView.setMuteVisible(false);
                }
                else {
                    this.remoteControlView.setTvPowerVisible(false);
                    this.remoteControlView.setMuteVisible(true);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The extra is a JSON string whose "mitv_push_data" object names either a media item
            // or a topic; optString gives "" for missing keys.
            final String stringExtra = this.getIntent().getStringExtra("mitv_push_data");
            if (stringExtra != null) {
                final int operator = deviceInfo.operator;
                try {
                    final JSONObject pushData = new JSONObject(stringExtra).optJSONObject("mitv_push_data");
                    if (pushData != null) {
                        final String cntvMediaId = pushData.optString("cntv_media_id");
                        final String gitvMediaId = pushData.optString("gitv_media_id");
                        final String mediaName = pushData.optString("media_name");
                        final String mediaPoster = pushData.optString("media_poster");
                        final String gitvTopicId = pushData.optString("gitv_topic_id");
                        String topicId = pushData.optString("cntv_topic_id");
                        final String topicName = pushData.optString("topic_name");
                        // Operator 0 reads the cntv ids and operator 1 the gitv ids. A media id
                        // with a name opens VideoDetailActivity; failing that, a topic id with a
                        // name opens VideoAlbumListActivity.
                        if (operator == 0) {
                            mediaId = cntvMediaId;
                        }
                        else if (operator == 1) {
                            topicId = gitvTopicId;
                            mediaId = gitvMediaId;
                        }
                        else {
                            topicId = null;
                        }
                        if (!mediaId.isEmpty() && !mediaName.isEmpty()) {
                            final Intent intent = new Intent(this, VideoDetailActivity.class);
                            intent.putExtra("mediaID", mediaId);
                            intent.putExtra("name", mediaName);
                            if (mediaPoster != null) {
                                intent.putExtra("poster", mediaPoster);
                            }
                            this.startActivity(intent);
                        }
                        else if (!topicId.isEmpty() && !topicName.isEmpty()) {
                            final Intent intent = new Intent(this, VideoAlbumListActivity.class);
                            intent.putExtra("topicId", topicId);
                            intent.putExtra("topicName", topicName);
                            this.startActivity(intent);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Removed after handling, parse failures included, so later resumes do not open
                // the same screen again.
                this.getIntent().removeExtra("mitv_push_data");
            }
        }
        String mode;
        if (AppConfig.getIrController().hasIrEmitter()) {
            mode = "P";
        }
        else {
            mode = "O";
        }
        // The logged value joins the emitter letter with T or O from isKeyAllowed: an emitter and
        // an allowed key give "PT", and no emitter with a refused key gives "OO".
        Analytics2.logEvent("use_wifi_rc", this.isKeyAllowed(platformId) ? mode + "T" : mode + "O");
        // The stored power code is reloaded on every resume; a TV picked in the list (a saved index)
        // keeps its code. hasTvPowerCode only ever turns on here and is never cleared.
        final IrKey storedCode = this.getKeyMapForDevice();
        if (this.getDevice() < 0) {
            this.tvPowerCode = storedCode;
        }
        if (storedCode != null) {
            this.hasTvPowerCode = true;
        }
    }

    /**
     * Back from a screen whose player played on the TV (My videos) and took the TV's playback (the client service keeps
     * the last registered video callback): a new player of the remote takes it, so the playback shows here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.requestManager.videoPlayer = new AirkanVideoPlayer("com.xiaomi.mitv.phone.tvassistant", this.requestManager.deviceManager,
                new VideoPlayingListener(this.requestManager));
        this.requestManager.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // show the window over the lock screen
        if (NetworkUtils2.isShowWhenLocked(this)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            return;
        }
        // 524288 is the value of WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, so this clears
        // what the branch above adds, and the flag follows the setting on every start.
        this.getWindow().clearFlags(524288);
    }

    /**
     * Rows of the bind list: one per saved device, then a quick-add row for the stored
     * brand-matched code when hasTvPowerCode is set, then one row for adding a new code. The
     * current choice from getDevice gets the arrow and the highlight color: the device with that
     * remoteId, or the quick-add row when the choice is -1.
     */
    final class PowerListAdapter extends BaseAdapter {
        boolean addOnlyMode = false;
        private final List<RemoteDevice> items;

        PowerListAdapter(final List<RemoteDevice> items) {
            this.items = items;
        }

        private void enableAddOnlyMode() {
            this.addOnlyMode = true;
        }

        @Override
        public final int getCount() {
            // For example, three devices and a stored code give 3 + 1 + 1 = 5 rows.
            int n = this.items.size();
            if (hasTvPowerCode) {
                ++n;
            }
            return n + 1;
        }

        @Override
        public final Object getItem(final int position) {
            // Rows carry no item or id; onBindTvItemClicked works from the position alone.
            return null;
        }

        @Override
        public final long getItemId(final int position) {
            return 0L;
        }

        @Override
        public final View getView(final int position, View inflate, final ViewGroup viewGroup) {
            PowerItemHolder tag;
            if (inflate == null) {
                inflate = MiWifiRCActivity.this.getLayoutInflater().inflate(R.layout.popup_menu_item, null);
                tag = new PowerItemHolder();
                tag.nameText = (TextView) inflate.findViewById(co.ralderia.sensy.R.id.text);
                tag.checkArrow = inflate.findViewById(R.id.current_focus_arrow);
                inflate.setTag(tag);
            }
            else {
                tag = (PowerItemHolder) inflate.getTag();
            }
            // A recycled row may still carry the highlight, so its color and arrow are reset
            // before the row is filled.
            tag.nameText.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.main_theme_text_color));
            tag.checkArrow.setVisibility(View.INVISIBLE);
            // Read for each row, so a choice saved through savePowerIndex shows after
            // notifyDataSetChanged.
            final int device = getDevice();
            if (position < this.items.size()) {
                final RemoteDevice remoteDevice = this.items.get(position);
                tag.nameText.setText(remoteDevice.name);
                if (remoteDevice.remoteId == device) {
                    tag.checkArrow.setVisibility(View.VISIBLE);
                    tag.nameText.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.v5_orange_color));
                }
            }
            else if (hasTvPowerCode && position == this.items.size()) {
                if (device == -1) {
                    tag.checkArrow.setVisibility(View.VISIBLE);
                    tag.nameText.setTextColor(MiWifiRCActivity.this.getResources().getColor(R.color.v5_orange_color));
                }
                tag.nameText.setText(MiWifiRCActivity.this.getResources().getString(R.string.quick_add_tv_power, tvBrand));
            }
            else if (this.addOnlyMode) {
                tag.nameText.setText(R.string.add_new_tv_power_only);
            }
            else {
                tag.nameText.setText(R.string.add_new_tv);
            }
            return inflate;
        }
    }

    /**
     * View holder stored as the row's tag, so getView skips findViewById on recycled rows.
     */
    static final class PowerItemHolder {
        TextView nameText;
        View checkArrow;
    }
}
