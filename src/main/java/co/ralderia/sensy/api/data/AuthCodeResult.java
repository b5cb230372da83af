/*
 * Holds the single auth code string read from the JSON key "auth_code".
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class AuthCodeResult {
    @SerializedName("auth_code")
    public String authCode;
}
