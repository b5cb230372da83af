/*
 * Static helpers for local files and simple downloads: checkMd5 hashes a file in 1KB chunks and
 * compares its hex digest with an expected value, getStringFromFile and setStringToFile read and
 * write whole text files, copyFile streams one file into another, and downloadFileFromUrl saves an
 * HTTP response body to a path. The methods share no state. Each opens its own streams and closes
 * them in a finally block through closeQuietly. Each reports failure by returning false or an
 * empty string instead of throwing.
 */
package com.xiaomi.mitv.epg.downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int CHECK_MD5_BUFFER = 1024; // 1KB
    private static final int DOWNLOAD_FILE_BUFFER = 1024 * 10; // 10KB
    private static final int READ_FILE_BUFFER = 50;

    /**
     * Closes a non-null stream and ignores any IOException, so a finally block can close several
     * streams in turn without one failure skipping the rest.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns true only if the file's MD5 equals targetMd5, ignoring letter case. A missing file
     * or a read error returns false, and a null targetMd5 never matches.
     */
    public static boolean checkMd5(String path, String targetMd5) {
        String.format("checkMd5: %s %s", path, targetMd5);
        int result = -1;
        byte[] buffer = new byte[CHECK_MD5_BUFFER];
        StringBuffer hexString = null;
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(path);
            in = is;
            // Feeds each chunk into the digest, using only the bytes actually read; read returns
            // -1 at end of file, which ends the loop.
            while ((result = is.read(buffer)) > 0) {
                md5.update(buffer, 0, result);
            }
            byte[] result1 = md5.digest();
            hexString = new StringBuffer();
            // Each digest byte becomes two hex digits. Masking with 0xFF turns a negative byte
            // such as -1 into 255, which gives "ff". A value below 16, such as 10, gives "a" and
            // gets a leading zero to make "0a". The 16-byte MD5 digest therefore yields 32
            // characters.
            for (int i = 0; i < result1.length; ++i) {
                String subStr = Integer.toHexString(0xFF & result1[i]);
                if (subStr.length() == 1)
                    hexString.append('0');
                hexString.append(subStr);
            }
            String fileMd5 = hexString.toString();
            boolean matches = fileMd5.equalsIgnoreCase(targetMd5);
            new StringBuilder("file MD5 %s").append(fileMd5).append(", result=").append(matches);
            return matches;
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads the whole file as UTF-8 text. A missing, unreadable or directory path returns an empty
     * string, and a read error returns whatever text was read before it.
     */
    public static String getStringFromFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        if (file.isDirectory() || !file.canRead()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
            char[] buffer = new char[READ_FILE_BUFFER];
            int length = -1;
            while ((length = reader.read(buffer)) != -1) {
                // Appending only length chars keeps the last, shorter chunk from adding stale
                // characters left in the 50-char buffer.
                result.append(buffer, 0, length);
            }
        } catch (IOException ex) {
            ex.getMessage();
        } finally {
            closeQuietly(reader);
        }

        return result.toString();
    }

    /**
     * Creates or overwrites the file with data, treating null as an empty string. FileWriter uses
     * the platform default charset, and an IOException is only printed.
     */
    public static void setStringToFile(String fileName, String data) {
        File file = new File(fileName);
        if (file.isDirectory()) {
            return;
        }
        if (null == data)
            data = "";
        
        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName);
            writer.write(data);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Copies src to dst in 8KB chunks, creating or truncating dst. Any exception returns false and
     * may leave a partly written dst.
     */
    public static boolean copyFile(File src, File dst) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));
            byte[] buffer = new byte[1024 * 8];
            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Flushing here lets a failed final write reach the catch and return false;
            // closeQuietly in the finally block would swallow that failure.
            out.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Returns true only after the whole response body has been written to path.
     */
    public static boolean downloadFileFromUrl(String url, String path) {
        String.format("downloadFileFromUrl %s %s", url, path);
        File file = new File(path);
        byte[] data = new byte[DOWNLOAD_FILE_BUFFER];
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        long total = 0;
        try {
            con = (HttpURLConnection)new URL(url).openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setReadTimeout(20 * 1000);
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Pragma", "no-cache"); 
            con.connect();
            int code = con.getResponseCode();
            // Integer division groups status codes by class. For example, 200 and 206 give 2 and
            // pass, while 304 gives 3 and returns false.
            if (code / 100 != 2) {
                String.format("Error, not 2XX, get code: %d", code);
                return false;
            }
            int size = con.getContentLength();
            // getContentLength is -1 when the length is unknown, so such responses, like empty
            // ones, are rejected before the output file is opened and an existing file stays
            // untouched.
            if (size <= 0) {
                return false;
            }
            // The file is created only after the status and length checks pass. From here on, an
            // IOException returns false and can leave a partial file.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            int count = 0;
            bis = new BufferedInputStream(con.getInputStream());
            while ((count = bis.read(data, 0, DOWNLOAD_FILE_BUFFER)) != -1) {
                bos.write(data, 0, count);
                total += count;
            }
            new StringBuilder("downloadFileFromUrl done. ").append(total).append(" bytes downloaded.");
        } catch (IOException e) {
            if (e.getMessage() != null) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
            closeQuietly(bos);
            closeQuietly(bis);
        }
        return true;
    }
}
