/*
 * Builds a single call that fetches user cards for a set of ids and returns the raw response body
 * as a String through asString. The private fetch and load methods run it blocking or
 * asynchronously.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;

import com.xiaomi.mitv.http.Call;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;

public final class UsersCardRequests {
    private static Result<String> fetchUsersCard(Context context, String[] token) {
        return buildUsersCardRequest(context, token).load();
    }

    private static void loadUsersCard(Context context, String[] token, Callback<Result<String>> callback) {
        buildUsersCardRequest(context, token).loadAsync(callback);
    }

    /**
     * The host argument is blank, and only the ids parameter is added; unlike the photo requests,
     * no "opaque" or "key" parameter is attached.
     */
    private static Call<String> buildUsersCardRequest(Context context, String[] token) {
        HttpRequest.Builder friendsBuilder = new HttpRequest.Builder("", USERS_CARD_PATH);
        HttpRequest req = friendsBuilder.build();
        // The token array is handed to DeviceUtils.join with a comma separator, and the joined
        // value is sent as one ids parameter.
        req.addParam("ids", DeviceUtils.join(token, ","));
        return new NetExecutor(context, req, HttpClientHolder.getInstance()).asString();
    }

    private static final String blankValue = "";
    private static final String USERS_CARD_PATH = "/pass/usersCard";
}
