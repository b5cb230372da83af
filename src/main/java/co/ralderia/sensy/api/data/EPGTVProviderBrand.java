package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * providerGroup is an int, so it reads 0 if never assigned.
 */
public class EPGTVProviderBrand {
    public String title;
    public int id;
    @c_2(a="is_dth")
    public boolean isDth;
    @c_2(a="provider_group")
    public int providerGroup;
}
