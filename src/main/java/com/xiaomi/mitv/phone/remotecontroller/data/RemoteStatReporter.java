/*
 * Sends three kinds of usage stats to KookongSDK: a tune-in for a media id, a switch to a matched
 * remote panel, and an added panel. Each report method checks its input, gets an id from f.a and
 * asks LocationHelper for a location. The location callback starts an AsyncTask, so the SDK call
 * runs off the calling thread with the lng and lat it received. The send helpers skip the location
 * request, take coordinates as parameters and pass poslong before poslat. The panel calls turn the
 * device type into the SDK's type id with mapDeviceType.
 */
package com.xiaomi.mitv.phone.remotecontroller.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mistatistic.sdk.f;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/**
 * Sends Seldeno statistics for tune-in, panel switch and panel add. Each public or reporting entry
 * point first returns outside the mainland region or when the network is not TYPE_WIFI.
 */
public final class RemoteStatReporter {

    /**
     * Sends a tune-in on a background thread with coordinates supplied by the caller; the SDK
     * receives poslong first, then poslat.
     */
    private static void sendTuneIn(final int mediaId, final String m_mid, final String m_secret,
                                   final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statTunein(String.valueOf(mediaId), m_mid, m_secret, poslong, poslat);
                return null;
            }
        }.execute();
    }

    /**
     * The media id is sent as its decimal string. Only exceptions raised while getting the id or
     * requesting the location are caught here; an exception inside the AsyncTask is not.
     */
    public static void reportTuneIn(final Context con, final int mediaId, final String m_mid) {
        if (!AppConfig.isMainlandChinaRegion()) {
            return;
        }
        if (NetworkUtils2.getNetworkType(con) != ConnectivityManager.TYPE_WIFI) {
            return;
        }

        try {
            // Read before the location request so the lambda can capture it; f.a receives the
            // application context, not con.
            final String deviceId = f.a(XMRCApplication.getInstance().getApplicationContext());
            LocationHelper.getInstance().requestLocation(false,
                    (ok, lat, lng, lat2, lng2, city, data) ->
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    // deviceId goes in the m_secret position, and lng comes before lat.
                                    KookongSDK.statTunein(String.valueOf(mediaId), m_mid, deviceId, lng, lat);
                                    return null;
                                }
                            }.execute());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as sendTuneIn for a panel switch: the record's type goes through mapDeviceType
     * and is sent with its brand name.
     */
    static void sendSwitch(final MatchRecord record, final String m_mid, final String m_secret,
                                   final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statSwitchRemotePannel(String.valueOf(mapDeviceType(record.getType())), record.getBrandName(),
                        m_mid, m_secret, poslong, poslat);
                return null;
            }
        }.execute();
    }

    /**
     * A null record sends nothing. The match id comes from the record, and the id from f.a takes
     * the secret position.
     */
    private static void reportSwitch(final Context con, final MatchRecord record) {
        if (record == null) {
            return;
        }
        if (!AppConfig.isMainlandChinaRegion()) {
            return;
        }
        if (NetworkUtils2.getNetworkType(con) != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        try {
            final String m_mid = record.getMatchId();
            final String deviceId = f.a(XMRCApplication.getInstance().getApplicationContext());
            LocationHelper.getInstance().requestLocation(false,
                    (ok, lat, lng, lat2, lng2, city, data) ->
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    KookongSDK.statSwitchRemotePannel(String.valueOf(mapDeviceType(record.getType())), record.getBrandName(),
                                            m_mid, deviceId, lng, lat);
                                    return null;
                                }
                            }.execute());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an added panel with the given coordinates. The first argument is info.brandId mapped
     * through mapDeviceType, followed by model and secret.
     */
    static void sendAddPanel(final RemoteInfo2 info, final String secret, final String m_mid,
                                     final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statAddRemotePannel(String.valueOf(mapDeviceType(info.brandId)), info.model, secret,
                        m_mid, poslong, poslat);
                return null;
            }
        }.execute();
    }

    /**
     * A null remoteInfo2 sends nothing; otherwise the same region, Wi-Fi and location steps as
     * reportTuneIn apply.
     */
    private static void reportAddPanel(final Context con, final RemoteInfo2 remoteInfo2) {

        if (remoteInfo2 == null) {
            return;
        }
        if (!AppConfig.isMainlandChinaRegion()) {
            return;
        }
        if (NetworkUtils2.getNetworkType(con) != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        try {
            // extraStr is captured by the lambda. It goes in the position the send helpers use for
            // the secret, and deviceId goes in the m_mid position.
            String extraStr = remoteInfo2.extra;
            final String deviceId = f.a(XMRCApplication.getInstance().getApplicationContext());
            LocationHelper.getInstance().requestLocation(false,
                    (ok, lat, lng, lat2, lng2, city, data) ->
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    KookongSDK.statAddRemotePannel(String.valueOf(mapDeviceType(remoteInfo2.brandId)), remoteInfo2.model,
                                            extraStr, deviceId, lng, lat);
                                    return null;
                                }
                            }.execute());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps the app's device type to the device type id sent to the Seldeno statistics
    private static int mapDeviceType(int type) {
        // Starts at 1, so types 2 and 5, which break without assigning, map to 1. The other cases
        // map 1 to 2, 3 to 5, 4 to 4, 8 to 7, 10 to 6 and 12 to 3. Any other value, such as 0 or
        // 6, gives -1.
        int deviceType = 1;
        switch (type) {
            case 1:
                deviceType = 2;
                break;
            case 2:
            case 5:
                break;
            case 3:
                deviceType = 5;
                break;
            case 4:
                deviceType = 4;
                break;
            case 8:
                deviceType = 7;
                break;
            case 10:
                deviceType = 6;
                break;
            case 12:
                deviceType = 3;
                break;
            default:
                deviceType = -1;
                break;
        }
        return deviceType;
    }

    /**
     * Same call and argument order as sendTuneIn, with poslong before poslat.
     */
    private static void sendTuneInTask(final int mediaId, final String m_mid, final String m_secret,
                                       final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statTunein(String.valueOf(mediaId), m_mid, m_secret, poslong, poslat);
                return null;
            }
        }.execute();
    }

    /**
     * Same call as sendSwitch, but private to this class.
     */
    private static void sendSwitchTask(final MatchRecord record, final String m_mid, final String m_secret,
                                       final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statSwitchRemotePannel(String.valueOf(mapDeviceType(record.getType())), record.getBrandName(),
                        m_mid, m_secret, poslong, poslat);
                return null;
            }
        }.execute();
    }

    /**
     * Same call as sendAddPanel, but private to this class.
     */
    private static void sendAddPanelTask(final RemoteInfo2 info, final String secret, final String m_mid,
                                         final double poslat, final double poslong) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                KookongSDK.statAddRemotePannel(String.valueOf(mapDeviceType(info.brandId)), info.model, secret,
                        m_mid, poslong, poslat);
                return null;
            }
        }.execute();
    }

}
