package com.xiaomi.ai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast is forwarded to the owner, whatever the intent holds.
 */
class NetworkChangeReceiver
  extends BroadcastReceiver
{
  final RollingFileLogger owner;
  
  NetworkChangeReceiver(RollingFileLogger paramRollingFileLogger)
  {
    this.owner = paramRollingFileLogger;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    this.owner.onNetworkChanged();
  }
}
