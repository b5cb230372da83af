/*
 * Hashes "d=" followed by a device id with MibrainUtils.sha1 to form a default state string; the
 * id is either passed in or read and encoded through IdHelper, so both overloads give the same
 * result for the same id.
 */
package com.xiaomi.ai.utils;

import android.content.Context;

import com.xiaomi.ai.mibrain.MibrainUtils;

public class DeviceUtils
{
  public static String getDefaultState(Context context)
  {
    String deviceId = getDeviceId(context);
    return MibrainUtils.sha1(("d=" + deviceId).getBytes());
  }
  
  public static String getDefaultState(String deviceId)
  {
    return MibrainUtils.sha1(("d=" + deviceId).getBytes());
  }
  
  public static String getDeviceId(Context context)
  {
    return IdHelper.encode(IdHelper.read(context));
  }
}
