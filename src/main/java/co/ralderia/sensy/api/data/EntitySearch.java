/*
 * A query string and its entities, read from the key "results" and starting as an empty list.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EntitySearch {
    public String query;
    @SerializedName("results")
    public List<Entity> entities = new ArrayList<>();
}
