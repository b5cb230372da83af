package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Episode;

import com.google.a.a.c_2;

/**
 * episode is set to null explicitly, which is the same as its default.
 */
public class Entity {
    public int id;
    public String title;
    public String field;
    @c_2(a="entity_type")
    public String type;
    public Episode episode = null;
}
