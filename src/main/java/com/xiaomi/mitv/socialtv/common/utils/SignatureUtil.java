package com.xiaomi.mitv.socialtv.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures (HMAC-SHA1, Base64), MD5 digests (hex) and the body cipher (AES/CBC, the key given in Base64).
 */
public final class SignatureUtil {
    private static final String HMAC = "HmacSHA1";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private SignatureUtil() {
    }

    public static String getSignature(byte[] content, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(HMAC);
        try {
            mac.init(new SecretKeySpec(key, HMAC));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content));
    }

    public static String getMD5(String content) {
        return content == null ? null : getMD5(content.getBytes());
    }

    public static String getMD5(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String encrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content));
        return new String(out, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        SecretKeySpec spec;
        try {
            spec = new SecretKeySpec(Base64.getMimeDecoder().decode(key), "AES");
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, spec, new IvParameterSpec(new byte[16]));
        return cipher;
    }
}
