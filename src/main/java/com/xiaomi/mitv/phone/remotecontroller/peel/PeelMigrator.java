/*
 * Gathers the user's configured remotes into a JSON payload, posts it to the setup endpoint with a
 * signed request, and merges the returned room records into the locally stored info. MigrationTask
 * drives the flow: buildSetupPayload and postJson run in the background, then onPostExecute calls
 * handleResponse. handleResponse moves the parsing onto PeelManager's handler. There
 * mergeDeviceLists combines the new rooms with PeelManager.getPeelInfo, and writeInfoAsync saves
 * the result to peelinfo.txt on a separate thread. Shared state is the static credentials in
 * PeelAuth, the info file, and PeelManager's migrating flag, which is cleared once a non-empty
 * response arrives.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.mitv.epg.downloader.FileUtils;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeelMigrator {
    /**
     * Returns the response body only for HTTP 200. Any other status, and any exception, leaves the
     * result null, which MigrationTask maps to -1.
     */
    static String postJson(String payloadJson) {
        String response_data = null;
        try{
            URL url = new URL(ServerConfig.host(PeelAuth.endpointUrl));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read timeout is 15 s and the connect timeout is 30 s; a timeout surfaces as an
            // exception, caught below.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(30000);

            // The date is taken once, so the Date header and the signed date are identical.
            String dateHeader = PeelAuth.getDateHeader();
            String httpMethod = PeelAuth.postMethod;
            String resource = PeelAuth.extractPath(PeelAuth.endpointUrl);

            String contentType = PeelAuth.contentType;

            String authorization = null;

            // Constructing the instance is what fills the static PeelAuth.accessKey and secretKey
            // read a few lines below.
            PeelAuth auth = new PeelAuth();
            auth.contentTypeValue = contentType;
            auth.date = dateHeader;
            auth.httpMethod = httpMethod;
            auth.resource = resource;
            if (auth.httpMethod == null) {
                throw new RuntimeException("missing HttpMethod");
            }
            if (auth.resource == null) {
                throw new RuntimeException("missing Resource");
            }
            // The signature covers the method, content type, date and path of the endpoint
            // literal.
            authorization = "Peel " + PeelAuth.accessKey + ":"
                    + PeelAuth.signRequest(PeelAuth.secretKey, httpMethod, resource, contentType, dateHeader);


            // Set request methods
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Authorization", authorization);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Date", dateHeader);
            if (httpMethod.equalsIgnoreCase(PeelAuth.getMethod)) {
                conn.setDoInput(true);
                conn.setDoOutput(false);
            } else if (httpMethod.equalsIgnoreCase(PeelAuth.postMethod)) {
                // getOutputStream opens the connection and the body is written here, so the
                // explicit connect() further down adds nothing for POST. A null or empty payload
                // sends no body.
                conn.setDoOutput(true);
                if (payloadJson != null && !payloadJson.isEmpty()) {
                    conn.setUseCaches(false);
                    OutputStreamWriter osWriter = new OutputStreamWriter(conn.getOutputStream());
                    osWriter.write(payloadJson);
                    osWriter.flush();
                }
            } else if (httpMethod.equalsIgnoreCase("DELETE")) {
                conn.setDoInput(true);
            }

            // Has no effect when the connection is already open.
            conn.connect();
            int iresponseCode = conn.getResponseCode();
            if (iresponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = null;
                InputStream ins = conn.getInputStream();
                ins = new NetworkUtil.DoneHandlerInputStream(ins);
                br = new BufferedReader(
                        new InputStreamReader(ins));
                String temp = br.readLine();
                StringBuffer strBuilder = new StringBuffer();
                String lineSeprator = System.getProperty("line.separator");
                // A line separator is appended after every line, including the last, so the lines
                // a and b come back as a, separator, b, separator.
                while (temp != null) {
                    strBuilder.append(temp);
                    strBuilder.append(lineSeprator);
                    temp = br.readLine();
                }
                response_data = strBuilder.toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return response_data;
    }

    /**
     * Receives the raw text of the stored info file.
     */
    public static interface ResultCallback {
        public void onLoaded(String result);
    }

    /**
     * Returns the new rooms alone when nothing is stored. Otherwise the stored rooms are kept and
     * each new room is appended with roomintid set to one past the highest stored id; every new
     * room gets that same id. For example, stored ids 1 and 3 plus two new rooms gives both new
     * rooms 4. The search starts at 0, so an empty stored array gives the new rooms 1. A stored
     * entry without roomintid, or unparsable text, returns null.
     */
    static String mergeDeviceLists(final JSONArray newJson) {
        String merged;
        JSONArray newJsonWithKeys = addKeysToDevices(newJson);
        final String existingJsonStr = PeelManager.getPeelInfo();

        if(existingJsonStr.isEmpty()) {
            merged = newJsonWithKeys.toString();
        }
        else {
            try {
                final JSONArray existingJson = addKeysToDevices(new JSONArray(existingJsonStr));
                int maxResults = 0;
                for (int i = 0; i < existingJson.length(); i++) {
                    JSONObject first = existingJson.getJSONObject(i);
                    final int roomId = first.getInt("roomintid");
                    if (roomId > maxResults) {
                        maxResults = roomId;
                    }
                }

                for (int i = 0; i < newJsonWithKeys.length(); i++) {
                    JSONObject second = newJsonWithKeys.getJSONObject(i);
                    second.put("roomintid", maxResults + 1);
                    existingJson.put(second);
                }
                merged = existingJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                merged = null;
            }
        }
        return merged;
    }

    /**
     * Looks up the device by id and collects the names of its IR keys that are non-null and pass
     * the suffix check. It assumes the id resolves to a device that has an IR remote.
     */
    private static List<String> collectRemoteNames(final int deviceId){
        final KeyMapProfile irRemote = com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.SingletonHolder.getInstance().findDeviceById(deviceId).getIrRemote();
        List<String> keys =new ArrayList<String>();
        for (IrKey key:irRemote.keys){
            if(key.name!=null && !key.name.endsWith("")){
                    keys.add(key.name);
            }
        }
        return keys;
    }

    /**
     * Category 1 reads the TV-only list; any other category reads getTvDeviceList. Type 109
     * devices are skipped. Each entry holds the category-specific id, remoteid as match id plus
     * colon plus remote id, the name, the category, and setupepg, which is false only for category
     * 1. Category 2 drops the first two characters of the sp id, so ab123 becomes 123. Each device
     * must be a MatchRecord or the cast fails. The array is modified in place and returned.
     */
    private static JSONArray appendDevices(final int category, final JSONArray deviceList) {
        List<RemoteDevice> devices;
        if(category==1){
            devices= DeviceModelManager.SingletonHolder.getInstance().getTvOnlyDevices();
        }else{
            devices = DeviceModelManager.SingletonHolder.getInstance().getTvDeviceList();
        }
        for (final RemoteDevice d : devices) {

            if(d.type!= 109) {
                final JSONObject device = new JSONObject();
                try {
                    if(category==1){
                        device.put("", ((MatchRecord)d.device).getBrandId());
                    }else if(category==2){
                        device.put("", ((MatchRecord)d.device).getSpId().substring(2));
                    }
                    device.put("remoteid", ((MatchRecord)d.device).getMatchId()+":"+d.remoteId);
                    device.put("brand", d.name);
                    device.put("type", category);
                    device.put("setupepg", category!=1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The object is appended even if one of the puts threw, so it may be missing
                // fields.
                deviceList.put(device);
            }
        }

        return deviceList;
    }

    /**
     * Entries from category 1 come first, then category 2. With no devices at all it returns null,
     * and MigrationTask reports -2.
     */
    static JSONObject buildSetupPayload() {
        JSONArray deviceList = new JSONArray();
        deviceList = appendDevices(1, deviceList);
        deviceList = appendDevices(2, deviceList);

        JSONObject payload = null;
        if (deviceList.length() != 0) {
            payload = new JSONObject();
            try {
                payload.put("countrycode", AppConfig.resolveCountry());
                payload.put("region", "");
                payload.put("subregion", "");
                payload.put("devices", deviceList);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return payload;
    }

    /**
     * Result codes: 1 means a 200 response was read, -1 means the request failed or was not 200,
     * and -2 means there was nothing to send. output is written in doInBackground and read in
     * onPostExecute; AsyncTask orders those two calls.
     */
    public static final class MigrationTask extends AsyncTask<Object, Void, Integer> {
        String output = null;
        @Override
        protected final void onPreExecute() {
        }
        @Override
        protected final Integer doInBackground(final Object... args) {
            final JSONObject payload = buildSetupPayload();
            Integer result = -1;
            output = null;
            if (payload != null) {
                output = postJson(payload.toString());
                result = ((output != null) ? 1 : -1);
            } else {
                result = -2;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Integer result) {
            if (result == 1 && output != null) {
                PeelMigrator.handleResponse(output, false);
            } else if (result == -1){
                Toast.makeText(XMRCApplication.getInstance().getApplicationContext(), "Peel migration error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * For each room that has a non-empty devices array, only the first device is examined. Its
     * value under the empty key must contain the marker and a colon, and the first 12 characters
     * (the marker's length) are stripped. For example, mi-migrated-abc:42 becomes abc:42, so
     * device 42 is looked up and its match id is compared case-insensitively with abc. On a match,
     * the device gets a keys array of its primary key names. The array is changed in place and
     * returned.
     */
    private static JSONArray addKeysToDevices(JSONArray al){
        for(int i = 0; i < al.length(); i++){
            try {
                JSONObject jo = al.getJSONObject(i);
                if(!jo.has("devices")) continue;
                JSONArray ja = jo.getJSONArray("devices");
                if(ja.length() == 0) continue;
                JSONObject device =  ja.getJSONObject(0);
                String remote = device.getString("");
                if(!remote.contains("mi-migrated-") || !remote.contains(":")) continue;
                String[] parts = remote.substring(12).split(":");
                if(DeviceModelManager.SingletonHolder.getInstance().findDeviceById(Integer.valueOf(parts[1])) == null) continue;
                if(((MatchRecord)DeviceModelManager.SingletonHolder.getInstance().findDeviceById(Integer.valueOf(parts[1])).device).getMatchId().equalsIgnoreCase(parts[0])) {
                    int deviceId = Integer.valueOf(parts[1]);
                    JSONArray keys = new JSONArray(DeviceModelManager.SingletonHolder.getInstance().findDeviceById(deviceId).getIrRemote().getPrimaryKeyNames());
                    device.put("keys", keys);
                    ja.put(0, device);
                    al.put(i, jo.put("devices", ja));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return al;
    }

    /**
     * The parsing runs on PeelManager's handler, not on the caller's thread. Object input must
     * hold a non-empty MIBrandResponse array, which is merged and stored. Array input only clears
     * the migrating flag when it is non-empty and stores nothing. Malformed JSON is printed and
     * otherwise ignored.
     */
    public static void handleResponse(final String output, final boolean isArray){
        PeelManager.runOnHandler(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (!isArray) {
                        JSONObject json = new JSONObject(output);
                        if (json.has("MIBrandResponse")) {
                            JSONArray brands = json.getJSONArray("MIBrandResponse");
                            if (brands.length() > 0) {
                                PeelManager.setMigrating(false);
                                String merged = PeelMigrator.mergeDeviceLists(brands);
                                // merging yields null when the stored info cannot be parsed
                                if (merged != null) {
                                    writeInfoAsync(merged);
                                }
                            }
                        }
                    } else if (new JSONArray(output).length() > 0) {
                        PeelManager.setMigrating(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a new thread for each call, so the callback runs on that thread.
     */
    private static void readInfoAsync(final ResultCallback callback) {
        try {
            Thread t = new Thread(PeelInfoReader.createReadTask(callback));
            t.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string is never written. Each call gets its own thread, so there is no ordering
     * between two writes started close together.
     */
    private static void writeInfoAsync(final String json) {
        if (!json.isEmpty()) {
            try {
                Thread t = new Thread(PeelInfoWriter.createWriteTask(json));
                t.start();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the info file on a background thread without waiting for the result.
     */
    private static void deleteInfoAsync() {
        try {
            Thread t = new Thread(PeelInfoDeleter.getInstance());
            t.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to mergeDeviceLists and returns null on the same parse failures.
     */
    private static String toMergedJson(final JSONArray deviceList) {
        return mergeDeviceLists(deviceList);
    }

    /**
     * Reads on the caller's thread and calls the callback before returning; a null callback skips
     * the read.
     */
    private static void readInfo(final ResultCallback callback) {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        if (callback != null) {
            callback.onLoaded(FileUtils.getStringFromFile(file.getPath()));
        }
    }

    /**
     * Does the same synchronous read, only holding the text in a local first.
     */
    private static void readInfoSync(final ResultCallback callback) {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        if (callback != null){
            String temp = FileUtils.getStringFromFile(file.getPath());
            callback.onLoaded(temp);
        }
    }

    /**
     * Writes on the caller's thread, including when the string is empty.
     */
    private static void writeInfo(String json) {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        FileUtils.setStringToFile(file.getPath(), json);
    }

    /**
     * Deletes the file synchronously; whether the deletion succeeded is not reported.
     */
    private static void deleteInfo() {
        new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt").delete();
    }

    /**
     * Thin wrappers that return exactly what postJson and buildSetupPayload return.
     */
    private static String postJsonPayload(final String json) {
        return postJson(json);
    }

    private static JSONObject buildPayload() {
        return buildSetupPayload();
    }

    private static void deleteInfoFile() {
        new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt").delete();
    }

    /**
     * Writes synchronously to the same peelinfo.txt path that the async writer uses.
     */
    private static void writeInfoFile(String json) {
        File file = new File(
                XMRCApplication.getInstance().getApplicationContext().getExternalFilesDir(null), "peelinfo.txt");
        FileUtils.setStringToFile(file.getPath(), json);
    }

}
