/*
 * Reports whether the device's active network is available.
 */
package com.xiaomi.ai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean available;
    // Returns false when the connectivity service is absent or no network is active; otherwise the
    // answer is NetworkInfo.isAvailable().
    if (connectivityManager == null)
    {
      available = false;
    }
    else
    {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        available = false;
      } else {
        available = networkInfo.isAvailable();
      }
    }
    return available;
  }
}
