/*
 * Wraps the native miir library that looks up and transmits IR codes. The static block runs once,
 * when the class is first used. It tries the system library path first and, on failure, the app's
 * data directory, reporting each failure to Analytics2. The static sendIR and fetchIRCode route
 * through one lazily created instance and turn a null extra or a link error into a fallback result
 * instead of throwing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

public class Miir {

  private static final String LOG_TAG = "Miir";

  public native int[] getIRCode(Context c, int installFreq, String controlID, String extra);
  public native int transmitIR(Context c, int installFreq, String controlID, String extra);

  private static Miir stub;

  static {
    // Set by either catch, so the second load attempt runs only after the first one failed.
    boolean loadFailed = false;
     try {

      System.loadLibrary("miir");
      Log.e(LOG_TAG, "load succ 1");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("WARNING: Could not load library! 1");
      Log.e(LOG_TAG, "load fail 1");
      e.printStackTrace();
      Analytics2.resetStats();
      Analytics2.trackUnsatisfiedLink(e.getLocalizedMessage(),
          "loadlibrary");
       loadFailed = true;
    } catch (Exception e) {
      e.printStackTrace();
      loadFailed = true;
    }

    // Fall back to loading the library from the app's own lib directory
    if (loadFailed) {
      // Relies on XMRCApplication.getInstance() at class-load time to locate the app's data
      // directory.
      String path = XMRCApplication.getInstance().getApplicationInfo().dataDir + "/lib/libmiir.so";
      try {
        Log.e(LOG_TAG, "path = " + path);
        System.load(path);
        Log.e(LOG_TAG, "load succ 2");
      } catch (UnsatisfiedLinkError e) {
        System.err.println("WARNING: Could not load library!2");
        Log.e(LOG_TAG, "load fail 2");
        Analytics2.resetStats();
        Analytics2.trackUnsatisfiedLink(e.getLocalizedMessage(), path);
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static int sendIR(Context c, int installFreq, String controlID, String extra) {
    try {
      // A null extra skips the native call entirely and falls through to the fallback result.
      if (extra != null) {
        return getInstance().transmitIR(c, installFreq, controlID, extra);
      }
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
    } catch (Exception e) {
       e.printStackTrace();
    }
    // Returned when extra is null or the native call threw; a native result is otherwise passed
    // through unchanged.
    return 1;
  }

  private static Miir getInstance() {
    // The instance is created on first use and reused by every later call.
    if (stub == null) {
      stub = new Miir();
    }
    return stub;
  }

  public static int[] fetchIRCode(Context c, int installFreq, String controlID, String extra) {
    try {
      if (extra != null) {
        return getInstance().getIRCode(c, installFreq, controlID, extra);
      }
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
    } catch (Exception e) {
       e.printStackTrace();
    }
    // An empty pattern rather than null, so callers can read its length without a null check.
    return new int[0];
  }
}
