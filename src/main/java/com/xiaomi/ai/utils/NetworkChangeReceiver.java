/*
 * Broadcast receiver that calls onNetworkChanged on its owning RollingFileLogger for every
 * broadcast delivered to it, without inspecting the intent.
 */
package com.xiaomi.ai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver
  extends BroadcastReceiver
{
  final RollingFileLogger owner;
  
  NetworkChangeReceiver(RollingFileLogger owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.owner.onNetworkChanged();
  }
}
