/*
 * Sends infrared patterns through one of three vendor backends: Android's ConsumerIrManager, the
 * HTC CIRControl API, or a UeiServiceConnection. Each public *test method records its backend in
 * the static irFrom and stores the context or connection that backend needs in static fields. It
 * then hands the code string to the native transmitIR from the "ir" library. The static irTransmit
 * routes a frequency and pattern to the backend chosen by the latest *test call, so one of those
 * calls must come first.
 */
package com.calvirio.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.xiaomi.mitv.phone.remotecontroller.ir.bridge.UeiServiceConnection;

public class ir {
  private static final String TAG = "IR";
  
  static ir instance;
  
  /**
   * 0 means no backend is chosen yet; irTransmit ignores 0 and any value other than 1, 2 or 3.
   */
  private static int irFrom = 0;
  
  static CIRControl mControl = null;
  
  static Context ctx = null;
  
  static UeiServiceConnection honor6;
  
  static {
    System.loadLibrary("ir");
  }
  
  private int CInt(String text, int defaultValue) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException ignored) {
    }
    return defaultValue;
  }
  
  private void Log(String message) {
    Log.e("IR", message);
  }
  
  /**
   * Entries that parseInt rejects become 0, and only the whole string is trimmed: "38000, 10"
   * yields [38000, 0] because " 10" keeps its leading space.
   */
  private int[] String2Int(String codes) {
    String[] arrayOfString = codes.trim().split(",");
    int[] arrayOfInt = new int[arrayOfString.length];
    for (int j = 0; ; j++) {
      if (j >= arrayOfString.length)
        return arrayOfInt;
      int i = CInt(arrayOfString[j], 0);
      arrayOfInt[j] = i;
    }
  }
  
  public static ir getInstance() {
    if (instance == null)
      instance = new ir();
    return instance;
  }
  
  /**
   * An IllegalArgumentException from building or sending the command is swallowed, so a rejected
   * pattern is dropped with no error.
   */
  private void htcIR(int frequency, int[] pattern) {
    try {
      if (mControl == null)
        mControl = new CIRControl(ctx, null);
      if (!mControl.isStarted())
        mControl.start();
      HtcIrData htcIrData = new HtcIrData(1, frequency, pattern);
      mControl.transmitIRCmd(htcIrData, false);
      return;
    } catch (IllegalArgumentException ignored) {
      return;
    }
  }
  
  /**
   * Rewrites the caller's array in place before sending. At 38000 Hz one cycle is about 26.3 µs,
   * so 20 cycles becomes 526 after the int cast truncates 526.3.
   */
  private void huaweiIR(int frequency, int[] pattern) {
    int i = pattern.length;
    for (int j = 0; ; j++) {
      if (j >= i) {
        honor6.sendCommand(frequency, pattern);
        return;
      }
      // convert pulse lengths from carrier cycles to microseconds
      pattern[j] = ((int)(pattern[j] * (1000000.0F / frequency)));
    }
  }
  
  private String int2Str(int[] pattern) {
    String str = "";
    for (int i = 0;; i++) {
      if (i >= pattern.length)
        return str;
      if (str.equals("")) {
        str = "" + pattern[i];
      } else {
        str = str + "," + pattern[i];
      }
    }
  }
  
  /**
   * Does nothing while irFrom is 0 or any value outside 1 to 3.
   */
  public static void irTransmit(int frequency, int[] pattern) {
    if (irFrom == 1) {
      getInstance().miIR(frequency, pattern);
    } else if (irFrom == 2) {
      getInstance().htcIR(frequency, pattern);
    } else if (irFrom == 3) {
      getInstance().huaweiIR(frequency, pattern);
    }
  }
  
  @SuppressLint("NewApi")
  private void miIR(int frequency, int[] pattern) {
    ConsumerIrManager consumerIrManager = (ConsumerIrManager)ctx.getSystemService(Context.CONSUMER_IR_SERVICE);
    int i = 0;
    // The pattern is converted in place whenever the manager exists, even if the device then
    // reports no emitter and nothing is sent.
    if (consumerIrManager != null) {
      int k = pattern.length;
      for (int j = 0;; j++) {
        if (j >= k) {
          i = consumerIrManager.hasIrEmitter() ? 1 : 0;
          break;
        }
        // convert pulse lengths from carrier cycles to microseconds
        pattern[j] = ((int)(pattern[j] * (1000000.0F / frequency)));
      }
    }
    if (i != 0)
      consumerIrManager.transmit(frequency, pattern);
  }
  
  private native int transmitIR(Context paramContext, String paramString);
  
  public void honor6test(Context context, UeiServiceConnection connection,
      String code) {
    // Unlike the other two *test methods, this one leaves ctx unchanged.
    irFrom = 3;
    honor6 = connection;
    transmitIR(context, code);
  }
  
  public void htctest(Context context, CIRControl control, String code) {
    irFrom = 2;
    // Only the first non-null context is kept; a later call with a different context does not
    // replace it.
    if (ctx == null)
      ctx = context;
    if (mControl == null)
      mControl = control;
    // If no controller was passed in or stored earlier, one is built from ctx.
    if (mControl == null)
      mControl = new CIRControl(ctx, null);
    if (!mControl.isStarted())
      mControl.start();
    transmitIR(context, code);
  }
  
  public void m4test(Context context, String code) {
    irFrom = 1;
    if (ctx == null)
      ctx = context;
    transmitIR(context, code);
  }
  
}
