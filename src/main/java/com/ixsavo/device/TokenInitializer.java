/*
 * Loads a token at construction from a given stream, falling back to the class-path resource
 * "assets/util" when none is given, and keeps the result of passing the bytes to b_2.a.
 * getEncodedToken hands the stored bytes to the client and returns the output Base64-encoded, or
 * null when loading left no token.
 */
package com.ixsavo.device;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

final class TokenInitializer {

	private static final String LOG_TAG = "Initializer";

	private static boolean debugEnabled = false;

	private com.elvora.a.b.a_2 client = null;
	private byte[] token = null;

	public TokenInitializer() {
		client = new com.elvora.a.b.a_2();

		InputStream meta = openAssetStream();
		if (meta != null) {
			this.loadToken(meta);
		}
	}

	public TokenInitializer(InputStream meta) {
		client = new com.elvora.a.b.a_2();

		InputStream bais = meta;
		if (bais == null) {
			bais = openAssetStream();
		}
		if (bais != null) {
			this.loadToken(bais);
		}
	}

	private void loadToken(InputStream meta) {
		byte[] obfuscated = null;
		try {
			obfuscated = new byte[meta.available()];
			meta.read(obfuscated);
			meta.close();

			obfuscated = com.elvora.a.a.b_2.a(obfuscated);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null or empty result leaves token null, so getEncodedToken then returns null; the
		// warning is logged only when debugEnabled is set.
		if (obfuscated != null && obfuscated.length > 0) {
			this.token = obfuscated;
		} else {

			if (debugEnabled) {
				Log.w(LOG_TAG, "Token of additional functionalities had initialization problem.");
			}
		}
	}

	private static InputStream openAssetStream() {
		InputStream stream = null;

		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		// fall back to the boot class loader when there is no context class loader
		if(loader == null) loader = Class.class.getClassLoader();
		String app_config_filename = "assets/util";
		stream = loader.getResourceAsStream(app_config_filename);

		return stream;
	}

	public final String getEncodedToken() {
		if (this.token != null) {
			byte[] bs = this.client.a(this.token);
			String ret = Base64.encodeToString(bs, Base64.DEFAULT);
			return ret;
		}

		return null;
	}
}
