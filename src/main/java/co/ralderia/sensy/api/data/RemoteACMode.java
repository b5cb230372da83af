/*
 * Gson model of one AC mode as received, with flags for which settings the mode accepts, its
 * temperature range, and the option lists for speed, swing and direction.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RemoteACMode {
    public String mode;
    @SerializedName("is_default")
    public boolean isDefault;
    @SerializedName("temp_allowed")
    public boolean tempAllowed;
    @SerializedName("speed_allowed")
    public boolean speedAllowed;
    @SerializedName("swing_allowed")
    public boolean swingAllowed;
    @SerializedName("direction_allowed")
    public boolean directionAllowed;
    @SerializedName("min_temp")
    public int minTemp;
    @SerializedName("max_temp")
    public int maxTemp;
    
    /**
     * These lists start empty, so ACMode can loop over them when the JSON leaves the key out.
     */
    public ArrayList<RemoteACSpeed> speeds = new ArrayList<>();
    
    public ArrayList<RemoteACSwing> swings = new ArrayList<>();
    
    public ArrayList<RemoteACDirection> directions = new ArrayList<>();
}
