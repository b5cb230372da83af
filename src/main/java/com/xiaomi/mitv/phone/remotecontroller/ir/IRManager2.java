/*
 * Sends infrared codes through the platform ConsumerIrManager or two other senders, and fetches a
 * remote's codes to build a RemoteDevice. sendRemoteCode picks a vendor lookup or a match task by
 * remote id, and both paths report through a CodeCallback that notifyCodeResult turns into a
 * ResultCallback answer. Key presses enter sendCode, which picks the key's code or its reverse
 * code, vibrates, and posts the send to one background looper thread made in the constructor, so
 * sends run in order. The public send and availability aliases forward to sendCode,
 * transmitWithVibrate or hasIrEmitter.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.CodeData;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.ExtendedCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.RawCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatchLookup;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.calvirio.devices.ir;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class IRManager2 {
    /**
     * Also used as the name of the background HandlerThread.
     */
    private static final String TAG = "IRManager";
    /**
     * API level 19 is the first with ConsumerIrManager, so every platform IR call is gated on it.
     */
    private static final int KITKAT_SDK = 19;
    private static final int VIBRATE_DURATION_MS = 20;
    Handler handler;
    private ConsumerIrManager irManager;
    /**
     * Fetched once when the instance is built, from the application context.
     */
    private Vibrator vibrator = (Vibrator) XMRCApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    /**
     * Per-instance toggle read and flipped by sendCode, so it is shared by every IrKey alias
     * below.
     */
    private boolean preferFirstCode = true;
    private static final String KEY_PREFIX = "";
    /**
     * Held for getCertificate to return.
     */
    private static String CERTIFICATE_PEM = "-----BEGIN CERTIFICATE-----\n" +
            "MIICYzCCAcwCAQIwDQYJKoZIhvcNAQEEBQAwfTELMAkGA1UEBhMCQ04xDDAKBgNV\n" +
            "BAgMA0JFSjEQMA4GA1UEBwwHQmVpSmluZzEPMA0GA1UECgwGRHVva2FuMQwwCgYD\n" +
            "VQQLDANSJkQxDDAKBgNVBAMMA2JveDEhMB8GCSqGSIb3DQEJARYSc2VydmljZUBk\n";

    public IRManager2() {
        new StringBuilder("sdk version: ").append(Build.VERSION.SDK_INT);
        // Below 19 the IR service is never fetched, so irManager stays null and hasIrEmitter falls
        // back to forceIrEmitter.
        if (Build.VERSION.SDK_INT >= KITKAT_SDK) {
            irManager = (ConsumerIrManager) XMRCApplication.getInstance().getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
            new StringBuilder("mCIR: ").append(irManager).append("mCIR has emmiter: ").append(hasIrEmitter());
            // Posted transmits run on this looper thread, in order, off the caller's thread.
            // getLooper() waits for the thread's looper, so handler is set before the first send
            // posts to it; it stays null on SDKs below 19.
            HandlerThread looperThread = new HandlerThread(TAG);
            looperThread.start();
            handler = new Handler(looperThread.getLooper());
        } else {
            Log.e(TAG, "Do not support this sdk version: " + Build.VERSION.SDK_INT);
        }
    }

    public static void sendRemoteCode(final int remoteId, final int brandId, final int deviceType, final String deviceName, final String remoteName, final ResultCallback callback) {
        // Brand ids 10000 and 10001 answer at once with a fixed local device name and a
        // MatchRecord under the Mi brand id, with no lookup and no CodeCallback.
        if (brandId == 10001
                || brandId == 10000) {
            String localDeviceName = XMRCApplication.getInstance().getString(R.string.ir_device_mitvbox);
            MatchRecord record = new MatchRecord(VendorCommon.MI_BRAND_ID, deviceName);
            callback.onResult(true, new RemoteDevice(localDeviceName, 101, record));
            return;
        }
        // Both lookup paths end here, so the brand, type and names given now reach the MatchRecord
        // built in notifyCodeResult.
        final CodeCallback codeCallback = (success, version, basicCode, rawData) -> notifyCodeResult(callback, brandId,
                deviceType, deviceName, remoteId, remoteName, success, version, basicCode, rawData);
        // Ids 0, 1003, 1004 and 1005 query vendor data, and 1001 runs a match task. Any other id
        // does nothing, and callback is never invoked.
        switch (remoteId) {
            case 0:
            case 1003:
            case 1004:
            case 1005:
                sendVendorCode(remoteId, brandId, remoteName, codeCallback);
                break;
            case 1001:
                requestMatchedCode(brandId, remoteName, codeCallback);
                break;
            default:
                break;
        }
    }

    /**
     * The remote id arrives here as type and picks the vendor name from VENDOR_ARRAY, then data
     * comes from local fallback storage or an async query on the shared executor.
     */
    private static void sendVendorCode(final int type, final int brandId, String remoteName, final CodeCallback callback) {
        RemoteDataManager.DataCallback dataCallback = new RemoteDataManager.DataCallback() {
            @Override
            public void onData(HttpResult.ResultCode resultCode, JSONObject jsonObject) {
                // Only an OK result is parsed. The JSON must hold data.frequency and data.key; a
                // missing version reads as 0 through optInt.
                if (resultCode.equals(HttpResult.ResultCode.OK)) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int freq = data.getInt("frequency");
                        int version = data.optInt("version");
                        JSONObject keyObject = data.getJSONObject("key");
                        RemoteProfile code = DKMatchLookup.create().parseData(brandId, keyObject, freq, type);
                        // The whole response string travels on as rawData and ends up as the
                        // device's remark.
                        callback.onCode(true, version, code, jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onCode(false, 0, null, null);
                    }
                } else {
                    callback.onCode(false, 0, null, null);
                }
            }

            @Override
            public void onDataOnly(JSONObject jsonObject) {
                callback.onCode(false, 0, null, null);
            }
        };
        RemoteDataManager dm = RemoteDataManager.getInstance(XMRCApplication.getInstance().getApplicationContext());
        String vendor = VendorCommon.VENDOR_ARRAY.get(type);
        if (LocalDataManager.shouldUseFallback()) {
            // Its return value is dropped; the call is made for its effect before the static load.
            LocalDataManager.getInstance(dm.appContext);
            LocalDataManager.loadRemoteCode(vendor, remoteName, dataCallback);
        } else {
            new RemoteDataManager.CodeQueryTask(dm.appContext, dataCallback, vendor, remoteName)
                    .executeOnExecutor(RemoteDataManager.executor);
        }
    }

    private static void requestMatchedCode(final int brandId, String remoteName, final CodeCallback callback) {
        MatchLoader.MatchListener loader = new MatchLoader.MatchListener() {
            @Override
            public void onError() {
                callback.onCode(false, 0, null, null);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The match result is a JSON string under success_result_key whose rc object holds
                // the remote data; a missing key or bad JSON falls to the catch as failure.
                try {
                    String resultZip = bundle.getString("success_result_key");
                    JSONObject result = new JSONObject(resultZip).getJSONObject("rc");
                    RemoteProfile code = ZipMatchParser.parseRemoteData(brandId, result);
                    // Matched codes carry no version, so 0 is passed and later stored as "0".
                    callback.onCode(true, 0, code, resultZip);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onCode(false, 0, null, null);
                }
            }

            @Override
            public void onCancelled() {
                callback.onCode(false, 0, null, null);
            }
        };
        // MatchTask is an inner class, so it needs a fresh MatchLoader as its outer instance.
        MatchLoader.MatchTask task = new MatchLoader().new MatchTask(remoteName, loader);
        task.executeOnExecutor(RemoteDataManager.executor);
    }

    private static void doNothing() {

    }

    /**
     * Vibration needs both the user setting and the vibrate flag. A null or empty pattern is only
     * logged and nothing is posted.
     */
    public final void transmitWithVibrate(final int freq, final int[] pattern, boolean vibrate) {
        if (NetworkUtils2.isVibrateEnabled(XMRCApplication.getInstance().getApplicationContext()) && vibrate) {
            getVibrator().vibrate(VIBRATE_DURATION_MS);
        }
        if (pattern != null && pattern.length != 0) {
            // Posted with scale true, so the pattern is sent unchanged on the looper thread.
            handler.post(() -> transmitPattern(true, freq, pattern));
        } else {
            Log.e(TAG, "pattern null");
        }
    }

    private void transmitPattern(boolean scale, int freq, int pattern[]) {
        // With scale false each entry is turned into microseconds at freq. For example 38 at 38000
        // Hz gives 1000000 * 38 / 38000 = 1000. The long factor keeps a product like 1000000 *
        // 3000 from overflowing int.
        if (scale) {
            transmit(freq, pattern);
        } else {
            int newPattern[] = new int[pattern.length];
            for (int j = 0; j < newPattern.length; j++) {
                // Scale the pattern using the frequency.
                newPattern[j] = (int) (1000000L * pattern[j] / freq);
            }
            transmit(freq, newPattern);
        }
    }

    protected void transmit(final int freq, final int[] pattern) {
        // If there is no emitter, or no IR service (a phone without IR), the code is dropped
        // without any callback or log.
        if (irManager != null && irManager.hasIrEmitter()) {
            irManager.transmit(freq, pattern);
        }
    }

    /**
     * Returns the embedded PEM text as it stands.
     */
    public static String getCertificate() {
        return CERTIFICATE_PEM;
    }

    /**
     * Vibration comes first, so a press is felt even when the SDK check or a null key then stops
     * the send.
     */
    public final void sendCode(IrKey button) {
        if (NetworkUtils2.isVibrateEnabled(XMRCApplication.getInstance().getApplicationContext())) {
            getVibrator().vibrate(VIBRATE_DURATION_MS);
        }
        if (Build.VERSION.SDK_INT < KITKAT_SDK) {
            Log.e(TAG, "Do not support this sdk version: " + Build.VERSION.SDK_INT);
            return;
        }
        if (button == null) {
            return;
        }
        // Alternate between the key's code and its reverse code on each press.
        CodeData code = null;
        if (preferFirstCode) {
            code = button.code;
        } else {
            // When the key has no reverse code, both turns send the same code, but the toggle
            // still flips.
            code = (button.reverseCode != null) ? button.reverseCode : button.code;
        }
        preferFirstCode = !preferFirstCode;
        // ExtendedCode and RawCode go to the posted senders with their payloads copied into locals
        // for the lambda. CompressedIntCode goes to transmitWithVibrate with vibrate false, since
        // this method has already vibrated. Any other code type sends nothing.
        if (code instanceof ExtendedCode) {
            String ykCode = ((ExtendedCode) code).payload;
            handler.post(() -> transmitYkTimed(ykCode));
        } else if (code instanceof RawCode) {
            RawCode ircode = (RawCode) code;
            new StringBuilder("ircode: ").append(code.toJson());
            int freq = button.frequency;
            String payload = ircode.payload;
            String alternate = ircode.alternate;
            handler.post(() -> transmitMiirTimed(freq, payload, alternate));
        } else if (code instanceof CompressedIntCode) {
            CompressedIntCode intCode = (CompressedIntCode) code;
            final int freq = button.frequency;
            int[] pattern = intCode.pulses;
            transmitWithVibrate(freq, pattern, false);
        }
    }

    /**
     * Runs on the looper thread and times the send in milliseconds.
     */
    private void transmitMiirTimed(final int freq, final String payload, final String alternate) {
        long t = System.currentTimeMillis();
        sendMiirCode(freq, payload, alternate);
        new StringBuilder("send miir use ").append((System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
        new StringBuilder("mVibrator use ").append((System.currentTimeMillis() - t));
    }

    /**
     * Same timing wrapper as transmitMiirTimed, around the ykir sender.
     */
    private void transmitYkTimed(String payload) {
        long t = System.currentTimeMillis();
        sendYkCode(payload);
        new StringBuilder("send ykir use ").append((System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
        new StringBuilder("mVibrator use ").append((System.currentTimeMillis() - t));
    }

    /**
     * Protected so a subclass can replace the Miir send, which gets the application context with
     * the frequency and both strings.
     */
    protected void sendMiirCode(final int freq, final String payload, final String alternate) {
        Miir.sendIR(XMRCApplication.getInstance().getApplicationContext(), freq, payload, alternate);
    }

    /**
     * Passes the payload and application context to ir.getInstance(); a subclass can override
     * this.
     */
    protected void sendYkCode(String payload) {
        ir.getInstance().m4test(XMRCApplication.getInstance().getApplicationContext(), payload);
    }

    public interface ResultCallback {
        void onResult(boolean result, RemoteDevice deviceModel);
    }

    public boolean hasIrEmitter() {
        // forceIrEmitter can make this true with no hardware, while transmit still checks the real
        // emitter and drops the code.
        return MatchIRActivityV52.forceIrEmitter || (irManager != null && irManager.hasIrEmitter());
    }

    private interface CodeCallback {
        void onCode(boolean success, int version, RemoteProfile basicCode, String rawData);
    }

    private static void notifyCodeResult(final ResultCallback callback, final int brandId, final int deviceType,
                                         final String deviceName, final int remoteId, final String remoteName,
                                         final boolean success, int version, RemoteProfile basicCode, String rawData) {
        // A null callback makes the whole result a no-op.
        if (callback == null) {
            return;
        }

        if (!success) {
            callback.onResult(false, null);
        } else {
            try {
                // The version is stored as text, so a vendor version 3 becomes "3" and a match
                // result "0". Type 101 is the same one the fixed-brand path uses.
                MatchRecord matchRecord = new MatchRecord(basicCode.toJson(), brandId, deviceType, deviceName, remoteId, remoteName, String.valueOf(version));
                // The display name fills the brand_device string with the device name and the
                // brand's device name.
                String name = String.format(XMRCApplication.getInstance().getString(R.string.brand_device), deviceName, DeviceInfoFactory.getDeviceName(XMRCApplication.getInstance().getApplicationContext(), brandId));
                RemoteDevice deviceModel = new RemoteDevice(name, 101, matchRecord);
                deviceModel.remark = rawData;
                callback.onResult(true, deviceModel);
            } catch (Exception ex) {
                ex.printStackTrace();
                callback.onResult(false, null);
            }
        }
    }

    /**
     * Posts the same timed Miir send that sendCode posts inline.
     */
    private void postMiir(final int freq, String payload, String alternate) {
        handler.post(() -> transmitMiirTimed(freq, payload, alternate));
    }

    /**
     * Posts the same timed ykir send that sendCode posts inline.
     */
    private void postYkCode(String payload) {
        handler.post(() -> transmitYkTimed(payload));
    }

    private Vibrator getVibrator() {
        return vibrator;
    }

    /**
     * Forwards to sendCode, so it also vibrates and flips the code toggle.
     */
    private void dispatchCode(IrKey type) {
        sendCode(type);
    }

    /**
     * Returns the constant KEY_PREFIX unchanged.
     */
    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    // The forms in which the panels call the sender that AppConfig hands out.
    public final void send(IrKey key) {
        // Each IrKey alias shares sendCode's toggle, so calls through different aliases still
        // alternate codes.
        sendCode(key);
    }

    public final void sendKey(IrKey key) {
        sendCode(key);
    }

    public final void sendIr(IrKey key) {
        sendCode(key);
    }

    public final void sendIrKey(IrKey key) {
        sendCode(key);
    }

    public final void sendIr(int freq, int[] pattern, boolean vibrate) {
        // The pattern aliases differ from sendCode: vibration is left to the caller's flag, and
        // the pattern is posted as given.
        transmitWithVibrate(freq, pattern, vibrate);
    }

    public final void sendIrCode(int freq, int[] pattern, boolean vibrate) {
        transmitWithVibrate(freq, pattern, vibrate);
    }

    public final void sendPattern(int freq, int[] pattern, boolean vibrate) {
        transmitWithVibrate(freq, pattern, vibrate);
    }

    public final void transmit(int freq, int[] pattern, boolean vibrate) {
        // Public three-argument form; the two-argument transmit is the protected final send on the
        // looper thread.
        transmitWithVibrate(freq, pattern, vibrate);
    }

    public final boolean isAvailable() {
        // Both availability checks report hasIrEmitter, forced flag included.
        return hasIrEmitter();
    }

    public final boolean isIrAvailable() {
        return hasIrEmitter();
    }
}
