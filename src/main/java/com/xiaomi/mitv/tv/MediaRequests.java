/*
 * Builds signed GET URLs for two media lookup endpoints and passes each URL to DKNetworkUtils,
 * along with the response class to parse into. Each builder appends its query parameters and signs
 * that text with signRequest. It then appends the signature as opaque, and only after that
 * prefixes the host. As a result, neither the host nor opaque is part of the signed text. The
 * device's capabilities value decides which prefix is used.
 */
package com.xiaomi.mitv.tv;

import android.content.Context;
import android.net.Uri;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.DKNetworkUtils;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.utils.DeviceUuidFactory;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;
import com.xiaomi.mitv.tv.model.MediaDetailResponse;
import com.xiaomi.mitv.tv.model.MediaInfoResponse;

public final class MediaRequests {

    private static final String blankValue0 = "";
    private static final String mediaHost = "http://media.ptmi.gitv.tv";

    private static final String blankValue1 = "";
    private static final String liveMediaPath = "/tv/live/media";

    private static final String blankValue2 = "";


    /**
     * Signs params with the token appended, keyed by the token secret. It returns an empty string
     * when params is null or when signing throws.
     */
    public static String signRequest(String params) {
        String sign = "";
        if (params != null) {
            AuthToken refreshAuthToken = AuthToken.create(blankValue0, blankValue1);
            try {
                // For a query q, the signed bytes are q followed by &token= and the token value.
                sign = SignatureUtil.getSignature((params + "&token=" + refreshAuthToken.token).getBytes(), refreshAuthToken.secret.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sign;
    }

    /**
     * 仅查询媒体源接口
     */
    private static void loadMediaInfo(Context context, ParcelDeviceData deviceData,
                                      String uri, DKNetworkUtils.NetworkCallback onNetworkCallback) {
        StringBuilder sb = new StringBuilder();       
        
        sb.append(liveMediaPath);
        sb.append("?medianame=");
        sb.append(Uri.encode(uri));
        sb.append("&deviceid=");
        sb.append(new DeviceUuidFactory(context.getApplicationContext()).getUuid());
        sb.append("&ptf=301&codever=1");

        // Signing happens before opaque is appended, so the signature covers every parameter
        // except itself.
        String azPart = signRequest(sb.toString());

        sb.append("&opaque=");
        sb.append(azPart);

        // A device with capabilities 0 gets blankValue1 as its prefix. A null device, or any
        // nonzero capabilities value, gets mediaHost.
        if (deviceData != null) {
            if (deviceData.capabilities == 0) {
            sb.insert(0, blankValue1);
            } else {
                sb.insert(0, mediaHost);
            }
        } else {
            sb.insert(0, mediaHost);
        }

        String url = sb.toString();
        // The response is parsed as MediaInfoResponse and delivered through onNetworkCallback.
        DKNetworkUtils.get(url, MediaInfoResponse.class, onNetworkCallback);
    }

    /**
     * 查询媒体源详情接口
     */
    private static void loadMediaDetail(Context context, ParcelDeviceData deviceData,
                                        String graphVersion, DKNetworkUtils.NetworkCallback onNetworkCallback) {
        StringBuilder sb = new StringBuilder();

        // No path or question mark is added here, unlike loadMediaInfo, so graphVersion supplies
        // everything before &deviceid=.
        sb.append(blankValue1).append(graphVersion);
        sb.append("&deviceid=");
        sb.append(new DeviceUuidFactory(context.getApplicationContext()).getUuid());
        sb.append("&ptf=301&codever=1");

        String azPart = signRequest(sb.toString());

        sb.append("&opaque=");
        sb.append(azPart);

        // The choice follows the same capabilities rule as loadMediaInfo, except that capabilities
        // 0 inserts a literal instead of blankValue1.
        if (deviceData != null) {
            if (deviceData.capabilities == 0) {
                sb.insert(0, "");
            } else {
                sb.insert(0, mediaHost);
            }
        } else {
            sb.insert(0, mediaHost);
        }

        String url = sb.toString();
        DKNetworkUtils.get(url, MediaDetailResponse.class, onNetworkCallback);
    }
}
