/*
 * Sends remote-control commands and queries to paired devices through an HTTPS command server. A
 * command is built as a method-call packet and Base64-encoded. pushCommand then wraps it in a JSON
 * envelope of action, params and target device ids and posts it from a new background thread
 * through sendOpaqueRequest. sendOpaqueRequest signs the URL with the account's ext token and, on
 * status 19 or 23, invalidates the token and tries again. sendHttpsRequest performs the single
 * HTTP exchange, and readStream turns its body into text. DeviceController holds a target set by
 * setTarget and feeds sendPlayMedia, and results come back through ResponseCallback.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.remote;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.evlerio.account.DKAccountManager;
import com.e.a.transport.DeviceIdUtil;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;
import com.xiaomi.mitv.socialtv.common.udt.channel.Payload;
import com.xiaomi.mitv.socialtv.common.udt.channel.RequestIdControl;
import com.xiaomi.mitv.socialtv.common.udt.channel.UdtMessage;
import com.xiaomi.mitv.socialtv.common.udt.channel.UdtRequest;
import com.xiaomi.mitv.socialtv.common.udt.channel.message.MethodMessage;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteClientManager {
    private static final String TAG = "RemoteClientManager";
    public static final String SERVER_URL = "https://ws.mqtt.tvremote.example";
    private static final String LOCAL_SERVER_URL = "http://172.27.21.69:9080";
    /**
     * Bounds the total number of requests in sendOpaqueRequest, not the retries after the first:
     * with 3, a token that keeps being reported invalid yields three requests and then an empty
     * result.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int CONNECT_TIMEOUT_MS = 30000;
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    private static final int BUFFER_SIZE = 1024;
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * Created once in the constructor and shared; each setTarget call changes this one instance,
     * so targets set by different callers overwrite one another.
     */
    DeviceController controller;
    /**
     * Used for the account lookup, the ext token and the package name put in each command
     * envelope.
     */
    private Context context;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so
     * RemoteClientManager must be constructed on a thread that has one, such as the main thread.
     */
    private Handler mainHandler = new Handler();

    public RemoteClientManager(Context context) {
        this.context = context;
        controller = new DeviceController();
    }

    /**
     * get controller instance.
     */
    private DeviceController getController() {
        return controller;
    }


    /**
     * Packs a method call into a packet addressed to remoteDevId, which becomes both the request
     * id and the id given to RequestIdControl. queryStatus and sendPlayMedia build the same
     * structure inline but with an empty id.
     */
    private static UdtMessage buildUdtPacket(String methodName, Object[] args, long packageId, String remoteDevId) {
        MethodMessage.MethodCall methodCall = new MethodMessage.MethodCall(args, true);

        MethodMessage methodMessage = new MethodMessage(methodName, packageId, methodCall);

        UdtRequest request = new UdtRequest(0, true, methodMessage);
        request.requestId = remoteDevId;

        Payload payload = Payload.empty();

        RequestIdControl requestIDControl = new RequestIdControl(remoteDevId);

        return new UdtMessage(request, payload, requestIDControl);
    }

    /**
     * Reads the stream in 1024-byte chunks until read reports no more bytes, decodes the whole
     * buffer as UTF-8 and closes the stream. An IOException is printed and leaves the result null,
     * which sendHttpsRequest treats as having no JSON.
     */
    private static String readStream(InputStream stream) {
        String ret = null;
        try {
            BufferedInputStream input = new BufferedInputStream(stream);
            byte[] buf = new byte[BUFFER_SIZE];
            ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);
            int readBytes = 0;
            while ((readBytes = input.read(buf, 0, BUFFER_SIZE)) > 0) {
                baf.append(buf, 0, readBytes);
            }
            input.close();
            ret = new String(baf.toByteArray(), CHARSET_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Appends token=<first part> to path, then &opaque=<signature>, where SignatureUtil signs the
     * bytes of path plus token with the second part as key. extTokenStr must hold at least two
     * comma-separated parts, and path must already end in '?' or '&', as the callers' trailing '&'
     * does. Example: path "/remote/cmd?user=AB&" with token "t,k" gives
     * "/remote/cmd?user=AB&token=t&opaque=" followed by the signature.
     */
    private static String buildSignedUrl(String path, String extTokenStr) {
        String[] tokens = extTokenStr.split(",");
        String ph = tokens[0];
        String securityToken = tokens[1];

        String url1 = path + "token=" + ph;
        // The regex replaces the token value up to the next '&', so the logged URL does not show
        // it.
        Log.e(TAG, "url1: " + url1.replaceAll("token=[^&]*", "token=***"));

        String url2 = null;
        try {
            url2 = SignatureUtil.getSignature(url1.getBytes(), securityToken.getBytes());
        } catch (InvalidKeyException e) {
            Log.e("InvalidKeyException", "InvalidKeyException");
        } catch (NoSuchAlgorithmException e) {
            Log.e("NoSuchAlgorithmException", "NoSuchAlgorithmException");
        }
        String url3 = url1 + "&opaque=" + url2;

        return url3;
    }

    /**
     * Returns an empty object when no account is signed in or its name is empty. Otherwise it
     * returns the result of a signed GET to /remote/querydevice, which sendOpaqueRequest makes
     * either a status-0 response or an empty object.
     */
    private JSONObject queryDeviceList(final Context context) {
        Account account = DKAccountManager.getAccount(context);
        if (account == null) {
            return new JSONObject();
        }
        JSONObject ret = new JSONObject();
        account = DKAccountManager.getAccount(context);
        if (account != null && account.name != null && !account.name.isEmpty()) {
            // The user parameter is the account name passed through DeviceIdUtil.toReversedHex;
            // the trailing '&' lets buildSignedUrl append token= directly.
            String url = "/remote/querydevice?user=" + DeviceIdUtil.toReversedHex(account.name) + "&";
            ret = sendOpaqueRequest(SERVER_URL, url, HTTP_METHOD_GET, "");
            Log.e(TAG, "doOpaqueServerAccess result : " + ret.toString());
        }
        return ret;
    }

    /**
     * Makes one request and returns the parsed JSON body on HTTP 200. It returns null on any other
     * code, on I/O failure, or when the body is not a JSON object. The uri must be https, since
     * the connection is cast to HttpsURLConnection.
     */
    private static JSONObject sendHttpsRequest(String uri, String requestMethod, String body) {
        JSONObject result = null;
        HttpsURLConnection connection = null;
        InputStream stream = null;

        Log.e(TAG, "url : " + uri.replaceAll("token=[^&]*", "token=***"));

        try {
            connection = (HttpsURLConnection) new URL(uri).openConnection();
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);

            Log.e(TAG, "request method: " + requestMethod);
            connection.setRequestMethod(requestMethod);
            // GET only reads, and POST enables output so a body can be written; any other method
            // keeps the connection defaults.
            if (requestMethod.equals(HTTP_METHOD_GET)) {
                connection.setDoInput(true);
                connection.setDoOutput(false);
            } else if (requestMethod.equals(HTTP_METHOD_POST)) {
                connection.setDoOutput(true);
            }

            if (requestMethod.equals(HTTP_METHOD_POST)) {
                // A null or empty body sends a POST with no content.
                if (body != null && !body.equals("")) {
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    Log.e(TAG, "body :" + body);
                    wr.writeBytes(body);
                }
            }

            // getResponseCode sends the request and waits for the status line, so it must come
            // after the body is written; the second call reads the cached code.
            Log.d(TAG, "doHttpsOperation, response code: " + connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                stream = connection.getInputStream();
            } else {
                return null;
            }

            String content = readStream(stream);
            if (content != null) {
                result = new JSONObject(content);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds the envelope {"data":{"action","params"},"meta":[{"id"}...]}, the same shape
     * pushCommand assembles inline. params carry the content, this app's package name, the
     * signed-in account name or "", and the current time in milliseconds as a string. An empty
     * deviceIds list yields an empty meta array.
     */
    private JSONObject buildCommandJson(String action, List<String> deviceIds, String content) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray meta = new JSONArray();
        result.put("data", data);
        result.put("meta", meta);

        data.put("action", action);

        JSONObject params = new JSONObject();
        params.put("content", content);
        params.put("intent", "com.xiaomi.mitv.remotecontroller.service");
        params.put("title", "epg");
        params.put("topic", "topic");
        params.put("package", context.getApplicationContext().getPackageName());
        Account account = DKAccountManager.getAccount(context);
        params.put("account", account != null ? account.name : "");
        params.put("timeStamp", Long.toString(System.currentTimeMillis()));
        params.put("device", Build.MODEL);
        data.put("params", params);

        for (String destId : deviceIds) {
            JSONObject remoteDevId = new JSONObject();
            remoteDevId.put("id", destId);
            meta.put(remoteDevId);
        }
        return result;
    }

    /**
     * Holds one target device id and activity; setTarget must run before the send methods, which
     * read both fields. Each send stamps a fresh System.currentTimeMillis() as packageId and
     * passes it both to the packet and as the first call argument.
     */
    public final class DeviceController {
        String deviceId;
        Activity activity;

        private void sendKeyEvent(Integer keyCode) {
            long packageId = System.currentTimeMillis();
            Object[] args = {packageId, keyCode};
            // A null callback means the server's answer is only logged by pushCommand.
            sendPlayMedia(activity, deviceId, "sendKeyEventDownAndUp", packageId, args, null);
        }

        private void modifyDeviceName(String newDevName, ResponseCallback callback) {
            long packageId = System.currentTimeMillis();
            Object[] args = {packageId, newDevName};
            // The callback receives 0 with the server reply on success, or -1 otherwise.
            sendPlayMedia(activity, deviceId, "modifyDeviceName", packageId, args, callback);
        }

        private void playMedia(String mediaPath, String videoUrl, Integer feature, Integer episode,
                               Integer mediaType, String platform, String subPlatform) {
            long packageId = System.currentTimeMillis();
            Object[] args = {packageId, mediaPath, videoUrl, feature, episode, mediaType, platform, subPlatform};
            sendPlayMedia(activity, deviceId, "playMedia", packageId, args, null);
        }

        private void playCPMedia(String mediaPath, String videoUrl, Integer feature, Integer episode,
                                 Integer mediaType, String platform, String subPlatform,
                                 String packageName, String pageName) {
            long packageId = System.currentTimeMillis();
            Object[] args = {packageId, mediaPath, videoUrl, feature, episode, mediaType, platform, subPlatform,
                    packageName, pageName};
            sendPlayMedia(activity, deviceId, "playCPMedia", packageId, args, null);
        }

        /**
         * Returns this controller so a send can be chained; the fields stay set for later sends.
         */
        public DeviceController setTarget(String deviceId, Activity activity) {
            this.deviceId = deviceId;
            this.activity = activity;
            return this;
        }
    }

    /**
     * errorCode is the server status, 0 on success, or -1 when no account is signed in or the
     * request did not succeed. The call happens on pushCommand's worker thread, not the main
     * thread.
     */
    public interface ResponseCallback {
        void onResult(int errorCode, JSONObject responseObj);
    }



    /**
     * Sends a "dummyCommand" packet carrying only the timestamp to the single given device, with
     * action "querystatus". Unlike sendPlayMedia, it passes false as the UdtRequest's second
     * argument, and the reply arrives through callback.
     */
    private void queryStatus(Activity activity, String deviceId, ResponseCallback callback) {
        List<String> deviceIds = new ArrayList<String>();
        deviceIds.add(deviceId);

        long packageId = System.currentTimeMillis();

        Object[] args = {packageId};
        MethodMessage.MethodCall methodCall = new MethodMessage.MethodCall(args, true);

        MethodMessage methodMessage = new MethodMessage("dummyCommand", packageId, methodCall);

        UdtRequest request = new UdtRequest(0, false, methodMessage);
        request.requestId = "";

        Payload payload = Payload.empty();

        RequestIdControl requestIDControl = new RequestIdControl("");

        UdtMessage msgPak = new UdtMessage(request, payload, requestIDControl);

        // Base64.DEFAULT wraps the output with newlines, which travel inside the JSON string value
        // of content.
        String msg = Base64.encodeToString(msgPak.data, Base64.DEFAULT);
        Log.e(TAG, "msg: " + msg);

        pushCommand(activity, "querystatus", msg, deviceIds, callback);
    }

    /**
     * Wraps methodName and args in a packet with an empty request id and sends it to one device as
     * action "playmedia", whatever the method. Key events and renames use the same action, and the
     * device id travels only in the envelope's meta list.
     */
    void sendPlayMedia(Activity activity, String deviceId, String methodName, long packageId, Object[] args, ResponseCallback callback) {
        MethodMessage.MethodCall methodCall = new MethodMessage.MethodCall(args, true);

        MethodMessage methodMessage = new MethodMessage(methodName, packageId, methodCall);

        UdtRequest request = new UdtRequest(0, true, methodMessage);
        request.requestId = "";

        Payload payload = Payload.empty();

        RequestIdControl requestIDControl = new RequestIdControl("");

        UdtMessage msgPak = new UdtMessage(request, payload, requestIDControl);

        byte[] content = msgPak.data;
        Log.e(TAG, "content: " + content.toString());

        String msg = Base64.encodeToString(content, Base64.DEFAULT);
        Log.e(TAG, "msg: " + msg);

        List<String> deviceIds = new ArrayList<String>();
        deviceIds.add(deviceId);
        pushCommand(activity, "playmedia", msg, deviceIds, callback);
    }

    /**
     * Retries with a refreshed token while the server reports an invalid token (status 19 or 23).
     */
    public final JSONObject sendOpaqueRequest(String server, String url, String requestMethod, String body) {
        String extTokenStr = null;
        String finalUrl = null;
        int retryCount = 0;
        int statusCode = -1;
        boolean needRetry = false;
        JSONObject result = null;

        // Each pass fetches the token again, so a pass after invalidateToken uses a new one.
        do {
            extTokenStr = DKAccountManager.getExtTokenString(context, "mitv_assist");
            Log.e("doOpaqueServerAccess", "retry time: " + retryCount);
            // Without a token no signed request can be made, so the loop ends and an empty object
            // is returned.
            if (extTokenStr == null) {
                Log.e("doOpaqueServerAccess", "extTokenStr is null");
                break;
            }
            finalUrl = buildSignedUrl(url, extTokenStr);
            result = sendHttpsRequest(ServerConfig.host(server) + finalUrl, requestMethod, body);
            // A transport failure or non-200 code returns at once, without a retry.
            if (result == null) {
                Log.e(TAG, "server result is null");
                return new JSONObject();
            }
            try {
                // A missing or non-integer status throws JSONException, which is caught below. On
                // the first pass needRetry is still false, so the loop ends with an empty object.
                statusCode = result.getInt("status");
                if (statusCode == 0) {
                    // Only status 0 hands back the server response; every other outcome returns a
                    // new empty JSONObject, so callers see either status 0 or an object with no
                    // keys.
                    return result;
                }
                if (statusCode != 23 && statusCode != 19) {
                    break;
                }
                needRetry = true;
                DKAccountManager.getExtTokenString(context, "mitv_assist");
                // Invalidating the current token makes the next getExtTokenString fetch a fresh
                // one; needRetry stays true for the rest of the loop.
                DKAccountManager.invalidateToken(context, DKAccountManager.getExtToken(context, "mitv_assist").toTokenString());
                Log.e("doOpaqueServerAccess", "status msg : " + statusCode + " invalid token");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (++retryCount < MAX_RETRY_COUNT && needRetry);

        return new JSONObject();
    }

    /**
     * Builds the command envelope on the calling thread, then posts it from a new thread to
     * /remote/cmd for the signed-in user. If there is no usable account, callback gets -1 and an
     * empty object. Otherwise it gets the status from sendOpaqueRequest's result: 0 with the
     * response, or -1 with an empty object. A JSONException while reading the response's data
     * skips the callback.
     */
    final void pushCommand(final Activity activity, String contentType, String content, List<String> deviceList, ResponseCallback callback) {
        JSONObject result = null;
        String str = null;
        try {
            result = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray meta = new JSONArray();
            result.put("data", data);
            result.put("meta", meta);

            data.put("action", contentType);

            JSONObject params = new JSONObject();
            params.put("content", content);
            params.put("intent", "com.xiaomi.mitv.remotecontroller.service");
            params.put("title", "epg");
            params.put("topic", "topic");

            params.put("package", context.getApplicationContext().getPackageName());
            Account account = DKAccountManager.getAccount(context);
            params.put("account", account != null ? account.name : "");
            params.put("timeStamp", Long.toString(System.currentTimeMillis()));
            params.put("device", Build.MODEL);
            data.put("params", params);

            for (String destId : deviceList) {
                JSONObject remoteDevId = new JSONObject();
                remoteDevId.put("id", destId);
                meta.put(remoteDevId);
            }
            Log.e(TAG, "push commend, result: " + result);
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        }

        // postStr is a final copy so the anonymous Runnable can capture it.
        str = result.toString();
        final String postStr = str;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account is read again on the worker thread, so a sign-out between building
                // and sending is seen here.
                Account account = DKAccountManager.getAccount(activity);
                if (account == null || account.name == null || account.name.isEmpty()) {
                    if (callback != null) {
                        callback.onResult(-1, new JSONObject());
                    }
                    return;
                }
                // Same user encoding and trailing '&' as queryDeviceList.
                String url = "/remote/cmd?user=" + DeviceIdUtil.toReversedHex(account.name) + "&";
                JSONObject result = sendOpaqueRequest(SERVER_URL, url, HTTP_METHOD_POST, postStr);
                Log.e(TAG, "/remote/cmd result: " + result);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                if (result == null) {
                    return;
                }
                try {
                    // data is read as a string holding JSON, and its msg field is only logged.
                    if (result.has("status") && result.getInt("status") == 0) {
                        if (result.has("data")) {
                            String jsonString = result.getString("data");
                            if (jsonString != null) {
                                JSONObject jsonMsg = new JSONObject(jsonString);
                                if (jsonMsg.has("msg")) {
                                    Log.e(TAG, "msg : " + jsonMsg.getString("msg"));
                                }
                            }
                        }
                    }
                    // An empty result has no "status", so the callback gets -1.
                    if (callback != null) {
                        callback.onResult(result.optInt("status", -1), result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
