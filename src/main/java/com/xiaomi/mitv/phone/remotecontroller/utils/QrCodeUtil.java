/*
 * Encodes a string as a QR code with ZXing's MultiFormatWriter and copies the resulting bit matrix
 * into an ARGB_8888 bitmap, black for set modules and white for the rest. Encoding failures are
 * logged and yield null.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * QrCodeUtil is a utility that generates a QR code bitmap from a string.
 */

public final class QrCodeUtil {
  private static final String logTag = "QRGenerator";
  private static final int whiteColor = 0xffffffff;
  private static final int blackColor = 0xff000000;

  /**
   * @param content content
   * @return 450x450 QR code bitmap, or null if encoding fails
   */
  
  public static Bitmap encodeToBitmap(String content) {
    //generate qr code
    Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
    // Sets the quiet zone around the symbol to one module.
    hints.put(EncodeHintType.MARGIN, 1);
    MultiFormatWriter writer = new MultiFormatWriter();

    BitMatrix matrix;
    try {
      matrix = writer.encode(content, BarcodeFormat.QR_CODE, 450, 450, hints);
    } catch (Exception e) {
      Log.e(logTag, "error to encode: ", e);
      return null;
    }

    // Dimensions are read back from the matrix rather than assumed to be 450, and they size both
    // the pixel array and the bitmap.
    int width = matrix.getWidth();
    int height = matrix.getHeight();

    int[] pixels = new int[width * height];

    for (int i = 0; i < height; i++) {
      int offset = i * width;

      for (int j = 0; j < width; j++) {
        // Pixels are stored row by row, so row i starts at i * width; matrix.get takes x (column
        // j) first, then y (row i).
        pixels[offset + j] = matrix.get(j, i) ? blackColor : whiteColor;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
