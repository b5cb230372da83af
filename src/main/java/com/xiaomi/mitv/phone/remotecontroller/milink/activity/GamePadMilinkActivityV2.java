/*
 * Runs a game-pad screen that sends button presses to a connected device as key codes and wires a
 * joystick surface to a UDT transmit channel. When the parent reports a connection, onConnected
 * either connects to the device whose address came with the intent or calls
 * rebuildTransmitManager, which works on a private HandlerThread. That worker closes any previous
 * TransmitManager, opens a new one towards the connected device's IP and hands it to the joystick
 * view. onStop tears the manager and thread down, and onStart rebuilds them if airkanClient
 * exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.phone.assistant.ui.RockerSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 游戏手柄v2 控制页面
 */
public class GamePadMilinkActivityV2 extends MilinkActivity {
    private static final String TAG = "GamePadMilinkActivityV2";
    public static final String MAC_KEY = "mac";
    RockerSurfaceView joystickView;
    Context context;
    Activity activity;

    /**
     * Created with handlerThread in rebuildTransmitManager and cleared in releaseTransmitManager;
     * the joystick view also receives it.
     */
    Handler workHandler;
    UDTClient remoteClient;

    // UDT 上下文变量
    TransmitManager transmitManager = null;
    /**
     * Set to true only by the listener's onTransmitManagerReady callback and read on the worker
     * thread, so it is an AtomicBoolean; both flags are reset whenever the manager is closed.
     */
    volatile AtomicBoolean transmitReady = new AtomicBoolean(false);
    /**
     * Stops createConnection from running twice for the same manager; set only when
     * createConnection returns 0.
     */
    volatile AtomicBoolean connectionCreated = new AtomicBoolean(false);
    TransmitManager.OnTransmitListener transmitListener = new TransmitManager.OnTransmitListener() {
        @Override
        public void onSendDone(UDTClient client) {
        }

        @Override
        public void onRecvDataByUDP(UDTClient client, byte[] data, int length) {
        }

        @Override
        public void onRecvCtrlByTCP(UDTClient client, byte[] data, int length) {
        }

        @Override
        public void onRecvDataByTCP(UDTClient client, byte[] data, int length) {
        }

        @Override
        public void onRecvDone(UDTClient client) {
        }

        @Override
        public void onConnectionCreated(UDTClient client, boolean server) {
        }

        @Override
        public void onConnectionRemoved(UDTClient client, boolean server) {
        }

        @Override
        public void onTransmitManagerReady() {
            transmitReady.set(true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // When airkanClient is null nothing is rebuilt here.
        if (airkanClient != null) { // back from a stop, which released the pad's link
            onConnected();
        }
    }

    public static long ipToLong(String strIp) {
        long[] ip = new long[4];
        // 先找到IP地址字符串中.的位置
        String[] strIntArray = strIp.split("\\.");
        for (int i = 3; i >= 0; i--) {
            long ipInt = Long.parseLong(strIntArray[3 - i]);
            ip[i] = ipInt << (i * 8);
        }
        return ip[0] | ip[1] | ip[2] | ip[3];
    }

    private HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the worker Runnable in rebuildTransmitManager can reach the activity and its
        // context.
        activity = this;
        context = this;
        setContentView(R.layout.activity_gamepad_v2);
        // 设置page view
        bindButtons();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseTransmitManager();
    }

    /**
     * Each game button sends its key code through rcController; a click before rcController exists
     * is dropped without effect.
     */
    private void bindButtons() {
        ImageButton ybutton = (ImageButton) findViewById(R.id.gamepad_y_button);
        ybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_Y);
                }
            }
        });

        ImageButton xbutton = (ImageButton) findViewById(R.id.gamepad_x_button);
        xbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_X);
                }
            }
        });

        ImageButton abutton = (ImageButton) findViewById(R.id.gamepad_a_button);
        abutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_A);
                }
            }
        });

        ImageButton bbutton = (ImageButton) findViewById(R.id.gamepad_b_button);
        bbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_B);
                }
            }
        });

        ImageButton l1button = (ImageButton) findViewById(R.id.gamepad_l1_button);
        l1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_L1);
                }
            }
        });

        ImageButton r1button = (ImageButton) findViewById(R.id.gamepad_r1_button);
        r1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BUTTON_R1);
                }
            }
        });

        ImageButton MenuButton = (ImageButton) findViewById(R.id.gamepad_menu_button);
        MenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_MENU);
                }
            }
        });

        ImageButton BackButton = (ImageButton) findViewById(R.id.gamepad_back_button);
        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BACK);
                }
            }
        });

        TextView mTextview = (TextView)findViewById(R.id.gamepad_exit_textview);
        // Sends the same BACK key as the back button.
        mTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcController != null) {
                    rcController.sendKey(KeyEvent.KEYCODE_BACK);
                }
            }
        });

        ImageButton PurchaseButton = (ImageButton) findViewById(R.id.gamepad_purchase_button);
        PurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds {"extra_data":{"data":<uri>}} and sends it as a VIEW intent; a
                // JSONException is only printed, so the click then does nothing.
                JSONObject extra = new JSONObject();
                JSONObject extra_data = new JSONObject();
                try {
                    extra_data.put("data", "detail://com.xiaomi.mitv.shop?productid=7&ver=1&type=1&sender=assistant&position=1011");
                    extra.put("extra_data", extra_data);
                    String extraData = extra.toString();
                    TVRequest.getProvider().sendIntent("android.intent.action.VIEW", extraData).send(null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        joystickView = (RockerSurfaceView) findViewById(R.id.joystick_surface_view);
        // Drawing on top with a translucent format lets the joystick surface show above the window
        // with a transparent background.
        joystickView.setZOrderOnTop(true);
        joystickView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Flags are reset only when a manager existed. Quitting the thread and nulling workHandler
     * makes the next rebuild start a fresh thread.
     */
    private void releaseTransmitManager() {
        Log.e("Mousepad", "release");
        if (transmitManager != null) {
            transmitManager.closeTransmitManager();
            transmitManager = null;
            transmitReady.set(false);
            connectionCreated.set(false);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            workHandler = null;
        }
    }

    @Override
    protected final String getPageTag() {
        return "";
    }

    @Override
    protected final void onConnected() {
        // The returned MAC is not used here.
        getConnectedMac();
        // 重连
        if (!isConnected()) {
            String macStr = getIntent().getStringExtra(MAC_KEY);
            Log.e("onAirkanReady", "connectWithMac: " + macStr);
            connectByMac(macStr);
        } else {
            boolean needConnecting = false;
            String macStr = getIntent().getStringExtra(MAC_KEY);
            // Connected to another device than the intent names: switch to it and skip the
            // rebuild. A null or matching MAC keeps the current device and rebuilds.
            if (macStr != null && !macStr.equals(getConnectedMac())) {
                connectByMac(macStr);
                needConnecting = true;
            }
            if (!needConnecting) {
                rebuildTransmitManager();
            }
        }
    }

    private void rebuildTransmitManager(){
        // The thread is created lazily, so repeated rebuilds reuse it until releaseTransmitManager
        // quits it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("GamepadThread");
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
        }
        // All setup runs on the worker thread; an exception inside is logged and swallowed,
        // leaving whatever state was reached.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 尝试重建transmitManager
                    if (transmitManager != null) {
                        transmitManager.closeTransmitManager();
                        transmitReady.set(false);
                        connectionCreated.set(false);
                    }
                    ParcelDeviceData pdd = ((MilinkActivity) activity).getConnectedDevice();
                    new StringBuilder("setupUDTRunContext pdd：").append(pdd);
                    // Without a connected device or its address nothing is built and the joystick
                    // is not initialised.
                    if (pdd != null && pdd.address != null) {
                        new StringBuilder("setupUDTRunContext pdd.ip:").append(pdd.address);
                        // The (int) cast keeps the low 32 bits, so 3232235786 becomes -1062731510.
                        remoteClient = new UDTClient((int) ipToLong(pdd.address), 6093, 2025);
                        UDTClient localClient = new UDTClient(3333);
                        transmitManager = new TransmitManager(localClient, context, transmitListener);
                        transmitManager.startTransmitManager();
                        // transmitReady为true时才建立连接
                        if (transmitReady.get()) {
                            if (!connectionCreated.get()) {
                                int createResult = transmitManager.createConnection(remoteClient, true);
                                if (createResult == 0) {
                                    connectionCreated.set(true);
                                }
                            }
                        }
                        // Runs whether or not a connection was created, giving the joystick the
                        // new manager, worker handler and remote client.
                        joystickView.init(((MilinkActivity) activity), transmitManager, workHandler, remoteClient);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        });
    }
}
