/*
 * Helpers for showing EPG data. They crop or mask bitmaps into squares and circles, and format
 * epoch-second timestamps as a time of day or a relative date. The bitmap helpers reuse one static
 * Paint and one static Canvas across calls, created on first use.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import co.ralderia.sensy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgUtils {
  private static final String CLASS_NAME =
      EpgUtils.class.getCanonicalName();

  private static Paint paint;
  private static Canvas canvas;

  private static Bitmap cropToSquare(Bitmap bitmap) {
    // Keeps the top-left square: a 200x100 bitmap yields the 100x100 region starting at the left
    // edge.
    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
    return Bitmap.createBitmap(bitmap, 0, 0, size, size, null, false);
  }

  private static Bitmap toCircleBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    } else {
      int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

      Bitmap squareBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Paint paint = getPaint();
      paint.setAntiAlias(true);
      // The shared paint may still carry the mask mode from a previous call
      paint.setXfermode(null);
      Canvas canvas = getCanvas();
      canvas.setBitmap(squareBitmap);

      // The opaque circle is the mask. With SRC_IN, the source bitmap's pixels are kept only where
      // the circle was drawn. Pixels beyond the size-by-size target are clipped by the canvas
      // bounds.
      canvas.drawCircle(size / 2, size / 2, size / 2, paint);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, 0, 0, paint);

      return squareBitmap;
    }
  }

  private static Paint getPaint() {
    if (paint == null) {
      paint = new Paint();
    }
    return paint;
  }

  private static Canvas getCanvas() {
    if (canvas == null) {
      canvas = new Canvas();
    }
    return canvas;
  }

  public static String formatTime(long time) {
    Date date = new Date();
    // Input is in seconds since the epoch, so it is scaled to milliseconds before formatting in
    // the default time zone.
    date.setTime(time * 1000L);
    return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
  }

  private static String formatDate(Context context, long time) {
    String result = "";
    Date date = new Date(time * 1000L);

    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    long startOfToday = calendar.getTimeInMillis();

    // Times from local midnight up to the next midnight give an empty label. The following 24
    // hours give the "tomorrow" string. Anything else, past or later, gives month and day text.
    if (time * 1000L >= startOfToday
        && (time * 1000L < startOfToday + 24*60*60*1000L)) {
      result = "";
    } else if (time * 1000L >= startOfToday + 24*60*60*1000L
        && (time * 1000L < startOfToday + 2*24*60*60*1000L)) {

      result = context.getResources().getString(R.string.tomorrow);
    } else {
      String month = context.getResources().getString(com.evlerio.flvuk.remotecontroller.R.string.month);
      String day = context.getResources().getString(com.evlerio.flvuk.remotecontroller.R.string.day_string);

      result = new SimpleDateFormat("MM" + month + "dd" + day, Locale.CHINA).format(date);
    }

    return result;
  }

  private static long getTodayStartMillis() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTimeInMillis();
  }
}
