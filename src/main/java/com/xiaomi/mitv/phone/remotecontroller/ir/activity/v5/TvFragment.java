/*
 * Drives the TV page of a combined TV and set-top-box remote: it binds the layout's buttons to the
 * IR remote's key names, sends presses through the base fragment, and switches between a button
 * d-pad and a gesture pad. setupKeys runs once the view and remoteModel exist; it enables each
 * button the remote supports and hands every leftover key name to the extra-keys popup. Fix mode
 * is entered from an activity result and left through isInteractive, btnClick or the box flows;
 * while it is on, each button opens the key-matching screen for its key. The box button binds or
 * opens a set-top box through a popup and the host CombinedTvStbActivity, and onStart may load an
 * ad that is shown only in mainland China on Wi-Fi.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.SingletonHolder;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TaggedImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TaggedTextView;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BaseIRRCActivityV3.ButtonBinding;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.BindStbPopup;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPadPopup;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.GesturePadV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.NumKeyPopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.util.List;

/**
 * Fragment for the TV page, hosted only by CombinedTvStbActivity, whose tvDevice, pager and
 * refreshPages it reads or calls through casts. It also listens for global layout passes so it can
 * fit the d-pad into the space left under the upper buttons.
 */
public final class TvFragment extends RemoteControlFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "TvFragment";

    /**
     * Request code for the box brand list; onActivityResult binds a box only for this code with a
     * RESULT_OK (-1) result.
     */
    private static final int REQUEST_CODE_DEVICE = 1234;

    private NumKeyPopup numberPad;
    private ExtraKeyPadPopup extraKeysPad;
    /**
     * When true, tapping a bound button opens the key-matching screen for its key instead of
     * sending it, and every bound button is enabled and tagged with an edit icon.
     */
    boolean fixMode;
    private View directionPad;
    public GesturePadV5 gesturePad;
    private ExtraKeyPad extraKeyPad;
    /**
     * Key names of the IR remote; updateButton removes each key that has its own button, so what
     * remains feeds the extra-keys pad.
     */
    private List<String> extraKeys;

    View adGroup;
    TextView adSubtitle;
    private TextView adSummary;
    private TextView adDetail;
    AdInfo adInfo;

    private View rootView;
    /**
     * Bottom edge of the root's visible rect at the last d-pad fit; starts at 0, so the first
     * layout pass always fits the pad.
     */
    private int lastVisibleBottom;
    /** The box popup's callback, kept while the panel lives: the popup holds it weakly. */
    private BindStbPopup.SelectCallback stbSelectCallback;

    /**
     * Stores the ad and shows it only in mainland China on Wi-Fi, when an ad is present and not
     * recently shown; every other case hides the ad group. Each time the ad is shown it logs a
     * VIEW event. The subtitle is preferred over the title; if both are empty, the text view keeps
     * its previous text.
     */
    void bindAd(AdInfo ad) {
        adInfo = ad;
        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI) {
            if (adInfo != null && AdUtils.getInstance().isNotRecentlyShown("")) {
                AdUtils.trackEvent(adInfo, "VIEW");
                adGroup.setVisibility(View.VISIBLE);
                if (adInfo.getSubTitle() != null && adInfo.getSubTitle().length() > 0) {
                    adSubtitle.setText(adInfo.getSubTitle());
                } else if (adInfo.getTitle() != null && adInfo.getTitle().length() > 0) {
                    adSubtitle.setText(adInfo.getTitle());
                }
                adGroup.setOnClickListener(TvFragmentAdClickRelay.create(this));
            } else {
                adGroup.setVisibility(View.GONE);
            }
        } else {
            adGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as bindAd, but using the stored adInfo and folding all conditions
     * into one test.
     */
    private void showAd() {
        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI
                && adInfo != null && AdUtils.getInstance().isNotRecentlyShown("")) {
            AdUtils.trackEvent(adInfo, "VIEW");
            adGroup.setVisibility(View.VISIBLE);
            if (adInfo.getSubTitle() != null && adInfo.getSubTitle().length() > 0) {
                adSubtitle.setText(adInfo.getSubTitle());
            } else if (adInfo.getTitle() != null && adInfo.getTitle().length() > 0) {
                adSubtitle.setText(adInfo.getTitle());
            }
            adGroup.setOnClickListener(TvFragmentAdClickRelay.create(this));
        } else {
            adGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an ad load with TvFragmentAdListener as the receiver, but only in mainland China on
     * Wi-Fi. If the ad was shown recently it hides the group instead. Off Wi-Fi or outside the
     * region, the group's visibility is left unchanged.
     */
    private void loadAd() {
        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI) {
            if (AdUtils.getInstance().isNotRecentlyShown("")) {
                AdDataLoader.loadAdInfo("", false, new TvFragmentAdListener(this));
            } else {
                adGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after onCreateView, since it uses getView(), remoteModel and extraKeyPad. extraKeys
     * is fetched first because each updateButton call removes its key from that list.
     */
    private void setupKeys() {
        extraKeys = remoteModel.getIrRemote().getKeyNames();

        updateButton(new ButtonBinding(R.id.btn_power, "power"));
        updateButton(new ButtonBinding(R.id.btn_source, "input"));
        updateButton(new ButtonBinding(R.id.btn_menu, "menu"));
        updateButton(new ButtonBinding(R.id.btn_mute, "mute"));
        updateButton(new ButtonBinding(R.id.btn_home, "home"));
        updateButton(new ButtonBinding(R.id.btn_back, "back"));

        updateButton(new ButtonBinding(R.id.btn_channel_up, "ch+"));
        updateButton(new ButtonBinding(R.id.btn_channel_down, "ch-"));
        updateButton(new ButtonBinding(R.id.btn_volume_up, "vol+"));
        updateButton(new ButtonBinding(R.id.btn_volume_down, "vol-"));

        updateButton(new ButtonBinding(R.id.btn_dpad_up, "up"));
        updateButton(new ButtonBinding(R.id.btn_dpad_down, "down"));
        updateButton(new ButtonBinding(R.id.btn_dpad_left, "left"));
        updateButton(new ButtonBinding(R.id.btn_dpad_right, "right"));
        updateButton(new ButtonBinding(R.id.btn_ok, "ok"));

        updateButton(new ButtonBinding(R.id.btn_ir_num_0, "0"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_1, "1"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_2, "2"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_3, "3"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_4, "4"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_5, "5"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_6, "6"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_7, "7"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_8, "8"));
        updateButton(new ButtonBinding(R.id.btn_ir_num_9, "9"));
        // The number pad button is not bound to a key, so it is enabled here only when the remote
        // supports the key "0".
        updateButton(new ButtonBinding(R.id.btn_ir_channels, "channel_digit_change"));
        if (remoteModel.supportsKey("0")) {
            View view = getView().findViewById(R.id.btn_num);
            if (view != null) view.setEnabled(true);
        }

        // By this point every fixed button's key has been removed from extraKeys, so the pad lists
        // only keys without a dedicated button. A click sends the key name through
        // notifyKeyPressed.
        if (extraKeys != null && extraKeys.size() > 0) {
            extraKeyPad.setExtraKeys(extraKeys);
            extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.OnExtraKeyClickListener() {
                @Override
                public void onKeyClick(String key) {
                    notifyKeyPressed(key);
                }
            });
        }

        // Power is enabled unconditionally after the bindings, overriding the supportsKey result
        // that updateButton set for it.
        View view = getView().findViewById(R.id.btn_power);
        view.setEnabled(true);
    }

    @Override
    protected void updateButton(ButtonBinding binding) {
        buttonInfos.put(binding.viewId, binding);

        extraKeys.remove(binding.key);

        View view = getView().findViewById(binding.viewId);
        if (view != null) {
            if (fixMode) {
                view.setEnabled(true);
            } else {
                view.setEnabled(remoteModel.supportsKey(binding.key));
            }
        }
    }

    /**
     * Tags or untags every bound button with the edit icon. For a ViewGroup, the loop keeps the
     * last TaggedImageView child it meets. Entering fix mode sets the pick-a-key title and forces
     * the direction pad visible, so the d-pad buttons can be picked. Leaving it re-runs
     * applyDpadMode and setupKeys, which restores the per-key enabled states and the remote's name
     * as the title.
     */
    void setFixMode(boolean fix) {
        fixMode = fix;

        for (Integer id : getButtonIds()) {
            View view = getView().findViewById(id);
            if (view == null) continue;

            TaggedImageView imageView = null;
            if (view instanceof TaggedImageView) {
                imageView = (TaggedImageView) view;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                    imageView = ((ViewGroup) view).getChildAt(i) instanceof TaggedImageView ?
                            (TaggedImageView) ((ViewGroup) view).getChildAt(i) : imageView;
                }
            } else if (view instanceof TaggedTextView) {
                TaggedTextView textView = (TaggedTextView) view;
                if (fixMode) {
                    textView.setDrawableTag(R.drawable.ic_match_button_edit);
                    view.setEnabled(true);
                } else {
                    textView.setDrawableTag(0);
                }
            }

            if (imageView != null) {
                if (fixMode) {
                    imageView.setDrawableTag(R.drawable.ic_match_button_edit);
                    view.setEnabled(true);
                } else {
                    imageView.setDrawableTag(0);
                }
            }
        }

        if (fixMode) {
            getActivity().setTitle(R.string.choose_key_to_fix);
            if (directionPad.getVisibility() != View.VISIBLE) {
                directionPad.setVisibility(View.VISIBLE);
                gesturePad.setVisibility(View.INVISIBLE);
            }
        } else {
            applyDpadMode();
            setupKeys();
            if (remoteModel != null) getActivity().setTitle(remoteModel.name);
        }
    }

    @Override
    public boolean isInteractive() {
        if (fixMode) {
            setFixMode(false);
            return true;
        }
        if (extraKeysPad.isShowing()) {
            extraKeysPad.dismiss();
            return true;
        }
        if (numberPad.isShowing()) {
            numberPad.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        new StringBuilder("onKeyDown ").append(keyCode).append(", repeat=").append(event.getRepeatCount());
        Context context = getContext();
        if (context != null && NetworkUtils2.isVolumeEnabled(context)) {
            String key = null;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                key = "vol-";
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                key = "vol+";
            }

            if (key != null) {
                if (event.getRepeatCount() % 4 == 0) {
                    notifyKeyPressed(key);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void btnClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btn_num:
                    if (!fixMode) {
                        numberPad.show(getActivity());
                    }
                    return;
                case R.id.btn_extra_keys:
                    if (!fixMode) {
                        extraKeysPad.show(getActivity());
                    }
                    return;
                case R.id.btn_stb:
                    if (!fixMode) {
                        setFixKeyTitle();
                    }
                    return;
            }

            if (fixMode) {
                setFixMode(false);
                ButtonBinding binding = getButtonInfo(id);
                if (binding != null) {
                    Log.e(TAG, "goto edit key " + binding.key);

                    Intent intent = new Intent(getActivity(), MatchIRActivityV52.class);
                    intent.putExtra("device_model_id", remoteModel.remoteId);
                    intent.putExtra("key_name", binding.key);
                    intent.putExtra("fix_key", true);
                    startActivity(intent);
                }
            } else {
                pressButton(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same edit path as btnClick's fix-mode branch: leaves fix mode, then opens the key-matching
     * screen for the button's key.
     */
    private void editKey(int id) {
        setFixMode(false);
        ButtonBinding binding = getButtonInfo(id);
        if (binding != null) {
            Log.e(TAG, "goto edit key " + binding.key);

            Intent intent = new Intent(getActivity(), MatchIRActivityV52.class);
            intent.putExtra("device_model_id", remoteModel.remoteId);
            intent.putExtra("key_name", binding.key);
            intent.putExtra("fix_key", true);
            startActivity(intent);
        }
    }

    void sendKey(String key) {
        notifyKeyPressed(key);
    }

    /**
     * Binds both ways: the TV's record stores the box's id and the box's record stores the TV's
     * id. Both devices are then saved. Both device records must be MatchRecord instances for the
     * casts to succeed.
     */
    private void saveStbDevice(RemoteDevice stbDevice) {
        new StringBuilder().append("stbDeviceModel.getId() = ").append(stbDevice.remoteId);
        ((MatchRecord) remoteModel.device).setStbBindId(stbDevice.remoteId);
        ((MatchRecord) stbDevice.device).setStbBindId(remoteModel.remoteId);
        SingletonHolder.getInstance().updateDevice(stbDevice, false);
        SingletonHolder.getInstance().updateDevice(remoteModel, false);
    }

    /**
     * Handles the box button. With no box, or a box that is neither a self-launching kind nor
     * shown as a second page, it opens the bind popup. A self-launching kind is launched directly.
     * Otherwise the pager moves to page 1 with animation.
     */
    public void setFixKeyTitle() {
        if (fixMode) setFixMode(false);

        CombinedTvStbActivity activity = (CombinedTvStbActivity) getActivity();
        RemoteDevice stbDevice = activity.stbDevice;

        // Kinds 12 and 10001 are boxes that open their own remote
        if (stbDevice == null || !(activity.hasTwoPages()
                || stbDevice.getKind() == 12
                || stbDevice.getKind() == 10001)) {
            updateMoreFlagVisibility();
        } else {
            if (stbDevice.getKind() == 12
                    || stbDevice.getKind() == 10001) {
                DeviceModelManager.launchDevice(getContext(), stbDevice, false);
            } else {
                if (activity.hasTwoPages()) activity.pager.setCurrentItem(1, true);
            }
        }
    }

    /**
     * Shows the bind popup over the favorite devices, with the currently bound box id passed as
     * the selection. Callback indexes map as follows: below the list size picks that device,
     * exactly the size opens the box brand list, and anything above opens the set-top-box lineup.
     * For example, with 3 favorites, 0 to 2 pick a device, 3 adds a box and 4 opens the lineup.
     */
    public void updateMoreFlagVisibility() {
        if (fixMode) setFixMode(false);

        final List<RemoteDevice> devices = SingletonHolder.getInstance().getFavoriteDevices();

        countKeyPress("");
        int selected = ((MatchRecord)remoteModel.device).getStbBindId();
        new BindStbPopup(getContext(), devices, selected, stbSelectCallback = new BindStbPopup.SelectCallback() {
            @Override
            public void onSelected(int index) {
                if (index < devices.size()) {
                    RemoteDevice device = devices.get(index);
                    saveStbDevice(device);

                    if (device.getKind() != 12
                            && device.getKind() != 10001) {
                        ((CombinedTvStbActivity) getActivity()).refreshPages(1);
                    } else {
                        DeviceModelManager.launchDevice(getContext(), device, false);
                        ((CombinedTvStbActivity) getActivity()).refreshPages(-1);
                    }
                } else if (index == devices.size()) {
                    openBoxBrandList();
                } else {
                    openStbLineup();
                }
            }
        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Same popup and index mapping as updateMoreFlagVisibility, but for a given device list and
     * without leaving fix mode or counting a key press.
     */
    private void showDeviceSelector(final List<RemoteDevice> devices) {
        int selected = ((MatchRecord)remoteModel.device).getStbBindId();
        new BindStbPopup(getContext(), devices, selected, stbSelectCallback = new BindStbPopup.SelectCallback() {
            @Override
            public void onSelected(int index) {
                if (index < devices.size()) {
                    RemoteDevice device = devices.get(index);
                    saveStbDevice(device);

                    if (device.getKind() != 12
                            && device.getKind() != 10001) {
                        ((CombinedTvStbActivity) getActivity()).refreshPages(1);
                    } else {
                        DeviceModelManager.launchDevice(getContext(), device, false);
                        ((CombinedTvStbActivity) getActivity()).refreshPages(-1);
                    }
                } else if (index == devices.size()) {
                    openBoxBrandList();
                } else {
                    openStbLineup();
                }
            }
        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Index 0 of the options is the button d-pad and index 1 the gesture pad, matching the stored
     * mode that applyDpadMode reads. A selection is saved first and then applied at once.
     */
    private void showDpadModeDialog() {
        if (fixMode) setFixMode(false);
        countKeyPress("sel_dpad_mode");
        int mode = NetworkUtils2.getTvDpadMode(getContext());
        new DpadModePopup(getContext(), new String[] {
                getString(R.string.tv_dpad_mode_keyboard),
                getString(R.string.tv_dpad_mode_gesture),
        }, mode, new DpadModePopup.OnModeSelectListener() {
            @Override
            public void onModeSelected(int selected) {
                NetworkUtils2.setTvDpadMode(getContext(), selected);
                applyDpadMode();
            }
        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);

    }

    /**
     * Opens the lineup screen for a set-top box. needLocation is set only in mainland China.
     */
    private void openStbLineup() {
        countKeyPress("");
        RemoteInfo2 mRemoteInfo = new RemoteInfo2();
        mRemoteInfo.brandId = 2;
        mRemoteInfo.rawId = 1;
        mRemoteInfo.brand = getResources().getString(R.string.ir_device_stb);
        mRemoteInfo.needLocation = AppConfig.isMainlandChinaRegion();
        mRemoteInfo.flags = 0;
        mRemoteInfo.flags = 0;
        mRemoteInfo.bindDeviceId = remoteModel.remoteId; // the TV the saved box is bound to (EditDeviceActivity)
        Intent intent = new Intent(getActivity(), LineupSelectActivity.class);
        intent.putExtra("type_info", mRemoteInfo);
        startActivity(intent);
    }

    /**
     * Passes this TV's id as localId. The screen is started from the host activity with
     * REQUEST_CODE_DEVICE, the code onActivityResult checks for.
     */
    private void openBoxBrandList() {
        countKeyPress("add_box");
        RemoteInfo2 mRemoteInfo = new RemoteInfo2();
        mRemoteInfo.rawId = 10;
        mRemoteInfo.brandId = 12;
        mRemoteInfo.brand = getResources().getString(R.string.ir_device_box);
        mRemoteInfo.localId = remoteModel.remoteId;

        Intent intent = new Intent(getActivity(), BrandListActivity.class);
        intent.putExtra("type_info", mRemoteInfo);
        getActivity().startActivityForResult(intent, REQUEST_CODE_DEVICE);

    }

    /**
     * Mode 0 shows the button d-pad and any other value shows the gesture pad. The hidden one is
     * made INVISIBLE rather than GONE, so the layout keeps its space. The mode is logged to
     * analytics on every call.
     */
    public void applyDpadMode() {
        int mode = NetworkUtils2.getTvDpadMode(getContext());
        if (mode == 0) {
            directionPad.setVisibility(View.VISIBLE);
            gesturePad.setVisibility(View.INVISIBLE);
        } else {
            directionPad.setVisibility(View.INVISIBLE);
            gesturePad.setVisibility(View.VISIBLE);
        }
        Analytics2.trackDpadMode("", "dpad_mode", mode);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The view and remoteModel were set in onCreateView, so the key bindings can be applied
        // here.
        super.onActivityCreated(savedInstanceState);
        setupKeys();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult : ").append(requestCode).append(", resultCode = ").append(resultCode);
        // Any result other than a RESULT_OK box pick is handled here. An "action" extra of
        // "fix_keys" enters fix mode, and any other action value is ignored. Data without an
        // action goes to the base class.
        if (resultCode != -1 || requestCode != REQUEST_CODE_DEVICE) {
            if (data != null && data.hasExtra("action")) {
                if ("fix_keys".equals(data.getStringExtra("action"))) {
                    setFixMode(true);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        if (data != null && data.hasExtra("deviceId")) {
            int deviceId = data.getIntExtra("deviceId", -1);

            // Unlike saveStbDevice, this stores only the TV-side link to the returned box id. The
            // page refresh is skipped when the fragment is detached.
            if (deviceId != -1) {
                ((MatchRecord)remoteModel.device).setStbBindId(deviceId);

                SingletonHolder.getInstance().updateDevice(remoteModel, false);

                if (getActivity() != null) {
                    ((CombinedTvStbActivity) getActivity()).refreshPages(-1);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the popups before anything else, because extraKeyPad is the extra-keys popup's
        // content view, which setupKeys later fills.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_tv_fragment_new, container, false);
        rootView = root;
        fragmentName = "";

        extraKeysPad = new ExtraKeyPadPopup(getActivity());
        extraKeyPad = (ExtraKeyPad) extraKeysPad.contentView;
        numberPad = new NumKeyPopup(getActivity());
        directionPad = root.findViewById(R.id.direction_pad);
        gesturePad = (GesturePadV5) root.findViewById(R.id.gesture_pad);
        gesturePad.setTip2Visibility(View.GONE);
        // Gesture directions and Enter are turned into btnClick calls with the matching d-pad
        // button views. Gestures therefore follow the same fix-mode and key-sending path as taps.
        gesturePad.setOnGestureEventListener(new GesturePad.GestureListener() {
            @Override
            public void onGestureBegin() {

            }

            @Override
            public void onGestureDirection(int key) {
                switch (key) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        TvFragment.this.btnClick(root.findViewById(R.id.btn_dpad_up));
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        TvFragment.this.btnClick(root.findViewById(R.id.btn_dpad_down));
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        TvFragment.this.btnClick(root.findViewById(R.id.btn_dpad_left));
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        TvFragment.this.btnClick(root.findViewById(R.id.btn_dpad_right));
                        break;
                }
            }

            @Override
            public void onGestureEnter(int keycode) {
                if (keycode == KeyEvent.KEYCODE_ENTER) {
                    TvFragment.this.btnClick(root.findViewById(R.id.btn_ok));
                }
            }

            @Override
            public void onGestureEnd() {
            }
        });

        // The d-pad and OK buttons get their edit tag centred; these casts require the layout to
        // use TaggedImageView for them.
        TaggedImageView view = root.findViewById(R.id.btn_dpad_up);
        view.setTagCenter(true);
        view = root.findViewById(R.id.btn_dpad_down);
        view.setTagCenter(true);
        view = root.findViewById(R.id.btn_dpad_left);
        view.setTagCenter(true);
        view = root.findViewById(R.id.btn_dpad_right);
        view.setTagCenter(true);
        view = root.findViewById(R.id.btn_ok);
        view.setTagCenter(true);

        adGroup = root.findViewById(R.id.adv_group);
        adSubtitle = (TextView) root.findViewById(R.id.adv_subtitle);
        adDetail = (TextView) root.findViewById(R.id.adv_detail);

        // Runs before remoteModel is set, since it reads only the stored d-pad mode.
        applyDpadMode();

        remoteModel = ((CombinedTvStbActivity) getActivity()).tvDevice;

        AppConfig.isChinaOrIndia();

        try {
            // The listener is removed in onDestroyView; failures in either call are ignored.
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } catch (Exception e) {
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        try {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
        }
        super.onDestroyView();

    }

    @Override
    public void onGlobalLayout() {
        try {
            Rect rect = new Rect();
            rootView.getGlobalVisibleRect(rect);
            if (lastVisibleBottom != rect.bottom) {
                lastVisibleBottom = rect.bottom;
                View dpadGroup = rootView.findViewById(R.id.dpad_group);
                View vLine3 = rootView.findViewById(co.ralderia.sensy.R.id.line3);

                // Center the d-pad below line3, shrinking it when it does not fit
                int parentBottom = rootView.getHeight();
                int freeSpace = parentBottom - vLine3.getBottom();
                int viewHeight = dpadGroup.getMeasuredHeight();
                if (freeSpace > viewHeight) {
                    dpadGroup.setScaleX(1);
                    dpadGroup.setScaleY(1);
                    dpadGroup.setY(vLine3.getBottom() + (freeSpace - viewHeight) / 2);
                } else {

                    float scale = (float)freeSpace / viewHeight;
                    dpadGroup.setScaleX(scale);
                    dpadGroup.setScaleY(scale);
                    dpadGroup.setY(vLine3.getBottom() + (freeSpace - viewHeight) / 2);
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (fixMode) {
            CombinedTvStbActivity mActivity = (CombinedTvStbActivity) getActivity();
            if (mActivity.getCurrentPage() == this) mActivity.setTitle(R.string.choose_key_to_fix);
        } else {
            if (remoteModel != null) {
                String title = remoteModel.name;
                CombinedTvStbActivity mActivity = (CombinedTvStbActivity) getActivity();
                if (mActivity.getCurrentPage() == this) mActivity.setTitle(title);
            }
        }

        if (AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == ConnectivityManager.TYPE_WIFI) {
            if (AdUtils.getInstance().isNotRecentlyShown("")) {
                AdDataLoader.loadAdInfo("", false, new TvFragmentAdListener(this));
            } else {
                adGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the stored ad and the host activity to AdUtils' click handling.
     */
    void openAdDetail() {
        new StringBuilder("").append(adInfo).append("context = ").append(getActivity());
        AdUtils.getInstance().onAdClick(getActivity(), adInfo);
    }
}
