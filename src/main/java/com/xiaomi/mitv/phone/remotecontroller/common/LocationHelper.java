package com.xiaomi.mitv.phone.remotecontroller.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's position for the remotes list (nearest remotes first) and the statistics: the last
 * fix the platform knows (GPS when precise, else network, then any), handed to the listener on the main thread (for
 * the address list, with the addresses the phone's geocoder names there); without the location permission or a fix the
 * listener gets false.
 */
public final class LocationHelper {
    private static final LocationHelper INSTANCE = new LocationHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LocationListener2 {
        void onLocationResult(Boolean success, double latitude, double longitude, String province, String city,
                              String district, List places);
    }

    /** The weather at the phone's position: temperature (degrees), humidity (percent), PM2.5; false when unknown. */
    public interface StatusListener {
        void onStatusChanged(Boolean success, int temperature, int humidity, int pm25);
    }

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public void requestLocation(boolean precise, final LocationListener2 listener) {
        if (listener == null) {
            return; // a pre-fetch: no one waits for the fix
        }
        post(listener, lastKnownLocation(XMRCApplication.getInstance(), precise), null);
    }

    /** The fix as requestLocation's, with the address lines the phone's geocoder names there (the address list's rows), looked up off the main thread. */
    public void requestPlaces(final LocationListener2 listener) {
        new Thread(() -> {
            Location location = lastKnownLocation(XMRCApplication.getInstance(), false);
            post(listener, location, location == null ? null : placesNear(location));
        }).start();
    }

    private void post(final LocationListener2 listener, final Location location, final List<String> places) {
        mainHandler.post(() -> {
            if (location != null) {
                listener.onLocationResult(true, location.getLatitude(), location.getLongitude(), null, null, null, places);
            } else {
                listener.onLocationResult(false, 0, 0, null, null, null, null);
            }
        });
    }

    /** No weather source is configured in this build: the listener hears false, and the panels keep their layout. */
    public void requestWeather(final StatusListener listener) {
        mainHandler.post(() -> listener.onStatusChanged(false, 0, 0, -1));
    }

    /** The address lines that the phone's geocoder names near the fix (AddressListActivity lists them); none without one. */
    private static List<String> placesNear(Location location) {
        List<String> places = new ArrayList<>();
        try {
            List<Address> found = new Geocoder(XMRCApplication.getInstance()).getFromLocation(location.getLatitude(), location.getLongitude(), 10);
            for (int i = 0; found != null && i < found.size(); i++) {
                if (found.get(i).getAddressLine(0) != null) {
                    places.add(found.get(i).getAddressLine(0));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // no geocoder or no network here: no names
        }
        return places;
    }

    private static Location lastKnownLocation(Context context, boolean precise) {
        if (context == null
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = precise
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider is not allowed or not present: try the next one
            }
        }
        return null;
    }

    /** The distance in metres between two positions (latitude, longitude in degrees). */
    public static int calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] result = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, result);
        return Math.round(result[0]);
    }

    public static int getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        return calculateDistance(latitude1, longitude1, latitude2, longitude2);
    }
}
