/*
 * A search entity with id, title, field and a type read from "entity_type"; episode starts
 * explicitly null.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Episode;

import com.google.gson.annotations.SerializedName;

public class Entity {
    public int id;
    public String title;
    public String field;
    @SerializedName("entity_type")
    public String type;
    public Episode episode = null;
}
