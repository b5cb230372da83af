/*
 * Builds HMAC-SHA1 signatures and the Authorization header for HTTP calls to one fixed setup
 * endpoint. The constructor copies the default credentials into the static accessKey and secretKey
 * fields, which PeelMigrator.postJson then reads directly. Because of this, a PeelAuth must be
 * constructed before those fields are used. Both signRequest and buildAuthHeader join the method,
 * the content-type value, the date and the resource path in that order, sign the result with the
 * secret and Base64-encode it. The same inputs therefore give the same signature by either route.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class PeelAuth {

	/**
	 * These are static and shared by every instance. They stay null until the first constructor
	 * call, and a null secret makes hmacSha1 fail in key.getBytes with a NullPointerException.
	 */
	static String accessKey;
	static String secretKey;
	private static String defaultAccessKey = "";
	private static String defaultSecretKey = "";
	private static String defaultRegion = "";
	private static String defaultDeviceId = "";

    /**
     * postJson sends these values as header and method, compares the method names
     * case-insensitively, and also mixes the content type into the signature.
     */
    public static String contentType = "application/json";
    public static String getMethod = "GET";
    public static String postMethod = "POST";

    /**
     * postJson connects to this URL after passing it through ServerConfig.host, but it signs the
     * path taken from this literal. A resolved host never changes the signed resource.
     */
    public static String endpointUrl = "https://partners-ir.peel-prod.com/v2/getdevicesetupinfo";

    /**
     * Per-instance inputs for buildAuthHeader; a null httpMethod or resource makes it throw.
     */
    String httpMethod = null;
    String contentTypeValue;
    String date;
    String resource = null;

    /**
     * Each construction overwrites the static keys, so the last instance created decides the
     * credentials for every caller.
     */
    public PeelAuth() {

        accessKey = defaultAccessKey;
        secretKey = defaultSecretKey;
        this.contentTypeValue = "";
        this.date = "";
    }

    /**
     * Formats the current moment in UTC with US locale, so month and day names do not follow the
     * device locale. postJson uses one result for both the Date header and the signature, keeping
     * the two equal.
     */
    public static String getDateHeader() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("",
                Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(cal.getTime());
    }

    /**
     * Returns only the path part of the URL, without scheme, host or query; a URL whose path is
     * /a/b and which has a query yields /a/b. Any parse failure is swallowed and gives the initial
     * value instead.
     */
    public static String extractPath(String url) {
        String path = "";
        try {
            path = new URL(url).getPath();
        } catch (Exception _e) {
        }

        return path;
    }

    /**
     * postJson passes the content type in the contentMd5 slot. The signed string runs method,
     * contentMd5, date, resource, which is a different order from the parameter list.
     */
    static String signRequest(String secretKey, String httpMethod, String resource, String contentMd5,
                                      String date) {

        String toBeSigned = httpMethod + "" + contentMd5 + "" + date + "" + resource;
        byte[] bytes = hmacSha1(toBeSigned, secretKey);
        byte[] base64 = Base64.encodeBase64(bytes);
        String base64String = new String(base64);

        return base64String;
    }

	/**
	 * Both text and key are encoded as UTF-8 bytes. The HMAC-SHA1 result is always 20 bytes, which
	 * Base64 turns into 28 characters. Checked crypto and encoding errors are rethrown unchecked,
	 * so callers never see a checked exception.
	 */
	private static byte[] hmacSha1(String toSign, String key) {
		try {

			byte[] toSignBytes = toSign.getBytes("UTF-8");
			byte[] secretKeyBytes = key.getBytes("UTF-8");

			Mac threeShaAlgo = Mac.getInstance("HmacSHA1");
			threeShaAlgo.init(new SecretKeySpec(secretKeyBytes, threeShaAlgo.getAlgorithm()));
			byte[] signedBytes = threeShaAlgo.doFinal(toSignBytes);
			return signedBytes;

		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		} catch(NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		} catch (InvalidKeyException ex) {
			throw new RuntimeException(ex);
		}
	}

    // -- String builder methods

    private PeelAuth setHttpMethod(String httpMethod) {

        this.httpMethod = httpMethod;
        return this;
    }

	/**
	 * Throws when the method or resource has not been set. The content type and date fall back to
	 * the constructor's initial values when unset. The result is the scheme word, the access key,
	 * a colon, then the signature.
	 */
	private String buildAuthHeader() {
		if (httpMethod == null) {
			throw new RuntimeException("missing HttpMethod");
		}
		if (resource == null) {
			throw new RuntimeException("missing Resource");
		}

        String key = accessKey;
        String secret = secretKey;
        String httpm = httpMethod;

        String src = httpm + "" + contentTypeValue + "" + date + "" + resource;
        byte[] bytes = hmacSha1(src, secret);
		byte[] base64 = org.apache.commons.codec.binary.Base64.encodeBase64(bytes);
		String base64String = new String(base64);
		return "Peel " + key + ":" + base64String;
	}

    /**
     * Does the same HMAC-then-Base64 step as signRequest, but for an arbitrary string and key.
     */
    private static String signBase64(String toSign, String key) {
        byte[] bytes = hmacSha1(toSign, key);
        return new String(Base64.encodeBase64(bytes));
    }

	/**
	 * Each setter returns this so that calls can be chained before buildAuthHeader.
	 */
	private PeelAuth setResource(String resource) {

        this.resource = resource;
		return this;
	}

    private PeelAuth setContentType(String pContentType) {

        this.contentTypeValue = pContentType;
        return this;
    }

    private PeelAuth setDate(String pDate) {

        this.date = pDate;
        return this;
    }



}
