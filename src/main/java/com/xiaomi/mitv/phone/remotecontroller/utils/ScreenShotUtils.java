/*
 * Captures a screenshot from a TV over HTTP, saves it in the phone's public DCIM/Screenshots
 * folder and registers it with the media store. captureScreenshot does all of this on a new
 * thread. It requests a capture from the TV's control endpoint and reads the JSON reply. It then
 * builds a file name ending in a hex digest and downloads and saves the image through fetchImage
 * and downloadAndSaveImage, trying each network step at most twice. Every outcome reaches the
 * ResultListener from that worker thread; playCameraSound is separate from this path.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.network.HttpsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class ScreenShotUtils {

    /**
     * Mixed into the input of digestHex, so the hex part of every saved file name depends on this
     * value as well as on the name itself.
     */
    public static final String signSecret = "SIGN_SECRET_PLACEHOLDER";
    private static final String logTag = "TVScreenshotHelper";

    private static String buildActionUrl(String ip, String action, String args) {
        String url = ip;
        url += action;
        url += "?action=" + args;
        return url;
    }

    /**
     * The sound plays on its own thread so the caller does not block. The player is released after
     * a fixed one-second sleep, so a longer clip stops there; an interrupt during the sleep is
     * only logged, and release still runs.
     */
    public static void playCameraSound(Context context) {
        final Context inner = context;
        new Thread() {
            public final void run() {
                MediaPlayer mp = MediaPlayer.create(inner, R.raw.camera_click);
                mp.setLooping(false);
                mp.start();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                mp.release();
            }
        }.start();
    }

    /**
     * Returns at once. The listener later gets 10001 and a null path when the reply has a nonzero
     * data.code, and -1 and a null path for any other failure. On success it gets 0 and the saved
     * path, and that call comes from inside downloadAndSaveImage.
     */
    public static void captureScreenshot(
            Context context, String ip, ParcelDeviceData data,
            ResultListener listener) {
        final Context inner_context = context;
        final String inner_ip = ip;
        final ResultListener inner_cb = listener;
        final Context innerContext = inner_context;
        final ParcelDeviceData inner_data = data;
        new Thread() {
            @Override
            public final void run() {
                String url = "http://" + inner_ip + ":6095";

                String action = "capturescreen";
                // With the setting on, a separate compressRate=100 query parameter follows the
                // action value.
                if (NetworkUtils2.isTvScreenshotEnabled(innerContext)) {
                    action = action + "&compressRate=100";
                }
                url = buildActionUrl(url, "/controller", action);

                byte[] data = null;
                JSONObject object = null;

                // retry on screenshot request
                for (int i = 0; i < 2; i++) {
                    // There is no delay between the two attempts. If both return null, object
                    // stays null and the final else reports -1.
                    object = HttpsUtils.getJson(url);
                    if (object != null) break;
                }

                // try to parse the result
                if (object != null) {
                    new StringBuilder().append("query result is  ").append(object.toString());
                    try {
                        int code = 0;
                        // "code" is optional: when it is absent, processing goes on as if it were
                        // 0. Any nonzero value ends the capture with 10001 before the image URL is
                        // read.
                        if (object.getJSONObject("data").has("code")) {
                            code = object.getJSONObject("data").getInt("code");
                            if (code != 0) {
                                inner_cb.onResult(10001, null);
                                return;
                            }
                        }
                        // A missing "data", "url" or "status" makes these calls throw
                        // JSONException, which the catch below turns into -1.
                        String shotUrl = object.getJSONObject("data").getString("url");
                        String rms = object.getString("status");
                        String pkg = null;
                        String clz = null;
                        if (object.getJSONObject("data").has("pkg"))
                            pkg = object.getJSONObject("data").getString("pkg");
                        if (object.getJSONObject("data").has("clz"))
                            clz = object.getJSONObject("data").getString("clz");

                        // download the screenshot
                        if ((rms == null) || (!rms.equals("0")) ||
                                (shotUrl == null) || (shotUrl.isEmpty())) {
                            inner_cb.onResult(-1, null);
                            return;
                        } else {
                            String port = "0";
                            if (inner_data != null) {
                                port = String.valueOf(inner_data.port);
                            }
                            // port is "0" when no device data is passed, so the default name looks
                            // like "<prefix>_0_<millis>". Both branches below then add a hyphen, a
                            // hex digest and ".jpg".
                            String fileName =
                                    "MITVScreenshot_" + port + "_"
                                            + System.currentTimeMillis();
                            if ((pkg == null) || (clz == null) ||
                                    (pkg.length() == 0) || (clz.length() == 0)) {
                                fileName += "-" + HttpsUtils.digestHex(fileName + signSecret) + ".jpg";
                            } else {
                                Boolean result = false;
                                String MediaID = null;
                                String CI = null;
                                int seekMills = 0;
                                // Only this one package and activity pair gets a name built from
                                // the "extra" object. For any other pair, and when mediaId or ci
                                // is missing or empty, the default name is kept.
                                if (pkg.equals("com.xiaomi.mitv.player")
                                        &&
                                        clz.equals("com.xiaomi.mitv.player.PlayerActivity")) {
                                    if (object.getJSONObject("data").has("extra")) {
                                        JSONObject extraObj = object.getJSONObject("data").getJSONObject("extra");
                                        if (extraObj.has("mediaId") && extraObj.has("ci")) {
                                            MediaID = extraObj.getString("mediaId");
                                            CI = extraObj.getString("ci");
                                            result = true;
                                        }
                                    }
                                    if (result && !TextUtils.isEmpty(MediaID)
                                            && !TextUtils.isEmpty(CI)) {
                                        // A media id starting with '-' becomes "0". With mediaId
                                        // "12", ci "3" and port "0", the name is
                                        // "<prefix>_12_3_0_0_<millis>"; the fourth field is
                                        // seekMills.
                                        if (MediaID.charAt(0) == '-') MediaID = "0";
                                        fileName = "MITVScreenshot_"
                                                + MediaID + "_"
                                                + CI + "_"
                                                + port + "_"
                                                + seekMills + "_"
                                                + System.currentTimeMillis();
                                    }
                                    new StringBuilder().append(
                                            "MediaID ").append(MediaID).append(" ").append(CI).append(
                                            " ").append(seekMills);
                                }
                                // pkg and clz go into the name as given and into the digest input,
                                // e.g. "<prefix>_0_<millis>-pkg-clz-<hex>.jpg". isInsideFolder
                                // later rejects a name whose path leaves the screenshot folder.
                                fileName += "-" + pkg + "-" + clz + "-"
                                        + HttpsUtils.digestHex(fileName + pkg + clz + signSecret) + ".jpg";
                            }
                            // Each attempt downloads again and saves again. A failed save also
                            // returns null and so causes the second attempt. Success has already
                            // been reported inside the call, so only failure is reported below.
                            for (int i = 0; i < 2; i++) {
                                data = fetchImage(innerContext, shotUrl, fileName, inner_cb);
                                if (data != null) break;
                            }
                            if (data == null) {
                                inner_cb.onResult(-1, null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        inner_cb.onResult(-1, null);
                        return;
                    }
                } else {
                    inner_cb.onResult(-1, null);
                    return;
                }
            }
        }.start();
    }

    /**
     * data must be non-null, because its length is read before the try. Every exception is only
     * logged, so when saving fails the callback is not called at all. The media store entry is
     * given the type image/png.
     */
    private static void saveImage(Context context, byte[] data, String fileName,
                                  ResultListener callback) {
        new StringBuilder().append("==>saveImage data.length = ").append(data.length);
        try {
            File mFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Screenshots");
            String mFilePath = mFolder.getAbsolutePath() + "/" + fileName;
            if (!isInsideFolder(mFolder, new File(mFilePath))) {
                throw new IOException("Invalid screenshot file name: " + fileName);
            }
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(mFilePath);
            fos.write(data);
            fos.close();
            // update the new image to gallery
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            // Before Android 10 (API 29) the absolute path goes in the DATA column. From then on
            // only the title, display name and MIME type are set.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) values.put(MediaStore.Images.Media.DATA, mFilePath);
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            callback.onResult(0, mFilePath);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * result 0 comes with the absolute path of the saved file; -1 and 10001 come with null. Calls
     * arrive on a background thread, so any UI work must be posted to the main thread.
     */
    public interface ResultListener {
        public void onResult(int result, String path);
    }

    /**
     * Reads the whole image into memory, then writes it under DCIM/Screenshots and adds it to the
     * media store. It returns the bytes and calls the callback with 0 only when the download and
     * the save both finish. A failed download or save returns null without calling it.
     */
    static byte[] downloadAndSaveImage(Context context, String url, String fileName,
                                       ResultListener callback) {
        byte[] data = null;
        try {
            URL mURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            // The read and connect timeouts bound each attempt. A timeout surfaces as an
            // IOException in the outer catch and leaves data null.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            InputStream stream = conn.getInputStream();
            data = readStream(stream);
            stream.close();
            // readStream returns null after a read error, so a broken transfer becomes an
            // IOException here. An empty body gives a zero-length array, which is saved as is.
            if (data == null) throw new IOException("Incomplete image download");
            new StringBuilder().append("==>saveImage data.length = ").append(data.length);

            try {
                File mFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Screenshots");
                String mFilePath = mFolder.getAbsolutePath() + "/" + fileName;
                // A name such as "../x.jpg" canonicalizes outside DCIM/Screenshots and is
                // rejected. The resulting IOException sets data to null.
                if (!isInsideFolder(mFolder, new File(mFilePath))) {
                    throw new IOException("Invalid screenshot file name: " + fileName);
                }
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(mFilePath);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                // update the new image to gallery
                ContentValues values = new ContentValues();
                ContentResolver resolver = context.getContentResolver();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) values.put(MediaStore.Images.Media.DATA, mFilePath);
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                callback.onResult(0, mFilePath);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                data = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                data = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                data = null;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return data;
    }

    /**
     * The added separator makes a sibling such as "Screenshots2/a.jpg" fail the prefix test
     * against "Screenshots/". Both paths are canonicalized, so "." and ".." segments are resolved
     * first, even for files that do not exist yet.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies in 1024-byte chunks until end of stream. If any read fails, it returns null and drops
     * what was read; closing the stream is left to the caller.
     */
    private static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return outStream.toByteArray();
    }

    private static String buildRequestUrl(String ip, String action, String args) {
        String url = ip;
        url += action;
        url += "?action=" + args;
        return url;
    }

    /**
     * Thin pass-through, so each retry in captureScreenshot both downloads and saves.
     */
    private static byte[] fetchImage(Context context, String url, String fileName,
                                     ResultListener listener) {
        byte[] data = downloadAndSaveImage(context, url, fileName, listener);
        return data;
    }

    /** Before a capture: the shutter sound. */
    public static void prepare(Context context) {
        playCameraSound(context);
    }

    /**
     * Returns immediately; the outcome arrives later through the listener on a worker thread.
     */
    public static void capture(Context context, String ip, ParcelDeviceData data, ResultListener listener) {
        captureScreenshot(context, ip, data, listener);
    }
}
