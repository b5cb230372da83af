package com.xiaomi.ai.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class LogDispatcher
{
  /**
   * While null, writeLog drops every message.
   */
  private static volatile LogWriter writer = null;
  private static final String TAG = LogDispatcher.class.getName();
  public static volatile LogWriter defaultWriter = new AdbLogger();
  /**
   * The level that log() uses; 4 matches android INFO.
   */
  private static volatile int logLevel = 4;
  
  public static LogWriter getWriter()
  {
    return writer;
  }
  
  private static String toLogString(Object paramObject)
  {
    if (paramObject == null) {
      return "NULL";
    }
    if ((paramObject instanceof Throwable)) {
      return throwableToString((Throwable)paramObject);
    }
    return paramObject.toString();
  }
  
  /**
   * If printing fails, the result is the text "null".
   */
  private static String throwableToString(Throwable paramThrowable)
  {
    String str = null;
    try
    {
      str = stackTraceToString(paramThrowable);
    }
    catch (IOException localIOException)
    {
      android.util.Log.e("ContentValues", "IOException: ", localIOException);
    }
    return "" + str;
  }
  
  public static void setLevel(int paramInt)
  {
    logLevel = paramInt;
  }
  
  /**
   * The volatile field is read once, so a concurrent setWriter cannot change the writer mid-call.
   */
  public static void writeLog(int paramInt, String paramString, Object... paramVarArgs)
  {
    LogWriter localLogWriter = writer;
    if (localLogWriter != null)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      int i = paramVarArgs.length;
      for (int j = 0;; j++)
      {
        if (j >= i)
        {
          localLogWriter.write(paramInt, paramString, localStringBuilder.toString());
          break;
        }
        Object localObject = paramVarArgs[j];
        // The separator depends on the builder length. An empty first argument therefore causes
        // the next argument to have no separator.
        if (localStringBuilder.length() != 0) {
          localStringBuilder.append(", ");
        }
        // Null arguments become "NULL", and throwables become full stack traces.
        localStringBuilder.append(toLogString(localObject));
      }
    }
  }
  
  public static void setWriter(LogWriter paramLogWriter)
  {
    writer = paramLogWriter;
  }
  
  public static void log(String paramString, Object... paramVarArgs)
  {
    int i = logLevel;
    writeLog(i, paramString, paramVarArgs);
  }
  
  public static LogWriter getDefaultWriter()
  {
    return defaultWriter;
  }
  
  /**
   * Produces "[tag: a, b]", with "[tag: ]" when there are no arguments.
   */
  public static String formatArgs(String paramString, Object... paramVarArgs)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("[" + paramString + ": ");
    int j = paramVarArgs.length;
    int k = 0;
    boolean bool = true;
    Object localObject;
    for (;;)
    {
      if (k >= j) {
        return localStringBuilder.append("]").toString();
      }
      localObject = paramVarArgs[k];
      if (!bool) {
        localStringBuilder.append(", ");
      }
      localStringBuilder.append(toLogString(localObject));
      k++;
      bool = false;
    }
  }
  
  private static String stackTraceToString(Throwable paramThrowable)
    throws IOException
  {
    String localObject;
    ByteArrayOutputStream localByteArrayOutputStream;
    if (paramThrowable == null)
    {
      localObject = null;
      return localObject;
    }
    // An in-memory stream, so close and IOException do not occur in practice.
    localByteArrayOutputStream = new ByteArrayOutputStream();
    try
    {
      PrintStream localPrintStream = new PrintStream(localByteArrayOutputStream);
      paramThrowable.printStackTrace(localPrintStream);
    }
    finally
    {
      localByteArrayOutputStream.close();
    }
    localObject = localByteArrayOutputStream.toString();
    return localObject;
  }
  
  // Describes the first stack frame after this class's own frames.
  private static String callerInfo()
  {
    StackTraceElement[] arrayOfStackTraceElement = Thread.currentThread().getStackTrace();
    int i = arrayOfStackTraceElement.length;
    boolean bool = false;
    for (int j = 0;; j++)
    {
      if (j >= i) {
        return "";
      }
      StackTraceElement localStackTraceElement = arrayOfStackTraceElement[j];
      if (localStackTraceElement.getClassName().equals(TAG)) {
        bool = true;
      } else if (bool) {
        return String.format("%s::%s@%s:%s, thread:%s", new Object[] { localStackTraceElement.getClassName(), localStackTraceElement.getMethodName(), localStackTraceElement.getFileName(), Integer.valueOf(localStackTraceElement.getLineNumber()), Long.valueOf(Thread.currentThread().getId()) });
      }
    }
  }
  
  public static abstract interface LogWriter
  {
    public abstract void write(int paramInt, String paramString1, String paramString2);
  }
}
