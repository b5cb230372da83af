/*
 * Runs one HTTP GET on an AsyncTask background thread and hands the decoded JSON reply to a
 * MatchLoader.MatchListener on the main thread. doInBackground first checks region, connectivity
 * and cancellation. It then takes the request parameters from the subclass's createParams, appends
 * a signed device id, builds a query string and fetches it. The body is gunzipped, AES-decrypted
 * and parsed into responseJson. onPostExecute reads that field and the returned ConnectResult to
 * choose between listener.onSuccess and listener.onError, and onCancelled forwards cancellation.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote2;

import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchLoader;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConnectTask extends AsyncTask {

	/**
	 * Outcome codes passed from doInBackground to onPostExecute; only OK can lead to onSuccess.
	 */
	enum ConnectResult {
		OK, CANCELLED, NETWORK_ERROR, SERVER_ERROR, RESULT_ERROR
	}

	private static final String TAG = "BaseYKConnectTask";
	private static final String EMPTY_STRING = "";
	private MatchLoader.MatchListener listener;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null unless a body was
	 * decrypted and parsed.
	 */
	private JSONObject responseJson;

	public BaseConnectTask(MatchLoader.MatchListener listener) {
		this.listener = listener;
	}

	/**
	 * Called on the background thread once per run; the returned object must accept further
	 * parameters because the device id is added to it.
	 */
	protected abstract RequestParams createParams();

	@Override
	protected Object doInBackground(Object[] params) {
		ConnectResult result = null;
		// When AppConfig.isMainlandChinaRegion() is false, the task makes no request and reports
		// NETWORK_ERROR, the same result as having no connection.
		if (!AppConfig.isMainlandChinaRegion()) {
            result = ConnectResult.NETWORK_ERROR;
		} else if (!NetworkUtil.isConnected(XMRCApplication.getInstance()
				.getApplicationContext())) {
            result = ConnectResult.NETWORK_ERROR;
		} else if (isCancelled()) {
			// Cancellation is checked only here, before the request; a task cancelled later still
			// runs to the end, but AsyncTask then calls onCancelled instead of onPostExecute.
			Log.e(TAG, "asynctask is cancelled, return");
            result = ConnectResult.CANCELLED;
		} else {
			RequestParams requestParams = createParams();
			String deviceId = AppConfig.getDeviceId();
			if (deviceId == null) {
				deviceId = "0";
			}
			try {
				// If encryption throws, deviceId keeps its plain value and the request goes ahead.
				deviceId = SignatureUtil.encrypt(deviceId, new String(
						Base64.encode(EMPTY_STRING.getBytes("UTF-8"),
								Base64.DEFAULT)));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				// buildQuery URL-encodes every value again, so this id reaches the server encoded
				// twice: a + becomes %2B here and %252B in the query.
				deviceId = URLEncoder.encode(deviceId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (deviceId == null) {
				deviceId = "0";
			}
			requestParams.addParam(RequestParams.PARAM_D, deviceId);
			String str = EMPTY_STRING + buildQuery(requestParams.getParams());
			AndroidHttpClient client = AndroidHttpClient.newInstance("userAgent");
			try {
				HttpGet get = new HttpGet(str);
				// Asks for a gzip or deflate body, which the OK branch inflates with gunzip before
				// decrypting it.
				get.addHeader("accept-encoding", "gzip,deflate");
				HttpResponse httpResponse = client.execute(get);
				StatusLine status = httpResponse.getStatusLine();
				HttpEntity entity = httpResponse.getEntity();
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					if (!"".equals(entity.getContentEncoding())) {
						byte[] compressed = gunzip(EntityUtils
								.toByteArray(entity));
						// AES in CBC mode with no padding needs a ciphertext length that is a
						// multiple of 16 bytes; otherwise doFinal throws, the outcome becomes
						// NETWORK_ERROR and the finally block then turns it into RESULT_ERROR.
						Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
						cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
								"".getBytes(), "AES"),
								new IvParameterSpec("".getBytes()));
						byte[] plainBytes = cipher.doFinal(compressed);
						// trim() strips leading and trailing chars up to U+0020, which removes
						// zero or space filler left by NoPadding before the text is parsed as
						// JSON.
						String plainStr = new String(plainBytes, "UTF-8")
								.trim();
						this.responseJson = new JSONObject(plainStr);
                        result = ConnectResult.OK;
					}
				} else {
                    result = ConnectResult.SERVER_ERROR;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
                result = ConnectResult.NETWORK_ERROR;
			} finally {
				if (client != null) {
					client.close();
				}
				// 没有解析出结果时一律视为结果错误
				if (this.responseJson == null) {
					// Returning from finally overrides the computed result, so SERVER_ERROR and
					// NETWORK_ERROR from this branch reach onPostExecute as RESULT_ERROR.
					return ConnectResult.RESULT_ERROR;
				}
			}
		}
        return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
        // Every outcome other than OK with a usable JSON body ends in onError, and a null listener
        // silences all callbacks.
        if (listener != null) {
            if (result == ConnectResult.NETWORK_ERROR) {
                listener.onError();
            }
            if (result == ConnectResult.OK) {
                if (responseJson != null) {
                    // A reply that carries a code key is treated as an error: its error and code
                    // fields are read, but onError is raised whatever they hold.
                    if (responseJson.has("code")) {
                        try {
                            final String error = responseJson.getString("error");
                            final int code = responseJson.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onError();
                    } else {
                        // On success the whole JSON text travels under success_result_key, and the
                        // listener must parse it again.
                        Bundle bundle = new Bundle();
                        try {
                            bundle.putString("success_result_key", responseJson.toString());
                            listener.onSuccess(bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    }
                } else {
                    listener.onError();
                }
            } else {
                listener.onError();
            }
        }
	}

	/**
	 * Joins pairs as name=value with & between them, in list order with duplicates kept,
	 * URL-encoding only the values; for example (a, 1) and (b, x y) give a=1&b=x+y, and an empty
	 * list gives an empty string.
	 */
	private static String buildQuery(ArrayList<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params.size() <= 0) {
			return sb.toString();
		}
		for (NameValuePair pair : params) {
			sb.append(pair.getName());
			sb.append("=");
			String value = null;
			try {
				value = URLEncoder.encode(pair.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} finally {
				if (value == null) {
					sb.append("");
				} else {
					sb.append(value);
				}
			}
			sb.append("&");
		}
		String str = sb.toString();
		if (str.endsWith("&")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Inflates gzip data in 1024-byte reads until the end of the stream; a read error partway
	 * through returns the bytes inflated so far.
	 */
	private static byte[] gunzip(byte[] data) {
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		GZIPInputStream in = null;
		try {
			bis = new ByteArrayInputStream(data);
			in = new GZIPInputStream(bis);
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				int len = in.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				bos.write(buffer, 0, len);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}

	public final class ApiConstants {
		public static final int ERROR_CODE = 10001;
        public static final String PARAM_B = "";
        public static final String PARAM_C = "";
        public static final String PARAM_D = "";
        public static final String PARAM_E = "";
        public static final String PARAM_F = "";
        public static final String PARAM_G = "";
        public static final String PARAM_H = "";
        public static final String PARAM_I = "";
        public static final String PARAM_J = "";
        public static final String PARAM_K = "";
        public static final String PARAM_L = "";
        public static final String PARAM_M = "";
        public static final String PARAM_N = "";
        public static final String PARAM_O = "";
        public static final String PARAM_P = "";
        public static final String PARAM_Q = "";
        public static final String PARAM_R = "";
        public static final String PARAM_S = "";
        public static final String PARAM_T = "";
        public static final String PARAM_U = "";

		private ApiConstants() {
		}
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing BaseConnectTask; its private
	 * getParams is still reachable from doInBackground.
	 */
	public final class RequestParams {
        public static final String PARAM_A = "";
        public static final String PARAM_B = "";
        public static final String PARAM_C = "";
        public static final String PARAM_D = "";
        public static final String PARAM_E = "";
        public static final String PARAM_F = "";
        public static final String PARAM_G = "";
        public static final String PARAM_H = "";
        public static final String PARAM_I = "";
        public static final String PARAM_J = "";
        public static final String PARAM_K = "";
        public static final String PARAM_L = "";
        public static final String PARAM_M = "";
		private ArrayList<NameValuePair> params = new ArrayList<>();

		private ArrayList<NameValuePair> getParams() {
			return this.params;
		}

		/**
		 * Appends without replacing, so adding the same key twice sends it twice.
		 */
		public final void addParam(String key, String value) {
			this.params.add(new BasicNameValuePair(key, value));
		}
	}
}
