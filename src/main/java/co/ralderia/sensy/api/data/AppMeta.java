package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * versionCode is an int, so it stays 0 if never assigned.
 */
public class AppMeta {
    public int id;
    @c_2(a="app_version_code")
    public int versionCode;
    @c_2(a="update_prompt")
    public String updatePrompt;
}
