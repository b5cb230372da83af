/*
 * LocationListener whose four callbacks all do nothing, usable wherever a listener object is
 * required but location and provider updates are to be ignored.
 */
package com.xiaomi.ai.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NoOpLocationListener
  implements LocationListener
{
  @Override
  public final void onLocationChanged(Location location) {}
  
  @Override
  public final void onProviderDisabled(String provider) {}
  
  @Override
  public final void onProviderEnabled(String provider) {}
  
  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
