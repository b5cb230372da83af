package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the query with its entities. entities starts as an empty list.
 */
public class EntitySearch {
    public String query;
    @c_2(a="results")
    public List<Entity> entities = new ArrayList<>();
}
