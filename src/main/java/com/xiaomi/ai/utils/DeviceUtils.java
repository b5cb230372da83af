package com.xiaomi.ai.utils;

import android.content.Context;

import com.xiaomi.ai.mibrain.MibrainUtils;

public class DeviceUtils
{
  /**
   * Both overloads hash "d=" plus the device id, so they match for the same id.
   */
  public static String getDefaultState(Context paramContext)
  {
    String str = getDeviceId(paramContext);
    return MibrainUtils.sha1(("d=" + str).getBytes());
  }
  
  /**
   * Uses the platform default charset for the bytes.
   */
  public static String getDefaultState(String paramString)
  {
    return MibrainUtils.sha1(("d=" + paramString).getBytes());
  }
  
  public static String getDeviceId(Context paramContext)
  {
    return IdHelper.encode(IdHelper.read(paramContext));
  }
}
