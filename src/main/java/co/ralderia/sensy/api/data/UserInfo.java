/*
 * Gson model of a user: uid, token, email and group, with names read from first_name and
 * last_name.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    public int uid;
    public String token;
    public String email;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String group;
}
