/*
 * Builds, signs and sends HTTP requests to a media service on background threads: media search and
 * detail lookups that need no login, and bookmark and play-history calls that need an auth token.
 * Each request is an ApiTask whose subclass supplies buildRequest, fetchAuthToken, parseResponse
 * and getTaskName. executeWithRetry gets a token, signs the URL with it, sends the request and
 * retries when the server reports an expired token. SecureAuthTask takes its token from the
 * identity, a stored cache or a synchronous LoginTask, which itself first runs a BindTask or
 * GenerateDeviceSecurityTask to get the key that decrypts the login reply. Results reach the
 * caller through TaskCallback from onPostExecute on the main thread.
 */
package com.xiaomi.mitv.socialtv.common.net.auth;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.xiaomi.mitv.socialtv.common.account.AccountHelper;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.net.Identity;
import com.xiaomi.mitv.socialtv.common.utils.CalendarUtil;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings are suppressed because ApiTask extends the raw AsyncTask type and some
 * parameter lists are built without type arguments.
 */
@SuppressWarnings("unchecked")
public final class MediaApi {

	/**
	 * Receives the outcome of an asynchronous task: onSuccess when the result code is OK, after
	 * parseResponse has run, and onFailure for any other code. Tasks built with a null callback
	 * report to nobody.
	 */
	public static interface TaskCallback {
		void onSuccess();

		void onFailure();
	}

	/**
	 * AuthToken 的获取渠道。
	 */
	public static enum AuthMode {
		/**
		 * VIA_BIND makes LoginTask get its preliminary token through BindTask and the account's
		 * service token; VIA_GENERATE uses GenerateDeviceSecurityTask instead. The MediaApi
		 * methods shown pass VIA_BIND.
		 */
		VIA_BIND, VIA_GENERATE
	}

	/**
	 * Base of every request. It can run asynchronously through AsyncTask, where the execute
	 * arguments are ignored and the result is an HttpResult passed as Object, or synchronously
	 * through executeSync on the calling thread, which nested login tasks rely on.
	 */
	public static abstract class ApiTask extends AsyncTask {

		final Context context;
		final Identity config;
		final AccountHelper accountManager;

		/**
		 * Static, so one generator is shared by the nonces of all tasks in the process.
		 */
		private static final SecureRandom NONCE_RANDOM = new SecureRandom();

		/**
		 * Token reused across the attempts of executeWithRetry; null until the first fetch, and
		 * kept on the instance if executeSync is called again.
		 */
		private AuthToken authToken;
		/**
		 * Maximum number of attempts in executeWithRetry, not the number of extra tries after the
		 * first.
		 */
		private int retryCount = 3;

		private final TaskCallback callback;

		public ApiTask(Context context, TaskCallback callback,
				Identity config) {
			this.context = context;
			this.callback = callback;
			this.config = config;
			accountManager = new AccountHelper(context);
		}

		/**
		 * Each attempt may end the loop early: TOKEN_ERROR when no token can be had, URL_ERROR
		 * when buildUrl gives null, NETWORK_ERROR when offline, SERVER_ERROR when no JSON comes
		 * back. Status 0 returns OK. An expired-token status forces a fresh token before the next
		 * attempt; any other status or a parse failure retries with the same token. With
		 * retryCount 3 and status 106 every time, three requests are sent and RESULT_ERROR is
		 * returned with the last reply. The same request object is reused, so its timestamp and
		 * nonce do not change between attempts.
		 */
		private HttpResult executeWithRetry(HttpRequest request) {
			JSONObject json = null;
			for (int i = 0; i < retryCount; i++) {
				// A forced refetch after an expiry may return null; then this line tries a normal
				// fetch once more before giving up with TOKEN_ERROR.
				authToken = authToken != null ? authToken
						: fetchAuthToken(false);
				new StringBuilder("auth: ").append(authToken);
				logState();
				if (authToken == null) {
					return new HttpResult(HttpResult.ResultCode.TOKEN_ERROR);
				}
				String url = buildUrl(request, authToken.token,
						authToken.secret);
				if (url == null) {
					return new HttpResult(HttpResult.ResultCode.URL_ERROR);
				}
				logState();
				// network available?
				if (!NetworkUtil.isConnected(context)) {
					return new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
				}
				// The scheme is compared without case; only https goes through doHttps together
				// with the trusted host list.
				if ("https".equalsIgnoreCase(request.scheme)) {
					json = NetworkUtil.doHttps(
							url,
							request.body,
							null,
							request.method,
							Arrays.asList(TRUSTED_HOSTS));
				} else {
					json = NetworkUtil.doHttp(url, request.body, null,
							request.method);
				}
				if (json == null) {
					return new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
				}
				new StringBuilder("result: ").append(json.toString());
				this.logState();

				int status;
				try {
					// getInt throws when "status" is missing or not numeric; the catch below
					// swallows it and the loop tries again.
					status = json.getInt("status");
					if (status == 0) {
						return new HttpResult(HttpResult.ResultCode.OK, json);
					} else if (TOKEN_EXPIRED_CODE_1 == status
							|| TOKEN_EXPIRED_CODE_2 == status
							|| TOKEN_EXPIRED_CODE_3 == status
							|| TOKEN_EXPIRED_CODE_4 == status) {
						authToken = fetchAuthToken(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return new HttpResult(HttpResult.ResultCode.RESULT_ERROR, json);
		}

		/**
		 * Signs the string uri + "&token=" + token with the secret's bytes through SignatureUtil.
		 * For uri "/p?q" and token "T" the signed text is "/p?q&token=T". Returns an empty
		 * signature when any argument is null or signing throws. getBytes uses the platform
		 * default charset.
		 */
		protected static String signUrl(String uri, String token, String secret) {
			String signature = "";
			if (uri != null && token != null && secret != null) {
				try {
					StringBuilder builder = new StringBuilder();
					builder.append(uri);
					builder.append("&token=").append(token);
					signature = SignatureUtil.getSignature(builder.toString()
							.getBytes(), secret.getBytes());
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return signature;
		}

		/**
		 * Values outside 1 to 5 fall back to the default: 0 or 9 give 3, while 5 stays 5.
		 */
		private void setRetryCount(int retry) {
			if (retry > 0 && retry <= 5) {
				retryCount = retry;
			} else {
				retryCount = 3;
			}
		}

		/**
		 * Calls AsyncTask's own onPostExecute directly, so the callback dispatch in the override
		 * below does not run.
		 */
		private void notifyPostExecute(HttpResult result) {
			logState();
			super.onPostExecute(result);
		}

		/**
		 * Likewise reaches AsyncTask's onCancelled without going through the override.
		 */
		private void notifyCancelled(HttpResult result) {
			logState();
			super.onCancelled(result);
		}

		private Context getContext() {
			if (context != null) {
				return context;
			} else {
				return null;
			}
		}

		// accessory methods
		protected static String currentTimestamp() {
			return String
					.valueOf(System.currentTimeMillis() / 1000L);
		}

		/**
		 * Any int, negative values included, rendered as a decimal string.
		 */
		protected static String randomNonce() {
			return String.valueOf(NONCE_RANDOM.nextInt());
		}

		private Identity getRequestConfig() {
			if (config != null) {
				return config;
			} else {
				return null;
			}
		}

		private AccountHelper getAccountManager() {
			if (accountManager != null) {
				return accountManager;
			} else {
				return null;
			}
		}

		private HttpRequest buildRequest2() {
			return buildRequest();
		}

		private HttpResult executeSync2() {
			logState();
			return executeSync();
		}

		/**
		 * Same test as getCodeVersionValue, but returns the platform id as an int and 0 when the
		 * test fails.
		 */
		private int getUserIdValue2() {
			if (config != null && (config.isAcceptable() || Identity.isMovedOrFound(config.platformId) || Identity.isMultipleChoices(config.platformId))) {
				return config.platformId;
			} else {
				return 0;
			}
		}

		private String getDeviceIdValue2() {
			if (config != null && config.mac != null) {
				return config.mac;
			}

			return null;
		}

		/**
		 * Concatenating the double with "" renders it as "1.8".
		 */
		static String getApiVersion() {
			return API_VERSION + "";
		}

		private void logState() {
			StringBuilder log = new StringBuilder();
			log.append("VideoInfoManager:").append(getTaskName());
		}

		// methods expected to override in sub-class
		/**
		 * 重试时调用，获取授权Token
		 */
		protected abstract AuthToken fetchAuthToken(boolean forceRefresh);

		/**
		 * Called once per executeSync; subclasses take a fresh timestamp and nonce here, so each
		 * executeSync yields a new request.
		 */
		protected abstract HttpRequest buildRequest();

		protected String buildUrl(HttpRequest request, String token,
				String secret) {
			String url = null;
			if (request != null && request.method != null && request.scheme != null && request.host != null && request.path != null && request.params != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(request.path);
				builder.append("?");
				builder.append(NetworkUtil.fromParamListToString(request.params));

				String signature = signUrl(builder.toString(), token, secret);
				builder.append("&opaque=").append(signature);
				builder.insert(0, request.scheme + "://" + request.host + ":"
						+ request.port);
				url = builder.toString();
			}
			return url;
		}

		/**
		 * Run by onPostExecute only for OK results and only when a callback is set; its return
		 * value is discarded there, so any effect must come from side effects.
		 */
		protected abstract JSONObject parseResponse(JSONObject obj);

		/**
		 * Writes at error level under "VideoInfoManager:" plus the task name; the shown code also
		 * uses it for ordinary progress messages.
		 */
		public final void logError(String msg) {
			Log.e("VideoInfoManager:" + getTaskName(), msg);
		}

		protected abstract String getTaskName();

		// /////// networking

		public final HttpResult executeSync() {
			// Runs on the calling thread; SecureAuthTask uses this to block its own background
			// thread while logging in.
			return executeWithRetry(buildRequest());
		}

		/**
		 * The AsyncTask arguments are ignored; everything the request needs comes from the task's
		 * fields.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			logState();
			return executeSync();
		}

		/**
		 * Forwards to AsyncTask only, so a cancelled task calls neither onSuccess nor onFailure.
		 */
		@Override
		protected void onCancelled(Object result) {
			logState();
			super.onCancelled((HttpResult) result);
		}

		/**
		 * The cast relies on doInBackground always returning an HttpResult.
		 */
		@Override
		protected void onPostExecute(Object result) {
			logState();
			super.onPostExecute((HttpResult) result);
			if (callback != null) {
				// Any code other than OK, including RESULT_ERROR results that carry JSON, goes to
				// onFailure.
				if (HttpResult.ResultCode.OK.equals(((HttpResult) result).code)) {
					parseResponse(((HttpResult) result).json);
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		}

		/**
		 * Returns the platform id as text when the identity passes isAcceptable or either Identity
		 * check on the platform id, and the id is non-zero; otherwise null. A platform id of 0
		 * gives null even when the identity passes.
		 */
		protected final String getCodeVersionValue() {
			int n = 0;
			if (config != null
					&& (config.isAcceptable() || Identity.isMovedOrFound(config.platformId) || Identity.isMultipleChoices(config.platformId))) {
				n = config.platformId;
			}
			return n != 0 ? String.valueOf(n) : null;
		}

		/**
		 * The identity's user id takes precedence; otherwise the account helper is asked, which
		 * the constructor always creates, so only the helper's own result can make this null.
		 */
		protected final String getUserIdValue() {
			String userId = null;
			if (config != null && config.userId != null) {
				userId = config.userId;
			} else if (accountManager != null) {
				userId = accountManager.getUserId();
			}
			return userId;
		}

		/**
		 * Taken only from the identity; null when there is no identity or no device id.
		 */
		protected final String getDeviceIdValue() {
			String id = null;
			if (config != null && config.deviceId != null) {
				id = config.deviceId;
			}
			return id;
		}

		/**
		 * For an accepted identity the release and incremental build strings are joined without a
		 * separator.
		 */
		protected final String getOsVersion() {
			if (config != null && config.isAcceptable()) {
				return Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL;
			} else {
				return Build.VERSION.RELEASE;
			}
		}
	}

	/**
	 * Base for endpoints that need login: its token comes from the identity, from the stored cache
	 * while unexpired, or from a new LoginTask using apiTarget.
	 */
	private static abstract class SecureAuthTask extends ApiTask {

		/**
		 * 12 × 60 × 60 × 1000 = 43,200,000 ms added to the current time when a fresh token is
		 * stored.
		 */
		private final static long TOKEN_DURATION_MS = 12 * 60 * 60 * 1000; // 12小时
		private final AuthMode apiTarget;

		public SecureAuthTask(Context context, TaskCallback callback,
				Identity config, AuthMode apiTarget) {
			super(context, callback, config);
			this.apiTarget = apiTarget;
		}

		/**
		 * 获取auth
		 */
		protected final AuthToken fetchAuthToken(boolean force) {
			// A token supplied by the identity wins even when force is true, so an expiry status
			// from the server retries with that same token.
			if (config != null && config.authToken != null) {
				return config.authToken;
			}
			AuthToken authToken = null;
			Context context = this.context;
			new StringBuilder("context: ").append(context);
			boolean hasValidCache = false;
			// With a null context no cache is read and the code always logs in; a cached token
			// whose expiredTime is not after now counts as invalid.
			if (context != null) {
				AuthToken token = AuthTokenKeeper.loadToken(context);
				hasValidCache = token != null
						&& token.expiredTime > System.currentTimeMillis();
			}
			if (hasValidCache && !force) {
				authToken = AuthTokenKeeper.loadToken(context);
				logError("read secure authToken: " + authToken);
			} else {
				// The login task gets this task's name as its label so its log lines show which
				// call triggered the login.
				LoginTask task = new LoginTask(context, config, apiTarget,
						getTaskName());
				// Blocks the current thread through the login task's bind or generate step and its
				// own retries.
				HttpResult result = task.executeSync();
				JSONObject json = result.json;
				// json is also set for RESULT_ERROR results, so a failed login reply gets here and
				// fails at getString when stoken or skey is absent.
				if (json != null) {
					try {
						// The key comes from the login task's own preliminary token fetch and is
						// needed to decrypt both stoken and skey.
						String key = task.getKey();
						String token = SignatureUtil.decrypt(
								json.getString("stoken"), key);
						String secret = SignatureUtil.decrypt(
								json.getString("skey"), key);
						authToken = AuthToken.create(token, secret);
						// Expiry is fixed locally at 12 hours after receipt, whatever the server's
						// own lifetime is.
						authToken.expiredTime = System.currentTimeMillis()
								+ TOKEN_DURATION_MS;
						long currentTime = System.currentTimeMillis();
						// Saved so that later tasks with the same context read it from the cache
						// instead of logging in again.
						AuthTokenKeeper.saveToken(context, authToken);
						logError("write secure authToken: " + authToken
								+ ", duration: "
								+ (System.currentTimeMillis() - currentTime));
						return authToken;
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					} catch (BadPaddingException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (InvalidAlgorithmParameterException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached when the login produced no JSON or any decryption or JSON step threw;
				// the null return makes executeWithRetry give TOKEN_ERROR.
				logError("fail to create secure authToken");
			}
			return authToken;
		}

		@Override
		protected final JSONObject parseResponse(JSONObject obj) {
			return obj;
		}

		/**
		 * 生成需要登录验证参数列表
		 */
		public final List<NameValuePair> secureParams() {
			// Six pairs in a fixed order: user id, device id, version, API version, timestamp,
			// nonce. Values may be null, and the timestamp and nonce are fresh on each call.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(USER_ID_PARAM, getUserIdValue()));
			params.add(new BasicNameValuePair(DEVICE_ID_PARAM,
					getDeviceIdValue()));
			params.add(new BasicNameValuePair(VERSION_PARAM, getCodeVersionValue()));
			params.add(new BasicNameValuePair(API_VERSION_PARAM,
					getApiVersion()));
			params.add(new BasicNameValuePair(TIME_STAMP_PARAM,
					currentTimestamp()));
			params.add(new BasicNameValuePair(NONCE_PARAM, randomNonce()));
			return params;
		}
	}

	/**
	 * Run synchronously by SecureAuthTask; it signs its own request with a preliminary token from
	 * a bind or generate task and keeps that token's key so the caller can decrypt the reply.
	 */
	private static final class LoginTask extends ApiTask {

		private final AuthMode authMode;
		/**
		 * Null until fetchAuthToken succeeds; read by SecureAuthTask after executeSync returns.
		 */
		String key = null;
		private final String label;

		public LoginTask(Context context, Identity config, AuthMode authMode,
				String label) {
			super(context, null, config);
			this.authMode = authMode;
			this.label = label;
		}

		private LoginTask(Context context, TaskCallback callback,
				Identity config, AuthMode authMode) {
			super(context, callback, config);
			this.authMode = authMode;
			this.label = "";
		}

		private String getKey() {
			return key;
		}

		@Override
		protected final AuthToken fetchAuthToken(boolean forceRefresh) {
			// Runs a new preliminary task on every call and ignores forceRefresh. The reply's
			// "key" is both stored for decryption and used as the secret that signs the login URL.
			// Missing JSON or a missing field gives null.
			JSONObject json;
			if (AuthMode.VIA_GENERATE.equals(authMode)) {
				GenerateDeviceSecurityTask task = new GenerateDeviceSecurityTask(
						context, config);
				json = task.executeSync().json;
			} else {
				BindTask task = new BindTask(context, config, label);
				json = task.executeSync().json;
			}
			if (json != null) {
				try {
					String token = json.getString("token");
					String key = json.getString("key");
					this.key = key;
					return AuthToken.create(token, key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected final HttpRequest buildRequest() {
			// Login goes over plain http on HTTP_PORT and, unlike secureParams, also sends the OS
			// version.
			HttpRequest request = new HttpRequest.Builder(API_HOST, LOGIN_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParam(USER_ID_PARAM, getUserIdValue());
			request.addParam(DEVICE_ID_PARAM, getDeviceIdValue());
			request.addParam(VERSION_PARAM, getCodeVersionValue());
			request.addParam(VERSION_PARAM_2, getOsVersion());
			request.addParam(API_VERSION_PARAM, getApiVersion());
			request.addParam(TIME_STAMP_PARAM, currentTimestamp());
			request.addParam(NONCE_PARAM, randomNonce());

			return request;
		}

		@Override
		protected final JSONObject parseResponse(JSONObject obj) {
			return obj;
		}

		@Override
		protected final String getTaskName() {
			// A label of "GetUserBookmark" gives "Login:GetUserBookmark".
			return "Login" + ":" + label;
		}
	}

	/**
	 * Obtains the account's service token and sends it, with device data and the MAC address, over
	 * https.
	 */
	private static final class BindTask extends ApiTask {

		/**
		 * Last service token obtained; remembered so that the next fetch can invalidate it first.
		 */
		private AuthToken serviceToken = null;
		private final String label;

		public BindTask(Context context, Identity config, String label) {
			super(context, null, config);
			this.label = label;
		}

		private BindTask(Context context, TaskCallback callback,
				Identity config) {
			super(context, callback, config);
			this.label = "";
		}

		/**
		 * When a token is already held it is invalidated in the account helper before a new one is
		 * requested. An Activity context uses the activity-based request; any other context uses
		 * the call without an activity.
		 */
		private AuthToken fetchServiceToken(Context context,
				AccountHelper manager) {
			if (serviceToken != null) {
				logError("refreshServiceToken");
				manager.invalidateAuthToken(serviceToken.getToken());
				logError("finish refreshServiceToken");
			}
			if (context instanceof Activity) {
				serviceToken = manager.getServiceToken("",
						(Activity) context);
			} else {
				serviceToken = manager.getServiceTokenNoActivity("");
			}
			logError("finish getServiceToken");
			return serviceToken;
		}

		@Override
		protected final AuthToken fetchAuthToken(boolean forceRefresh) {
			return fetchServiceToken(context, accountManager);
		}

		@Override
		protected final HttpRequest buildRequest() {
			// The only task shown that uses https, so its request goes through doHttps with the
			// trusted host list.
			HttpRequest request = new HttpRequest.Builder(API_HOST, BIND_PATH)
					.setSchemeAndPort("https", 443).build();

			request.addParam(USER_ID_PARAM, getUserIdValue());
			request.addParam(DEVICE_ID_PARAM, getDeviceIdValue());
			request.addParam(VERSION_PARAM, getCodeVersionValue());
			request.addParam(API_VERSION_PARAM, getApiVersion());
			request.addParam(
					MAC_PARAM,
					config != null && config.mac != null ? config.mac : null);
			return request;
		}

		/**
		 * Differs from the base version: the request method need not be set, and the token is also
		 * appended to the query in plain text after signing, giving
		 * "/security/bind?P&token=T&opaque=S" behind the scheme, host and port.
		 */
		@Override
		protected final String buildUrl(HttpRequest request, String token,
				String secret) {
			String url = null;
			if (request != null && request.scheme != null && request.host != null && request.path != null && request.params != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(request.path);
				builder.append("?");
				builder.append(NetworkUtil.fromParamListToString(request.params));

				String signature = signUrl(builder.toString(), token, secret);
				builder.append("&token=").append(token);
				builder.append("&opaque=").append(signature);
				builder.insert(0, request.scheme + "://" + request.host + ":"
						+ request.port);
				url = builder.toString();
			}
			return url;
		}

		@Override
		protected final JSONObject parseResponse(JSONObject obj) {
			return obj;
		}

		@Override
		protected final String getTaskName() {
			return "Bind" + ":" + label;
		}
	}

	/**
	 * Needs no account or earlier token; sends device and version data to the device-security path
	 * over http on port 80.
	 */
	private static final class GenerateDeviceSecurityTask extends ApiTask {

		public GenerateDeviceSecurityTask(Context context, Identity config) {
			super(context, null, config);
		}

		@Override
		protected final AuthToken fetchAuthToken(boolean forceRefresh) {
			// Returns a non-null token built from empty strings so that executeWithRetry's null
			// check passes without any account lookup.
			return AuthToken.create("", "");
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, GENERATE_SECURITY_PATH)
					.setSchemeAndPort("http", 80).build();
			request.addParam(DEVICE_ID_PARAM, getDeviceIdValue());
			request.addParam(VERSION_PARAM, getCodeVersionValue());
			request.addParam(VERSION_PARAM_2, getOsVersion());
			request.addParam(API_VERSION_PARAM, getApiVersion());
			request.addParam(TIME_STAMP_PARAM, currentTimestamp());
			request.addParam(NONCE_PARAM, randomNonce());

			return request;
		}

		@Override
		protected final JSONObject parseResponse(JSONObject obj) {
			return obj;
		}

		@Override
		protected final String getTaskName() {
			return "Generate";
		}

	}

	/**
	 * Base for endpoints that need no login; it uses the same empty-string token as
	 * GenerateDeviceSecurityTask and a parameter set without user id.
	 */
	private static abstract class BaseGetTask extends ApiTask {

		public BaseGetTask(Context context, TaskCallback callback,
				Identity config) {
			super(context, callback, config);
		}

		@Override
		protected final AuthToken fetchAuthToken(boolean forceRefresh) {
			return AuthToken.create("", "");
		}

		@Override
		protected final JSONObject parseResponse(final JSONObject json) {
			return json;
		}

		/**
		 * Six pairs: device id, version, API version, timestamp, nonce and a fixed code version of
		 * "6".
		 */
		public final List<NameValuePair> baseParams() {
			List<NameValuePair> params = new ArrayList();
			params.add(new BasicNameValuePair(DEVICE_ID_PARAM, getDeviceIdValue()));
			params.add(new BasicNameValuePair(VERSION_PARAM, getCodeVersionValue()));
			params.add(new BasicNameValuePair(API_VERSION_PARAM, getApiVersion()));
			params.add(new BasicNameValuePair(TIME_STAMP_PARAM, currentTimestamp()));
			params.add(new BasicNameValuePair(NONCE_PARAM, randomNonce()));
			params.add(new BasicNameValuePair(CODE_VERSION_PARAM, codeVersion()));
			return params;
		}

		private static String codeVersion() {
			return "6";
		}

	}

	/**
	 * Reads a page of bookmarks; days is always 7 and cannot be set by callers.
	 */
	private static final class GetBookmarkTask extends SecureAuthTask {

		private final int pageNo;
		private final int pageSize;
		private final int listType;
		private final int days;

		public GetBookmarkTask(Context context, TaskCallback callback,
				Identity config, AuthMode authMode, int pageNo, int pageSize,
				int listType) {
			super(context, callback, config, authMode);
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.listType = listType;
			this.days = 7;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, GET_BOOKMARK_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			// Secure parameters are added before the paging fields here but after the media fields
			// in the other secure tasks; the order carries into the signed query.
			request.addParams(secureParams());
			request.addIntParam(PAGE_NO_PARAM, pageNo);
			request.addIntParam(PAGE_SIZE_PARAM, pageSize);
			request.addIntParam(LIST_TYPE_PARAM, listType);
			request.addIntParam(DAYS_PARAM, days);
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "GetUserBookmark";
		}

	}

	/**
	 * Stores a bookmark for a media id with a date and a creation time given by the caller.
	 */
	private static final class SetBookmarkTask extends SecureAuthTask {

		private final String mediaId;
		private final String date;
		private final String createTime;

		public SetBookmarkTask(Context context, TaskCallback callback,
				Identity config, AuthMode authMode, String mediaId,
				String date, String createTime) {
			super(context, callback, config, authMode);
			this.mediaId = mediaId;
			this.date = date;
			this.createTime = createTime;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, SET_BOOKMARK_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParam(MEDIA_ID_PARAM, mediaId);
			request.addParam(DATE_PARAM, date);
			request.addParam(CREATE_TIME_PARAM, createTime);
			request.addParams(secureParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "SetUserBookmark";
		}

	}

	/**
	 * Removes the bookmark for one media id.
	 */
	private static final class DeleteBookmarkTask extends SecureAuthTask {

		private final String mediaId;

		public DeleteBookmarkTask(Context context, TaskCallback callback,
				Identity config, AuthMode authMode, String mediaId) {
			super(context, callback, config, authMode);
			this.mediaId = mediaId;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, DELETE_BOOKMARK_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParam(MEDIA_ID_PARAM, mediaId);
			request.addParams(secureParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "DeleteUserBookmark";
		}

	}

	/**
	 * Reads a page of play history; paging fields come before the secure parameters.
	 */
	private static final class GetPlayHistoryTask extends SecureAuthTask {

		private final int pageNo;
		private final int pageSize;

		public GetPlayHistoryTask(Context context, TaskCallback callback,
				Identity config, AuthMode authMode, int pageNo, int pageSize) {
			super(context, callback, config, authMode);
			this.pageNo = pageNo;
			this.pageSize = pageSize;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, PLAY_HISTORY_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addIntParam(PAGE_NO_PARAM, pageNo);
			request.addIntParam(PAGE_SIZE_PARAM, pageSize);
			request.addParams(secureParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "GetUserPlayHistory";
		}

	}

	/**
	 * Fetches one media item's detail; pageNo and pageSize are fixed at 1 and orderBy at 0, so
	 * only the media id and extraParam vary.
	 */
	private static final class MediaDetailTask extends BaseGetTask {

		private final String mediaId;
		private final int pageNo;
		private final int pageSize;
		private final int extraParam;
		private final int orderBy;

		public MediaDetailTask(Context context, TaskCallback callback,
				Identity config, String mediaId, int extraParam) {
			super(context, callback, config);
			this.mediaId = mediaId;
			this.pageNo = 1;
			this.pageSize = 1;
			this.extraParam = extraParam;
			this.orderBy = 0;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, MEDIA_DETAIL_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParam(MEDIA_ID_PARAM, mediaId);
			request.addIntParam(PAGE_NO_PARAM, pageNo);
			request.addIntParam(PAGE_SIZE_PARAM, pageSize);
			request.addIntParam(EXTRA_PARAM, extraParam);
			request.addIntParam(ORDER_BY_PARAM, orderBy);
			request.addParams(baseParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "GetMediaDetail";
		}

	}

	/**
	 * Searches by media name with paging, type, mask and poster options; area is always 0.
	 */
	private static final class SearchMediaTask extends BaseGetTask {

		private final String mediaName;
		private final int pageNo;
		private final int pageSize;
		private final int searchType;
		private final int searchMask;
		private final int area;
		private final int posterPtf;

		public SearchMediaTask(Context context, TaskCallback callback,
				Identity config, String mediaName, int pageNo, int pageSize,
				int searchType, int searchMask, int posterPtf) {
			super(context, callback, config);
			this.mediaName = mediaName;
			this.pageNo = pageNo;
			this.pageSize = pageSize;
			this.searchType = searchType;
			this.searchMask = searchMask;
			this.area = 0;
			this.posterPtf = posterPtf;
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, SEARCH_MEDIA_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParam(MEDIA_NAME_PARAM, mediaName);
			request.addIntParam(PAGE_NO_PARAM, pageNo);
			request.addIntParam(PAGE_SIZE_PARAM, pageSize);
			request.addIntParam(SEARCH_TYPE_PARAM, searchType);
			request.addIntParam(SEARCH_MASK_PARAM, searchMask);
			request.addIntParam(AREA_PARAM, area);
			request.addIntParam(POSTER_PTF_PARAM, posterPtf);
			request.addParams(baseParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "SearchMedia";
		}

	}

	/**
	 * Sends only the base parameters; nothing is configurable.
	 */
	private static final class HotSearchMediasTask extends BaseGetTask {

		public HotSearchMediasTask(Context context, TaskCallback callback,
				Identity config) {
			super(context, callback, config);
		}

		@Override
		protected final HttpRequest buildRequest() {
			HttpRequest request = new HttpRequest.Builder(API_HOST, HOT_SEARCH_PATH)
					.setSchemeAndPort("http", HTTP_PORT).build();
			request.addParams(baseParams());
			return request;
		}

		@Override
		protected final String getTaskName() {
			return "HotSearchMedias";
		}

	}

	// //////////////////////////////////////////////////////////////////////////////
	// obtain task
	// //////////////////////////////////////////////////////////////////////////////

	private static final double API_VERSION = 1.8;
	private static final String MAC_PARAM = "mac";
	private static final String API_HOST = "";
	// 端口
	private static final int HTTP_PORT = 80;
	// 登录授权地址
	private static final String LOGIN_PATH = "/tvservice/login";
	// mac绑定授权地址
	private static final String BIND_PATH = "/security/bind";
	// 生成安全device授权地址
	private static final String GENERATE_SECURITY_PATH = "/security/generatedevicesecurity";

	// 需要auth的接口
	private static final String GET_BOOKMARK_PATH = "/tvservice/getbookmark"; // 获取书签接口
	private static final String SET_BOOKMARK_PATH = "/tvservice/setbookmark"; // 设置书签接口
	private static final String DELETE_BOOKMARK_PATH = "/tvservice/deletebookmark"; // 删除书签接口
	private static final String PLAY_HISTORY_PATH = "/tvservice/getplayhistory";
	// 不需要auth的接口
	private static final String MEDIA_DETAIL_PATH = "/tvservice/getmediadetail2";
	private static final String SEARCH_MEDIA_PATH = "/tvservice/searchmedia";
	private static final String HOT_SEARCH_PATH = "/tvservice/gethotsearchmedias";
	private static final String USER_ID_PARAM = "userid";
	private static final String DEVICE_ID_PARAM = "deviceid";
	private static final String VERSION_PARAM = "";
	private static final String API_VERSION_PARAM = "apiver";
	private static final String VERSION_PARAM_2 = "";
	private static final String TIME_STAMP_PARAM = "";
	private static final String NONCE_PARAM = "nonce";
	// 判断token过期返回的状态码，统一处理
	private static final int TOKEN_EXPIRED_CODE_1 = 106;
	/**
	 * Together with the code above, any of these four statuses makes executeWithRetry fetch a
	 * forced new token before the next attempt; other non-zero statuses retry with the current
	 * token.
	 */
	private static final int TOKEN_EXPIRED_CODE_2 = 108;
	private static final int TOKEN_EXPIRED_CODE_3 = 19;
	private static final int TOKEN_EXPIRED_CODE_4 = 22;

	/**
	 * Passed to doHttps for https requests only.
	 */
	private static final String[] TRUSTED_HOSTS = new String[] { "", ""
	};

	private static final String PAGE_NO_PARAM = "pageno";
	private static final String PAGE_SIZE_PARAM = "pagesize";
	private static final String LIST_TYPE_PARAM = "listtype";
	private static final String DAYS_PARAM = "days";
	private static final String DATE_PARAM = "date";
	private static final String CREATE_TIME_PARAM = "createtime";
	private static final String MEDIA_ID_PARAM = "mediaid";
	private static final String ORDER_BY_PARAM = "orderby";
	private static final String EXTRA_PARAM = "";
	private static final String MEDIA_NAME_PARAM = "medianame";
	private static final String SEARCH_TYPE_PARAM = "searchtype";
	private static final String SEARCH_MASK_PARAM = "searchmask";
	private static final String AREA_PARAM = "area";
	private static final String POSTER_PTF_PARAM = "posterptf";

	private static final String CODE_VERSION_PARAM = "codever";

	/**
	 * Shared by every task this instance starts.
	 */
	private final Context context;
	private final Identity config;

	private MediaApi(Context context, Identity config) {
		this.context = context;
		this.config = config;
	}

	/**
	 * Private, like the constructor, so instances can only be made from within this class.
	 */
	private static MediaApi create(Context context, Identity config) {
		return new MediaApi(context, config);
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR, so lookups may run in parallel with other tasks. The returned
	 * task can be cancelled, which suppresses the callback.
	 */
	private ApiTask fetchMediaDetail(
			String mediaId,
			int direction,
			TaskCallback callback) {
		ApiTask task = new MediaDetailTask(context, callback, config, mediaId,
				direction);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	/**
	 * Builds and starts the same kind of detail task as fetchMediaDetail.
	 */
	private ApiTask requestMediaDetail(
			String mediaId,
			int direction,
			TaskCallback callback) {
		ApiTask task = new MediaDetailTask(context, callback, config, mediaId,
				direction);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	private ApiTask searchMedia(
			String key,
			int pageNo,
			int pageSize,
			int searchType,
			int searchMask,
			int ptf,
			TaskCallback callback) {
		ApiTask task = new SearchMediaTask(context, callback, config, key,
				pageNo, pageSize, searchType, searchMask, ptf);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	/**
	 * Also started on the thread pool, like the other lookups that need no login.
	 */
	private ApiTask hotSearchMedias(TaskCallback callback) {
		ApiTask task = new HotSearchMediasTask(context, callback, config);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	/**
	 * The date comes from CalendarUtil at call time and the creation time is always "0". execute
	 * uses AsyncTask's default executor, which on current platform versions runs tasks one at a
	 * time, so the secure calls queue behind each other.
	 */
	private ApiTask setBookmark(String mediaId, TaskCallback callback) {
		ApiTask task = new SetBookmarkTask(context, callback, config,
				AuthMode.VIA_BIND, mediaId,
				CalendarUtil.getCalendarString(System.currentTimeMillis()),
				"0");
		task.execute();
		return task;
	}

	/**
	 * Started on the default executor, like the other calls that need login.
	 */
	private ApiTask deleteBookmark(String mediaId, TaskCallback callback) {
		ApiTask task = new DeleteBookmarkTask(context, callback, config,
				AuthMode.VIA_BIND, mediaId);
		task.execute();
		return task;
	}

	/**
	 * Uses VIA_BIND, so a login needed by this call goes through the account's service token.
	 */
	private ApiTask getBookmark(int pageNo, int pageSize, int listType,
			TaskCallback callback) {
		ApiTask task = new GetBookmarkTask(context, callback, config,
				AuthMode.VIA_BIND, pageNo, pageSize, listType);
		task.execute();
		return task;
	}

	/**
	 * Same flow as getBookmark with only paging parameters.
	 */
	private ApiTask getPlayHistory(int pageNo, int pageSize,
			TaskCallback callback) {
		ApiTask task = new GetPlayHistoryTask(context, callback, config,
				AuthMode.VIA_BIND, pageNo, pageSize);
		task.execute();
		return task;
	}

}
