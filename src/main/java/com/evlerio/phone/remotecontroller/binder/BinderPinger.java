/*
 * Checks whether a binder device on the network is online and reports the result to a
 * RemoteDeviceManager.BinderCallbackAdapter. pingBinder runs a full check on a new thread:
 * adb-type binders are probed with a TCP connect to port 5555, and others must answer an HTTP
 * system-info query on port 6095 with a matching ethmac. startQuickCheck only tries a TCP connect
 * to port 6095. Both methods write the available and local fields of the BinderInfo they are given
 * and call the listener from their own worker thread, not the caller's.
 */
package com.evlerio.phone.remotecontroller.binder;

import android.content.Context;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.network.HttpsUtils;
import com.evlerio.phone.remotecontroller.api.RemoteDeviceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import org.json.JSONObject;

public final class BinderPinger {
    static String TAG = "PingBinder";
    public Context context = null;
    /**
     * Both check paths call this without a null check, so it must be set before any check runs.
     */
    RemoteDeviceManager.BinderCallbackAdapter listener = null;

    public BinderPinger(Context context,
                        RemoteDeviceManager.BinderCallbackAdapter listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns at once. Unlike startQuickCheck, it reports on every call, whatever available held
     * before: onDeviceAdded on success, onDeviceRemoved otherwise.
     */
    public final void pingBinder(final BinderInfo binder) {
        new StringBuilder("ping binder: ").append(binder.getIp());

        new Thread(new Runnable() {
            @Override
            public final void run() {
                ParcelDeviceData deviceData = binder.toParcel();
                try {
                    // The type match ignores case. Adb-type binders skip the HTTP query and count
                    // as online if port 5555 accepts a connection within about 5 s.
                    if ("_adb._airkan.".
                            equalsIgnoreCase(binder.binderType)) {
                        if (isHostReachable(binder.getIp())) {
                            new StringBuilder("adb binder is online: ").append(binder.getIp());
                            // The parcel and the BinderInfo are both marked online before the
                            // listener receives the parcel.
                            deviceData.state = 1;
                            deviceData.channel = 1;
                            binder.setLocal(1);
                            binder.available = 1;
                            listener.onDeviceAdded(deviceData);
                            return;
                        }
                    } else {
                        // A host must answer with status 0 and a data object whose ethmac matches
                        // this binder's MAC. A different device that answers at the same IP is
                        // therefore treated as offline.
                        String actionurl = "http://" + binder.getIp()
                                + ":6095/controller?action=getsysteminfo";
                        JSONObject json = HttpsUtils.getJson(actionurl);
                        if (json != null) {
                            if (json.has("status")
                                    && json.getInt("status") == 0) {
                                if (json.has("data")) {
                                    // The data value is read as a string and parsed a second time.
                                    // A missing ethmac throws JSONException, which the catch turns
                                    // into the offline path.
                                    JSONObject innerjson = new JSONObject(
                                            json.getString("data"));
                                    String mac_tmp = innerjson.getString("ethmac");
                                    // The comparison ignores case, so "AA:BB" and "aa:bb" match.
                                    if (mac_tmp != null &&
                                            mac_tmp.equalsIgnoreCase(binder.getBinderMac())) {
                                        new StringBuilder("binder is online: ").append(binder.getIp());
                                        deviceData.state = 1;
                                        deviceData.channel = 1;
                                        binder.setLocal(1);
                                        binder.available = 1;
                                        listener.onDeviceAdded(deviceData);
                                        return;
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when the host is unreachable, the status is missing or non-zero, "data"
                // is missing, the MAC does not match, or any exception occurs. state is left as
                // toParcel() set it.
                deviceData.channel = 0;
                binder.available = 0;
                listener.onDeviceRemoved(deviceData);
            }
        }).start();


    }

    /**
     * Polls a non-blocking connect to port 6095 up to 10 times, 50 ms apart. The listener is
     * notified only when available changes.
     */
    final void startQuickCheck(final BinderInfo binder) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                SocketChannel socketChannel = null;
                try {
                    socketChannel = SocketChannel.open();
                    socketChannel.configureBlocking(false);
                    // On a non-blocking channel, connect only starts the connection. finishConnect
                    // below completes it, or returns false while it is still pending.
                    socketChannel.connect(new InetSocketAddress(binder.getIp(), 6095));

                    // waits up to about 500 ms for the controller port to accept the connection
                    int i = 0;
                    while (true) {
                        if (i >= 10) {
                            break;
                        }
                        // If the connection is refused, finishConnect throws. The catch then skips
                        // every state update and callback.
                        if (socketChannel.finishConnect()) {
                            break;
                        }
                        i++;
                        Thread.sleep(50L);
                    }
                    // The channel is only a probe, so it is closed before the result is acted on.
                    if (socketChannel != null)
                        socketChannel.close();

                    ParcelDeviceData deviceData = binder.toParcel();
                    // i reaches 10 only after ten false polls. A connect that completes earlier
                    // leaves i lower: success on the third poll stops the loop with i == 2.
                    if (i == 10) {
                        // notify fail
                        new StringBuilder("quick check failed! ").append(deviceData.address);
                        deviceData.channel = 0;
                        // Any non-zero available counts as online before. Example: with available
                        // 1, ten failed polls set it to 0 and fire onDeviceRemoved, while a second
                        // failed check finds 0 and stays silent.
                        final boolean was_binder_added = !(binder.available == 0);
                        binder.available = 0;
                        binder.setLocal(0);
                        // Here state comes from isBindable(), not from reachability: 1 if the
                        // binder is bindable, else 0.
                        deviceData.state = !(binder.isBindable()) ? 0 : 1;
                        if (was_binder_added) {
                            new StringBuilder("quick notify the binder offline: ").append(deviceData.address);
                            listener.onDeviceRemoved(deviceData);
                        }
                    } else {
                        new StringBuilder("quick check ok: ").append(binder.getIp());
                        // quick notify success
                        deviceData.state = 1;
                        deviceData.channel = 1;
                        // This is true when available was already 1, so onDeviceAdded fires only
                        // when the flag was not 1.
                        final boolean was_binder_off = (binder.available == 1);
                        binder.setLocal(1);
                        binder.available = 1;
                        if (!was_binder_off) {
                            new StringBuilder("quick notify the binder online: ").append(deviceData.address);
                            listener.onDeviceAdded(deviceData);
                        }
                    }
                } catch (Exception e) {
                    // This only logs and closes the channel. available, local and the listener are
                    // left untouched, so a refused connection reports nothing.
                    AirkanLog.logError(TAG, "Exception: " + e.toString());
                    e.printStackTrace();
                    if (socketChannel != null) {
                        try {
                            socketChannel.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    // waits up to about 5 seconds for the adb port to accept a connection
    private static boolean isHostReachable(String ip) {
        SocketChannel sc = null;
        int i = 0;
        try {
            sc = SocketChannel.open();
            sc.configureBlocking(false);
            sc.connect(new InetSocketAddress(ip, 5555));
            // Each false poll costs 50 ms, and i == 100 means the connection never completed.
            while (i < 100) {
                if (sc.finishConnect())
                    break;
                i++;
                Thread.sleep(50L);
            }
            sc.close();
            return i != 100;

        } catch (UnknownHostException e) {
            // Refused connections, unresolved hosts and interrupted sleeps all count as
            // unreachable.
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e2) {
            return false;
        } finally {
            // This close covers the exception paths that skip the one above. Closing a channel
            // that is already closed has no effect.
            if (sc != null) {
                try {
                    sc.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
