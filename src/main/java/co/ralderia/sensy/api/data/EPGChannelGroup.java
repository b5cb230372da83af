package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * Pairs a title and group type with an EPG holding its items. items starts null.
 */
public class EPGChannelGroup {
    public String title;
    @c_2(a="group_type")
    public String type;
    public EPG items;
}
