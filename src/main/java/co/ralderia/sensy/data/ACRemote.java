/*
 * Turns an ACRemoteControlData received from the API into the app's AC remote model. The
 * constructor copies the scalar settings and rule strings, and wraps the protocol info and the
 * default speed, swing and direction in app-side types. It also converts every mode to an ACMode
 * and every per-key protocol to a ProtocolInfo. The key map itself is taken over by reference, not
 * copied.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.api.data.RemoteACMode;
import co.ralderia.sensy.api.data.RemoteProtocolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ACRemote {

    public int id;
    public String name;
    public int length, gap;
    
    public ProtocolInfo protocolInfo;
    
    public Map<String, String> keys = new HashMap<>();
    
    public ArrayList<ACMode> modes = new ArrayList<>();
    
    public Map<String, ProtocolInfo> keyProtocols = new HashMap<>();
    
    public boolean globalSwingAllowed;
    
    public boolean isSpeedHardcoded;
    
    public boolean isDirectionHardcoded;
    
    public boolean isSwingHardcoded;
    
    public boolean isPowerHardcoded;
    
    public boolean isPowerOnDifferent;
    
    public String bRule;
    public String cRule;
    public String dRule;
    public String eRule;
    public String fRule;
    
    public int defaultTemperature;
    public ACSpeed defaultSpeed;
    public ACSwing defaultSwing;
    public ACDirection defaultDirection;
    
    public ACRemote(ACRemoteControlData acRemoteControlData) {
        id = acRemoteControlData.id;
        name = acRemoteControlData.name;
        length = acRemoteControlData.length;
        gap = acRemoteControlData.gap;
        protocolInfo = new ProtocolInfo(acRemoteControlData.protocolInfo);
        globalSwingAllowed = acRemoteControlData.globalSwingAllowed;
        isSpeedHardcoded = acRemoteControlData.isSpeedHardcoded;
        isDirectionHardcoded = acRemoteControlData.isDirectionHardcoded;
        isSwingHardcoded = acRemoteControlData.isSwingHardcoded;
        isPowerHardcoded = acRemoteControlData.isPowerHardcoded;
        isPowerOnDifferent = acRemoteControlData.isPowerOnDifferent;
        bRule = acRemoteControlData.bRule;
        cRule = acRemoteControlData.cRule;
        dRule = acRemoteControlData.dRule;
        eRule = acRemoteControlData.eRule;
        fRule = acRemoteControlData.fRule;
        defaultTemperature = acRemoteControlData.defaultTemperature;
        // All three defaults are wrapped unconditionally, so the source must supply each of them.
        // A null default fails in the ACSpeed, ACSwing or ACDirection constructor.
        defaultSpeed = new ACSpeed(acRemoteControlData.defaultSpeed);
        defaultSwing = new ACSwing(acRemoteControlData.defaultSwing);
        defaultDirection = new ACDirection(acRemoteControlData.defaultDirection);
        // This replaces the empty map from the field initialiser with the source's own map, so a
        // change made through either object is seen by both.
        keys = acRemoteControlData.keys;
        for (RemoteACMode acMode : acRemoteControlData.modes) {
            this.modes.add(new ACMode(acMode));
        }
        // The map is reset to a new empty one and filled only when the source has per-key
        // protocols. Without them it stays empty rather than null.
        this.keyProtocols = new HashMap<>();
        if (acRemoteControlData.keyProtocols != null) {
            for (Map.Entry<String, RemoteProtocolInfo> remoteProtocolInfo : acRemoteControlData.keyProtocols.entrySet()) {
                ProtocolInfo protocolInfo = new ProtocolInfo(remoteProtocolInfo.getValue());
                keyProtocols.put(remoteProtocolInfo.getKey(), protocolInfo);
            }
        }
    }
}
