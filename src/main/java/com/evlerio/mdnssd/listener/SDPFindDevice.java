package com.evlerio.mdnssd.listener;

import android.content.Context;

import com.evlerio.airkan.common.aidl.ParcelService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds TV boxes over the SDP channel: an SdpClientThread sends our protocol version to the box at
 * SdpClientThread.serverAddress:serverPort; the box's version answer carries its services as a JSON
 * array (name, type, port, extraText, ip), which are reported as the mDNS ones are.
 */
final class SDPFindDevice {
    private static SdpClientThread client = null;

    static synchronized boolean isWorking() {
        return client != null;
    }

    static synchronized void start(Context context) {
        if (client != null) {
            return;
        }
        client = new SdpClientThread(context);
        client.start();
        while (client.handler == null && client.isAlive()) { // its looper's handler, which a busy machine may give it after more than a second
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        client.connect(SdpClientThread.serverAddress, SdpClientThread.serverPort);
    }

    static synchronized void stop() {
        if (client != null) {
            client.requestStop();
        }
        reset();
    }

    static synchronized void reset() {
        if (client != null && client.handler != null) {
            client.handler.post(new QuitLooperTask(client));
        }
        client = null;
    }

    static void loadServices(String description) {
        if (description == null || description.length() == 0) {
            return;
        }
        try {
            JSONArray services = new JSONArray(description);
            for (int i = 0; i < services.length(); i++) {
                try {
                    JSONObject json = services.getJSONObject(i);
                    ParcelService ps = new ParcelService();
                    ps.name = json.getString("name");
                    ps.host = json.getString("type");
                    ps.port = json.getInt("port");
                    ps.description = json.optString("extraText");
                    ps.hops = new String[]{json.getString("ip")};
                    MdnsListener.addWebService(ps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
