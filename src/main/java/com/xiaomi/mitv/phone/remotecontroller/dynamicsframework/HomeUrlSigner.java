/*
 * Builds the signed URL for the home request. buildHomeUrl assembles a query from the EPG lineup
 * id and a device-model flag. It signs the path plus that query through signPath and signUrl, then
 * appends the result as the opaque parameter. The signed text and the returned URL use the same
 * query string.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

public final class HomeUrlSigner {
    private static String BASE_URL = "https://home-api.example";
    public static final String EMPTY_PARAM = "";
    public static final String EMPTY_OPAQUE = "";
    private static final String HOME_PATH = "/controllers/home";

    public static final String SERVER_TAG = "DFServer";


    /**
     * A null or blank lineup is left out of the query. The flag is always appended as "true" or
     * "false".
     */
    public static String buildHomeUrl() {
        String lineup = AppConfig.getEpgManager().getLineupId();
        StringBuilder builder = new StringBuilder();
        if (lineup != null && !lineup.trim().equals("")) {
            builder.append("&lineup=").append(lineup);
        }
        builder.append(EMPTY_PARAM);
        builder.append(Boolean.toString(DeviceModelManager.SingletonHolder.getInstance().flagEnabled));
        // The signed content must match the path and query appended below exactly. Changing one
        // without the other breaks that match.
        String content = HomeUrlSigner.HOME_PATH + "?" + builder.toString();
        String opaque = HomeUrlSigner.signPath(content);
        return ServerConfig.host(BASE_URL) + HomeUrlSigner.HOME_PATH + "?" + builder.toString() + "&opaque=" + opaque;
    }

    private static String signPath(String path) {
            AuthToken authToken = AuthToken.create("", "");
            String normalized = path + "";
            return signUrl(normalized, authToken.token, authToken.secret);
    }

    /**
     * Returns an empty string when any argument is null. If getSignature throws, the exception is
     * printed and the empty initial value is returned. The signed bytes are url plus "&token="
     * plus the token, keyed by the secret, both encoded with the platform default charset.
     */
    private static String signUrl(String url, String token, String secret) {
        if (url != null && token != null && secret != null) {
            String opaque = "";
            try {
                opaque = SignatureUtil.getSignature((url + "&token=" + token).getBytes(), secret.getBytes());
            } catch(Exception e) {
                e.printStackTrace();
            }
            return opaque;
        }
        return "";
    }
}
