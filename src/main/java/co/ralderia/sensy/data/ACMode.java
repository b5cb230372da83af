/*
 * App-side AC mode built from a RemoteACMode. The scalar flags and the temperature range are
 * copied directly, and each speed, swing and direction entry is wrapped in its app-side type,
 * keeping the source order.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.RemoteACDirection;
import co.ralderia.sensy.api.data.RemoteACMode;
import co.ralderia.sensy.api.data.RemoteACSpeed;
import co.ralderia.sensy.api.data.RemoteACSwing;

import java.util.ArrayList;

public class ACMode {
    public String mode;
    public boolean isDefault;
    public boolean tempAllowed;
    public boolean speedAllowed;
    public boolean swingAllowed;
    public boolean directionAllowed;
    public int minTemp;
    public int maxTemp;
    
    public ArrayList<ACSpeed> speeds = new ArrayList<>();
    
    public ArrayList<ACSwing> swings = new ArrayList<>();
    
    public ArrayList<ACDirection> directions = new ArrayList<>();
    
    public ACMode(RemoteACMode acMode) {
        mode = acMode.mode;
        isDefault = acMode.isDefault;
        tempAllowed = acMode.tempAllowed;
        speedAllowed = acMode.speedAllowed;
        swingAllowed = acMode.swingAllowed;
        directionAllowed = acMode.directionAllowed;
        minTemp = acMode.minTemp;
        maxTemp = acMode.maxTemp;
        // Each loop appends to the list that its field initialised, so a new ACMode holds exactly
        // as many entries as the source lists. A null source list throws here.
        for (RemoteACSpeed acSpeed: acMode.speeds) {
            speeds.add(new ACSpeed(acSpeed));
        }
        for (RemoteACSwing acSwing: acMode.swings) {
            swings.add(new ACSwing(acSwing));
        }
        for (RemoteACDirection acDirection: acMode.directions) {
            directions.add(new ACDirection(acDirection));
        }
    }
}
