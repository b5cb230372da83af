/*
 * Keeps maps of TV devices reported by a RemoteDeviceManager, maintains one remote-control
 * connection to a chosen device, and forwards key presses and media requests to it through
 * RCManager. Manager callbacks (ClientCallback) and connection events (RcEventHandler) post their
 * work to a single work-thread handler, so map updates and connection attempts run in order on
 * that thread, while listener notifications are posted to the main-thread handler. A connection
 * flows from a scheduled check through postConnectWork and message 1 into connectToDevice, which
 * asks RCManager to authenticate; the result returns through RcEventHandler as onConnectSuccess or
 * connectFailed, and a failure may schedule the next check. ConnectState.readyFlag lets only one
 * check or attempt be in flight, and retryCount bounds the retries. A map from Wi-Fi BSSID to
 * device token is loaded on the work thread and saved on destroy, so the device last used on the
 * current network is preferred.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.network.NetworkUtils;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.evlerio.phone.remotecontroller.api.RCManager.VideoListener;
import com.evlerio.phone.remotecontroller.api.RemoteDeviceManager;
import com.evlerio.phone.remotecontroller.api.RemoteDeviceManager.RemoteCallback;
import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责发现设备并管理与电视的遥控连接的服务
 */
public class AirkanService extends Service implements RemoteControllerService {
    /**
     * Port stored in every new ConnectParam and passed to requestAuthentication for IP and MAC
     * connections; NAME connections do not use it.
     */
    public static final int DEFAULT_PORT = 6091;
    private final static String TAG = "AirkanService";
    /**
     * Bundle key read once in onBind; when absent, auto connect stays on.
     */
    private final static String AUTO_CONNECT_EXTRA = "autoconnect";

    /**
     * 连接成功或失败后，过多长时间再去处理别的连接，单位毫秒
     */
    private static final int CONNECT_DELAY_MS = 1000;
    private static final int MODE_NONE = 0;
    private static final int MODE_LOCAL = 1;
    private final static String ACTION_ACCOUNTS_CHANGED = "android.accounts.LOGIN_ACCOUNTS_CHANGED";
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_FAILED = 2;
    /**
     * Sent as arg1 of message 1; the work handler treats PRIORITY_HIGH as auto mode (retry cap
     * maxAutoRetry, and any existing connection counts as success) and anything else as a manual
     * request (cap maxConnectRetry).
     */
    private static final int PRIORITY_HIGH = 1;
    private static final int PRIORITY_LOW = 2;
    /**
     * Initial errorCode, so getCurrentPort returns -1 until onBinderStatus stores a real code.
     */
    private static final int NO_VALUE = -1;
    // use local binder
    private final IBinder binder = new ServiceBinder(this);
    // 保存所有已经发现的设备,默认情况下，是网络设备，当支持binder设备时，保存binder设备
    ConcurrentHashMap<String, ParcelDeviceData> activeDevices;
    // 已连接设备
    ParcelDeviceData connectedDevice = null;
    // 错误码
    private int errorCode = NO_VALUE;
    // 初始化状态
    boolean managerReady = false;
    // 是否支持binder设备
    private boolean supportBinder = false;
    // 判断该activity是否与service绑定，此时表示onBind事件是否已经执行。
    // 只允许执行一次
    private boolean bound = false;
    /**
     * While true, autoAddBinder returns at once. Only onBinderStatus with code 0 clears it; a
     * successful connectBinder or an account change sets it again, so at most one device is added
     * per clearing.
     */
    private boolean autoAddPending = true;
    /**
     * 额外的参数
     */
    private String extra = null;
    /**
     * Registered in onCreate for this one custom action and unregistered in onDestroy. An account
     * change blocks automatic binder adding again until the next onBinderStatus(0), and rechecks
     * the extended token on a background thread.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.xiaomi.evlerio.action.ACCOUNT_CHANGED")) {
                autoAddPending = true;
                fetchExtendToken();
            }
        }
    };
    // 通知设备发生变化
    private Runnable notifyDeviceChanged = new Runnable() {
        @Override
        public final void run() {
            // Copies onlineDevices into a new list, so each listener gets a snapshot that later
            // work-thread changes to the map cannot alter.
            final List<ParcelDeviceData> dataList = onlineDevices.values() == null || onlineDevices.size() <= 0 ? new ArrayList<ParcelDeviceData>() : new ArrayList<ParcelDeviceData>(onlineDevices
                    .values());
            new StringBuilder("notify device change ,listeners count :").append(deviceChangeListeners.size());
            // Runs on the main thread; listeners are called in registration order and null entries
            // are skipped.
            for (int i = 0; i < deviceChangeListeners.size(); i++) {
                final DeviceListListener listener = deviceChangeListeners.get(i);
                if (listener != null) {
                    listener.onDeviceListChanged(dataList);
                }
            }

        }
    };
    // 通知查询到的绑定设备
    private Runnable notifyBinderChanged = new Runnable() {
        @Override
        public final void run() {
            // Snapshot of binderDevices, empty when the map is empty.
            List<ParcelDeviceData> dataList = null;
            if (binderDevices.values() != null && binderDevices.size() > 0) {
                dataList = new ArrayList<ParcelDeviceData>(binderDevices.values());
            } else {
                dataList = new ArrayList<ParcelDeviceData>();
            }
            new StringBuilder("notify binder change ,listeners count :").append(binderChangeListeners.size());
            for (int i = 0; i < binderChangeListeners.size(); i++) {
                binderChangeListeners.get(i);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the service, which Android makes the main thread; all listener callbacks are
     * posted here.
     */
    Handler mainHandler = new Handler();
    /**
     * Posted to the work thread by refresh(). It replaces onlineDevices with a fresh query from
     * the manager.
     */
    private Runnable refreshDevices = new Runnable() {
        @Override
        public final void run() {
            final List<ParcelDeviceData> deviceList = getPairedDevices();
            // The map is cleared before the null check, so when the manager is not ready the map
            // ends up empty and no notification is posted.
            onlineDevices.clear();

            if (deviceList != null) {
                for (int i = 0; i < deviceList.size(); i++) {
                    final ParcelDeviceData data = deviceList.get(i);
                    // Devices are keyed by the field chosen by keyType (the token, since onCreate
                    // sets MAC); a device whose field is null is skipped.
                    if (data != null && getDeviceKey(data, keyType) != null) {
                        onlineDevices.put(getDeviceKey(data, keyType), data);
                        new StringBuilder("add device :").append(getDeviceKey(data, keyType));
                    } else {
                        new StringBuilder("add device failed,data == null:").append(data == null);
                    }
                }
                // Removing before posting collapses several refreshes in one main-loop turn into a
                // single listener notification.
                mainHandler.removeCallbacks(notifyDeviceChanged);
                mainHandler.post(notifyDeviceChanged);
            }
        }
    };
    /**
     * When true, checks pick a device themselves (the given one, the saved one for this network,
     * or a random one); when false, a check only retries a pending ConnectParam whose reconnect
     * flag is set. Set from the bind extra, by setEnabled, and back to true by release.
     */
    boolean autoConnect = true;
    /**
     * 获取一个随机数
     */
    Random random = new Random();
    /**
     * Shared state of the current check or connection attempt; read and written mostly on the work
     * thread, but the public connect requests reset retryCount from the caller's thread.
     */
    ConnectState connectState = new ConnectState();
    /**
     * Caps on connectToDevice attempts. A manual request starts at retryCount -1, so counts 0 to 4
     * try and 5 stops: five tries. A device-change check resets to 0, so auto counts 1 to 9 try
     * and 10 stops: nine tries.
     */
    int maxConnectRetry = 5;
    int maxAutoRetry = 10;
    /**
     * 设备信息
     */
    Map<String, String> deviceKeyMap;
    /**
     * Key type for every device map except binderDevices; onCreate sets MAC, so map keys are
     * device tokens.
     */
    KeyType keyType;
    /**
     * Plain ArrayLists, iterated on the main thread; each add method skips a listener that is
     * already present.
     */
    List<ConnectionListener> connectListeners;
    private List<EventListener> localBinderListeners;
    private List<DeviceListListener> deviceChangeListeners;
    private List<DeviceListener> binderChangeListeners;
    private List<VideoListener> rcEventListeners;
    private List<StatusListener> readyListeners;
    /**
     * Devices reported by the manager, keyed by getDeviceKey under keyType; written on the work
     * thread and read by main-thread notifications and the public getters.
     */
    private ConcurrentHashMap<String, ParcelDeviceData> onlineDevices;
    // 连接集合
    private ConcurrentHashMap<String, ParcelDeviceData> binderDevices;
    // 本地在线连接集合
    private ConcurrentHashMap<String, ParcelDeviceData> localOnlineDevices;
    /**
     * To operate remote devices.
     */
    private RemoteDeviceManager rcClient;
    /**
     * Used to connect device.
     */
    RCManager remoteControl;
    // mdns解析工具
    private MdnsExtraData macHelper;
    /**
     * 用于视频的连接
     */
    private RcEventHandler rcEventHandler = new RcEventHandler();
    /**
     * Null until onCreate and again after onDestroy; code that posts to it checks for null first.
     */
    Handler workHandler;

    private void notifyConnectResult(final ParcelDeviceData data, final int code) {
        // Video listeners are told only when retryCount is 0; connection listeners are always
        // told.
        notifyConnectListeners(data, code, connectState.retryCount == 0);
    }

    /**
     * Posts to the main thread. Code 0 means connected and any other code means disconnected;
     * needNotify decides whether the video listeners hear about it as well.
     */
    private void notifyConnectListeners(final ParcelDeviceData data, final int code, final boolean needNotify) {
        new StringBuilder("notifyAirkanConnectResult called,data:").append(data).append(",code:").append(code)
                .append(",need notify:").append(needNotify).append(",reconnect count:").append(connectState.retryCount);
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (needNotify) {
                        if (code == 0) {
                            for (VideoListener l : rcEventListeners) {
                                l.onConnected();
                            }
                        } else {
                            for (VideoListener l : rcEventListeners) {
                                l.onDisconnected();
                            }
                        }
                    }
                    new StringBuilder("AirkanConnectListener end,count:").append(connectListeners.size());
                    for (final ConnectionListener listener : connectListeners) {
                        if (code == 0) {
                            listener.onConnected();
                        } else {
                            listener.onDisconnected();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the work thread. binderDevices is always keyed by token, while localOnlineDevices
     * uses keyType. state == 1 marks a local device and channel == 1 an online one, matching the
     * labels in describeDevice.
     */
    private void updateBinderDevice(final ParcelDeviceData data, final boolean remove) {
        if (data == null || getDeviceKey(data, keyType) == null) {
            return;
        }
        if (remove) {
            // Removal is by token regardless of keyType, since binderDevices is always keyed that
            // way.
            binderDevices.remove(data.token);
            if (localOnlineDevices.containsKey(getDeviceKey(data, keyType))) {
                if (data.state == 1) {
                    new StringBuilder("remove local binder:").append(describeDevice(data));
                } else {
                    new StringBuilder("remove nonlocal binder:").append(describeDevice(data)).append(",but in onlinelocal list");
                }
                localOnlineDevices.remove(getDeviceKey(data, keyType));
            } else {
                new StringBuilder("remove nonlocal binder: ").append(describeDevice(data));
            }
        } else {
            binderDevices.put(data.token, data);
            // Only local devices that are online enter localOnlineDevices, which onBind makes the
            // connection candidate map when binder support is on.
            if (data.state == 1) {
                if (data.channel == 1) {
                    new StringBuilder("add local&online_binder ").append(describeDevice(data));
                    localOnlineDevices.put(getDeviceKey(data, keyType), data);
                    // A local device coming online cancels any pending delayed check. The device
                    // saved for this network is checked at once with its own data; any other
                    // device arms a 300 ms message 2, so a burst of arrivals ends in one general
                    // check.
                    this.workHandler.removeMessages(2);
                    if (isSavedDevice(data)) {
                        scheduleCheckWithData(ConnectTrigger.DEVICES_CHANGE, data);
                    } else {
                        this.workHandler.sendEmptyMessageDelayed(2, 300);
                    }
                } else {
                    // A local device going offline leaves the candidate map but stays in
                    // binderDevices.
                    if (localOnlineDevices.containsKey(getDeviceKey(data, keyType))) {
                        localOnlineDevices.remove(getDeviceKey(data, keyType));
                        new StringBuilder("add local&offline_binder ").append(describeDevice(data))
                                .append(",and remove from local&online map");
                    } else {
                        new StringBuilder("add local&offline_binder ").append(describeDevice(data));
                    }
                }
            } else {
                new StringBuilder("add non_local binder ").append(describeDevice(data));
            }
        }
        // Coalesces repeated binder changes into one notification on the main thread.
        mainHandler.removeCallbacks(notifyBinderChanged);
        mainHandler.postDelayed(notifyBinderChanged, 0);
    }

    private void scheduleCheck(ConnectTrigger trigger) {
        scheduleCheckWithData(trigger, null);
    }

    /**
     * Gate for every connection check. CONNECT_CHANGE waits CONNECT_DELAY_MS (1000 ms) and keeps
     * the retry count; DEVICES_CHANGE and MANUAL run at once and reset retryCount to 0, so a new
     * device or user action gets a fresh retry budget.
     */
    private void scheduleCheckWithData(ConnectTrigger trigger, final ParcelDeviceData data) {
        int delay = 0;
        if (trigger == ConnectTrigger.CONNECT_CHANGE) {
            delay = CONNECT_DELAY_MS;
        } else if (trigger == ConnectTrigger.DEVICES_CHANGE || trigger == ConnectTrigger.MANUAL) {
            connectState.retryCount = 0;
        }
        // A false readyFlag means a check or attempt is already queued or running, so this trigger
        // is dropped rather than queued. Otherwise the flag stays false until the posted task
        // decides.
        if (!connectState.readyFlag.get()) {
            new StringBuilder("quit check connect for connect progress is not over,trigger:").append(trigger.name());
            return;
        } else {
            new StringBuilder("check trigger:").append(trigger.name()).append(",send check message for delaytime:").append(delay);
            connectState.readyFlag.set(false);
        }
        if (this.workHandler != null) {
            workHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Every branch of the task either releases readyFlag or queues a connect
                    // message (postConnectWork clears it again), so the gate cannot stay closed
                    // after the task has run.
                    if (autoConnect && canAutoConnect()) {
                        connectState.readyFlag.set(true);
                        ParcelDeviceData device = data;
                        if (device == null) {
                            // With no device given, pickRandomDevice prefers the saved device for
                            // the current Wi-Fi network.
                            device = pickRandomDevice();
                        }
                        if (device != null) {
                            postConnectWork(new ConnectParam(keyType, getDeviceKey(device, keyType)), PRIORITY_HIGH);
                        } else {
                            connectState.readyFlag.set(true);
                        }
                    } else if (!autoConnect && hasPendingConnect()) {
                        // With auto connect off, only a pending ConnectParam with reconnect set is
                        // retried, at low priority, so manual retry rules and the cap of five
                        // apply.
                        postConnectWork(connectState.connectParam, PRIORITY_LOW);
                    } else {
                        connectState.readyFlag.set(true);
                    }
                }
            }, delay);
        }
    }

    /**
     * Same decision as scheduleCheckWithData, but the caller picks the delay and retryCount is
     * never reset.
     */
    private void scheduleCheckDelayed(ConnectTrigger trigger, final ParcelDeviceData data, int delay) {
        if (!connectState.readyFlag.get()) {
            new StringBuilder("quit check connect for connect progress is not over,trigger:").append(trigger.name());
            return;
        } else {
            new StringBuilder("check trigger:").append(trigger.name()).append(",send check message for delaytime:").append(delay);
            connectState.readyFlag.set(false);
        }
        if (this.workHandler != null) {
            workHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (autoConnect && canAutoConnect()) {
                        connectState.readyFlag.set(true);
                        ParcelDeviceData device = data;
                        if (device == null) {
                            device = pickRandomDevice();
                        }
                        if (device != null) {
                            postConnectWork(new ConnectParam(keyType, getDeviceKey(device, keyType)), PRIORITY_HIGH);
                        } else {
                            connectState.readyFlag.set(true);
                        }
                    } else if (!autoConnect && hasPendingConnect()) {
                        postConnectWork(connectState.connectParam, PRIORITY_LOW);
                    } else {
                        connectState.readyFlag.set(true);
                    }
                }
            }, delay);
        }
    }

    /**
     * removeMessages(1) drops any connect request still queued, so only the newest request runs.
     * readyFlag stays false until connectToDevice settles; without a handler the flag is released
     * so later checks are not blocked.
     */
    private void postConnectWork(ConnectParam params, int flag) {
        connectState.readyFlag.set(false);
        if (workHandler != null) {
            new StringBuilder("work handle is ready ,from:").append(flag).append(",").append(params);
            workHandler.removeMessages(1);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = params;
            message.arg1 = flag;
            workHandler.sendMessage(message);
        } else {
            new StringBuilder("work handle is not ready ,from:").append(flag).append(",").append(params);
            connectState.readyFlag.set(true);
        }
    }

    /**
     * Runs on the work thread from message 1. Each call counts one attempt and either reports
     * failure through connectFailed, reports the existing connection as success, or starts
     * authentication whose result comes back through RcEventHandler.
     */
    private void connectToDevice(final ConnectParam connectParam, boolean autoConnectSwitch) {
        connectState.readyFlag.set(false);
        connectState.retryCount++;

        if (connectParam == null) {
            connectFailed("connect param is null,do nothing", false);
        } else {
            // The param is kept so that getDevice, hasPendingConnect and later retries can use it.
            connectState.connectParam = connectParam;
            connectState.autoMode = autoConnectSwitch;
            // 此时是在连接断开时重试连接
            if (connectParam.reconnect) {
                // A reconnect request turns auto connect off, so the checks that follow a failure
                // retry this param instead of picking another device.
                setEnabled(false);
            }
            int max = autoConnectSwitch ? maxAutoRetry : maxConnectRetry;
            // Giving up sets retryCount to -1, the idle value. For example, with maxConnectRetry
            // 5, the attempt that raises the count from 4 to 5 fails here without a check.
            if (connectState.retryCount >= max) {
                connectFailed("exceed max for connect time: " + max, false);
                connectState.retryCount = -1;
            } else {
                // 首先从活动设备中查找连接，以匹配相应的ip及方式
                if (!connectParam.resolved && connectParam.keyType != keyType) {
                    for (final ParcelDeviceData data : activeDevices.values()) {
                        if (data != null) {
                            String valueRef = getDeviceKey(data, connectParam.keyType);
                            new StringBuilder("compare (").append(connectParam.key).append(",").append(valueRef).append(")");
                            if (valueRef != null && valueRef.equals(connectParam.key)) {
                                String text = connectParam.toString();
                                connectParam.key = getDeviceKey(data, keyType);
                                connectParam.resolved = true;
                                new StringBuilder("find key for :").append(text).append(",convert to ").append(connectParam);
                                break;
                            }
                        }
                    }
                } else {
                    connectParam.resolved = true;
                    new StringBuilder("match keytype ,need not convert for ").append(connectParam);
                }
                if (!connectParam.resolved) {
                    // The requested device was not found while another device is connected.
                    if (isConnected()) {
                        if (autoConnectSwitch) {
                            new StringBuilder("not find device for ").append(connectParam)
                                    .append(",but auto ==true ,and current is connecting,notify and quit");
                            // In auto mode any existing connection satisfies the request, so
                            // listeners are told of success and the attempt ends.
                            notifyConnectListeners(connectState.getDevice(), 0, true);
                            connectState.readyFlag.set(true);
                            connectState.retryCount = -1;
                        } else {
                            try {
                                // Manually asking for an unknown device drops the current
                                // connection. The queued task clears reconnect, turns auto connect
                                // back on and reports failure with a check, while this call
                                // reports failure now and keeps or clears the param depending on
                                // reconnect.
                                remoteControl.disconnect();
                                if (workHandler != null) {
                                    workHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (connectState.connectParam != null) {
                                                connectState.connectParam.reconnect = false;
                                                connectState.retryCount = 0;
                                            }
                                            autoConnect = true;
                                            connectFailed("manual disconnected called", true);
                                        }
                                    });
                                }
                            } catch (AirkanException e) {
                                e.printStackTrace();
                            }
                            if (connectParam.reconnect) {
                                connectFailed("not find device for " + connectParam + ",disconnect current connectting and reconnect", false);
                            } else {
                                connectState.retryCount = -1;
                                connectState.connectParam = null;
                                connectFailed("not find device for " + connectParam + ",disconnect current connectting and quit", false);
                            }
                        }
                    } else {
                        // Nothing connected and nothing found: auto mode fails and checks again
                        // (which may pick another device), a manual reconnect fails and retries
                        // the same param, and a plain manual request gives up.
                        if (autoConnectSwitch) {
                            connectFailed("not find device for " + connectParam + ",auto connect another", true);
                        } else {
                            if (connectParam.reconnect) {
                                connectFailed("not find device for " + connectParam + ",reconnect", true);
                            } else {
                                connectState.retryCount = -1;
                                connectFailed("not find device for " + connectParam + ",quit", false);
                            }
                        }
                    }
                } else {
                    // With a resolved key and a live connection, auto mode or a request for the
                    // connected device itself ends as success with no new authentication.
                    if (isConnected()) {
                        final String connectingValue = getDeviceKey(connectedDevice, keyType);
                        new StringBuilder("param valid,curconnect and toconnect (").append(connectingValue).append(",")
                                .append(connectParam.key).append(") ");
                        if (autoConnectSwitch || connectingValue != null && connectingValue.equals(connectParam.key)) {
                            new StringBuilder(" current connect valid for :").append(connectParam).append(" notify and quit");
                            connectState.readyFlag.set(true);
                            connectState.retryCount = -1;
                            notifyConnectListeners(connectState.getDevice(), 0, true);
                            return;
                        }
                    }
                    new StringBuilder("current connect param valid ,start to connect for :").append(connectParam);
                    try {
                        // A manager that is not ready yet fails with a check, so the attempt is
                        // retried after 1000 ms.
                        if (!managerReady) {
                            connectFailed("device manager not ready,quit connect", true);
                        } else if (connectParam.key == null) {
                            connectFailed("device param is null", false);
                        } else {
                            ParcelDeviceData data = activeDevices.get(connectParam.key);
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    new StringBuilder("AirkanConnectListener start, count:").append(connectListeners.size());
                                    for (final ConnectionListener listener : connectListeners) {

                                    }
                                }
                            });
                            // NAME keys authenticate by device name; IP and MAC keys both request
                            // authentication with the device's address and the param's port.
                            switch (connectParam.keyType) {
                                case NAME:
                                    remoteControl.authenticate(getDeviceKey(data, KeyType.NAME));
                                    break;
                                default:
                                    remoteControl.requestAuthentication(getDeviceKey(data, KeyType.IP), connectParam.port);
                                    break;
                            }
                        }
                    } catch (AirkanException e) {
                        // An authentication error counts as a failed attempt and schedules another
                        // check, which counts against the retry cap.
                        connectFailed(e.getMessage(), true);
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Records a BSSID-to-token mapping only when both values are non-empty.
     */
    private void putKeyMapping(String mac, String bssid) {
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(bssid)) {
            deviceKeyMap.put(bssid, mac);
        }

    }

    /**
     * Text used in diagnostics; token is printed under the mac label, and state and channel as the
     * local and online flags.
     */
    private static String describeDevice(final ParcelDeviceData data) {
        return (new StringBuilder(" (name:").append(data.deviceId).append(",ip:").append(data.address).append(",mac:").append(data.token).append(",islocal:").append(data.state == 1).append(",online:")
            .append(data.channel == 1).append(") ")).toString();
    }

    /**
     * Returns the field chosen by keyType: address for IP, token for MAC, deviceId for NAME. Null
     * data returns the initial value, so callers' null checks only catch a null field.
     */
    private static String getDeviceKey(final ParcelDeviceData data, KeyType keyType) {
        String value = "";
        if (data != null) {
            switch (keyType) {
            case IP:
                value = data.address;
                break;
            case MAC:
                value = data.token;
                break;
            case NAME:
                value = data.deviceId;
                break;
            }
        }
        return value;
    }

    /**
     * Decides whether a device may be connected at once. With no saved mappings, or none for the
     * current BSSID, every device qualifies; otherwise only the saved token does. For example,
     * with {B1: T1} on network B1, device T2 fails, while on network B2 it passes.
     */
    private boolean isSavedDevice(final ParcelDeviceData deviceData) {
        boolean isSavedDevice = false;
        if (deviceData == null) {
            isSavedDevice = false;
        } else if (deviceKeyMap == null || deviceKeyMap.size() == 0) {
            isSavedDevice = true;
        } else {
            String bssid = NetworkUtils.getWifiBssid(this);
            String mac = deviceKeyMap.get(bssid);
            isSavedDevice = TextUtils.isEmpty(mac) ? true : mac.equals(deviceData.token);
        }
        return isSavedDevice;
    }

    /**
     * Ends an attempt: drops the connected device, reopens the readyFlag gate and tells all
     * listeners, including the video listeners, with code 1. With check set, a CONNECT_CHANGE
     * check follows after 1000 ms with the retry count kept.
     */
    final void connectFailed(String reason, boolean check) {
        new StringBuilder("connectFailed called,reason:").append(reason).append(",reconnectcount:")
                .append(connectState.retryCount).append(",need check:").append(check);
        connectedDevice = null;
        connectState.readyFlag.set(true);
        notifyConnectListeners(connectState.getDevice(), 1, true);
        if (check) {
            scheduleCheckWithData(ConnectTrigger.CONNECT_CHANGE, null);
        }
    }

    /**
     * 判断是否可以自动连接
     */
    private boolean canAutoConnect() {
        // True only when auto connect is on, nothing is connected, there is at least one candidate
        // and the work handler exists.
        return autoConnect && !isConnected() && activeDevices.values() != null && activeDevices.values().size() > 0 && workHandler != null;
    }

    /**
     * Works on a copy so size and indices stay consistent while the map changes. Prefers the
     * device whose token is saved for the current BSSID, otherwise picks uniformly; for example,
     * with three candidates and no mapping, nextInt(3) gives index 0, 1 or 2. Relies on
     * deviceKeyMap having been loaded by the first work-thread task.
     */
    private ParcelDeviceData pickRandomDevice() {
        ParcelDeviceData data = null;
        List<ParcelDeviceData> candidateData = new ArrayList<ParcelDeviceData>(activeDevices.values());
        int length = candidateData.size();
        if (length > 0) {
            String bssid = NetworkUtils.getWifiBssid(this);
            String mac = deviceKeyMap.get(bssid);
            if (!TextUtils.isEmpty(mac)) {
                for (final ParcelDeviceData object : candidateData) {
                    if (object != null && mac.equals(object.token)) {
                        data = object;
                        break;
                    }
                }
            }
            if (data == null) {
                int index = random.nextInt(length);
                data = candidateData.get(index);
            }
        }
        return data;
    }

    /**
     * Runs on a new thread so the account lookup stays off the caller's thread; when an account
     * exists but no extended token is cached, the only effect shown is an error log entry.
     */
    final void fetchExtendToken() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (XiaomiAccountHelper.getAccount(AirkanService.this) != null
                        && XiaomiAccountHelper.peekExtToken(AirkanService.this, "mitv_assist") == null) {
                    Log.e(TAG, "extend token is null");
                }
            }
        }).start();
    }

    /**
     * A pending connect needs a param with a non-empty key, reconnect set and nothing connected.
     * An unresolved key counts as pending whatever the map holds; a resolved key must still be in
     * activeDevices.
     */
    private boolean hasPendingConnect() {
        return connectState.connectParam != null && !TextUtils.isEmpty(connectState.connectParam.key) && (!connectState.connectParam.resolved || activeDevices.containsKey(connectState.connectParam.key)) &&
                connectState.connectParam.reconnect && !isConnected();
    }

    private String getDeviceId2() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 把在线设备中第一个能添加成功的设备加入绑定设备
     */
    private void autoAddBinder() {
        // Tries connectBinder on each online device with a token and stops at the first
        // non-negative result; the order follows the map's iteration order. After a success the
        // block is set again.
        if (autoAddPending) {
            return;
        }
        if (onlineDevices.size() <= 0) {
            return;
        }

        for (ParcelDeviceData data : onlineDevices.values()) {
            if (data == null || data.token == null) {
                continue;
            }
            int ret = rcClient.connectBinder(data.token);
            if (ret >= 0) {
                autoAddPending = true;
                new StringBuilder("auto add binder:").append(describeDevice(data));
                break;
            }
        }
    }

    /**
     * Rebuilds both binder maps from the manager's query; each entry goes through
     * updateBinderDevice, so a local online device can also trigger a connection check.
     */
    private void reloadLocalBinders() {
        List<ParcelDeviceData> binders = getRecentDevices();
        binderDevices.clear();
        localOnlineDevices.clear();
        for (ParcelDeviceData data : binders) {
            updateBinderDevice(data, false);
        }
    }

    /**
     * The handler runs its tasks on the given looper's thread. Loading the key map is the first task
     * queued.
     */
    private void initWorkHandler(Looper looper) {
        this.workHandler = new Handler(looper) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // PRIORITY_HIGH requests run in auto mode; everything else runs as a manual
                    // request.
                    boolean autoConnect = msg.arg1 == PRIORITY_HIGH;
                    connectToDevice((ConnectParam) msg.obj, autoConnect);
                    break;
                case 2:
                    // Message 2 is the 300 ms delayed check armed by updateBinderDevice.
                    scheduleCheck(ConnectTrigger.DEVICES_CHANGE);
                    break;
                default:
                    break;
                }
            }
        };
        workHandler.post(new Runnable() {
            @Override
            public final void run() {
                AirkanService.this.loadKeyMap();
            }
        });
    }

    /**
     * Runs on the work thread after RCManager reports a connection. The connected device is looked
     * up from the current param, so it is null if the device has left activeDevices. Success ends
     * the attempt (retryCount -1, gate open) and saves this network's BSSID-to-token mapping, so
     * later checks prefer this device here.
     */
    private void onConnectSuccess() {
        connectedDevice = connectState.getDevice();
        connectState.retryCount = -1;
        connectState.readyFlag.set(true);
        if (connectedDevice != null) {
            String mac = connectedDevice.token;
            String bssid = NetworkUtils.getWifiBssid(this);
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(bssid)) {
                deviceKeyMap.put(bssid, mac);
            }
            deviceKeyMap.put(NetworkUtils.getWifiBssid(this), connectedDevice.token);
            AirkanPrefs.saveOperator(AirkanService.this, connectedDevice);
            // The extra broadcast is sent only when the host package equals one fixed name.
            if (getPackageName().equalsIgnoreCase("com.xiaomi.mitv.phone.tvassistant")) {
                AirkanPrefs.sendOttBroadcast(AirkanService.this, connectedDevice);
            }
        } else {
            new StringBuilder("connectSuccess,mConnectedDeviceData == null:").append(connectedDevice == null);
        }
        new StringBuilder("connectSuccess,mConnectedDeviceData == null:").append(connectedDevice == null);
    }

    /**
     * Replaces the whole map with the stored one; initWorkHandler queues it first so work-thread
     * users see a loaded map.
     */
    private void loadKeyMap() {
        this.deviceKeyMap = AirkanPrefs.getAllPrefs(this);
    }

    private void saveKeyMap() {
        AirkanPrefs.saveAllPrefs(this, this.deviceKeyMap);
    }

    @Override
    public final RemoteDeviceManager getDeviceHandler() {
        return rcClient;
    }

    @Override
    public final void sendKey(final int action, final int keyCode) {
        // Keys are sent only while a device is connected; otherwise the call is silently ignored,
        // and send errors are only printed.
        if (connectedDevice != null) {
            try {
                KeyEvent event = new KeyEvent(action, keyCode);
                new StringBuilder("send key to remote tv,action: ").append(action).append(",keycode :").append(keyCode);
                remoteControl.sendKey(event, "");
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void addConnectionListener(ConnectionListener listener) {
        // Duplicates are skipped, so a listener is called once per event however often it
        // registers.
        if (!this.connectListeners.contains(listener)) {
            this.connectListeners.add(listener);
        }
    }

    @Override
    public final void addDeviceListListener(DeviceListListener deviceChangeListener) {
        if (!this.deviceChangeListeners.contains(deviceChangeListener)) {
            this.deviceChangeListeners.add(deviceChangeListener);
            new StringBuilder("register OnDeviceChangeListener :").append(deviceChangeListener);
        }
    }

    /**
     * 新增Binder设备监听器
     */
    @Override
    public final void addDeviceListener(DeviceListener binderDeviceChangeListener) {
        if (!this.binderChangeListeners.contains(binderDeviceChangeListener)) {
            this.binderChangeListeners.add(binderDeviceChangeListener);
            new StringBuilder("register OnBinderChangeListener :").append(binderDeviceChangeListener);
        }
    }

    @Override
    public final void addStatusListener(StatusListener listener) {
        if (!this.readyListeners.contains(listener)) {
            this.readyListeners.add(listener);
        }
    }

    @Override
    public final void addEventListener(EventListener localBinderLoadListener) {
        if (!this.localBinderListeners.contains(localBinderLoadListener)) {
            this.localBinderListeners.add(localBinderLoadListener);
            new StringBuilder("register onLoadLocalBinderListener :").append(localBinderLoadListener);
        }
    }

    @Override
    public final void addVideoListener(VideoListener playEventListener) {
        if (!this.rcEventListeners.contains(playEventListener)) {
            this.rcEventListeners.add(playEventListener);
            new StringBuilder("register OnRCEventListener:").append(playEventListener);
        }
    }

    @Override
    public final void connectDevice(final String uri, final long from, final int width, final int height, final String type) {
        try {
            // Hands the media request to RCManager.play; failures are only printed.
            remoteControl.play(uri, from, width, height, type);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setMuted(final String name, boolean muted) {
        // retryCount -1 gives a manual request the full budget (first attempt counts as 0). The
        // name becomes a NAME key, the flag becomes reconnect, and the low priority applies the
        // manual rules.
        connectState.retryCount = -1;
        postConnectWork(new ConnectParam(KeyType.NAME, name, muted), PRIORITY_LOW);
    }

    @Override
    public final void setEnabled(boolean enble) {
        new StringBuilder("setAutoConnect(").append(enble).append(") called");
        // Turning auto connect on with a saved param clears reconnect and runs a MANUAL check with
        // a reset retry count; turning it off schedules nothing.
        autoConnect = enble;
        if (autoConnect && connectState.connectParam != null) {
            connectState.connectParam.reconnect = false;
            scheduleCheckWithData(ConnectTrigger.MANUAL, null);
        }
    }

    @Override
    public final RCManager getVideoManager() {
        return remoteControl;
    }

    @Override
    public final void setPaused(final String mac, boolean paused) {
        // MAC already matches keyType, so connectToDevice uses this key without conversion.
        connectState.retryCount = -1;
        postConnectWork(new ConnectParam(KeyType.MAC, mac, paused), PRIORITY_LOW);
    }

    @Override
    public final void removeConnectionListener(ConnectionListener connectListener) {
        if (this.connectListeners.contains(connectListener)) {
            this.connectListeners.remove(connectListener);
        }
    }

    @Override
    public final void removeDeviceListListener(DeviceListListener deviceListListener) {
        if (this.deviceChangeListeners.contains(deviceListListener)) {
            this.deviceChangeListeners.remove(deviceListListener);
            new StringBuilder("unregister OnDeviceChangeListener :").append(deviceListListener);
        }
    }

    /**
     * 移除Binder设备监听器
     */
    @Override
    public final void removeDeviceListener(DeviceListener binderDeviceListener) {
        if (this.binderChangeListeners.contains(binderDeviceListener)) {
            this.binderChangeListeners.remove(binderDeviceListener);
            new StringBuilder("unregister OnBinderDeviceChangeListener :").append(binderDeviceListener);
        }
    }

    @Override
    public final void removeStatusListener(StatusListener statusListener) {
        if (this.readyListeners.contains(statusListener)) {
            this.readyListeners.remove(statusListener);
        }
    }

    @Override
    public final void removeEventListener(EventListener eventListener) {
        if (this.localBinderListeners.contains(eventListener)) {
            this.localBinderListeners.remove(eventListener);
            new StringBuilder("unregister onLoadLocalBinderListener :").append(eventListener);
        }
    }

    @Override
    public final void removeVideoListener(VideoListener listener) {
        if (rcEventListeners.contains(listener)) {
            rcEventListeners.remove(listener);
            new StringBuilder("unregister OnRCEventListener:").append(listener);
        }
    }

    @Override
    public final void setLocked(final String ip, boolean needLock) {
        connectState.retryCount = -1;
        // An IP key is converted to the matching device's token in connectToDevice; if no device
        // has that address the request follows the not-found rules.
        postConnectWork(new ConnectParam(KeyType.IP, ip, needLock), PRIORITY_LOW);
    }

    @Override
    public final boolean isConnected() {
        // Connected means connectedDevice is set; onConnectSuccess sets it and connectFailed
        // clears it.
        return connectedDevice != null;
    }

    @Override
    public final List<ParcelDeviceData> getScannedDevices() {
        // Returns a copy, unlike getDeviceMap.
        return new ArrayList<ParcelDeviceData>(onlineDevices.values());
    }

    @Override
    public final void setHidden(final String ip, boolean needHidden) {
        connectState.retryCount = -1;
        postConnectWork(new ConnectParam(KeyType.IP, ip, needHidden), PRIORITY_LOW);
    }

    @Override
    public final Map<String, ParcelDeviceData> getDeviceMap() {
        // Returns the live map, so callers see every later work-thread change.
        return onlineDevices;
    }

    @Override
    public final List<ParcelDeviceData> getPairedDevices() {
        // Null while the manager is not ready; after an AirkanException the list holds whatever
        // the query filled before it failed.
        List<ParcelDeviceData> pairedDevices = null;
        if (!managerReady) {
            return pairedDevices;
        } else {
            pairedDevices = new ArrayList<ParcelDeviceData>();
            try {
                rcClient.queryDevices(pairedDevices);
                for (ParcelDeviceData data : pairedDevices) {
                    new StringBuilder("airkan service, queryAirkanDevices name: ").append(data.deviceId);
                }
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        }
        return pairedDevices;
    }

    @Override
    public final List<ParcelDeviceData> getRecentDevices() {
        List<ParcelDeviceData> binders = new ArrayList<ParcelDeviceData>();
        rcClient.queryBinders(binders);
        return binders;
    }

    /**
     * 手动断开连接
     */
    @Override
    public final void release() {
        // Asks RCManager to drop the connection, then on the work thread clears reconnect, resets
        // retries, turns auto connect back on and reports failure with a check; after 1000 ms auto
        // connect may pick a device again.
        try {
            remoteControl.disconnect();
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (connectState.connectParam != null) {
                            connectState.connectParam.reconnect = false;
                            connectState.retryCount = 0;
                        }
                        autoConnect = true;
                        connectFailed("manual disconnected called", true);
                    }
                });
            }
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isReady() {
        // Becomes true in onServiceReady and is never reset in this class.
        return managerReady;
    }

    @Override
    public final int getStatus() {
        // Parses the connected device's serialNumber with the shared MdnsExtraData and returns its
        // platformId when non-zero, else -1.
        if (connectedDevice != null) {
            String serialNumber = connectedDevice.serialNumber;
            macHelper.parseExtraData(serialNumber);
            int extraInt = macHelper.platformId;
            if (0 != extraInt) {
                return extraInt;
            }
        }
        return -1;
    }

    @Override
    public final String getCurrentIp() {
        // Returns the connected device's token field, or null when not connected.
        return connectedDevice != null ? connectedDevice.token : null;
    }

    @Override
    public final String getCurrentMac() {
        // MD5 of the value getCurrentIp returns.
        return SignatureUtil.getMD5(getCurrentIp());
    }

    @Override
    public final int getCurrentPort() {
        // Returns the last code stored by onBinderStatus, or -1 before one arrives.
        return errorCode;
    }

    @Override
    public final ParcelDeviceData getCurrentDevice() {
        return connectedDevice;
    }

    @Override
    public final void refresh() {
        // Does nothing before the manager is ready; otherwise any queued refresh is replaced, so
        // repeated calls run one query.
        if (managerReady && workHandler != null) {
            workHandler.removeCallbacks(refreshDevices);
            workHandler.post(refreshDevices);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the first bind configures the service; later binds return the same binder and read
        // nothing from their intent.
        if (!bound) {
            this.bound = true;
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    this.supportBinder = bundle.getBoolean("support_binder");
                    new StringBuilder("intent support binder:").append(supportBinder);
                    if (supportBinder) {
                        // With binder support, connection candidates become the local online
                        // binders instead of every discovered device.
                        activeDevices = localOnlineDevices;
                    }
                    this.autoConnect = bundle.getBoolean(AUTO_CONNECT_EXTRA, true);
                    this.extra = bundle.getString("extra");
                    new StringBuilder("mExtra1: ").append(extra);
                }
            }

            // The manager reports through ClientCallback; readiness arrives later through
            // onServiceReady.
            rcClient = new RemoteDeviceManager(this, new ClientCallback());
            if (supportBinder) {
                fetchExtendToken();
            }
            String serviceName;
            // The remote service name suffix depends on whether the host package equals one fixed
            // name.
            if ("com.evlerio.phone.remotecontroller".equals(getApplication().getPackageName())) {
                serviceName = "com.evlerio.remotecontroller.phone.aidl.IRCClientService.remotecontroller";
            } else {
                serviceName = "com.evlerio.remotecontroller.phone.aidl.IRCClientService.tvassistant";
            }
            rcClient.bindService(serviceName);

            // RCManager uses the same manager, and rcEventHandler turns its connect and disconnect
            // events into onConnectSuccess or connectFailed on the work thread.
            remoteControl = new RCManager(extra, getPackageName(), rcClient);
            // Listen for connect and disconnect events
            remoteControl.setVideoListener(rcEventHandler);
        } else {
            if (null != intent) {
                intent.getExtras();
            }
        }

        return binder;
    }

    @Override
    public void onCreate() {
        // The work thread's handler is set before onCreate returns (getLooper() waits for the thread's
        // looper): the binding's ready callback and the screens' connect requests post to it and are
        // lost without it (a busy machine may start the thread late).
        HandlerThread workThread = new HandlerThread(TAG);
        workThread.start();
        initWorkHandler(workThread.getLooper());

        // Shared parser used by getStatus.
        macHelper = new MdnsExtraData();

        onlineDevices = new ConcurrentHashMap<String, ParcelDeviceData>();
        binderDevices = new ConcurrentHashMap<String, ParcelDeviceData>();
        localOnlineDevices = new ConcurrentHashMap<String, ParcelDeviceData>();
        // 默认使用网络发现的设备
        activeDevices = onlineDevices;
        // Set after the maps are created and never changed, so every map key is a device token.
        keyType = KeyType.MAC;

        connectListeners = new ArrayList<ConnectionListener>();
        localBinderListeners = new ArrayList<EventListener>();
        deviceChangeListeners = new ArrayList<DeviceListListener>();
        binderChangeListeners = new ArrayList<DeviceListener>();
        rcEventListeners = new ArrayList<VideoListener>();
        readyListeners = new ArrayList<StatusListener>();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.evlerio.action.ACCOUNT_CHANGED");
        // Matches the single action the receiver checks.
        registerReceiver(this.accountReceiver, filter);

    }

    @Override
    public void onDestroy() {
        // The receiver is removed and the manager released first; then queued tasks are dropped
        // and the looper quits, so no connect runs afterwards. Nulling workHandler makes later
        // callbacks skip their posts, and the BSSID map is saved last.
        unregisterReceiver(accountReceiver);
        rcClient.release();

        this.bound = false;

        if (this.workHandler != null && workHandler.getLooper() != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
        AirkanPrefs.saveAllPrefs(this, this.deviceKeyMap);
    }

    /**
     * 设备连接的枚举
     */
    enum KeyType {

        /**
         * Selects the field getDeviceKey reads: NAME reads deviceId, MAC reads token, IP reads
         * address.
         */
        NAME, MAC, IP
    }

    /**
     * 自动连接触发源
     */
    enum ConnectTrigger {
        /**
         * CONNECT_CHANGE delays a check by 1000 ms; DEVICES_CHANGE and MANUAL reset the retry
         * count.
         */
        RESUME, DEVICES_CHANGE, CONNECT_CHANGE, MANUAL
    }

    /**
     * 连接的各参数的包装
     */
    final class ConnectParam {

        /**
         * Two-argument form leaves reconnect false, so a failure does not retry this param.
         */
        public ConnectParam(final KeyType keyType, final String key) {
            this(keyType, key, false);
        }

        public ConnectParam(KeyType keyType, String key, boolean reconnect) {
            this.keyType = keyType;
            this.port = DEFAULT_PORT;
            this.key = key;
            this.resolved = false;
            this.reconnect = reconnect;
            this.originKeyType = keyType;
        }

        /**
         * 连接失败后是否重新连接
         */
        boolean reconnect;
        /** 原始的使用类型 */
        KeyType originKeyType;
        /** 连接的类型 */
        KeyType keyType;
        /** 连接的端口号,默认使用DEFAULT_PORT即可 */
        int port = DEFAULT_PORT;
        /**
         * 用来连接的键值数据
         */
        String key;
        /**
         * Set once the key has been converted to, or confirmed as, a map key; unresolved params
         * still count as pending in hasPendingConnect.
         */
        boolean resolved;

        @Override
        public final String toString() {
            // The port is printed only for IP params.
            return keyType == KeyType.IP ? " (originKey:" + originKeyType + ",connect param:(" + keyType.name() + "," + key + "," + port + "," + reconnect + "))" : " (originKey:" + originKeyType
                    + ",connect param:(" + keyType.name() + "," + key + "," + reconnect + "))";
        }
    }

    /**
     * 连接过程的状态，包括当前参数和重试次数
     */
    final class ConnectState {
        /**
         * True when no check or connect is queued or running; scheduleCheckWithData refuses to
         * start while it is false.
         */
        AtomicBoolean readyFlag = new AtomicBoolean(true);
        ConnectParam connectParam;
        /**
         * -1 when idle, after success or after giving up; 0 after a device-change or manual reset;
         * incremented once per connectToDevice call.
         */
        int retryCount = -1;
        boolean autoMode = true;

        final ParcelDeviceData getDevice() {
            // Looks the param's key up in activeDevices, so it returns null with no param, an
            // empty key, or a device that has left the map.
            return this.connectParam == null || TextUtils.isEmpty(connectParam.key) ? null : activeDevices.get(this.connectParam.key);
        }
    }

    /**
     * Registered with RCManager in onBind; moves each event to the work thread so it is ordered
     * with connection attempts.
     */
    final class RcEventHandler implements VideoListener {
        public RcEventHandler() {
        }

        @Override
        public final void onConnected() {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // onConnectSuccess sets connectedDevice first, so listeners are told with
                        // the device just connected.
                        onConnectSuccess();
                        notifyConnectListeners(connectedDevice, 0, true);
                    }
                });
            }
        }

        @Override
        public void onVideoUrl(String url) {
            // Just report this error
            Log.e(TAG, "on error : " + url);
        }

        @Override
        public final void onDisconnected() {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A disconnect is handled as a failed attempt with a check, so auto
                        // connect or a pending reconnect follows after 1000 ms.
                        connectFailed("ondisconnected called", true);
                    }
                });
            }
        }
    }

    final class ClientCallback implements RemoteCallback {
        /**
         * Token re-setup attempts left for error code 18; three per callback instance, never
         * refilled.
         */
        private int retryLeft;

        public ClientCallback() {
            retryLeft = 3;
        }

        /**
         * Runs on a new thread; when the account helper returns a token it is stored and the
         * extended token is checked again.
         */
        private void retryKeySetup() {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    String token = XiaomiAccountHelper.getExtToken(AirkanService.this, "mitv_assist");
                    if (token != null) {
                        XiaomiAccountHelper.setExtToken(AirkanService.this, token);
                        fetchExtendToken();
                    }
                }
            }).start();
        }

        @Override
        public final void onServiceReady() {
            // Set before the posts so the queued tasks see a ready manager; getPairedDevices
            // therefore returns a list in the task below.
            managerReady = true;
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (readyListeners != null) {
                            for (final StatusListener listener : readyListeners) {
                                listener.onStatusChanged();
                            }
                        }
                    }
                });
            }
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        List<ParcelDeviceData> deviceList = getPairedDevices();
                        for (final ParcelDeviceData device : deviceList) {
                            if (device != null && getDeviceKey(device, keyType) != null) {
                                new StringBuilder("device added :").append(describeDevice(device));
                                onlineDevices.put(getDeviceKey(device, keyType), device);
                            }
                        }
                        autoAddBinder();
                        // Without binder support, discovered devices are the candidates and
                        // trigger a check; with it, checks come from updateBinderDevice.
                        if (!supportBinder) {
                            scheduleCheck(ConnectTrigger.DEVICES_CHANGE);
                        }
                        mainHandler.removeCallbacks(notifyDeviceChanged);
                        mainHandler.postDelayed(notifyDeviceChanged, 0);
                    }
                });
            }
            // This check's task is queued after the device-loading task, so it runs against the
            // filled map.
            scheduleCheck(ConnectTrigger.DEVICES_CHANGE);
        }

        @Override
        public final void onStatusChanged(int errorCode) {
            String errorMessage;
            // Maps known codes to messages. Code 18 also starts a token re-setup while retries
            // remain, and every code is passed to the video listeners through onVideoUrl.
            switch (errorCode) {
            case -3:
                errorMessage = "empty ssid";
                break;
            case -2:
                errorMessage = "empty bssid";
                break;
            case -1:
                errorMessage = "null bssid";
                break;
            case 18:
                errorMessage = "token is invalid, mRetrySetbindKeyTimes: " + retryLeft;
                if (retryLeft > 0) {
                    retryKeySetup();
                    --retryLeft;
                }
                break;
            default:
                errorMessage = "get error code: " + errorCode;
                break;
            }
            Log.e(TAG, "onError ,  message: " + errorMessage);
            for (VideoListener l : rcEventListeners) {
                l.onVideoUrl(errorMessage);
            }
        }

        @Override
        public final void onRefreshStarted() {

        }

        @Override
        public final void onDeviceAdded(final ParcelDeviceData device) {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (device != null && getDeviceKey(device, keyType) != null) {
                            new StringBuilder("device added :").append(describeDevice(device));
                            onlineDevices.put(getDeviceKey(device, keyType), device);
                            if (!supportBinder) {
                                scheduleCheck(ConnectTrigger.DEVICES_CHANGE);
                            }
                            autoAddBinder();
                            mainHandler.removeCallbacks(notifyDeviceChanged);
                            mainHandler.postDelayed(notifyDeviceChanged, 0);
                        }
                    }
                });
            }
        }

        @Override
        public final void onDeviceUpdated(final ParcelDeviceData device) {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // An updated device is removed from both binder maps.
                        updateBinderDevice(device, true);
                    }
                });
            }
        }

        @Override
        public final void onDeviceRemoved(final ParcelDeviceData device) {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (device != null && getDeviceKey(device, keyType) != null) {
                            new StringBuilder("device removed:").append(describeDevice(device));
                            onlineDevices.remove(getDeviceKey(device, keyType));
                            if (!supportBinder) {
                                scheduleCheck(ConnectTrigger.DEVICES_CHANGE);
                            }
                            mainHandler.removeCallbacks(notifyDeviceChanged);
                            mainHandler.postDelayed(notifyDeviceChanged, 0);
                        }
                    }
                });
            }
        }

        @Override
        public final void onRefreshDone() {

        }

        @Override
        public final boolean isReady() {
            // Reports whether this service was bound with binder support.
            return supportBinder;
        }

        @Override
        public final void onDeviceChanged(final ParcelDeviceData device) {
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A changed device is added or refreshed in the binder maps, which can
                        // start a connection check.
                        updateBinderDevice(device, false);
                    }
                });
            }
        }

        @Override
        public final void onBinderStatus(final int code) {
            // Stored for getCurrentPort; the field is written from the callback's thread.
            errorCode = code;
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (localBinderListeners != null) {
                            for (EventListener listener : localBinderListeners) {
                            }
                        }
                    }
                });
            }
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The binder maps are rebuilt on the work thread so they stay ordered with
                        // other map changes.
                        reloadLocalBinders();
                    }
                });
            }
            // Code 0 allows one automatic add; the add then runs at once on the calling thread
            // against the current online devices.
            autoAddPending = code == 0 ? false : true;
            autoAddBinder();
        }

        @Override
        public final void onDeviceStateChanged(final ParcelDeviceData device) {
            // On the main thread each binder listener gets the device; when its token matches the
            // connected device, the connected device's language is updated too.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        for (int i = 0; i < binderChangeListeners.size(); i++) {
                            final DeviceListener listener = binderChangeListeners.get(i);
                            if (listener != null) {
                                listener.onDeviceUpdated(device);
                            }
                        }
                        if (device != null && connectedDevice != null && device.token != null && device.token.equals(connectedDevice.token)) {
                            connectedDevice.language = device.language;
                        }
                    }
                });
            }
        }
    }
}
