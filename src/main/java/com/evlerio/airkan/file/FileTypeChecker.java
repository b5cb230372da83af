package com.evlerio.airkan.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a photo's format from the first bytes of the file (its magic number), so a file that is
 * named wrongly still gets the right type. A file that can't be read is of no type.
 */
public final class FileTypeChecker {

    private FileTypeChecker() {
    }

    public static boolean isJpeg(String fileName) {
        byte[] head = readHead(fileName);
        return head.length >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff;
    }

    public static boolean isPng(String fileName) {
        byte[] head = readHead(fileName);
        return head.length >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
    }

    public static boolean isGif(String fileName) {
        byte[] head = readHead(fileName);
        return head.length >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }

    /**
     * JPEG, PNG, GIF, BMP or WebP.
     */
    public static boolean isImage(String fileName) {
        byte[] head = readHead(fileName);
        boolean bmp = head.length >= 2 && head[0] == 'B' && head[1] == 'M';
        boolean webp = head.length >= 12 && new String(head, 0, 4).equals("RIFF") && new String(head, 8, 4).equals("WEBP");
        return bmp || webp || isJpeg(fileName) || isPng(fileName) || isGif(fileName);
    }

    private static byte[] readHead(String fileName) {
        byte[] head = new byte[12];
        int count = 0;
        try (InputStream in = new FileInputStream(fileName)) {
            int read;
            while (count < head.length && (read = in.read(head, count, head.length - count)) > 0) {
                count += read;
            }
        } catch (IOException e) {
            return new byte[0];
        }
        byte[] result = new byte[count];
        System.arraycopy(head, 0, result, 0, count);
        return result;
    }
}
