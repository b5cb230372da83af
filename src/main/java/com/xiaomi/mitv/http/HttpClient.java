/*
 * Performs one blocking HTTP or HTTPS request and reports failures as Result codes rather than as
 * checked exceptions. execute builds the URL from the request's scheme, host, port, path and query
 * pairs and opens the connection. For HTTPS it also installs the request's SSL socket factory and
 * a host name check. It then hands the connection to readResponse, which applies timeouts, headers
 * and any POST body, and reads a 200 reply as a UTF-8 string. Every member is static and the only
 * shared fields are constants.
 */
package com.xiaomi.mitv.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.xiaomi.mitv.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpClient {
	/**
	 * Charset used both to encode the POST body and to decode the response body.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * Applied to each connection in readResponse; the read timeout bounds each wait for data and
	 * the connect timeout bounds connection setup.
	 */
	public static final int TIMEOUT_READ = 30 * 1000;//30s
	public static final int TIMEOUT_CONNECT = 30 * 1000;//30s

	public static Result execute(HttpRequest request) {
		Result result = null;
		if (request == null) {
			return new Result<String>(ResultCode.INNER_ERROR, "empty request");
		}

        String url = buildUrl(request);
        if (TextUtils.isEmpty(url)) {
            return new Result<String>(ResultCode.URL_ERROR, "empty url");
        }

        try {
			URL obj;
			obj = new URL(url);
			HttpURLConnection conn;

        	// Any scheme other than HTTP takes the HTTPS branch, which requires an SSLContext from
        	// the request.
        	boolean isHttp = request.scheme == HttpRequest.Scheme.HTTP;
			if (isHttp) {
				conn = (HttpURLConnection) obj.openConnection();
			} else {
	        	if (request.getSslContext() == null) {
	    			return new Result<String>(ResultCode.CONN_ERROR, "empty ssl");
	        	}

				// When request.paths is non-empty it is the complete list of accepted host names,
				// compared case-insensitively; the platform default verifier decides in every case.
				final List<String> allowedHosts = request.paths;
				HostnameVerifier hostnameVerifier = new HostnameVerifier() {

					@Override
					public final boolean verify(String host, SSLSession sess) {
						if (allowedHosts != null && allowedHosts.size() > 0) {
							for (String allowedHost : allowedHosts) {
								if (allowedHost.equalsIgnoreCase(host)) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
								}
							}

							return false;
						}

						return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
					}
				};


				// The socket factory and verifier are set here, before readResponse triggers the
				// actual connect through getResponseCode or getOutputStream.
				HttpsURLConnection sconn = (HttpsURLConnection) obj.openConnection();
				conn = sconn;
				sconn.setSSLSocketFactory(request.getSslContext()
						.getSocketFactory());
				sconn.setHostnameVerifier(hostnameVerifier);
			}

			result = readResponse(request, conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();

			result = new Result<String>(ResultCode.URL_ERROR, "malformed url");
		} catch (IOException e) {
			e.printStackTrace();
            result = new Result<String>(ResultCode.CONN_ERROR, "url conn failed");
		}

        return result;
	}

	/**
	 * Configures the connection, sends the request and reads the reply, always disconnecting in
	 * finally, so each connection serves exactly one exchange.
	 */
	private static Result readResponse(HttpRequest request, HttpURLConnection conn) {
		Result result;
		InputStream in = null;
		try {
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setRequestMethod(request.method.name());
			conn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply falls to the non-200 branch as
			// SERVER_ERROR carrying its status.
			conn.setInstanceFollowRedirects(false);
			List<NameValue> extras = request.extras;
			if (extras != null && extras.size() > 0) {
				// Extras become request headers; null pairs and pairs with a null name or value
				// are skipped.
				for (NameValue pair : extras) {
					if (pair != null && pair.getName() != null
							&& pair.getValue() != null) {
						conn.setRequestProperty(pair.getName(), pair.getValue());
					}
				}
			}
			if (request.method == HttpRequest.Method.POST) {
				conn.setDoOutput(true);

				if (request.query != null && !request.query.isEmpty()) { //携带内容
					byte[] buff = request.query.getBytes(ENCODING);

					// Fixed-length mode sends Content-Length and streams the body unbuffered; it
					// has to precede getOutputStream. A POST with a null or empty query sends no
					// body at all.
					conn.setFixedLengthStreamingMode(buff.length);

					BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
					os.write(buff);
					os.flush();
					os.close();
				}
			}
			else { //get方法
				conn.setDoInput(true);
				conn.setDoOutput(false);
			}
			// Only 200 counts as success, so replies such as 201 or 204 also become SERVER_ERROR
			// with that status attached.
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();

				String data;
				byte[] buff = readAllBytes(in);

				if (buff != null) {
					data = (Charset.isSupported(ENCODING)) ? new String(buff, ENCODING) : new String(buff, "UTF-8");
				} else {
					data = "";
				}

				result = new Result<String>(data);
			} else {
				result = 
						new Result<String>(ResultCode.SERVER_ERROR, response, "response error");
			}
		} catch (IOException e) {
			e.printStackTrace();

			// Timeouts, refused connections and other I/O during the exchange land here, so they
			// surface as SERVER_ERROR with the exception message.
			result = new Result<String>(ResultCode.SERVER_ERROR, e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connect.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	private static String readString(InputStream in, String charset)
			throws IOException, IllegalCharsetNameException {
		byte[] result = null;
		if (in != null) {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// 读取到输出流
				buff.write(buffer, 0, read);
			}
			buff.close();

			// 关闭输入流
			in.close();

			result = buff.toByteArray();
		}

		String str;
		if (result != null) {
			str = (charset != null && Charset.isSupported(charset)) ? new String(
					result, charset) : new String(result, ENCODING);
		} else {
			str = "";
		}

		return str;
	}

	/**
	 * Example: pairs (q, "a b") and (n, "1") give q=a+b&n=1, since URLEncoder writes a space as
	 * '+'.
	 */
	public static String buildQuery(List<NameValue> list) {
		return buildQueryWith(list, "&");
	}

	/**
	 * A null or empty list gives an empty string. Null pairs and pairs with a null name or value
	 * are skipped, and each name and value is URL-encoded as UTF-8.
	 */
	private static String buildQueryWith(List<NameValue> list, String sym) {
	    if (list != null && list.size() > 0) {
	        StringBuilder buff = new StringBuilder();
	        String key;
	        String value;
	        for (NameValue pair : list) {
	            if (pair == null) {
	                continue;
	            }

	            try {
	                if (pair.getValue() != null && pair.getName() != null) {
	                    key = URLEncoder.encode(pair.getName(), "UTF-8");
	                    value = URLEncoder.encode(pair.getValue(), "UTF-8");
	                    buff.append(key).append("=").append(value).append(sym);
	                }
	            } catch (UnsupportedEncodingException e) {
	                Logger.debug("Failed to convert param  to string : %s ",
	                        e.getMessage());
	                return null;
	            }
	        }

	        if (buff.length() > 0) {
	            // Removes exactly one character, the trailing separator, which relies on sym being
	            // a single character.
	            buff.deleteCharAt(buff.length() - 1); //去掉sym
	        }

	        return buff.toString();
	    } else {
	        return "";
	    }
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		byte[] result = null;
		if (in != null) {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// 读取到输出流
				buff.write(buffer, 0, read);
			}
			buff.close();
			// 关闭输入流
			in.close();

			result = buff.toByteArray();
		}

		return result;
	}

	public static String buildUrl(HttpRequest req) {
        StringBuilder buff = new StringBuilder();
        buff.append(req.getScheme()).append("://").append(req.host);
        if (req.port != 80) {
        	buff.append(":").append(req.port);
        }
        // The query string comes from req.headers, while readResponse sends req.extras as request
        // headers.
        buff.append(req.path).append("?")
					.append(buildQueryWith(req.headers, "&"));

        return buff.toString();
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it. It returns null only for a
	 * null stream.
	 */
	private static byte[] readAllBytes(InputStream in) throws IOException {
		byte[] result = null;

		if (in != null) {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// 读取到输出流
				buff.write(buffer, 0, read);
			}
			buff.close();

			// 关闭输入流
			in.close();

			result = buff.toByteArray();
		}

		return result;
	}

}
