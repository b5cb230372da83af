package com.xiaomi.ai.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Ignores every callback. It is useful where an API requires a listener but updates are not
 * wanted.
 */
final class NoOpLocationListener
  implements LocationListener
{
  @Override
  public final void onLocationChanged(Location paramLocation) {}
  
  @Override
  public final void onProviderDisabled(String paramString) {}
  
  @Override
  public final void onProviderEnabled(String paramString) {}
  
  @Override
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {}
}
