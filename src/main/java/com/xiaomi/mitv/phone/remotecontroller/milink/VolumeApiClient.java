/*
 * Reads and sets a TV's volume with HTTP requests to port 6095 on the given host. fetchVolume
 * sends getVolum through UrlRequestTask and hands a volum value found in the reply's data object
 * to the VolumeListener. setVolume sends a signed setVolum request and ignores the reply. The two
 * calls share only the host, device id and context fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import org.json.JSONObject;

public final class VolumeApiClient {
    public interface VolumeListener {
        public void onVolumeChanged(int value);
    }

    protected String host;
    protected String deviceId;
    protected VolumeListener listener;
    private Context context;

    public VolumeApiClient(Context context, String tvIp, String videoUdn, VolumeListener listener) {
        this.host = tvIp;
        this.listener = listener;
        this.context = context;
        this.deviceId = videoUdn;
    }

    /**
     * Gives the same result as setVolume's inline signing: the MD5 of the fixed salt, the volume
     * text, the id and the timestamp's last five characters.
     */
    private static String buildSign(String vol, String id, String ts) {
        String salt = "SIGN_SALT_PLACEHOLDER";
        // ts needs at least five characters or substring throws. For example, a millisecond value
        // ending in 12345 contributes 12345.
        String clauseEnd = ts.substring(ts.length() - 5);
        return SignatureUtil.getMD5(salt + vol + id + clauseEnd);
    }

    public final void fetchVolume() {
        String uri = String.format("http://%s:6095/general?action=getVolum", host);
        UrlRequestTask requestTask = new UrlRequestTask(context, uri, new UrlRequestTask.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // data is itself a JSON string, so it is parsed a second time. A missing
                        // data key throws and is caught below.
                        JSONObject data = new JSONObject(json.getString("data"));
                        // The -1 default makes a reply without volum end silently. maxVolum is
                        // read but never passed to the listener.
                        int volume = data.optInt("volum", -1);
                        int maxVolume = data.optInt("maxVolum", 50);
                        String.format("GetVolume %d:%d", volume, maxVolume); // log only
                        if (volume == -1) {
                            return;
                        }

                        if (listener != null) {
                            listener.onVolumeChanged(volume);
                        }
                    } catch (Exception e) {
                        // Malformed replies are only printed, so the listener is not called.
                        e.printStackTrace();
                    }
                }
            }
        });
        requestTask.start();
    }

    public final void setVolume(int volume) {
        // The full timestamp goes into the URL, while only its last five digits enter the
        // signature.
        String ts = String.valueOf(System.currentTimeMillis());
        String salt = "SIGN_SALT_PLACEHOLDER";
        String clauseEnd = ts.substring(ts.length() - 5);
        String sign = SignatureUtil.getMD5(salt + String.valueOf(volume) + deviceId + clauseEnd);
        String uri = String.format("http://%s:6095/general?action=setVolum&volum=%d&ts=%s&sign=%s", host, volume, ts, sign);
        UrlRequestTask requestTask = new UrlRequestTask(context, uri, new UrlRequestTask.ResultCallback() {
            @Override
            public void onResult(String result) {
            }
        });
        requestTask.start();
    }
}
