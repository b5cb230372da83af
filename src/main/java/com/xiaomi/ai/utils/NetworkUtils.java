package com.xiaomi.ai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
  /**
   * Returns false when there is no connectivity service or no active network.
   */
  public static boolean isNetworkAvailable(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    boolean bool1;
    if (localConnectivityManager == null)
    {
      bool1 = false;
    }
    else
    {
      NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
      if (localNetworkInfo == null) {
        bool1 = false;
      } else {
        bool1 = localNetworkInfo.isAvailable();
      }
    }
    return bool1;
  }
}
