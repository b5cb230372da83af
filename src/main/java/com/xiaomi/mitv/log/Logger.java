package com.xiaomi.mitv.log;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings("unused")
public class Logger {

    public static String tag = "SocialLog";
    /**
     * Fixed at class load: VERBOSE if the tag is loggable at VERBOSE, otherwise DEBUG. Each method
     * writes only when level is at or below its own level.
     */
    private static int level = Log.isLoggable(tag, Log.VERBOSE) ? Log.VERBOSE : Log.DEBUG;
    private static boolean enabled = true;

    /**
     * Set log level
     */
    private static void setLevel(int level) {
        Logger.level = level;
    }

    /**
     * Set log tag
     */
    private static void setTag(String tag) {
        // Logged under the old tag, because the tag changes only on the next line.
        debug("Changing log tag to %s", tag);
        Logger.tag = tag;
    }

    /**
     * Formats a {@link Log#VERBOSE} message; nothing is written to Logcat.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    public static void verbose(String message, Object... args) {
        if (level <= Log.VERBOSE) {
            formatMessage(message, args);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     *
     * @param t       An exception to log
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    private static void errorThrowable(Throwable t, String message, Object... args) {
        if (level <= Log.ERROR) {
            Log.e(tag, formatMessage(message, args), t);
        }
    }

    /**
     * Enables or disables prepending the thread ID and calling method to log messages.
     * When disabled, the log tag is prepended instead.
     *
     * @param enabled False to prepend only the tag, otherwise true.
     */
    private static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Formats a {@link Log#DEBUG} message; nothing is written to Logcat.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    public static void debug(String message, Object... args) {
        if (level <= Log.DEBUG) {
            formatMessage(message, args);
        }
    }

    /**
     * Send a {@link Log#WARN} log message and log the exception.
     *
     * @param t       An exception to log
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    private static void warnThrowable(Throwable t, String message, Object... args) {
        if (level <= Log.WARN) {
            Log.w(tag, formatMessage(message, args), t);
        }
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    public static void error(String message, Object... args) {
        if (level <= Log.ERROR) {
            Log.e(tag, formatMessage(message, args));
        }
    }

    /**
     * Report a condition that should never happen through {@link Log#wtf(String, String, Throwable)},
     * if the level is {@link Log#WARN} or lower.
     *
     * @param t           An exception to log
     * @param message     The message you would like logged.
     * @param args        Arguments to be replaced in the message.
     */
    private static void wtfThrowable(Throwable t, String message, Object... args) {
        if (level <= Log.WARN) {
            Log.wtf(tag, formatMessage(message, args), t);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    public static void warn(String message, Object... args) {
        if (level <= Log.WARN) {
            Log.w(tag, formatMessage(message, args));
        }
    }

    /**
     * Formats an {@link Log#INFO} message; nothing is written to Logcat.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    private static void info(String message, Object... args) {
        if (level <= Log.INFO) {
            formatMessage(message, args);
        }
    }

    /**
     * Report a condition that should never happen through {@link Log#wtf(String, String)},
     * if the level is {@link Log#WARN} or lower.
     *
     * @param message The message you would like logged.
     * @param args    Arguments to be replaced in the message.
     */
    private static void wtf(String message, Object... args) {
        if (level <= Log.WARN) {
            Log.wtf(tag, formatMessage(message, args));
        }
    }

    /**
     * Formats the caller's provided message and prepends useful info like calling thread ID and
     * method name.
     */
    private static String formatMessage(String message, Object... args) {
        // If formatting fails, the raw message is kept and the arguments are appended. For
        // example, "a %d" with "x" becomes "a %d[x]".
        if (args != null)
            try {
                message = String.format(Locale.US, message, args);
            } catch (Exception e) {
                message += Arrays.toString(args);
            }

        // Disabled output carries only the tag, e.g. "[SocialLog] msg", with no thread ID or
        // caller.
        if(!enabled){
            return String.format(Locale.US, "[%s] %s", tag, message);
        }



        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Walk up the stack trace to find the calling method.
        // The stack will look like this:
        // [0] formatMessage
        // [1] the Logger logging method
        // [2] its caller <-- This is who we want to discover.
        try {
            for (int i = 2; i < trace.length; i++) {
                if (!trace[i].getClass().equals(Logger.class)) {
                    String callingClass = trace[i].getClassName();
                    // Strips the package and any outer class, e.g. "com.a.B$C" becomes "C" and
                    // "com.a.B$1" becomes "1".
                    callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                    callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                    caller = callingClass + "." + trace[i].getMethodName();
                    break;
                }
            }

            // Output looks like "[12] [C.method] msg". If the walk throws, the return below uses
            // whatever caller was found, or "<unknown>".
            return String.format(Locale.US, "[%d] [%s] %s",
                    Thread.currentThread().getId(), caller, message);
        } catch (Exception ignore) {

        }

        return String.format(Locale.US, "[%d] [%s] %s",
                Thread.currentThread().getId(), caller, message);
    }
}
