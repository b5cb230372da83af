/*
 * Private helpers gunzip, gzip, hex-decode and AES-decrypt data, and fetchAndDecrypt chains
 * several of them into one download path. It issues an HTTP GET, gunzips the response body,
 * decrypts it with AES/CBC/NoPadding under a fixed key and IV, and returns the trimmed UTF-8 text.
 * The decrypt helpers use the same fixed 16-character IV string, so their input must have been
 * encrypted with that IV. Nothing is shared between calls; every buffer and cipher is created per
 * call.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.net.http.AndroidHttpClient;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class CryptoUtils {
    public static final String DEFAULT_KEY = "DEFAULT_KEY_HERE";
    private static final String TAG = "YKUtils";
    /**
     * Reads the whole stream into memory, closes it, then gunzips the collected bytes; the stream
     * must hold gzip data or GZIPInputStream throws.
     */
    private static String decompressStreamToString(final InputStream inputStream) throws IOException{
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        // read returns -1 only at end of stream; each chunk of n bytes (at most 1024) is copied as
        // is.
        while (-1 != (n = inputStream.read(buffer))) {
            output.write(buffer, 0, n);
        }
        inputStream.close();
        return gunzipToString(output.toByteArray());
    }
    /**
     * Turns pairs of uppercase hex digits into bytes and decodes them as UTF-8; an odd trailing
     * digit is ignored because the byte count is length/2.
     */
    private static String hexToString(String src) throws UnsupportedEncodingException {
        final String keys="0123456789ABCDEF";
        char []ch = src.toCharArray();
        byte []b1=new byte[src.length()/2];
        for(int i=0;i<b1.length;i++){
            // High digit times 16 plus low digit, e.g. "4A" gives 4*16+10 = 74; a lowercase or
            // non-hex digit makes indexOf return -1 and skews the byte.
            b1[i] = (byte)(keys.indexOf(ch[2*i])*16+keys.indexOf(ch[2*i+1])&0xff);
        }
        String output = new String(b1, "UTF-8");
        return output;
    }
    /**
     * Decrypts the UTF-8 bytes of src using the UTF-8 bytes of key as the AES key; a null src or
     * key returns null without trying.
     */
    private static String decryptAesString(String src,
                                           String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException,UnsupportedEncodingException, InvalidAlgorithmParameterException {
        final byte[] initVector = "adfkjlwejlrjwewe".getBytes("UTF-8");
        String content = null;
        byte[] result = null;

        if (src != null && key != null) {

            try {
                byte[] byteMi = src.getBytes("UTF-8");
                byte[] byteMing = key.getBytes("UTF-8");

                if (byteMi != null && byteMing != null) {

                    SecureRandom sr = new SecureRandom();

                    SecretKeySpec dks = new SecretKeySpec(byteMing, "AES");
                    // With NoPadding the input length must be a multiple of 16 bytes, and the key
                    // must be 16, 24 or 32 bytes, otherwise doFinal or init throws.
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

                    final IvParameterSpec iv = new IvParameterSpec(initVector);
                    // CBC needs a 16-byte IV; the fixed string is 16 ASCII characters, so its
                    // UTF-8 bytes fit exactly.
                    cipher.init(Cipher.DECRYPT_MODE, dks, iv);
                    result = cipher.doFinal(byteMi);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            StringBuilder t = new StringBuilder();
            t.append(result.length + " ");
            for (int i = 0; i < result.length; i++) {
                t.append(result[i] + " ");
            }


            // trim drops leading and trailing characters at or below U+0020, which removes
            // trailing zero bytes in the last block, since NoPadding keeps every decrypted byte.
            content = new String(result, "UTF-8").trim();
        }
        return content;
    }
    /**
     * Gunzips a byte array and decodes the result with the platform default charset, not
     * explicitly UTF-8.
     */
    private static String gunzipToString(byte[] data)throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gunzip = null;
        gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at end of data; a read of 0 bytes is accepted, so the loop ends only on
        // -1.
        while ((n = gunzip.read(buffer)) >= 0) {
            baos.write(buffer, 0, n);
        }
        gunzip.close();
        byte[] dd= baos.toByteArray();
        String target = new String(dd);
        return target;
    }
    /**
     * Byte-level version of decryptAesString with the same cipher mode and IV; it returns the raw
     * decrypted bytes with no trimming, or null if either array is null.
     */
    private static byte[] decryptAesBytes(byte[] byteMi,byte []byteMing) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException,InvalidAlgorithmParameterException, IOException {
        final byte[] initVector = "adfkjlwejlrjwewe".getBytes("UTF-8");
        byte[] result = null;

        if ( byteMi != null &&byteMing != null) {

                SecureRandom sr = new SecureRandom();

                SecretKeySpec dks = new SecretKeySpec(byteMing, "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

                final IvParameterSpec iv = new IvParameterSpec(initVector);
                cipher.init(Cipher.DECRYPT_MODE, dks, iv);
                result = cipher.doFinal(byteMi);
        }

        return result;
    }

    /**
     * Treats the UTF-8 bytes of src as gzip data; null or empty input is returned unchanged
     * instead of failing on a missing gzip header.
     */
    private static String gunzipString(String src) throws IOException {
        String targetString = src;
        if (src == null || src.length() == 0) {
            return src;
        }
        GZIPInputStream gunzip = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(
                src.getBytes("UTF-8"));

        gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // toString()使用平台默认编码
        targetString = out.toString();

        return targetString;
    }
    /**
     * Inflates gzip bytes fully into memory; both streams are closed before the array is returned.
     */
    private static byte[] gunzipBytes(byte[] bytes)throws IOException{
        InputStream is = new GZIPInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        while (true) {
            int read = is.read(buf, 0, buf.length);
            if (read == -1) {
                break;
            }
            os.write(buf, 0, read);
        }
        os.close();
        is.close();
        return os.toByteArray();
    }
    /**
     * Gzips the UTF-8 bytes of str and returns the compressed bytes decoded as UTF-8 text;
     * compressToBytes returns the same compressed bytes as an array.
     */
    private static String compressToString(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("utf-8"));
        // Closing the gzip stream writes the trailer; reading the buffer before this would give
        // incomplete data.
        gzip.close();
        String outStr = out.toString("utf-8");
        return outStr;
    }
    private static byte[] compressToBytes(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("utf-8"));
        gzip.close();
        return out.toByteArray();
    }
    /**
     * Returns the decrypted body for a 200 response, and null for any other status or any
     * exception.
     */
    private static String fetchAndDecrypt(String url){

        String source = null;
        // The client is closed in the finally block, including when the method returns early.
        AndroidHttpClient client = AndroidHttpClient.newInstance("userAgent");
        try{
            HttpGet httpGet = new HttpGet(url);
            // Asks the server for a compressed body; the entity bytes are gunzipped explicitly
            // below, so a body that is not gzip makes gunzipBytes throw an IOException and null is
            // returned.
            httpGet.addHeader("accept-encoding", "gzip,deflate");

            long gzipstartTime = SystemClock.uptimeMillis();
            long time1 = System.currentTimeMillis();
            HttpResponse httpResponse = client.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            HttpEntity entity = httpResponse.getEntity();
            if(statusLine.getStatusCode()==200){
                Header encoding = entity.getContentEncoding();
                if("".equals(encoding)){
                    return null;
                }else{

                    long startTime=SystemClock.uptimeMillis();
                    byte []bytes = EntityUtils.toByteArray(entity);

                    byte[] bodydata = gunzipBytes(bytes);
                    String encode= new String(bodydata);

                    // Key and IV strings become bytes through the platform default charset; both
                    // are 16 ASCII characters, giving AES-128 with a 16-byte IV.
                    String keyval = "AES_KEY_16_BYTES";
                    String ivval = "adfkjlwejlrjwewe";
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyval.getBytes(), "AES"), new IvParameterSpec(ivval.getBytes()));
                    // The gunzipped body is what gets decrypted; with NoPadding its length must be
                    // a multiple of 16, or doFinal throws and null is returned.
                    byte[] result = cipher.doFinal(bodydata);
                    // trim strips trailing zero or whitespace bytes in the final block, which
                    // NoPadding leaves in place.
                    source = new String(result, "UTF-8").trim();
                    System.out.println("encode:["+encode+"]");
                    System.out.println("source:["+source+"] len:"+source.length());


                }

            }

        }catch (ClientProtocolException e) {
            // request failed; null is returned
        }catch(IOException e){
            // read failed; null is returned
        }catch(Exception e){
            // Cipher and other unexpected failures are printed and also end with a null result.
            e.printStackTrace();
        }finally{
            if(client!=null){
                client.close();
            }
        }
        return source;
    }
}
