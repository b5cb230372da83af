/*
 * Sends commands to remote devices through a RemoteClientManager: key events, media playback,
 * renaming, status queries and a device list lookup for the signed-in account. Renaming, key
 * events and both playback methods each start a thread that selects the target through the
 * manager's controller and call sendPlayMedia with a method name and an argument array whose first
 * element is the current time. The status query builds a UDT message, Base64-encodes it and pushes
 * it with a callback that unpacks a nested JSON reply. The listener fields are filled by setters
 * and read back through static accessors.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.remote;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.evlerio.util.XiaomiAccountHelper;
import com.e.a.transport.DeviceIdUtil;
import com.xiaomi.mitv.socialtv.common.udt.channel.Payload;
import com.xiaomi.mitv.socialtv.common.udt.channel.RequestIdControl;
import com.xiaomi.mitv.socialtv.common.udt.channel.UdtMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.UdtRequest;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.MethodMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteAccessUtils {
    private static String TAG = "RemoteAccessUtils";
    /**
     * Created in the constructor from the same context; every command in this class goes out
     * through it.
     */
    private RemoteClientManager clientManager;
    /**
     * Used in queryDevices to look up the signed-in account.
     */
    private Context context;
    private StateListener listener;
    private DeviceListener deviceListener;
    private ResultCallback resultCallback;

    public interface StateListener {
        void onStateChanged();
    }

    public interface DeviceListener {
        void onDeviceChanged();
    }

    public interface ResultCallback {
        void onResult();
    }

    public RemoteAccessUtils(Context context) {
        this.context = context;
        this.clientManager = new RemoteClientManager(context);
    }

    /**
     * Turns a status JSON object into a Chinese description chosen by the status code; returns
     * null when parsing gives no status or the code matches none of the cases.
     */
    private static String describeDeviceState(JSONObject jsonObject) {
        RemoteDeviceStatus status = RemoteDeviceStatus.fromJson(jsonObject);
        String rlt = null;
        if (status != null) {
            switch (status.deviceStatus) {
                case RemoteDeviceStatus.STATUS_IDLE:
                    rlt = "设备正处于桌面中";
                    break;
                case RemoteDeviceStatus.STATUS_PLAYING_MEDIA:
                    // For online media the title is used only when it is non-null and non-empty,
                    // while the file case below checks only for null, so an empty title there is
                    // appended after the colon.
                    if (status.mediaTitle != null && !status.mediaTitle.isEmpty()) {
                        rlt = "设备正在播放在线视频：" + status.mediaTitle;
                    } else {
                        rlt = "设备正在播放在线视频";
                    }
                    break;
                case RemoteDeviceStatus.STATUS_PLAYING_FILE:
                    if (status.mediaTitle != null) {
                        rlt = "设备正在播放视频：" + status.mediaTitle;
                    } else {
                        rlt = "设备正在播放视频";
                    }
                    break;
                // TV and app states share one case: the text names the top app's title, but when
                // the top package is the TV player package it is replaced by a channel text that
                // uses mediaTitle as the channel name.
                case RemoteDeviceStatus.STATUS_TV:
                case RemoteDeviceStatus.STATUS_RUNNING_APP:
                    rlt = "设备正在运行应用：" + status.topPackageTitle;
                    if (RemoteDeviceStatus.TV_PLAYER_PACKAGE.equals(status.topPackageName)) {
                        if (status.mediaTitle != null) {
                            rlt = "设备正在播放 " + status.mediaTitle + " 频道的节目";
                        } else {
                            rlt = "设备正在播放直播频道的节目";
                        }
                    }
                    break;
                case RemoteDeviceStatus.STATUS_SCREENSAVER:
                    rlt = "设备屏保中";
                    break;
                case RemoteDeviceStatus.STATUS_SLEEPING:
                    rlt = "设备休眠中";
                    break;
                default:
                    break;
            }
        }
        return rlt;
    }

    /**
     * Builds a "dummyCommand" method call whose only argument is the current time, wraps it in a
     * UDT request with an empty request id, an empty payload and an empty control id, and pushes
     * the encoded bytes as "querystatus" to the single requested device.
     */
    private void queryStatus(final Activity activity, final String deviceId) {
        RemoteClientManager.ResponseCallback responseCallback = new RemoteClientManager.ResponseCallback() {
            @Override
            public void onResult(int result, JSONObject jsonObject) {

                Log.e(TAG, "onGetInfoFinish : result = " + result + " response = " + jsonObject.toString());
                // Only result 0 is parsed; the reply nests JSON in strings, with "data" holding a
                // JSON string that carries "msg" and "result", and "result" is itself a JSON
                // string with the status fields.
                if (result == 0) {
                    try {
                        if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            if (data != null) {
                                JSONObject dataObject = new JSONObject(data);
                                if (dataObject.has("msg")) {
                                    String msg = dataObject.getString("msg");
                                    Log.e(TAG, "msg : " + msg);
                                }
                                if (dataObject.has("result")) {
                                    JSONObject rltObject = new JSONObject(dataObject.getString("result"));
                                    RemoteDeviceStatus status = RemoteDeviceStatus.fromJson(rltObject);
                                    if (status != null) {
                                        switch (status.deviceStatus) {
                                            case RemoteDeviceStatus.STATUS_PLAYING_MEDIA:
                                                StringBuilder sb1 = new StringBuilder("远程设备正在播放在线视频：");
                                                sb1.append(status.mediaTitle);
                                                break;
                                            case RemoteDeviceStatus.STATUS_PLAYING_FILE:
                                                StringBuilder sb2 = new StringBuilder("远程设备正在播放视频：");
                                                sb2.append(status.mediaTitle);
                                                break;
                                            case RemoteDeviceStatus.STATUS_TV:
                                            case RemoteDeviceStatus.STATUS_RUNNING_APP:
                                                StringBuilder sb3 = new StringBuilder("远程设备正在运行应用：");
                                                sb3.append(status.topPackageTitle);
                                                if (RemoteDeviceStatus.TV_PLAYER_PACKAGE.equals(status.topPackageName)) {
                                                    if (status.mediaTitle != null) {
                                                        StringBuilder sb = new StringBuilder("远程设备正在播放 ");
                                                        sb.append(status.mediaTitle);
                                                        sb.append(" 频道的节目");
                                                    }
                                                }
                                                break;
                                        }

                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed nested string ends parsing here, the exception is printed,
                        // and the callback returns with nothing else done.
                        e.printStackTrace();
                    }
                }
            }
        };
        // The push targets a list holding only the requested device id.
        List<String> l = new ArrayList<String>();
        l.add(deviceId);
        long timestamp = System.currentTimeMillis();
        // The same timestamp goes into MethodMessage and is also the call's only argument.
        Object[] args = {timestamp};
        MethodMessage.MethodCall arguments = new MethodMessage.MethodCall(args, true);
        MethodMessage method = new MethodMessage("dummyCommand", timestamp, arguments);
        UdtRequest request = new UdtRequest(0, false, method);
        request.requestId = "";
        Payload intent = Payload.empty();
        RequestIdControl description = new RequestIdControl("");
        // Base64.DEFAULT inserts line breaks into the encoded text, and that wrapped string is
        // what gets pushed.
        String msg = Base64.encodeToString(new UdtMessage(request, intent, description).data, Base64.DEFAULT);
        Log.e("RemoteClientManager", "msg: " + msg);
        clientManager.pushCommand(activity, "querystatus", msg, l, responseCallback);

    }

    /**
     * On a new thread, sends "modifyDeviceName" with the arguments [timestamp, newName] and routes
     * the reply to the given callback.
     */
    private void modifyDeviceName(final Activity activity, final String deviceId, final String newName, final ResultCallback callback) {
        new Thread(new Runnable() {
            public final void run() {
                RemoteClientManager.DeviceController d = clientManager.controller.setTarget(deviceId, activity);
                final RemoteClientManager.ResponseCallback cb = new RemoteClientManager.ResponseCallback() {
                    @Override
                    public void onResult(int result, JSONObject jsonObject) {
                        new StringBuilder("modify device name result: ").append(result).append(" response: ").append(jsonObject.toString());
                        // The callback runs only when both it and the response are non-null, and
                        // it runs even after a parse failure, because the catch falls through to
                        // it.
                        if (callback != null && jsonObject != null) {
                            String resultStr = jsonObject.optString("data");
                            String rlt;
                            JSONObject dataObject;
                            try {
                                // optString gives an empty string when "data" is missing, and
                                // parsing that throws, which lands in the catch below.
                                dataObject = new JSONObject(resultStr);
                                if (resultStr != null) {
                                    if (dataObject.has("result")) {
                                        new StringBuilder("result: ").append(dataObject.optString("result"));
                                        rlt = dataObject.optString("result");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onResult();
                        }
                    }
                };
                long timestamp = System.currentTimeMillis();
                // The send uses the activity and device id held by the controller that setTarget
                // returned, not the method's own parameters.
                clientManager.sendPlayMedia(d.activity, d.deviceId, "modifyDeviceName", timestamp, new Object[]{timestamp, newName}, cb);
            }
        }).start();
    }

    /**
     * On a new thread, sends "playMedia" with the arguments [timestamp, url, name, type, mimeType,
     * duration, subtitle, q]; no response callback is passed, so the outcome is not reported.
     */
    private void playMedia(final Activity activity, final String deviceId, final String url,
                           final String name, final Integer type, final Integer mimeType,
                           final Integer duration, final String subtitle, final String q) {
        new Thread(new Runnable() {
            public final void run() {
                RemoteClientManager.DeviceController d = clientManager.controller.setTarget(deviceId, activity);
                long timestamp = System.currentTimeMillis();
                clientManager.sendPlayMedia(d.activity, d.deviceId, "playMedia", timestamp, new Object[]{timestamp, url, name, type, mimeType, duration, subtitle, q}, null);
            }
        }).start();
    }

    private void playCPMedia(final Activity activity, final String deviceId, final String url,
                             final String name, final String resourceName, final String album,
                             final Integer type, final Integer mimeType, final Integer duration,
                             final String subtitle, final String q) {
        new Thread(new Runnable() {
            public final void run() {
                RemoteClientManager.DeviceController d = clientManager.controller.setTarget(deviceId, activity);
                long timestamp = System.currentTimeMillis();
                // resourceName and album come after q, at positions 8 and 9 of the array, not in
                // the order of the method's parameters.
                clientManager.sendPlayMedia(d.activity, d.deviceId, "playCPMedia", timestamp, new Object[]{timestamp, url, name, type, mimeType, duration, subtitle, q, resourceName, album}, null);
            }
        }).start();
    }

    private void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    private void setListener(StateListener l) {
       listener = l;
    }

    private void setDeviceListener(DeviceListener l) {
         deviceListener = l;
    }

    /**
     * On a new thread, looks up the signed-in account and sends a GET to the querydevice path with
     * the encoded account name as the user parameter; the result is only logged.
     */
    private void queryDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                // The account is fetched twice; the second lookup is checked again for null and
                // for an empty name before it is used.
                if (XiaomiAccountHelper.getAccount(context) != null) {
                    Account account = XiaomiAccountHelper.getAccount(context);
                    if (account != null && account.name != null && !account.name.isEmpty()) {
                        // The account name is passed through DeviceIdUtil before going into the
                        // query string.
                        result = clientManager.sendOpaqueRequest("https://ws.mqtt.service.example",
                                "/remote/querydevice?user=" + DeviceIdUtil.toReversedHex(account.name) + "&", "GET", "");
                        Log.e("RemoteClientManager", "doOpaqueServerAccess result : " + result.toString());
                    } else {
                        // With no usable account name an empty JSON object stands in as the
                        // result, so the log step below still runs.
                        result = new JSONObject();
                    }
                } else {
                    result = new JSONObject();
                }
                if (result != null) {
                    Log.e(TAG, "jsonObject : " + result.toString());
                }
            }
        }).start();
    }

    /**
     * These accessors return null until the matching setter has been called.
     */
    private static StateListener getStateListener(RemoteAccessUtils remoteAccessUtils) {
        return remoteAccessUtils.listener;
    }

    private static DeviceListener getDeviceListener(RemoteAccessUtils remoteAccessUtils) {
        return remoteAccessUtils.deviceListener;
    }

    /**
     * On a new thread, sends "sendKeyEventDownAndUp" with the arguments [timestamp, keyCode] and
     * no response callback; the method returns at once, and keyCode is passed on unchecked, null
     * included.
     */
    public final void sendKeyEvent(final Activity activity, final String deviceId, final Integer keyCode) {
        new Thread(new Runnable() {
            public final void run() {
                RemoteClientManager.DeviceController d = clientManager.controller.setTarget(deviceId, activity);
                long timestamp = System.currentTimeMillis();
                clientManager.sendPlayMedia(d.activity, d.deviceId, "sendKeyEventDownAndUp", timestamp, new Object[]{timestamp, keyCode}, null);
            }
        }).start();
    }
}
