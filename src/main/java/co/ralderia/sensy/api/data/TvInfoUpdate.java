/*
 * Request model for the editable TV settings, filled by TvInfo.toTvInfoUpdate. Manufacturer and
 * selected remote are boxed Integers so they can be null, and both use snake_case keys.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class TvInfoUpdate {
    public String provider;
    @SerializedName("tv_manufacturer")
    public Integer tvManufacturer;
    @SerializedName("selected_remote")
    public Integer selectedRemote;
    public int remote;
    public Location location;
    // Accuracy of Location
    public int accuracy;

    public String source;
    public String network;

    public boolean has_bt_device;
}
