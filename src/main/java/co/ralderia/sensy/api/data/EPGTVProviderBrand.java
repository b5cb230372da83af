/*
 * Describes a provider brand by title and id, an "is_dth" flag and a "provider_group" number.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class EPGTVProviderBrand {
    public String title;
    public int id;
    @SerializedName("is_dth")
    public boolean isDth;
    @SerializedName("provider_group")
    public int providerGroup;
}
