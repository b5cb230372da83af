package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remotes shared through the code server: a matched remote is uploaded with the Wi-Fi (BSSID) and place where it
 * was set up, and phones on the same Wi-Fi or nearby get it from there. Shared remotes are told apart by their
 * add time and source; the server counts their use and ratings.
 */
public final class ShareRCManager {
    private static final String SHARE_PATH = "/controller/share/";
    private static ShareRCManager instance;

    /** The server side of the shares; both names are used by the callers. */
    public final ShareRCInCloud shareRCInCloud;
    public final ShareRCInCloud mShareRCInCloud;

    /** errorCode 1 is done (ShareRCActivity's RESULT_SHARE_DONE), else the failure's code; reserved is the list of shared records (RemoteDevice.RemoteRecord) when one came. */
    public interface ResultCallback {
        void onResult(int errorCode, List reserved);
    }

    /** The records found by id. */
    public interface ListCallback {
        void onList(List list);
    }

    private ShareRCManager(Context context) {
        shareRCInCloud = new ShareRCInCloud(context.getApplicationContext());
        mShareRCInCloud = shareRCInCloud;
    }

    public static synchronized ShareRCManager getInstance() {
        if (instance == null) {
            instance = new ShareRCManager(XMRCApplication.getInstance());
        }
        return instance;
    }

    /** Uploads the remote's record for others to find. */
    public void shareRC(RemoteDevice.RemoteRecord record, ResultCallback callback) {
        shareRCInCloud.upload(record, callback);
    }

    /** The share requests, signed like every request to the code server. */
    public static final class ShareRCInCloud {
        private final Context context;

        ShareRCInCloud(Context context) {
            this.context = context;
        }

        public void upload(RemoteDevice.RemoteRecord record, ResultCallback callback) {
            send("upload", "POST", record.toJson().toString(), null, callback);
        }

        public void queryShareRC(String bssid, double latitude, double longitude, int deviceType, ResultCallback callback) {
            send("query", "GET", null, new String[]{"bssid", bssid, "latitude", String.valueOf(latitude),
                    "longitude", String.valueOf(longitude), "devid", String.valueOf(deviceType)}, callback);
        }

        public void fetchRCById(int id, final ListCallback callback) {
            send("get", "GET", null, new String[]{"id", String.valueOf(id)}, (code, list) -> {
                if (callback != null) {
                    callback.onList(list);
                }
            });
        }

        public void markUsed(long addTime, String source) {
            send("mark", "POST", null, new String[]{"addtime", String.valueOf(addTime), "source", source}, null);
        }

        public void deleteShared(long addTime, String source) {
            send("delete", "POST", null, new String[]{"addtime", String.valueOf(addTime), "source", source}, null);
        }

        public void commentOne(long addTime, String source, int good) {
            send("comment", "POST", null, new String[]{"addtime", String.valueOf(addTime), "source", source,
                    "good", String.valueOf(good)}, null);
        }

        private void send(final String action, final String method, final String body, final String[] params,
                final ResultCallback callback) {
            RemoteDataManager.DataCallback dataCallback = new RemoteDataManager.DataCallback() {
                @Override
                public void onData(HttpResult.ResultCode code, JSONObject json) {
                    if (callback != null) {
                        callback.onResult(HttpResult.ResultCode.OK.equals(code) ? 1 : -1 - code.ordinal(), records(json));
                    }
                }

                @Override
                public void onDataOnly(JSONObject json) {
                    if (callback != null) {
                        callback.onResult(-1, null);
                    }
                }
            };
            new RemoteDataManager.SignedRequestTask(context, dataCallback) {
                @Override
                public HttpRequest buildRequest() {
                    HttpRequest.Builder builder = new HttpRequest.Builder(RemoteDataManager.apiHost, SHARE_PATH + action)
                            .setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod(method);
                    if (body != null) {
                        builder.setBody(body);
                    }
                    HttpRequest request = builder.build();
                    request.addParams(defaultParams());
                    for (int i = 0; params != null && i + 1 < params.length; i += 2) {
                        request.addParam(params[i], params[i + 1]);
                    }
                    return request;
                }

                @Override
                public JSONObject processResponse(JSONObject json) {
                    return json;
                }
            }.executeOnExecutor(RemoteDataManager.executor);
        }

        private static List<RemoteDevice.RemoteRecord> records(JSONObject json) {
            JSONArray data = json != null ? json.optJSONArray("data") : null;
            if (data == null) {
                return null;
            }
            List<RemoteDevice.RemoteRecord> records = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    records.add(RemoteDevice.RemoteRecord.parse(item));
                }
            }
            return records;
        }
    }
}
