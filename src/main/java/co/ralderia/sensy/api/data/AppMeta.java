/*
 * Maps app metadata from JSON: an id, the app version code and an update prompt text.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class AppMeta {
    public int id;
    @SerializedName("app_version_code")
    public int versionCode;
    @SerializedName("update_prompt")
    public String updatePrompt;
}
