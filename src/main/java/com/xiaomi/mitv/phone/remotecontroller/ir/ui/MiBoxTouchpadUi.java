/*
 * Builds a touchpad remote screen: it inflates a layout of labelled buttons, a gesture pad and
 * volume keys, and hands those views to the base class through the overridden getters. Pad
 * gestures become key down, repeat and up calls, and the pad's slide start and end fade the main
 * buttons out and back in. Keys sent locally go out as IR codes looked up in an IrKeyCodes table.
 * Screenshots of the connected device go through ScreenShotUtils, and the result returns to
 * handleScreenshotResult, which keeps the path and shows a time popup. Titles are posted through
 * delayHandler to setPlayInfoTitle, which either sets the text or flips it in, and titleUseDevice
 * links the title logic to the screenshot checks.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.flip.FlipAnimation;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.event.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup.StateListener;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

/**
 * The constructor is private, so instances come only from the static create factory, which passes
 * the hosting activity and the IR key table straight through.
 */
public final class MiBoxTouchpadUi extends RemoteControllerBase {

    /**
     * setTitleWithAnimation sets plain text for MODE_ONE and MODE_TWO and flips for any other
     * value, such as 0 or MODE_THREE. MODE_ONE also sizes the one-element arrays in
     * setControlsAlpha, and MODE_TWO is the divisor for the flip height.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_THREE = 3;
    private static final int MODE_TWO = 2;
    private static final String TAG6 = "TouchpadMiBoxUIV3";
    private LPImageView backButton;
    /**
     * Stays null until the first successful screenshot result or an ensurePopup call builds it,
     * and is then reused. showTimePopup dereferences it without a check, so it must only run after
     * the popup exists.
     */
    PopupWindow screenshotPopup;
    private GesturePad gesturePad;
    private TextButtonWidget homeButton;
    /**
     * Written only by setVoiceButtonVisible. milinkListener reads it to decide whether the voice
     * button comes back after the input popup closes.
     */
    private boolean connected = false;
    /**
     * Only enableVoice and milinkListener write this flag, and both set it to true.
     */
    boolean voiceEnabled = false;
    /**
     * Starts true. setScreenshotEnabled changes it together with the screenshot button's enabled
     * state.
     */
    boolean screenshotEnabled = true;
   
    private FrameLayout overlayContainer;
   
    private TextButtonWidget menuButton;
    private TextButtonWidget muteButton;
    private TextButtonWidget applicationButton;
    private LPImageView volumeDownButton;
    private LPImageView volumeUpButton;
    /**
     * Holds the gesture type from the last onGestureStart, or -1 when no key-up is owed.
     */
    private int pendingGesture = -1;
    private IrKeyCodes keyMap;
    private ViewGroup rootView;
    private TextButtonWidget searchButton;
    private View titleView;
    private TextButtonWidget tvPowerButton;
    TextView titleText;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so posted
     * runnables run there.
     */
    Handler uiHandler = new Handler();
    String screenshotPath = null;
    /**
     * Returned from getConnection. While the input popup is shown, the voice button, back button
     * and gesture pad are hidden. INVISIBLE keeps their layout space, so nothing shifts when they
     * return.
     */
    private StateListener milinkListener = new StateListener() {
        @Override
        public final void onStateChanged(boolean shown) {
            if (shown) {
                MiBoxTouchpadUi.this.voiceButton.setVisibility(View.INVISIBLE);
                MiBoxTouchpadUi.this.backButton.setVisibility(View.INVISIBLE);
                MiBoxTouchpadUi.this.gesturePad.setVisibility(View.INVISIBLE);
            } else {
                // The voice button is restored only if setVoiceButtonVisible last recorded true.
                // Otherwise it stays INVISIBLE.
                if (MiBoxTouchpadUi.this.connected) {
                    MiBoxTouchpadUi.this.voiceButton.setVisibility(View.VISIBLE);
                }
                if (MiBoxTouchpadUi.this.voiceEnabled) {
                    MiBoxTouchpadUi.this.voiceEnabled = true;
                    MiBoxTouchpadUi.this.voiceButton.setEnabled(true);
                }
                MiBoxTouchpadUi.this.backButton.setVisibility(View.VISIBLE);
                MiBoxTouchpadUi.this.gesturePad.setVisibility(View.VISIBLE);
            }
        }
    };
    private TextButtonWidget powerButton;
    private TextButtonWidget screenshotButton;
    TextButtonWidget voiceButton;
    private String title;
    /**
     * Re-armed by setTitleWithAnimation before each flip and cleared by setTitleIfVisible, so each
     * flip changes the text at most once.
     */
    boolean titleFirstShow = true;
    private Handler delayHandler = new Handler();
    /**
     * Starts true. Each flip sets it to whether the mode was 0. takeScreenshot and
     * captureScreenshot read it to skip the port check.
     */
    boolean titleUseDevice = true;
    MilinkActivity milinkActivity;
    
    /**
     * The views must be found in rootView before any listener or getter uses them. Every field set
     * below is read without null checks later on.
     */
    private MiBoxTouchpadUi(MilinkActivity activity, IrKeyCodes ir_keys) {
        super(activity);
        milinkActivity = activity;
        keyMap = ir_keys;
        // The layout is inflated with no parent, and the field keeps the view with id
        // rc_gesture_root, not the layout's top view.
        this.rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.activity_external_rc_gesture_mibox_rc_v2, null).findViewById(R.id.rc_gesture_root);
        activity.disableActionDivider();
        milinkActivity .setAction(-1, -1, SettingsClickListener.create(this));
        this.titleView = milinkActivity.getTitleView();
              // Both fields hold the same title view returned by the activity.
              this.titleText = milinkActivity.getTitleView();
        
        this.powerButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
        this.powerButton.setIconResId(R.drawable.btn_ir_power_v52);
        this.powerButton.setText(R.string.power);
        this.powerButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        ((LPImageView) this.powerButton.getIconView()).setIrLongClickable(false);
        this.tvPowerButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_tvpower_textbuttonwidget);
        this.tvPowerButton.setIconResId(R.drawable.btn_ir_tvpower_v52);
        this.tvPowerButton.setText(R.string.tv_power);
        this.tvPowerButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        this.tvPowerButton.setVisibility(View.VISIBLE);
        ((LPImageView) this.tvPowerButton.getIconView()).setIrLongClickable(false);
        this.muteButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_mute_textbuttonwidget);
        this.muteButton.setIconResId(R.drawable.btn_ir_mute_v52);
        this.muteButton.setText(R.string.mute);
        this.muteButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        // Mute starts GONE while TV power starts visible; setMuteVisible and setTvPowerVisible
        // switch between VISIBLE and GONE.
        this.muteButton.setVisibility(View.GONE);
        this.menuButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
        this.menuButton.setIconResId(R.drawable.btn_ir_menu_v52);
        this.menuButton.setText(R.string.menu);
        this.menuButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        this.screenshotButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_screenshot_textbuttonwidget);
        this.screenshotButton.setIconResId(R.drawable.btn_screenshot_v5);
        this.screenshotButton.setText(R.string.screenshot);
        this.screenshotButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        this.screenshotButton.setOnClickListener(ScreenshotClickListener.create(this));
        this.homeButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
        this.homeButton.setIconResId(R.drawable.btn_ir_home_v52);
        this.homeButton.setText(R.string.home_zhuye);
        this.homeButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        ((LPImageView) this.homeButton.getIconView()).setIrLongClickable(false);
        this.voiceButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_gesture_voice_button);
        this.voiceButton.setIconResId(R.drawable.btn_voice_v5);
        this.voiceButton.setText(R.string.voice);
        this.voiceButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        
        this.searchButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_search_textbuttonwidget);
        this.searchButton.setIconResId(R.drawable.btn_ir_search_v52);
        this.searchButton.setText(R.string.search);
        this.searchButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        this.applicationButton = (TextButtonWidget) this.rootView.findViewById(R.id.rc_mibox_v3_application_textbuttonwidget);
        this.applicationButton.setIconResId(R.drawable.btn_ir_application_v52);
        this.applicationButton.setText(R.string.application);
        this.applicationButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
        this.volumeUpButton = (LPImageView) this.rootView.findViewById(R.id.btn_volume_up);
        this.volumeDownButton = (LPImageView) this.rootView.findViewById(R.id.btn_volume_down);
       
        this.backButton = (LPImageView) this.rootView.findViewById(R.id.rc_gesture_back_button);
        this.gesturePad = (GesturePad) this.rootView.findViewById(R.id.rc_gesture_gesturepad);
        this.gesturePad.setSlideLongPressInterval(50);
        this.gesturePad.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        // The pad hides the five main buttons for the length of a slide and restores them when the
        // slide ends.
        this.gesturePad.setGesturePadListener(new GesturePad.SlideListener() {
            @Override
            public final void onSlideStart() {
                MiBoxTouchpadUi.this.setControlsAlpha(false);
            }

            @Override
            public final void onSlideEnd() {
                MiBoxTouchpadUi.this.setControlsAlpha(true);
            }
        });
        // A gesture sends key down on start, key press on each repeat and one key up on end.
        this.gesturePad.setOnGestureEventListener(new GesturePad.GestureEventListener() {
            @Override
            public final void onGestureStart(int type) {
                MiBoxTouchpadUi.this.handleKeyDown(type);
                // Recorded after the key-down so that onGestureEnd can send the matching key-up.
                MiBoxTouchpadUi.this.pendingGesture = type;
            }

            @Override
            public final void onGestureRepeat(int type) {
                MiBoxTouchpadUi.this.handleKeyPress(type);
            }

            @Override
            public final void onGestureEnd() {
                // The reset to -1 makes a second end, or an end with no start, send nothing. A
                // cancel leaves the stored type in place, so its key-up goes out at the next
                // onGestureEnd.
                if (MiBoxTouchpadUi.this.pendingGesture != -1) {
                    MiBoxTouchpadUi.this.handleKeyUp(MiBoxTouchpadUi.this.pendingGesture);
                    MiBoxTouchpadUi.this.pendingGesture = -1;
                }
            }

            @Override
            public final void onGestureCancel() {
            }
        });
    }

    // Sends the IR code mapped to the given key code when IR is available.
    @Override
	protected final void sendLocalKey(int keycode) {
    	// Returns without sending anything when IR is not available or no key table was given.
    	if(!AppConfig.getInstance().isIrAvailable()||keyMap==null) {
    		return;
    	}
    	IrKey key = null;
        // Codes not listed here leave key null and nothing is sent. For example, KEYCODE_DPAD_LEFT
        // (21) picks leftKey, and KEYCODE_POWER uses the table's powerSecondary entry.
        switch (keycode) {
            case KeyEvent.KEYCODE_HOME /*3*/:
                key = keyMap.homeKey;
                break;
            case KeyEvent.KEYCODE_BACK /*4*/:
                key = keyMap.backKey;
                break;
            case KeyEvent.KEYCODE_DPAD_UP /*19*/:
                key = keyMap.upKey;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
                key = keyMap.downKey;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
                key = keyMap.leftKey;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
                key = keyMap.rightKey;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP /*24*/:
                key = keyMap.volAddKey;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN /*25*/:
                key = keyMap.volSubKey;
                break;
            case KeyEvent.KEYCODE_POWER /*26*/:
                key = keyMap.powerSecondary;
                break;
            case KeyEvent.KEYCODE_ENTER /*66*/:
                key = keyMap.okKey;
                break;
            case KeyEvent.KEYCODE_MENU /*82*/:
                key = keyMap.menuKey;
                break;
        }
        // A listed code whose table entry is null is also skipped.
        if (key != null) {
            AppConfig.getInstance().sendIrKey(key);
        }
    
    
    }
    /**
     * Formats the current time in 12-hour form with one of two fixed prefixes, then shows the
     * screenshot popup. For hour 15 and minute 7 it gives the second prefix and "3:07". Hour 12
     * keeps 12 with the second prefix, and hour 0 stays 0 with the first prefix.
     */
    void showTimePopup() {
        Time time = new Time();
        time.setToNow();
        int min = time.minute;
        int hour = time.hour;
        // screenshotPopup must already be built, which handleScreenshotResult does before it posts
        // the runnable that leads here.
        TextView t = (TextView) this.screenshotPopup.getContentView().findViewById(R.id.title_time_text);
        String ts = "\u4e0a\u5348";
        if (hour >= 12) {
            if (hour > 12) {
                hour -= 12;
            }
            ts = "\u4e0b\u5348";
        }
        // Minutes below 10 get a leading zero, so 5 becomes "05". Hours are not padded.
        t.setText(ts + hour + ":" + (min < 10 ? "0" + min : String.valueOf(min)));
        // The popup is not shown once the activity is finishing. It is placed at the top centre of
        // the decor view.
        if (!this.milinkActivity.isFinishing()) {
            this.screenshotPopup.showAtLocation(this.milinkActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Does nothing until a successful result has stored a path. Otherwise it opens
     * ScreenShotPictureActivity with the path under the "path" extra and closes the popup if it is
     * showing.
     */
    void openScreenshotPicture() {
        if (this.screenshotPath != null) {
            Intent intent = new Intent();
            intent.setClass(this.milinkActivity, ScreenShotPictureActivity.class);
            intent.putExtra("path", this.screenshotPath);
            this.milinkActivity.startActivity(intent);
            if (this.screenshotPopup != null && this.screenshotPopup.isShowing()) {
                this.screenshotPopup.dismiss();
            }
        }
    }

    /**
     * Shows the failure toast and records a stat event with result 1.
     */
    void reportScreenshotFailure() {
        Toast.makeText(this.milinkActivity, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
        StatEvent event = new StatEvent();
        event.result = 1;
        Analytics2.dispatch(event);
    }

    /**
     * Shows the same toast as reportScreenshotFailure but records no stat event.
     */
    void showScreenshotFailedToast() {
        Toast.makeText(this.milinkActivity, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order: the flag, a connected device, not the "_adb._airkan." device, a
     * non-null address, then the platform test. Returns silently when the flag is false or no
     * device is connected.
     */
    void takeScreenshot() {
        if (this.screenshotEnabled) {
            ParcelDeviceData deviceData = this.milinkActivity.getConnectedDevice();
            if (deviceData != null) {
                // A null device name counts as a non-adb device and goes on to capture.
                if (deviceData.deviceName == null || !deviceData.deviceName.equals("_adb._airkan.")) {
                    Toast.makeText(this.milinkActivity, R.string.screenshoting, Toast.LENGTH_SHORT).show();
                    // The device is fetched again here. A missing device or address gives the
                    // check-connection toast and a stat result of 1.
                    if (this.milinkActivity.getConnectedDevice() == null || this.milinkActivity.getConnectedDevice().address == null) {
                        Toast.makeText(this.milinkActivity, R.string.screenshot_failed_and_check_connection, Toast.LENGTH_SHORT).show();
                        StatEvent stat = new StatEvent();
                        stat.result = 1;
                        Analytics2.dispatch(stat);
                        return;
                    }
                    StringBuilder append = new StringBuilder("mTitleUseDevice = ").append(this.titleUseDevice).append(" platformID = ").append(this.milinkActivity.getConnectedDevice().port);
                    // Platforms 204 and 601 cannot capture the screen while a video is shown
                    if (this.titleUseDevice || !(this.milinkActivity.getConnectedDevice().port == 204 || this.milinkActivity.getConnectedDevice().port == 601)) {
                        // prepare runs before capture, and the controller key and vibration are
                        // sent only when rcController exists. The result comes back through
                        // ScreenshotResultForwarder.
                        ScreenShotUtils.prepare(this.milinkActivity);
                        if (this.milinkActivity.rcController != null) {
                            this.milinkActivity.rcController.sendKeyDown(NetworkUtils2.getNetworkType(this.milinkActivity));
                            this.milinkActivity.rcController.vibrate();
                        }
                       // The connected device's address and the device itself are passed to
                       // capture, and a forwarder wrapping this object carries the result back.
                       ScreenShotUtils.capture(this.milinkActivity, this.milinkActivity.getConnectedDevice().address, this.milinkActivity.getConnectedDevice(), new ScreenshotResultForwarder(this));
                        return;
                    }
                    // Reached when titleUseDevice is false and the port is 204 or 601, for example
                    // port 601 right after a mode-0 flip cleared the flag. It ends with a stat
                    // result of 1.
                    Toast.makeText(this.milinkActivity, R.string.screenshot_not_support_video, Toast.LENGTH_SHORT).show();
                    StatEvent statt = new StatEvent();
                    statt.result = 1;
                    Analytics2.dispatch(statt);
                    return;
                }
                // Only the adb-device case ends here. It shows a toast and records no stat event.
                Toast.makeText(this.milinkActivity, R.string.screenshot_not_support_adb_devices, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the settings screen with the mirror entry point.
     */
    void openSettings() {
        UiUtils.startSettingsActivity(this.milinkActivity, SettingsActivityV50.ENTRY_FROM_MIRROR);
    }

    void handleScreenshotResult(int result, String path) {
        StringBuilder append = new StringBuilder("onTouch, result = ").append(result).append(" path = ").append(path);
        // A result of 0 means success: the path is kept for openScreenshotPicture, the popup is
        // built once and reused, and a stat result of 0 is sent. 10001 posts ScreenshotFailedToastRunnable, and
        // any other value posts ScreenshotFailureRunnable.
        if (result == 0) {
            this.screenshotPath = path;
            if (this.screenshotPopup == null) {
                View screenshotPopupContentView = LayoutInflater.from(this.milinkActivity).inflate(R.layout.popup_tvscreenshot_info, null);
                screenshotPopupContentView.setOnClickListener(ScreenshotPictureClickListener.create(this));
                // The width is MATCH_PARENT, the height comes from a dimension resource, and
                // the popup is focusable.
                this.screenshotPopup = new PopupWindow(screenshotPopupContentView, ViewGroup.LayoutParams.MATCH_PARENT, this.milinkActivity.getResources().getDimensionPixelSize(R.dimen.margin_220), true);
                // The background is a fixed ARGB color drawable.
                this.screenshotPopup.setBackgroundDrawable(new ColorDrawable(-228892044));
            }
            // Posting runs the time popup on uiHandler's looper after this method returns, not
            // inside the callback.
            this.uiHandler.post(TimePopupRunnable.create(this));
            StatEvent event = new StatEvent();
            event.result = 0;
            Analytics2.dispatch(event);
        } else if (result == 10001) {
            this.uiHandler.post(ScreenshotFailedToastRunnable.create(this));
        } else {
            this.uiHandler.post(ScreenshotFailureRunnable.create(this));
        }
    }

    /**
     * Wraps the private constructor and passes both arguments through unchanged.
     */
    private static MiBoxTouchpadUi create(MilinkActivity activity, IrKeyCodes keyCodes) {
        return new MiBoxTouchpadUi(activity, keyCodes);
    }

    @Override
    public final View getContentView() {
        return this.voiceButton;
    }

    /**
     * The title is stored, and the connection state is read now. The posted runnable applies it
     * later on delayHandler's looper, so the text does not change before this returns.
     */
    @Override
    public final void setTitle(String title) {
        this.title = title;
        boolean connected = this.milinkActivity.isConnected();
        delayHandler.post(PlayInfoTitleRunnable.create(this, connected, title));
    }

    /**
     * For example, progress 0.4 leaves the text alone, 0.6 sets it and clears the flag, and 0.8
     * then does nothing.
     */
    void setTitleIfVisible(String title, float progress) {
        // The text is replaced only the first time progress is above 0.5 after re-arming; later calls in
        // the same flip do nothing.
        if (this.titleFirstShow && progress > 0.5f) {
            titleText.setText(title);
            this.titleFirstShow = false;
        }
    }

    /**
     * clearAnimation stops any running flip first. MODE_ONE and MODE_TWO set the text at once and
     * leave titleUseDevice unchanged.
     */
    private void setTitleWithAnimation(String title, int mode) {
        StringBuilder append = new StringBuilder("text :").append(title).append(",type :").append(mode).append(",mTitleUseDevice :").append(this.titleUseDevice);
        titleText.clearAnimation();
        if (mode == MODE_TWO || mode == MODE_ONE) {
        	titleText.setText(title);
            return;
        }
        // Mode 0 sets the flag to true. Any other mode that reaches here, such as MODE_THREE, sets
        // it to false.
        this.titleUseDevice = mode == 0;
        // The flip gets half the view's size. A 300 by 80 title gives 150 and 40. Both are 0 if
        // the view has not been laid out yet.
        float width = ((float) titleText.getWidth()) / 2.0f;
        float height = ((float) titleText.getHeight()) / MODE_TWO;
        FlipAnimation flipAnimation = new FlipAnimation(width, height);
        this.titleFirstShow = true;
        flipAnimation.setListener(new TitleFlipListener(this, title));
        // fillAfter keeps the end state of the flip applied after it finishes.
        flipAnimation.setFillAfter(true);
        titleText.startAnimation(flipAnimation);
    }

    /**
     * Same post as setTitle, but the title field is not updated.
     */
    private void postTitle(String title, boolean connected) {
        this.delayHandler.post(PlayInfoTitleRunnable.create(this, connected, title));
    }

    @Override
    public final void onShown() {
    }

    /**
     * These overrides hand the base class views that differ from the getter names: close gets the
     * back image, back gets home, menu gets power, the key panel gets menu, the number panel gets
     * search, and the footer gets rootView.
     */
    @Override
    public final View getCloseButton() {
        return this.backButton;
    }

    @Override
    public final View getBackButton() {
        return this.homeButton;
    }

    @Override
    public final View getMenuButton() {
        return this.powerButton;
    }

    @Override
    public final View getKeyPanel() {
        return this.menuButton;
    }

    @Override
    public final View getNumPanel() {
        return this.searchButton;
    }

    @Override
    public final FrameLayout getFrameLayout() {
        return this.overlayContainer;
    }

    @Override
    public final View getHeaderView() {
        return this.titleView;
    }

    @Override
    public final View getFooterView() {
        return this.rootView;
    }

    @Override
    public final StateListener getConnection() {
        return this.milinkListener;
    }

    @Override
    public final void refresh() {
    }

    /**
     * Records the state in connected for milinkListener. Hiding uses INVISIBLE, so the button
     * keeps its space.
     */
    private void setVoiceButtonVisible(boolean visible) {
        this.connected = visible;
        if (visible) {
            this.voiceButton.setVisibility(View.VISIBLE);
        } else {
            this.voiceButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both branches pick the mode the same way, so only titleUseDevice decides. When it is true,
     * the text is set directly with MODE_TWO. When it is false, mode 0 flips the text and sets the
     * flag back to true, so the next call sets text directly.
     */
    void setPlayInfoTitle(boolean connected, String title) {
        StringBuilder append = new StringBuilder("setPlayInfoTitle,isconnect:").append(connected).append(",mTitleUseDevice:").append(this.titleUseDevice);
        if (connected) {
            if (this.titleUseDevice) {
                setTitleWithAnimation(title, MODE_TWO);
                return;
            } else {
                setTitleWithAnimation(title, 0);
                return;
            }
        } else if (this.titleUseDevice) {
            setTitleWithAnimation(title, MODE_TWO);
            return;
        } else {
            setTitleWithAnimation(title, 0);
            return;
        }
    }

    /**
     * The flag and the button state are set together; takeScreenshot and captureScreenshot both return early
     * while the flag is false.
     */
    private void setScreenshotEnabled(boolean enabled) {
        this.screenshotEnabled = enabled;
        this.screenshotButton.setEnabled(enabled);
    }

    /**
     * GONE removes the TV power button from layout, so nearby views take its space, unlike
     * INVISIBLE.
     */
    private void setTvPowerVisible(boolean visible) {
        if (visible) {
            this.tvPowerButton.setVisibility(View.VISIBLE);
        } else {
            this.tvPowerButton.setVisibility(View.GONE);
        }
    }

    /**
     * The mute button starts GONE, so it stays hidden until this is called with true.
     */
    private void setMuteVisible(boolean visible) {
        if (visible) {
            this.muteButton.setVisibility(View.VISIBLE);
        } else {
            this.muteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the icon changes. Visibility and text are set separately.
     */
    private void setMuteIconResId(int resId) {
    	this.muteButton.setIconResId(resId);
    }

    /**
     * Animates power, back, home, menu and voice together to alpha 1 or 0. With a single value,
     * ObjectAnimator starts from each view's current alpha, so a slide that ends mid-fade reverses
     * smoothly. Search, screenshot, application, mute and the volume keys are not faded.
     */
    private void setControlsAlpha(boolean visible) {
        float alpha = visible ? 1.0f : 0.0f;
        float[] fArr = new float[MODE_ONE];
        fArr[0] = alpha;
        ObjectAnimator powerAnimator = ObjectAnimator.ofFloat(this.powerButton, "alpha", fArr);
        fArr = new float[MODE_ONE];
        fArr[0] = alpha;
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this.backButton, "alpha", fArr);
        fArr = new float[MODE_ONE];
        fArr[0] = alpha;
        ObjectAnimator homeAnimator = ObjectAnimator.ofFloat(this.homeButton, "alpha", fArr);
        fArr = new float[MODE_ONE];
        fArr[0] = alpha;
        ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(this.menuButton, "alpha", fArr);
        fArr = new float[MODE_ONE];
        fArr[0] = alpha;
        ObjectAnimator voiceAnimator = ObjectAnimator.ofFloat(this.voiceButton, "alpha", fArr);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(powerAnimator, backAnimator, homeAnimator, menuAnimator, voiceAnimator);
        animatorSet.start();
    }

    private void setMuteText(int resId) {
    	this.muteButton.setText(resId);
    }

    /**
     * Runs the same checks, toasts, stat events and capture call as takeScreenshot, with the same
     * early returns.
     */
    private void captureScreenshot() {
        if (this.screenshotEnabled) {
            ParcelDeviceData device = this.milinkActivity.getConnectedDevice();
            if (device != null) {
                if (device.deviceName == null || !device.deviceName.equals("_adb._airkan.")) {
                    Toast.makeText(this.milinkActivity, R.string.screenshoting, Toast.LENGTH_SHORT).show();
                    if (this.milinkActivity.getConnectedDevice() == null || this.milinkActivity.getConnectedDevice().address == null) {
                        Toast.makeText(this.milinkActivity, R.string.screenshot_failed_and_check_connection, Toast.LENGTH_SHORT).show();
                        StatEvent statEvent = new StatEvent();
                        statEvent.result = 1;
                        Analytics2.dispatch(statEvent);
                        return;
                    }
                    StringBuilder append = new StringBuilder("mTitleUseDevice = ").append(this.titleUseDevice).append(" platformID = ").append(this.milinkActivity.getConnectedDevice().port);
                    if (this.titleUseDevice || !(this.milinkActivity.getConnectedDevice().port == 204 || this.milinkActivity.getConnectedDevice().port == 601)) {
                       ScreenShotUtils.prepare(this.milinkActivity);
                        if (this.milinkActivity.rcController != null) {
                            this.milinkActivity.rcController.sendKeyDown(NetworkUtils2.getNetworkType(this.milinkActivity));
                            this.milinkActivity.rcController.vibrate();
                        }
                        ScreenShotUtils.capture(this.milinkActivity, this.milinkActivity.getConnectedDevice().address, this.milinkActivity.getConnectedDevice(), new ScreenshotResultForwarder(this));
                        return;
                    }
                    Toast.makeText(this.milinkActivity, R.string.screenshot_not_support_video, Toast.LENGTH_SHORT).show();
                    StatEvent statEvent2 = new StatEvent();
                    statEvent2.result = 1;
                    Analytics2.dispatch(statEvent2);
                    return;
                }
                Toast.makeText(this.milinkActivity, R.string.screenshot_not_support_adb_devices, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the phone's network type as a key-down and vibrates, only when the activity has an
     * rcController. This matches the step run before each capture.
     */
    private void sendNetworkType() {
        if (this.milinkActivity.rcController != null) {
            this.milinkActivity.rcController.sendKeyDown(NetworkUtils2.getNetworkType(this.milinkActivity));
            this.milinkActivity.rcController.vibrate();
        }
    }

    /**
     * Builds the popup the same way as handleScreenshotResult. Later calls do nothing once it
     * exists.
     */
    private void ensurePopup() {
        if (this.screenshotPopup == null) {
            View contentView = LayoutInflater.from(this.milinkActivity).inflate(R.layout.popup_tvscreenshot_info, null);
            contentView.setOnClickListener(ScreenshotPictureClickListener.create(this));
            this.screenshotPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, this.milinkActivity.getResources().getDimensionPixelSize(R.dimen.margin_220), true);
            this.screenshotPopup.setBackgroundDrawable(new ColorDrawable(-228892044));
        }
    }

    /**
     * Posts the time popup to uiHandler. The popup must already exist, for example after
     * ensurePopup.
     */
    private void showPopupLater() {
        this.uiHandler.post(TimePopupRunnable.create(this));
    }

    /**
     * Sets the flag that milinkListener checks, and enables the button at once.
     */
    private void enableVoice() {
        this.voiceEnabled = true;
        this.voiceButton.setEnabled(true);
    }

    private View getTvPowerView() {
        return this.tvPowerButton;
    }

    private View getMuteView() {
        return this.muteButton;
    }

    private View getVolumeUpView() {
        return this.volumeUpButton;
    }

    private View getVolumeDownView() {
        return this.volumeDownButton;
    }

    private View getApplicationView() {
        return this.applicationButton;
    }

    private View getScreenshotView() {
        return this.screenshotButton;
    }

    private ViewGroup getRootView() {
        return this.rootView;
    }

    /**
     * True until a mode-0 or MODE_THREE flip changes it.
     */
    private boolean isTitleUseDevice() {
        return this.titleUseDevice;
    }
}
