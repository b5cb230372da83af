/*
 * Gamepad screen that lays out a directional pad, A/B/Select/Start images and a vertical switch,
 * and forwards presses to the inherited rcController sender. The switch's touch listener snaps a
 * thumb to one end of a bar and sets switchOn; the click listeners read switchOn on every press to
 * choose between gamepad keys and TV keys, and a flip animates the four label images to match.
 * onCreate must run before onConnected, which hands rcController to the pad listener and then
 * connects to the MAC from the launch intent or shows the connected device's id. A separate
 * transmit-manager path does its work on a background handler thread.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.remotecontroller.milink.DirectionalPadTouchListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity for the gamepad screen. Subclasses supply isGamePad; the connection itself is
 * handled by MilinkActivity.
 */
public abstract class GamePadMilinkActivity extends MilinkActivity {
    /**
     * Intent extra key for the MAC of the device to connect to; onConnected reads it and compares
     * it with the connected MAC.
     */
    public static final String EXTRA_MAC = "mac";

    private static final String LOG_TAG = "GamePadMilinkActivity";
    private TextView deviceNameView;
    private ImageView arrowView;
    private ImageView aTextView, bTextView, selectTextView, startTextView;
    private View switchGameBoxTextGroup;
    /**
     * Shared with the four button click listeners in this package, which send gamepad keys while
     * it is true and Back, Enter, Menu or Home while false; starts true and is written only when a
     * drag on the switch ends.
     */
    boolean switchOn = true;
    /**
     * Created in onCreate; onConnected sets its listener to rcController, so onConnected must not
     * run before onCreate.
     */
    private DirectionalPadTouchListener crossTouchListener;

    /**
     * Drag handling for the vertical switch: the thumb and the label group move together, are
     * clamped to the bar ends widened by minDelta, and on release snap to the nearer end, which
     * decides switchOn.
     */
    private final class SwitchBarTouchListener implements View.OnTouchListener {

        /**
         * Pixels the finger must move past the last anchor before a move step is applied, so
         * movement of 10 px or less does not shift the thumb.
         */
        private static final int DRAG_THRESHOLD = 10;
        /**
         * Y of the last applied touch, relative to the touched view; each applied move resets it
         * so deltas are incremental.
         */
        private int dragStartY = 0;
        private int minDelta = 0;
        /**
         * Thumb limits recomputed on every ACTION_DOWN from the current bar and thumb layout;
         * midThumbY is the thumb centred in the bar and is the release threshold between off and
         * on.
         */
        private int minThumbY = 0, maxThumbY = 0, midThumbY = 0;
        /**
         * Label-group limits: maxTextY puts the group's top at the bar top, minTextY puts the
         * group's bottom at the bar bottom.
         */
        private int minTextY = 0, maxTextY = 0;

        private ImageView thumbView;
        private ImageView barView;

        public SwitchBarTouchListener(ImageView thumbView, ImageView barView) {
            this.thumbView = thumbView;
            this.barView = barView;
            // Overshoot allowed beyond each bar end, read once as a dimension in pixels and
            // truncated to an int.
            minDelta = (int) getResources().getDimension(R.dimen.gamepad_switch_bar_min_max_y_delta);
        }

        private void moveThumb(int delta) {

            int newThumbY = (int) (thumbView.getY() + delta);
            int newTextY = (int) (switchGameBoxTextGroup.getY() + delta);

            if (newThumbY < minThumbY) {
                newThumbY = minThumbY;
                newTextY = minTextY;
            }

            if (newThumbY > maxThumbY) {
                newThumbY = maxThumbY;
                newTextY = maxTextY;
            }

            switchGameBoxTextGroup.setY(newTextY);
            thumbView.setY(newThumbY);
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {

            // Worked example: bar at y 100 with height 80, thumb height 40 and minDelta 5 give
            // minThumbY 95, maxThumbY 145 and midThumbY 120; with a label group 160 high, maxTextY
            // is 100 and minTextY 20.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                minThumbY = (int) (barView.getY());
                maxThumbY = (int) (barView.getY() + barView.getHeight() - thumbView.getHeight());
                minThumbY = minThumbY - minDelta;
                maxThumbY = maxThumbY + minDelta;
                midThumbY = (int) (barView.getY() + barView.getHeight() / 2 - thumbView.getHeight() / 2);
                maxTextY = (int) barView.getY();
                minTextY = (int) barView.getY() - (switchGameBoxTextGroup.getHeight() - barView.getHeight());
                int touchY = (int) (e.getY());
                // With switchOn the thumb rests at maxThumbY, the lower end, so only a touch at or
                // below the bar's middle starts a drag; when off only a touch at or above it does,
                // and a touch exactly at barHeight / 2 is accepted in both states.
                int barHeight = barView.getHeight();

                // A touch on the half that already matches the current state is not handled
                if ((switchOn && touchY < barHeight / 2) ||
                        (!switchOn && touchY > barHeight / 2)) {
                    dragStartY = 0;
                    // Returning false leaves this down event unconsumed by the listener, so no
                    // drag starts from it.
                    return false;
                } else {
                    // Anchor for the first move step.
                    dragStartY = touchY;
                }

                return true;
            }
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                int touchY = (int) (e.getY());

                // Moves within 10 px of the anchor are ignored without moving the anchor, so slow
                // drags add up until they pass the threshold; with anchor 50, a touch at 58 is
                // skipped, then 62 applies delta 12 and re-anchors at 62.
                if (Math.abs(touchY - dragStartY) > DRAG_THRESHOLD) {

                    int delta = touchY - dragStartY;
                    int newThumbY = (int) (thumbView.getY() + delta);
                    int newTextY = (int) (delta + switchGameBoxTextGroup.getY());

                    // Clamping the thumb also snaps the label group to its own matching bound, so
                    // at either limit both sit exactly at their ends rather than at their offset
                    // positions.
                    if (newThumbY < minThumbY) {
                        newThumbY = minThumbY;
                        newTextY = minTextY;
                    }

                    if (newThumbY > maxThumbY) {
                        newThumbY = maxThumbY;
                        newTextY = maxTextY;
                    }

                    switchGameBoxTextGroup.setY(newTextY);
                    thumbView.setY(newThumbY);

                    dragStartY = touchY;
                }
            }
            if (e.getAction() == MotionEvent.ACTION_UP) {

                boolean switchStateChanged = false;
                // Snap on release: a thumb at or above midThumbY goes to minThumbY and turns the
                // switch off, anything below goes to maxThumbY and turns it on; with the example
                // bounds a thumb at 120 ends at 95, off.
                int thumbY = (int) (thumbView.getY());

                if (thumbY <= midThumbY) {

                    thumbView.setY(minThumbY);
                    switchGameBoxTextGroup.setY(minTextY);
                    // True only when the state actually flips, so releasing on the same side plays
                    // no animation.
                    switchStateChanged = switchOn;
                    switchOn = false;

                } else {
                    thumbView.setY(maxThumbY);
                    switchGameBoxTextGroup.setY(maxTextY);
                    switchStateChanged = !switchOn;
                    switchOn = true;
                }

                if (switchStateChanged) {
                    // Each call passes the off image then the on image; which one is shown is
                    // picked from switchOn when the first half of the animation ends.
                    animateButtonSwap(bTextView, R.drawable.gamepad_fragment_btn_ok, R.drawable.gamepad_fragment_btn_b);
                    animateButtonSwap(aTextView, R.drawable.gamepad_fragment_btn_back, R.drawable.gamepad_fragment_btn_a);
                    animateButtonSwap(selectTextView, R.drawable.gamepad_fragment_btn_menu, R.drawable.gamepad_fragment_btn_sel);
                    animateButtonSwap(startTextView, R.drawable.gamepad_fragment_btn_home, R.drawable.gamepad_fragment_btn_start);
                }

                // Reset so the anchor from this gesture does not carry into the next one.
                dragStartY = 0;
            }
            // MOVE, UP and any other action are reported as consumed.
            return true;
        }
    }

    @Override
    protected final String getPageTag() {
        return "";
    }

    /**
     * Plays a two-stage swap on imageView: reverse_go runs, then at its end the drawable is set
     * from the current switchOn, onImageId when true and offImageId when false, and reverse_back
     * runs. Because switchOn is read when the first stage ends, rapid flips show the latest state.
     */
    final void animateButtonSwap(final ImageView imageView, final int offImageId, final int onImageId) {

        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.reverse_go);

        imageView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (switchOn) {
                    imageView.setImageResource(onImageId);
                } else {
                    imageView.setImageResource(offImageId);
                }

                Animation revAnim = AnimationUtils.loadAnimation(GamePadMilinkActivity.this, R.anim.reverse_back);
                imageView.startAnimation(revAnim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Packs a dotted four-part string into the low 32 bits, first part highest: parts 1, 2, 3, 4
     * give 0x01020304, that is 16909060. Fewer than four parts throw
     * ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, parts after the
     * fourth are ignored, and a part above 255 overlaps the next part's bits because the parts are
     * ORed.
     */
    public static long ipToLong(String strIp) {
        long result = 0L;
        // 先找到IP地址字符串中.的位置
        String[] valArr = strIp.split("\\.");
        // 将每个.之间的字符串转换成整型
        for (int i = 3; i >= 0; i--) {
            result |= Long.parseLong(valArr[3 - i]) << i * 8;
        }
        return result;
    }

    private UDTClient udtClient;
    private TransmitManager transmitManager = null;
    /**
     * Set by onTransmitManagerReady on whatever thread the library calls back on, and cleared
     * together with connected when rebuildTransmitManager replaces the manager.
     */
    private volatile AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Marked true only after createConnection returns 0.
     */
    private volatile AtomicBoolean connected = new AtomicBoolean(false);


    /**
     * Only the readiness callback has an effect; connection, receive and send-done events are
     * accepted and ignored.
     */
    private TransmitManager.OnTransmitListener transmitListener = new TransmitManager.OnTransmitListener() {
        @Override
        public void onTransmitManagerReady() {
            ready.set(true);
        }

        @Override
        public void onConnectionCreated(UDTClient client, boolean asServer) {
        }

        @Override
        public void onConnectionRemoved(UDTClient client, boolean asServer) {

        }

        @Override
        public void onRecvCtrlByTCP(UDTClient client, byte[] buff, int len) {

        }

        @Override
        public void onRecvDataByTCP(UDTClient client, byte[] buff, int len) {

        }

        @Override
        public void onSendDone(UDTClient client) {

        }

        @Override
        public void onRecvDataByUDP(UDTClient client, byte[] buff, int len) {

        }

        @Override
        public void onRecvDone(UDTClient client) {

        }
    };
    /**
     * Handler on handlerThread's looper; sendKeyCode and rebuildTransmitManager post their work
     * here, so transmit calls run on the worker thread rather than the caller's.
     */
    private Handler workHandler;
    private HandlerThread handlerThread;
    private Context context;


    /**
     * Posts one key to the worker thread as TCP control data, and returns without sending unless
     * handler, manager and client all exist. The payload is the text key-code, a colon and the
     * decimal code, so 66 is sent as key-code:66 in the platform default charset.
     */
    private void sendKeyCode(final int code) {
        if (workHandler == null || transmitManager == null || udtClient == null) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final String cmd = String.format("%s:%s", "key-code", code);
                transmitManager.sendCtrlByTCP(udtClient, cmd.getBytes());
                new StringBuilder("sendKeyCode key-code:").append(code);
            }
        });
    }

    /**
     * Closes and drops the manager and quits the worker looper; workHandler is cleared, so
     * sendKeyCode returns early afterwards.
     */
    private void releaseTransmitManager() {
        Log.e("Mousepad", "release");
        if (transmitManager != null) {
            transmitManager.closeTransmitManager();
            transmitManager = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            workHandler = null;
        }
    }

    /**
     * Starts the worker thread on first use, then posts the rebuild so the whole sequence runs
     * there, in order with any queued sends.
     */
    private void rebuildTransmitManager() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("GamepadThread");
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                // An earlier manager is closed and both flags cleared before the new one is built,
                // so the flags describe only the current manager.
                if (transmitManager != null) {
                    transmitManager.closeTransmitManager();
                    ready.set(false);
                    connected.set(false);
                }

                udtClient = new UDTClient((int) ipToLong("192.168.31.124"), 6093, 2025);
                UDTClient localClient = new UDTClient(3333);
                transmitManager = new TransmitManager(localClient, context, transmitListener);
                transmitManager.startTransmitManager();
                // Connects only if the ready flag is already set at this point and no connection
                // is marked; a result of 0 is treated as success.
                if (ready.get() && !connected.get()) {
                    int res = transmitManager.createConnection(udtClient, true);
                    if (res == 0) {
                        connected.set(true);
                    }
                }
            }
        });
    }

    private void bindViews() {
        deviceNameView = (TextView) findViewById(R.id.gamepad_connected_device_name_textview);
        deviceNameView.setOnTouchListener(new GamePadDeviceNameTouchListener(this));

        deviceNameView.setTextAppearance(this, R.style.game_connected_device_name_textview_style);
        Typeface semiBold = Typeface.createFromAsset(getAssets(), "fonts/fangzhengxiangsu12.ttf");
        deviceNameView.setTypeface(semiBold);
        arrowView = (ImageView) findViewById(R.id.gamepad_connect_airrc_arrow_imageview);
        arrowView.setVisibility(View.INVISIBLE);
        arrowView.setOnClickListener(new GamePadArrowClickListener(this));
        final TextView testTextView = (TextView) findViewById(R.id.test_textview);
        final TextView eventTestTextView = (TextView) findViewById(R.id.test_event_textview);
        ImageView crossImageView = (ImageView) findViewById(R.id.gamepad_cross_imageview);
        crossTouchListener = new DirectionalPadTouchListener(crossImageView, testTextView, eventTestTextView);
        crossImageView.setOnTouchListener(crossTouchListener);
        ImageView selectImageView = (ImageView) findViewById(R.id.gamepad_select_imageview);
        selectImageView.setOnClickListener(new GamePadSelectClickListener(this));
        ImageView startImageView = (ImageView) findViewById(R.id.gamepad_start_imageview);
        startImageView.setOnClickListener(new GamePadStartClickListener(this));
        ImageView aImageView = (ImageView) findViewById(R.id.gamepad_a_button_imageview);
        aImageView.setOnClickListener(new GamePadAButtonClickListener(this));
        ImageView bImageView = (ImageView) findViewById(R.id.gamepad_b_button_imageview);
        bImageView.setOnClickListener(new GamePadBButtonClickListener(this));
        aTextView = (ImageView) findViewById(R.id.gamepad_a_text_imageview);
        bTextView = (ImageView) findViewById(R.id.gamepad_b_text_imageview);
        selectTextView = (ImageView) findViewById(R.id.gamepad_select_text_imageview);
        startTextView = (ImageView) findViewById(R.id.gamepad_start_text_imageview);

        ImageView switchGameBoxImageView = (ImageView) findViewById(R.id.gamepad_switch_game_box_imageview);
        switchGameBoxTextGroup = findViewById(R.id.gamepad_switch_game_box_text_group);
        ImageView switchBarBackgroundImageView = (ImageView) findViewById(R.id.gamepad_switch_bar_background_imageview);
        ImageView switchGameBoxReceiveTouchEventImageView = (ImageView) findViewById(R.id.gamepad_switch_game_box_receive_touch_event_imageview);
        switchGameBoxReceiveTouchEventImageView.setOnTouchListener(new GamePadMilinkActivity.SwitchBarTouchListener(switchGameBoxImageView, switchBarBackgroundImageView));

        connectionListener = new GamePadDeviceCallback(this);

    }

    private void refreshDeviceName() {
        if (isConnected()) {
            arrowView.setVisibility(View.VISIBLE);
            ParcelDeviceData device = getConnectedDevice();
            if (device != null) {
                deviceNameView.setText(device.deviceId);
            }
        } else {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);
        }
    }

    private static boolean initRcController( ) {
        return false;
    }



    /**
     * Sets the layout, then finds each control and attaches its listener; the four label images
     * are kept for animateButtonSwap, and the switch listener is attached to a separate
     * touch-target image while it moves the thumb image and the label group.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TransmitManager is built with this context in rebuildTransmitManager.
        context = this;

        // Must come before every findViewById below, which would return null without an inflated
        // layout.
        setContentView(R.layout.activity_game_pad);

        deviceNameView = (TextView) findViewById(R.id.gamepad_connected_device_name_textview);
        deviceNameView.setOnTouchListener(new GamePadDeviceNameTouchListener(this));

        deviceNameView.setTextAppearance(this, R.style.game_connected_device_name_textview_style);
        Typeface semiBold = Typeface.createFromAsset(getAssets(), "fonts/fangzhengxiangsu12.ttf");
        deviceNameView.setTypeface(semiBold);
        arrowView = (ImageView) findViewById(R.id.gamepad_connect_airrc_arrow_imageview);
        arrowView.setVisibility(View.INVISIBLE);
        arrowView.setOnClickListener(new GamePadArrowClickListener(this));
        final TextView testTextView = (TextView) findViewById(R.id.test_textview);
        final TextView eventTestTextView = (TextView) findViewById(R.id.test_event_textview);
        ImageView crossImageView = (ImageView) findViewById(R.id.gamepad_cross_imageview);
        // Receives the two test text views along with the pad image; its key listener stays unset
        // until onConnected.
        crossTouchListener = new DirectionalPadTouchListener(crossImageView, testTextView, eventTestTextView);
        crossImageView.setOnTouchListener(crossTouchListener);
        ImageView selectImageView = (ImageView) findViewById(R.id.gamepad_select_imageview);
        selectImageView.setOnClickListener(new GamePadSelectClickListener(this));
        ImageView startImageView = (ImageView) findViewById(R.id.gamepad_start_imageview);
        startImageView.setOnClickListener(new GamePadStartClickListener(this));
        ImageView aImageView = (ImageView) findViewById(R.id.gamepad_a_button_imageview);
        aImageView.setOnClickListener(new GamePadAButtonClickListener(this));
        ImageView bImageView = (ImageView) findViewById(R.id.gamepad_b_button_imageview);
        bImageView.setOnClickListener(new GamePadBButtonClickListener(this));
        aTextView = (ImageView) findViewById(R.id.gamepad_a_text_imageview);
        bTextView = (ImageView) findViewById(R.id.gamepad_b_text_imageview);
        selectTextView = (ImageView) findViewById(R.id.gamepad_select_text_imageview);
        startTextView = (ImageView) findViewById(R.id.gamepad_start_text_imageview);

        ImageView switchGameBoxImageView = (ImageView) findViewById(R.id.gamepad_switch_game_box_imageview);
        switchGameBoxTextGroup = findViewById(R.id.gamepad_switch_game_box_text_group);
        ImageView switchBarBackgroundImageView = (ImageView) findViewById(R.id.gamepad_switch_bar_background_imageview);
        ImageView switchGameBoxReceiveTouchEventImageView = (ImageView) findViewById(R.id.gamepad_switch_game_box_receive_touch_event_imageview);
        switchGameBoxReceiveTouchEventImageView.setOnTouchListener(new GamePadMilinkActivity.SwitchBarTouchListener(switchGameBoxImageView, switchBarBackgroundImageView));

        // Device-change notifications on the inherited connectionListener are routed to connectTo.
        connectionListener = new GamePadDeviceCallback(this);
    }

    /**
     * Refreshes the label each time the screen becomes visible: the connected device's id with the
     * arrow shown, or the not-connected text with the arrow hidden; a connected state with no
     * device data leaves the previous text.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isConnected()) {
            arrowView.setVisibility(View.VISIBLE);
            ParcelDeviceData device = getConnectedDevice();
            if (device != null) {
                deviceNameView.setText(device.deviceId);
            }

        } else {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows deviceName and the arrow; null or an empty name shows the not-connected string and
     * hides the arrow instead.
     */
    public final void connectTo(String deviceName) {
        if (deviceName != null && !deviceName.equals("")) {
            deviceNameView.setText(deviceName);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives the directional pad the current rcController first, so pad touches reach the sender in
     * every branch below.
     */
    @Override
    protected final void onConnected() {

        crossTouchListener.listener = rcController;
        Log.e("onAirkanReady", "mMac: " + getConnectedMac());
        // With no device connected yet, connect to the MAC from the launch intent and stop.
        if (!isConnected()) {
            final String mac = getIntent().getStringExtra(EXTRA_MAC);
            Log.e("onAirkanReady", "connectWithMac: " + mac);
            connectByMac(mac);
            return;

        }
        // Switch to the device passed in the intent if it differs from the connected one
        boolean succeed = false;
        final String targetMac = getIntent().getStringExtra(EXTRA_MAC);
        // A differing MAC from the intent triggers a switch to that device; an absent or equal MAC
        // keeps the current connection and just shows its id. The flag records only that a switch
        // was requested.
        if (targetMac != null && !targetMac.equals(getConnectedMac())) {
            succeed = true;
            connectByMac(targetMac);
        }

        if (!succeed) {

            ParcelDeviceData device = getConnectedDevice();
            if (device != null) {
                connectTo(device.deviceId);
            }

        }
    }

    protected abstract boolean isGamePad();
}
