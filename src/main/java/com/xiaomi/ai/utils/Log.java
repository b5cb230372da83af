/*
 * Static logging front end: e and w always print to the Android log, and every level is also
 * passed to LogDispatcher when file logging is switched on. LogDispatcher.writeLog drops messages
 * while its writer is null, so file output depends on a writer being set, which init does by
 * wrapping the dispatcher's default writer in a RollingFileLogger. setJNILogHook routes native SDK
 * log callbacks back into these methods.
 */
package com.xiaomi.ai.utils;

import android.content.Context;

import com.xiaomi.ai.mibrain.Mibrainsdk;

public final class Log
{
  /**
   * Rotation limits given to RollingFileLogger in init: 5 files of 1048576 bytes each.
   */
  public static final int MAX_LOG_FILE_COUNT = 5;
  public static final int MAX_LOG_FILE_SIZE_IN_BYTE = 1048576;
  private static boolean sLogToFile = false;
  private static volatile boolean sInitialized = false;
  private static Mibrainsdk.MibrainsdkLogHook sLogHook = new MibrainLogHook();
  
  /**
   * Debug, info and verbose messages go only to the dispatcher, and only while sLogToFile is true;
   * otherwise they are dropped.
   */
  public static void d(String tag, String msg)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.DEBUG, tag, new Object[] { msg });
    }
  }
  
  public static void d(String tag, String msg, Throwable tr)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.DEBUG, tag, new Object[] { msg, tr });
    }
  }
  
  public static void e(String tag, String msg)
  {
    android.util.Log.e(tag, msg);
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.ERROR, tag, new Object[] { msg });
    }
  }
  
  public static void e(String tag, String msg, Throwable tr)
  {
    android.util.Log.e(tag, msg, tr);
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.ERROR, tag, new Object[] { msg, tr });
    }
  }
  
  public static void i(String tag, String msg)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.INFO, tag, new Object[] { msg });
    }
  }
  
  public static void i(String tag, String msg, Throwable tr)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.INFO, tag, new Object[] { msg, tr });
    }
  }
  
  public static void init(Context context)
  {
    synchronized (Log.class)
    {
      // The check under the class lock makes init run once: later calls, even with another
      // Context, keep the first logger.
      if (!sInitialized)
      {
        // The default writer becomes the rolling logger's delegate, and the rolling logger
        // replaces the dispatcher's current writer.
        LogDispatcher.setWriter(new RollingFileLogger(context.getApplicationContext(), context.getPackageName(), MAX_LOG_FILE_SIZE_IN_BYTE, MAX_LOG_FILE_COUNT, LogDispatcher.getDefaultWriter()));
        sInitialized = true;
      }
      return;
    }
  }
  
  public static void setJNILogHook(boolean enabled)
  {
    // Passing false clears the hook, so native log output no longer reaches this class.
    if (enabled) {
      Mibrainsdk.setMibrainsdkLogHook(sLogHook);
    } else {
      Mibrainsdk.setMibrainsdkLogHook(null);
    }
  }
  
  public static void setLogToFile(boolean enabled)
  {
    sLogToFile = enabled;
  }
  
  public static void v(String tag, String msg)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.VERBOSE, tag, new Object[] { msg });
    }
  }
  
  public static void v(String tag, String msg, Throwable tr)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.VERBOSE, tag, new Object[] { msg, tr });
    }
  }
  
  public static void w(String tag, String msg)
  {
    android.util.Log.w(tag, msg);
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.WARN, tag, new Object[] { msg });
    }
  }
  
  public static void w(String tag, String msg, Throwable tr)
  {
    android.util.Log.w(tag, msg, tr);
    if (sLogToFile) {
      LogDispatcher.writeLog(android.util.Log.WARN, tag, new Object[] { msg, tr });
    }
  }
}
