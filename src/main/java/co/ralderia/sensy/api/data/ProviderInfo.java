package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.HashMap;
import java.util.Map;

public class ProviderInfo {
    
    @c_2(a = "tv_provider")
    public TvProvider tvProvider;
    
    /**
     * Starts as an empty map rather than null, so it is usable when no channels are set.
     */
    public Map<String, EPGChannel> channels = new HashMap<>();
}
