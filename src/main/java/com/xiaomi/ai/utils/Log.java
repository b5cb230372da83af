package com.xiaomi.ai.utils;

import android.content.Context;

import com.xiaomi.ai.mibrain.Mibrainsdk;

/**
 * Logcat gets only warnings and errors; every level reaches the file writer only while file
 * logging is on.
 */
public final class Log
{
  public static final int MAX_LOG_FILE_COUNT = 5;
  public static final int MAX_LOG_FILE_SIZE_IN_BYTE = 1048576;
  private static boolean sLogToFile = false;
  /**
   * Volatile so later callers see that init has finished.
   */
  private static volatile boolean sInitialized = false;
  private static Mibrainsdk.MibrainsdkLogHook sLogHook = new MibrainLogHook();
  
  /**
   * Level numbers 2 to 6 match the android.util.Log priorities, from VERBOSE to ERROR.
   */
  public static void d(String paramString1, String paramString2)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(3, paramString1, new Object[] { paramString2 });
    }
  }
  
  public static void d(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(3, paramString1, new Object[] { paramString2, paramThrowable });
    }
  }
  
  public static void e(String paramString1, String paramString2)
  {
    android.util.Log.e(paramString1, paramString2);
    if (sLogToFile) {
      LogDispatcher.writeLog(6, paramString1, new Object[] { paramString2 });
    }
  }
  
  public static void e(String paramString1, String paramString2, Throwable paramThrowable)
  {
    android.util.Log.e(paramString1, paramString2, paramThrowable);
    if (sLogToFile) {
      LogDispatcher.writeLog(6, paramString1, new Object[] { paramString2, paramThrowable });
    }
  }
  
  public static void i(String paramString1, String paramString2)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(4, paramString1, new Object[] { paramString2 });
    }
  }
  
  public static void i(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(4, paramString1, new Object[] { paramString2, paramThrowable });
    }
  }
  
  /**
   * Only the first call has any effect, and repeats are harmless. It does not turn on file
   * logging; call setLogToFile for that.
   */
  public static void init(Context paramContext)
  {
    synchronized (Log.class)
    {
      if (!sInitialized)
      {
        // The application context keeps the writer from holding a short-lived component. Files are
        // capped at 1 MiB each, with at most 5 files.
        LogDispatcher.setWriter(new RollingFileLogger(paramContext.getApplicationContext(), paramContext.getPackageName(), 1048576, 5, LogDispatcher.getDefaultWriter()));
        sInitialized = true;
      }
      return;
    }
  }
  
  /**
   * Passing false detaches the hook from the native SDK.
   */
  public static void setJNILogHook(boolean paramBoolean)
  {
    if (paramBoolean) {
      Mibrainsdk.setMibrainsdkLogHook(sLogHook);
    } else {
      Mibrainsdk.setMibrainsdkLogHook(null);
    }
  }
  
  public static void setLogToFile(boolean paramBoolean)
  {
    sLogToFile = paramBoolean;
  }
  
  public static void v(String paramString1, String paramString2)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(2, paramString1, new Object[] { paramString2 });
    }
  }
  
  public static void v(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (sLogToFile) {
      LogDispatcher.writeLog(2, paramString1, new Object[] { paramString2, paramThrowable });
    }
  }
  
  public static void w(String paramString1, String paramString2)
  {
    android.util.Log.w(paramString1, paramString2);
    if (sLogToFile) {
      LogDispatcher.writeLog(5, paramString1, new Object[] { paramString2 });
    }
  }
  
  public static void w(String paramString1, String paramString2, Throwable paramThrowable)
  {
    android.util.Log.w(paramString1, paramString2, paramThrowable);
    if (sLogToFile) {
      LogDispatcher.writeLog(5, paramString1, new Object[] { paramString2, paramThrowable });
    }
  }
}
