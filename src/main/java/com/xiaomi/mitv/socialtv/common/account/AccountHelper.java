/*
 * Wraps Android's AccountManager for the "com.xiaomi" account type, using only the first account
 * of that type. It checks that an authenticator for the type is installed, starts an add-account
 * login whose outcome reaches a LoginListener, and requests auth tokens either with an Activity
 * (so the authenticator can show UI) or without one. A token is turned into an AuthToken, whose
 * service token and security key feed an encrypted GET of the user's core info, parsed into a
 * TalkItem. A separate unauthenticated GET of user cards builds IconInfo lists. Token requests
 * wait on the AccountManager future, so they hold the calling thread until the authenticator
 * answers.
 */
package com.xiaomi.mitv.socialtv.common.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mitv.socialtv.common.icon.IconInfo;
import com.xiaomi.mitv.socialtv.common.icon.TalkItem;
import com.xiaomi.mitv.socialtv.common.utils.IOUtil;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AccountHelper {

    /**
     * Codes matched against each "addressType" in parseUserInfo; each code picks which TalkItem
     * fields receive the address and its verified flag.
     */
    private static final int ADDRESS_TYPE_EMAIL = 2;
    private static final int ADDRESS_TYPE_PHONE = 1;
    private static final int ADDRESS_TYPE_ALIAS = 9;

    /**
     * Account type used for every account lookup, the authenticator check, login and token
     * invalidation.
     */
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    /**
     * Error codes handed to LoginListener.onError. The authenticator code is also used when login
     * returns a null bundle or no account exists afterwards, and the not-supported code when no
     * authenticator for ACCOUNT_TYPE is installed.
     */
    public static final int CODE_IO_ERROR = 101;
    public static final int CODE_AUTHENTICATOR_ERROR = 105;
    public static final int CODE_CANCELED = 104;
    public static final int CODE_NOT_SUPPORTED = 106;

    /**
     * Put into the options bundle under KEY_CLIENT_ACTION on every token request.
     */
    public static final int ACTION_AUTH = 1;

    public static final String KEY_CLIENT_ACTION = "client_action";
    public static final String TAG = "SocialTVAccount";

    private static final String URL_SAFE = "https://api.passport.example/pass/v2/safe";
    /**
     * The %s is replaced by the user id, while the users-card %s takes one id or a comma-separated
     * list built by fetchUserCards.
     */
    private static final String URL_CORE_INFO = URL_SAFE + "/user/%s/coreInfo";
    private static final String URL_USERS_CARD = "http://api.passport.example/pass/usersCard?ids=%s";

    /**
     * An address counts as verified only when its "verified" value equals Integer 1, so a Long,
     * String or Boolean value reads as unverified.
     */
    private static final Integer VERIFIED_TRUE = Integer.valueOf(1);

    /**
     * Obtained once in the constructor and used by login, isAccountTypeSupported, getAccount and
     * invalidateAuthToken; the token paths fetch AccountManager.get(context) again instead.
     */
    private AccountManager accountManager;
    private Context context;

    public static AccountHelper newInstance(Context context) {
        return new AccountHelper(context);
    }

    public AccountHelper(Context context) {
        this.context = context;
        accountManager = AccountManager.get(this.context);
    }

    /**
     * Needs an existing account. It gets a "passportapi" token that may prompt the user through
     * the activity, then sends a cookie of the form "userId=<id>; serviceToken=<token>". It
     * returns null when there is no account, no token, or the response cannot be parsed.
     */
    private TalkItem fetchUserInfoWithLogin(Activity activity) {
        TalkItem ti = null;
        String userId = getUserId();
        if (userId != null && userId != "") {
            AuthToken st = getServiceToken("passportapi", activity);
            if (st != null) {
                String url = String.format(URL_CORE_INFO, userId);

                String cookie = "userId" + "=" + userId;
                String serviceToken = st.serviceToken;
                cookie += "; " + "serviceToken" + "=" + serviceToken;

                // The security key from the same AuthToken is passed with the cookie, so the
                // cookie and the key always come from one token.
                JSONObject jobj = NetworkUtil.doHttpGetEncrypt(url, null, cookie,
                        st.securityKey);
                ti = parseUserInfo(userId, jobj);
            }
        }
        return ti;
    }

    /**
     * Expects a response shaped like {"data": {...}}. Label takes the user id, key takes userName
     * and imageUrl takes icon; fields missing or of the wrong type keep TalkItem's defaults. It
     * returns null if the JSON, its map form, or the "data" object is absent.
     */
    private static TalkItem parseUserInfo(String userId, JSONObject jobj) {
        if (jobj == null) {
            return null;
        }

        Map<String, Object> jmap = IOUtil.jsonToMap(jobj);
        if (jmap == null) {
            return null;
        }

        Object obj = jmap.get("data");
        if (!(obj instanceof Map<?, ?>)) {
            return null;
        }

        TalkItem ti = new TalkItem();
        if (userId != null) {
            ti.label = userId;
        }

        Map<?, ?> dmap = (Map<?, ?>) obj;
        Object name = dmap.get("userName");
        Object address = dmap.get("userAddresses");
        if (name instanceof String) {
            ti.key = (String) name;
        }
        Object icon = dmap.get("icon");
        if (icon instanceof String) {
            ti.imageUrl = (String) icon;
        }
        if (address instanceof List<?>) {
            List<?> alist = (List<?>) address;
            // Entries that are not maps, or lack an Integer type and a String address, are
            // skipped. When two entries share a type, the later one overwrites the earlier.
            for (Object o : alist) {
                if (!(o instanceof Map<?, ?>)) {
                    continue;
                }
                Map<?, ?> amap = (Map<?, ?>) o;
                Object type = amap.get("addressType");
                Object str = amap.get("address");
                if (type instanceof Integer && str instanceof String) {
                    Integer iType = (Integer) type;
                    String sValue = (String) str;
                    boolean verified = VERIFIED_TRUE.equals(amap
                            .get("verified"));
                    // Email goes to description and visible, phone to thumbUrl and selected, and
                    // alias to linkUrl; any other type code is ignored.
                    switch (iType) {
                    case ADDRESS_TYPE_EMAIL:
                        ti.description = sValue;
                        ti.visible = verified;
                        break;
                    case ADDRESS_TYPE_PHONE:
                        ti.thumbUrl = sValue;
                        ti.selected = verified;
                        break;
                    case ADDRESS_TYPE_ALIAS:
                        // 去掉别名后缀
                        int idx = sValue.lastIndexOf("@ALIAS");
                        // For example, "abc@ALIAS" gives idx 3 and stores "abc". A value without
                        // the suffix (idx -1), or one that starts with it (idx 0), is stored
                        // whole.
                        if (idx > 0) {
                            sValue = sValue.substring(0, idx);
                        }
                        ti.linkUrl = sValue;
                        break;
                    default:
                    }
                }
            }
        }

        return ti;
    }

    /**
     * Passes notifyAuthFailure true with no Activity. If the authenticator needs user input,
     * AccountManager posts a notification and the bundle carries no token, so this returns null.
     * Each of the four caught exceptions also yields null.
     */
    private static String requestAuthToken(AccountManager am, String authTokenType,
            Account account) {
        String authToken = null;
        try {
            Bundle options = new Bundle();
            options.putInt(KEY_CLIENT_ACTION, ACTION_AUTH);
            AccountManagerFuture<Bundle> future = am.getAuthToken(account,
                    authTokenType, options, true, null, null);
            if (future == null) {
                return null;
            }

            Bundle result = future.getResult();// 这会block线程
            if (result == null) {
                return null;
            }

            authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            // An empty token is folded into null, so callers only need a null check.
            if (authToken != null && authToken.isEmpty()) {
                authToken = null;
            }

        } catch (OperationCanceledException e) {
        } catch (AuthenticatorException e) {
        } catch (IOException e) {
        } catch (ClassCastException e) {
        }
        return authToken;
    }

    /**
     * Same as requestAuthToken, but with an Activity so AccountManager can launch the
     * authenticator's screen itself. The blocking getResult then returns only after the user
     * finishes or cancels.
     */
    private static String requestAuthTokenWithActivity(AccountManager am,
            String authTokenType, Account account, Activity activity) {
        String authToken = null;
        try {
            Bundle options = new Bundle();
            options.putInt(KEY_CLIENT_ACTION, ACTION_AUTH);
            AccountManagerFuture<Bundle> future = am.getAuthToken(account,
                    authTokenType, options, activity, null, null);
            if (future == null) {
                return null;
            }

            Bundle result = future.getResult();// 这会block线程
            if (result == null) {
                return null;
            }

            authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (authToken != null && authToken.isEmpty()) {
                authToken = null;
            }

        } catch (OperationCanceledException e) {
        } catch (AuthenticatorException e) {
        } catch (IOException e) {
        } catch (ClassCastException e) {
        }
        return authToken;
    }

    /**
     * 根据返回的json包生成用户头像列表
     */
    private static List<IconInfo> parseUserCards(JSONObject json) {
        List<IconInfo> result = null;

        Map<String, Object> jmap = IOUtil.jsonToMap(json);
        if (jmap != null) {
            Object obj = jmap.get("data");
            if (obj instanceof Map<?, ?>) {
                obj = ((Map<?, ?>) obj).get("list");
                if (obj instanceof List<?>) {
                    List<?> list = (List<?>) obj;
                    if (list != null) {
                        result = new ArrayList<IconInfo>();
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Object item = list.get(i);
                                if (item instanceof Map<?, ?>) {
                                    // 解响应内容
                                    Map<?, ?> itemMap = (Map<?, ?>) item;
                                    if (itemMap != null) {
                                        IconInfo info = new IconInfo();
                                        // String.valueOf turns a missing userId into the text
                                        // "null" rather than a null key.
                                        info.key = String.valueOf(itemMap
                                                .get("userId"));
                                        obj = itemMap.get("miliaoNick");
                                        if (obj instanceof String) {
                                            info.thumbUrl = (String) obj;
                                        }
                                        obj = itemMap.get("miliaoIcon");
                                        if (obj instanceof String) {
                                            info.imageUrl = (String) obj;
                                        }
                                        // The aliasNick value is only tested for presence and is
                                        // not stored; its presence triggers resolveThumb on the
                                        // entry.
                                        obj = itemMap.get("aliasNick");
                                        if (obj instanceof String) {
                                            info.resolveThumb();
                                        }

                                        result.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Joins ids with a trailing comma and then strips it. For example, {"1","2"} becomes "1,2,"
     * and then "1,2", while {"7"} becomes "7," and then "7". An empty array leaves length 0, so no
     * request is made and null is returned.
     */
    private static List<IconInfo> fetchUserCards(String[] userIds) {
        List<IconInfo> users = null;

        if (userIds == null) {
            return null;
        }

        StringBuilder userIdsString = new StringBuilder();
        for (int i = 0; i < userIds.length; i++) {
            userIdsString.append(userIds[i]);
            userIdsString.append(",");
        }
        if (userIdsString.length() > 1) {
            // 去掉最后的逗号
            String url = String.format(URL_USERS_CARD, userIdsString.substring(0,
                    userIdsString.length() - 1));
            try {
                String response = NetworkUtil.doHttpGetStr(url, null);
                // Any failure, including a network error or a null or malformed response that the
                // JSONObject constructor rejects, is swallowed and leaves users null.
                users = parseUserCards(new JSONObject(response));
            } catch (Exception e) {
            }
        }
        return users;
    }

    /**
     * Returns the raw token string for the first account, or null. It may show the authenticator's
     * UI through the activity.
     */
    private String getAuthTokenWithActivity(String service, Activity activity) {
        final AccountManager am = AccountManager.get(context);
        if (am != null) {
            Account[] accounts = am.getAccountsByType(
                    ACCOUNT_TYPE);
            if (accounts.length > 0) {
                return requestAuthTokenWithActivity(am, service, accounts[0],
                        activity);
            }
        }
        return null;
    }

    /**
     * Raw-token variant that shows no UI; it returns null whenever the authenticator would need
     * user input.
     */
    private String getAuthToken(String service) {
        final AccountManager am = AccountManager.get(context);
        if (am != null) {
            Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                return requestAuthToken(am, service, accounts[0]);
            }
        }
        return null;
    }

    private boolean hasAccount() {
        return getAccount() != null;
    }

    /**
     * Same request as fetchUserInfoWithLogin but uses the no-Activity token path, so it returns
     * null when the token needs user interaction instead of prompting.
     */
    private TalkItem fetchUserInfo() {
        TalkItem ti = null;
        String userId = getUserId();
        if (userId != null && userId != "") {
            AuthToken st = getServiceTokenNoActivity("passportapi");
            if (st != null) {
                String url = String.format(URL_CORE_INFO, userId);

                String cookie = "userId" + "=" + userId;
                String serviceToken = st.serviceToken;
                cookie += "; " + "serviceToken" + "=" + serviceToken;

                JSONObject jobj = NetworkUtil.doHttpGetEncrypt(url, null, cookie,
                        st.securityKey);
                ti = parseUserInfo(userId, jobj);
            }
        }
        return ti;
    }

    /**
     * Looks up only the current user's card without any token and returns the first parsed entry.
     * It returns null when there is no account, the list is empty, or any exception occurs.
     */
    private IconInfo fetchSimpleUserInfo() {
        String userId = getUserId();
        if (userId != null && userId != "") {
            String url = String.format(URL_USERS_CARD, userId);
            try {
                String response = NetworkUtil.doHttpGetStr(url, null);
                List<IconInfo> ul = parseUserCards(new JSONObject(response));
                if (ul != null && ul.size() > 0) {
                    return ul.get(0);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Does not call isAccountTypeSupported; it relies on getAccountsByType returning no accounts.
     * A null or empty token gives null without calling AuthToken.parse.
     */
    public final AuthToken getServiceToken(String service, Activity activity) {
        String token = null;
        final AccountManager am = AccountManager.get(context);
        Account[] accounts;
        if (am != null && (accounts = am.getAccountsByType(ACCOUNT_TYPE)).length > 0) {
            token = requestAuthTokenWithActivity(am, service, accounts[0], activity);
        }

        return token != null ? AuthToken.parse(token) : null;
    }

    /**
     * 登录回调，用于把AccountManagerCallback接口转换成LoginListener
     */
    abstract class LoginCallback implements AccountManagerCallback<Bundle>,
            LoginListener {
        /**
         * Futures that are not done are ignored without any callback. On success it reports
         * getAccount() rather than reading the result bundle, so the listener receives the first
         * account of ACCOUNT_TYPE.
         */
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            if (!future.isDone()) {
                return;
            }

            Bundle result;
            try {
                result = future.getResult();
            } catch (OperationCanceledException e) {
                Log.e(TAG, "login failed : user canceled " + e);
                // e.getMessage() can be null, so listeners must accept a null message.
                onError(CODE_CANCELED, e.getMessage());
                return;
            } catch (AuthenticatorException e) {
                Log.e(TAG, "login failed : authenticator exception " + e);
                onError(CODE_AUTHENTICATOR_ERROR, e.getMessage());
                return;
            } catch (IOException e) {
                Log.e(TAG, "login failed : io exception " + e);
                onError(CODE_IO_ERROR, e.getMessage());
                return;
            }

            if (result == null) {
                Log.e(TAG, "login failed : authentication failed");
                onError(CODE_AUTHENTICATOR_ERROR, "authentication failed");
                return;
            }

            Account account = getAccount();
            if (account == null) {
                Log.e(TAG, "login failed : authentication failed");
                onError(CODE_AUTHENTICATOR_ERROR, "authentication failed");
            } else {
                Log.e(TAG, "login success");
                onSuccess(account);
            }
        }

    }

    /**
     * The listener is called synchronously when the type is unsupported or an account already
     * exists. Otherwise it is called later through LoginCallback once addAccount completes. A null
     * handler makes AccountManager deliver that callback on the main thread.
     */
    public final void login(Activity activity, final LoginListener listener) {
        if (!isAccountTypeSupported()) {
            listener.onError(CODE_NOT_SUPPORTED, "Account not support.");
        } else {
            // Returning early skips the add-account UI when an account is already present.
            if (getAccount() != null) {
                listener.onSuccess(getAccount());
                return;
            }

            LoginCallback cb = new LoginCallback() {

                @Override
                public void onError(int code, String message) {
                    listener.onError(code, message);
                }

                @Override
                public void onSuccess(Account account) {
                    listener.onSuccess(account);
                }
            };
            accountManager.addAccount(ACCOUNT_TYPE, null, null, null, activity, cb, null);
        }
    }

    public final void invalidateAuthToken(String authTokenType) {
        accountManager.invalidateAuthToken(ACCOUNT_TYPE,
                authTokenType);
    }

    public final boolean isAccountTypeSupported() {
        // Walks every installed authenticator and returns true on the first whose type equals
        // ACCOUNT_TYPE. getAccount calls this, so each account lookup queries the authenticators
        // again.
        for (AuthenticatorDescription authenticator : accountManager.getAuthenticatorTypes()) {
            if (authenticator.type.equals(ACCOUNT_TYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only accounts[0]; it returns null when the type is unsupported or no account of it
     * exists.
     */
    public final Account getAccount() {
        if (isAccountTypeSupported()) {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                return accounts[0];
            }
        }
        return null;
    }

    /**
     * No-Activity counterpart of getServiceToken, built on requestAuthToken, so no UI is shown and
     * tokens needing user input come back as null.
     */
    public final AuthToken getServiceTokenNoActivity(String service) {
        String token = null;
        final AccountManager am = AccountManager.get(context);
        Account[] accounts;
        if (am != null && (accounts = am.getAccountsByType(ACCOUNT_TYPE)).length > 0) {
            token = requestAuthToken(am, service, accounts[0]);
        }

        AuthToken st = token != null ? AuthToken.parse(token) : null;
        return st;
    }

    /**
     * The user id is the account name; it is null when getAccount finds nothing.
     */
    public final String getUserId() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    /**
     * Receives login outcomes: onSuccess with the first account of ACCOUNT_TYPE, or onError with
     * one of the CODE_ constants and a possibly null message.
     */
    public interface LoginListener {
        void onSuccess(Account account);

        void onError(int code, String message);
    }

}
