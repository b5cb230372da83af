/*
 * Private helpers that pack two ints into one long, with the first in the high word, split such a
 * long back into a Pair, and pass byte conversions on to Base64Util.
 */
package com.xiaomi.mitv.codec.bytes;

import android.util.Pair;

import com.xiaomi.mitv.digest.Base64Util;

public final class IntPairCodec {

	private static int bytesToInt(byte[] src) {
		return Base64Util.bytesToInt(src);
	}

	/**
	 * Masking i2 with 0xFFFFFFFFL stops a negative value from sign-extending over i1; for example,
	 * (1, -1) packs to 0x00000001FFFFFFFF.
	 */
	private static long packInts(int i1, int i2) {
		return ((long) i1 << 32 | (i2 & 0xFFFFFFFFL));
	}

	private static Pair<Integer, Integer> unpackInts(long packed) {
		Integer i1 = (int) ((packed >> 32) & 0xFFFFFFFFL);
		Integer i2 = (int) (packed & 0xFFFFFFFFL);
		return new Pair<Integer, Integer>(i1, i2);
	}

	private static String bytesToString(byte[] data) {
		return Base64Util.bytesToString(data);
	}
}
