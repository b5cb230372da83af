/*
 * Turns log arguments into one message and hands it to a single replaceable LogWriter held in a
 * volatile static field. Each argument is rendered by toLogString, which prints null as "NULL" and
 * a Throwable as its stack trace, and the parts are joined with ", ". writeLog does nothing while
 * no writer is set; log uses the level from setLevel, INFO by default.
 */
package com.xiaomi.ai.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class LogDispatcher
{
  private static volatile LogWriter writer = null;
  private static final String TAG = LogDispatcher.class.getName();
  public static volatile LogWriter defaultWriter = new AdbLogger();
  private static volatile int logLevel = android.util.Log.INFO;
  
  public static LogWriter getWriter()
  {
    return writer;
  }
  
  private static String toLogString(Object value)
  {
    if (value == null) {
      return "NULL";
    }
    if ((value instanceof Throwable)) {
      return throwableToString((Throwable)value);
    }
    return value.toString();
  }
  
  private static String throwableToString(Throwable throwable)
  {
    String str = null;
    try
    {
      str = stackTraceToString(throwable);
    }
    catch (IOException e)
    {
      android.util.Log.e("ContentValues", "IOException: ", e);
    }
    // Concatenation turns a null trace, left when capturing the stack trace fails, into the text
    // "null".
    return "" + str;
  }
  
  public static void setLevel(int level)
  {
    logLevel = level;
  }
  
  public static void writeLog(int level, String tag, Object... args)
  {
    // Read once into a local so a concurrent setWriter cannot change the writer between the null
    // check and the write.
    LogWriter currentWriter = writer;
    if (currentWriter != null)
    {
      StringBuilder builder = new StringBuilder();
      int i = args.length;
      for (int j = 0;; j++)
      {
        if (j >= i)
        {
          currentWriter.write(level, tag, builder.toString());
          break;
        }
        Object arg = args[j];
        // The separator depends on builder length, so an argument that renders as empty gets no
        // separator after it: ("", "x") yields "x".
        if (builder.length() != 0) {
          builder.append(", ");
        }
        builder.append(toLogString(arg));
      }
    }
  }
  
  public static void setWriter(LogWriter logWriter)
  {
    writer = logWriter;
  }
  
  public static void log(String tag, Object... args)
  {
    writeLog(logLevel, tag, args);
  }
  
  public static LogWriter getDefaultWriter()
  {
    return defaultWriter;
  }
  
  /**
   * Writes nothing; it only returns a bracketed line, e.g. formatArgs("T", 1, null) gives "[T: 1,
   * NULL]", and its first flag puts ", " between every pair even around empty values.
   */
  public static String formatArgs(String tag, Object... args)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[" + tag + ": ");
    int j = args.length;
    int k = 0;
    boolean first = true;
    Object arg;
    for (;;)
    {
      if (k >= j) {
        return builder.append("]").toString();
      }
      arg = args[k];
      if (!first) {
        builder.append(", ");
      }
      builder.append(toLogString(arg));
      k++;
      first = false;
    }
  }
  
  private static String stackTraceToString(Throwable throwable)
    throws IOException
  {
    String trace;
    ByteArrayOutputStream out;
    if (throwable == null)
    {
      trace = null;
      return trace;
    }
    out = new ByteArrayOutputStream();
    try
    {
      PrintStream printStream = new PrintStream(out);
      throwable.printStackTrace(printStream);
    }
    finally
    {
      out.close();
    }
    trace = out.toString();
    return trace;
  }
  
  // Describes the first stack frame after this class's own frames.
  private static String callerInfo()
  {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    int i = stack.length;
    boolean pastOwnFrames = false;
    for (int j = 0;; j++)
    {
      if (j >= i) {
        return "";
      }
      StackTraceElement frame = stack[j];
      if (frame.getClassName().equals(TAG)) {
        pastOwnFrames = true;
      } else if (pastOwnFrames) {
        return String.format("%s::%s@%s:%s, thread:%s", new Object[] { frame.getClassName(), frame.getMethodName(), frame.getFileName(), Integer.valueOf(frame.getLineNumber()), Long.valueOf(Thread.currentThread().getId()) });
      }
    }
  }
  
  public static abstract interface LogWriter
  {
    public abstract void write(int level, String tag, String message);
  }
}
