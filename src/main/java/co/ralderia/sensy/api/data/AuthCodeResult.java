package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * Wraps a single auth code string, which is null until assigned.
 */
public class AuthCodeResult {
    @c_2(a="auth_code")
    public String authCode;
}
