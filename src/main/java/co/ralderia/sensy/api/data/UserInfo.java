package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * Plain holder of user account fields with no behavior of its own.
 */
public class UserInfo {
    public int uid;
    public String token;
    public String email;
    @c_2(a = "first_name")
    public String firstName;
    @c_2(a = "last_name")
    public String lastName;
    public String group;
}
