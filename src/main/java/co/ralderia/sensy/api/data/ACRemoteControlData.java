/*
 * Holds one air-conditioner remote's configuration as Gson fills it from JSON. It covers key
 * strings, defaults for direction, speed, swing and temperature, and flags for which settings are
 * hardcoded. It also holds the supported modes and protocol details for the whole remote and for
 * each key.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ACRemoteControlData {
    /**
     * Starts empty, so a response without this key leaves an empty map rather than null, because
     * Gson runs the no-arg constructor before filling fields; an explicit JSON null still replaces
     * it.
     */
    public Map<String, String> keys = new HashMap<>();
    @SerializedName("default_direction")
    public RemoteACDirection defaultDirection;
    /**
     * Primitive booleans read as false, and ints as 0, when their key is absent, so a missing flag
     * cannot be told apart from an explicit false.
     */
    @SerializedName("is_direction_hardcoded")
    public boolean isDirectionHardcoded;
    @SerializedName("is_power_hardcoded")
    public boolean isPowerHardcoded;
    @SerializedName("is_power_on_different")
    public boolean isPowerOnDifferent;
    @SerializedName("is_speed_hardcoded")
    public boolean isSpeedHardcoded;
    @SerializedName("is_swing_hardcoded")
    public boolean isSwingHardcoded;
    @SerializedName("default_speed")
    public RemoteACSpeed defaultSpeed;
    @SerializedName("default_swing")
    public RemoteACSwing defaultSwing;
    @SerializedName("global_swing_allowed")
    public boolean globalSwingAllowed;
    @SerializedName("default_temperature")
    public int defaultTemperature;
    public ArrayList<RemoteACMode> modes = new ArrayList<>();
    public int id;
    public String name;
    @SerializedName("d_rule")
    public String dRule;
    @SerializedName("f_rule")
    public String fRule;
    public int length;
    @SerializedName("c_rule")
    public String cRule;
    @SerializedName("e_rule")
    public String eRule;
    @SerializedName("b_rule")
    public String bRule;
    public int gap;
    @SerializedName("protocol")
    public RemoteProtocolInfo protocolInfo;
    @SerializedName("key_protocols")
    public Map<String, RemoteProtocolInfo> keyProtocols = new HashMap<>();
}
