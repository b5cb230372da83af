/*
 * Holds a latitude and longitude and builds a new Android Location from them, setting only those
 * two coordinates.
 */
package co.ralderia.sensy.api.data;

public class Location {
    
    public double latitude, longitude;
    
    public android.location.Location getAndroidLocation() {
        android.location.Location location = new android.location.Location("fake");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }
}
