package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings for one AC remote. keys, modes and keyProtocols start as empty collections, so a new
 * instance can be iterated without null checks.
 */
public class ACRemoteControlData {
    public Map<String, String> keys = new HashMap<>();
    @c_2(a="default_direction")
    public RemoteACDirection defaultDirection;
    @c_2(a="is_direction_hardcoded")
    public boolean isDirectionHardcoded;
    @c_2(a="is_power_hardcoded")
    public boolean isPowerHardcoded;
    @c_2(a="is_power_on_different")
    public boolean isPowerOnDifferent;
    @c_2(a="is_speed_hardcoded")
    public boolean isSpeedHardcoded;
    @c_2(a="is_swing_hardcoded")
    public boolean isSwingHardcoded;
    @c_2(a="default_speed")
    public RemoteACSpeed defaultSpeed;
    @c_2(a="default_swing")
    public RemoteACSwing defaultSwing;
    @c_2(a="global_swing_allowed")
    public boolean globalSwingAllowed;
    /**
     * This is a primitive int, so if it is never assigned it reads as 0, which looks the same as a
     * real 0.
     */
    @c_2(a="default_temperature")
    public int defaultTemperature;
    public ArrayList<RemoteACMode> modes = new ArrayList<>();
    public int id;
    public String name;
    @c_2(a="d_rule")
    public String dRule;
    @c_2(a="f_rule")
    public String fRule;
    public int length;
    @c_2(a="c_rule")
    public String cRule;
    @c_2(a="e_rule")
    public String eRule;
    @c_2(a="b_rule")
    public String bRule;
    public int gap;
    @c_2(a="protocol")
    public RemoteProtocolInfo protocolInfo;
    @c_2(a="key_protocols")
    public Map<String, RemoteProtocolInfo> keyProtocols = new HashMap<>();
}
