/*
 * Gson model that pairs the TV provider, read from the tv_provider key, with its channels keyed by
 * string.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ProviderInfo {
    
    @SerializedName("tv_provider")
    public TvProvider tvProvider;
    
    public Map<String, EPGChannel> channels = new HashMap<>();
}
