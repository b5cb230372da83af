/*
 * Names a titled group of a given type whose items are held in an EPG.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class EPGChannelGroup {
    public String title;
    @SerializedName("group_type")
    public String type;
    public EPG items;
}
