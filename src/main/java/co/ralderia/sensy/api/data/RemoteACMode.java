package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;

/**
 * One AC mode with its allowed settings. The three lists start empty rather than null, and ACMode
 * iterates them without a null check.
 */
public class RemoteACMode {
    public String mode;
    @c_2(a = "is_default")
    public boolean isDefault;
    @c_2(a = "temp_allowed")
    public boolean tempAllowed;
    @c_2(a = "speed_allowed")
    public boolean speedAllowed;
    @c_2(a = "swing_allowed")
    public boolean swingAllowed;
    @c_2(a = "direction_allowed")
    public boolean directionAllowed;
    @c_2(a = "min_temp")
    public int minTemp;
    @c_2(a = "max_temp")
    public int maxTemp;
    
    public ArrayList<RemoteACSpeed> speeds = new ArrayList<>();
    
    public ArrayList<RemoteACSwing> swings = new ArrayList<>();
    
    public ArrayList<RemoteACDirection> directions = new ArrayList<>();
}
