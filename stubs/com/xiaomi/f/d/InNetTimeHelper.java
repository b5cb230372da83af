package com.xiaomi.f.d;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.f.c.HttpRequest;
import com.xiaomi.f.c.HttpResponse2;
import com.xiaomi.f.g.Logger2;
import com.xiaomi.f.g.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the phone-number SDK's in-net helper. The SIM and its number come from the phone's
 * telephony services; requests go out over the default network. The operator's customer-data
 * service, which knows the in-net date, can't be had: getInNetDate answers 0 (unknown).
 */
public final class InNetTimeHelper {
    public final SimHelper simHelper;
    public final Logger2 logger = LoggerFactory.getInstance();
    public final HttpClient httpClient = new HttpClient();
    private final Context context;

    public InNetTimeHelper(Context context) {
        this.context = context.getApplicationContext();
        this.simHelper = new SimHelper(this.context);
    }

    /** The number the phone knows for the subscription, or null when it tells none. */
    public String getPhoneNumber(int subId) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.createForSubscriptionId(subId).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public long getInNetDate(int subId, String phoneNumber) {
        return 0;
    }

    public static final class SimHelper {
        private final Context context;

        SimHelper(Context context) {
            this.context = context;
        }

        /** The subscription id of the SIM in the slot, or -1 when there is none. */
        public int getSubId(int slotId) {
            SubscriptionInfo info = getInfo(slotId, true);
            return info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
        }

        /** The active SIM of the subscription, or null. */
        public SubscriptionInfo getSimCard(int subId) {
            return getInfo(subId, false);
        }

        private SubscriptionInfo getInfo(int id, boolean bySlot) {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            try {
                if (sm == null) {
                    return null;
                }
                return bySlot ? sm.getActiveSubscriptionInfoForSimSlotIndex(id) : sm.getActiveSubscriptionInfo(id);
            } catch (SecurityException e) {
                return null;
            }
        }
    }

    public static final class HttpClient {
        /** The client for the subscription; all go over the default network here. */
        public HttpClient forSlot(int subId) {
            return this;
        }

        /** Sends the request without following redirects; a redirect's target is in the response. */
        public HttpResponse2 execute(HttpRequest request) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                conn.setInstanceFollowRedirects(false);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(request.body.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                }
                return new HttpResponse2(code, conn.getHeaderField("Location"), bytes.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        }
    }
}
