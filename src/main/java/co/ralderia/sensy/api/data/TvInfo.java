/*
 * Describes a TV setup: provider, manufacturer and chosen remote, plus location, accuracy, source,
 * network and a Bluetooth-device flag. needsUpdate compares the three identifying fields with
 * another TvInfo, and toTvInfoUpdate copies every field except id and editable into the request
 * model.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class TvInfo {
    public int id;
    public boolean editable;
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

    /**
     * Returns true unless provider, manufacturer and selected remote are all non-null on both
     * sides and equal. A null on either side counts as a change, so two objects that both lack a
     * selected remote still need updating.
     */
    public boolean needsUpdate(TvInfo tvInfo) {
        if (provider == null || tvInfo.provider == null || !provider.equals(tvInfo.provider)) {
            return true;
        }
        if (tvManufacturer == null || tvInfo.tvManufacturer == null || !tvManufacturer.equals(tvInfo.tvManufacturer)) {
            return true;
        }
        if (selectedRemote == null || tvInfo.selectedRemote == null || !selectedRemote.equals(tvInfo.selectedRemote)) {
            return true;
        }
        return false;
    }
    
    public TvInfoUpdate toTvInfoUpdate() {
        TvInfoUpdate tvInfoUpdate = new TvInfoUpdate();
        // The Location object is shared with the update, not copied.
        tvInfoUpdate.location = this.location;
        tvInfoUpdate.accuracy = this.accuracy;
        tvInfoUpdate.network = this.network;
        tvInfoUpdate.provider = this.provider;
        tvInfoUpdate.source = this.source;
        tvInfoUpdate.remote = this.remote;
        tvInfoUpdate.has_bt_device = this.has_bt_device;
        tvInfoUpdate.tvManufacturer = this.tvManufacturer;
        tvInfoUpdate.selectedRemote = this.selectedRemote;
        return tvInfoUpdate;
    }
}
