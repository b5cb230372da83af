/*
 * Holds a search request (free text, facet filters, friends, entity and show-time values) and
 * turns it into request parameters, a screen title and a parcel. Facet filters are added, tested
 * and removed by matching a facet's field and title. getQueryMap returns an inner map whose
 * entrySet reads this query's current fields each time it is called. getTitle and getFilterVerbose
 * build display text from the same filters and friends. writeToParcel and the Deserializer must
 * handle fields in the same order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App's search query to ask sensy
 */
public class Query implements Parcelable {
    public final static String FIELD = "query";
    /**
     * When true, entrySet adds the pair just_one=true to the request parameters.
     */
    public boolean just_one = false;
    public String fq_showtime;

    /**
     * Free-text search term; it is sent as "q" only when non-null and non-empty.
     */
    String q;
    /**
     * Facet filters in insertion order; a key may appear more than once, and getFilterVerbose then
     * shows only the last value for that key.
     */
    List<QueryFilter> filters = new ArrayList<>();
    String query_type;
    /**
     * Friend names; duplicates are kept, so the size check in getTitle counts a name added twice
     * as two friends.
     */
    List<String> friends = new ArrayList<>();
    String entity_id;
    String entity_type;

    public Query(String query) {
        q = query;
    }

    public Query() {}

    /**
     * Returns the first filter whose key equals the facet's field and whose value equals its
     * title, or null when none match.
     */
    private QueryFilter getFilter(Facet facet) {
        for (QueryFilter f : filters) {
            if (f.key.equals(facet.field) && f.value.equals(facet.title)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, so "comedy" becomes
     * "Comedy"; null or empty input gives "".
     */
    private String toTitleCase(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public void addFilter(Facet facet) {
        filters.add(new QueryFilter(facet));
    }

    public void addFriend(String friend) {
        friends.add(friend);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEntityId() {
        return entity_id;
    }

    public String getEntityType() {
        return entity_type;
    }

    /**
     * Builds a label from the filters: keys "l", "s" and "g" fill location, sub and genre, and any
     * other key fills other. When a key repeats, the last value wins. For example, filters x=new,
     * l=Delhi, g=comedy give other "new", then "new - ", then "new - Delhi", then "new - Delhi -
     * comedy". With only l=Delhi and s=Hindi, the result is "Delhi Hindi".
     */
    public String getFilterVerbose() {
        String location = null, sub = null, genre = null, other = "";

        for (QueryFilter filter: filters) {
            switch (filter.key) {
                case "l":
                    location = filter.value;
                    break;
                case "s":
                    sub = filter.value;
                    break;
                case "g":
                    genre = filter.value;
                    break;
                default:
                    other = filter.value;
            }
        }

        // The separator goes after other only when a location, sub or genre will follow it.
        if (other.length() > 0 && (location != null || sub != null || genre != null)) {
            other += " - ";
        }
        if (location != null) {
            other += location;
        }
        if (sub != null) {
            other += (other.length() > 0 ? " " : "") + sub;
        }
        if (genre != null) {
            other += (other.length() > 0 ? " - " : "") + genre;
        }
        return other;
    }

    public String getQ() {
        return q;
    }

    /**
     * Each call returns a new map bound to this query, so later changes to the query show up when
     * the map's entries are read.
     */
    public Map<String, String> getQueryMap() {
        return new QueryParamsMap();
    }

    public String getQueryType() {
        return query_type;
    }

    /**
     * Picks the first case that applies: friends, then filters, then non-empty q, then the fixed
     * "Explore". One friend gives "You both like...", and two or more give "You all may like...".
     */
    public String getTitle() {
        if (friends.size() > 0) {
            return friends.size() == 1 ? "You both like..." : "You all may like...";
        } else if (filters.size() > 0) {
            return toTitleCase(getFilterVerbose());
        } else if (q != null && q.length() > 0) {
            return toTitleCase(q);
        }
        return "Explore";
    }

    public boolean isFacetActive(Facet facet) {
        QueryFilter f = getFilter(facet);
        return f != null;
    }

    /**
     * Removes only the first filter that matches the facet's field and title.
     */
    public void removeFilter(Facet facet) {
        QueryFilter f = getFilter(facet);
        filters.remove(f);
    }

    public void removeFriend(String friend) {
        friends.remove(friend);
    }

    public void setEntityId(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setEntityType(String entity_type) {
        this.entity_type = entity_type;
    }

    public void setQ(String query) {
        q = query;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Query: ").append('\t')
                .append("q: ").append(q)
                .append(" query_type: ").append(getQueryType())
                .append(" entity_id: ").append(getEntityId())
                .append(" fq_showtime: ").append(fq_showtime);
        return builder.toString();
    }

    /**
     * The write order (query_type, entity_id, entity_type, q, fq_showtime, friends, filters) must
     * match the read order in Deserializer.createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query_type);
        dest.writeString(entity_id);
        dest.writeString(entity_type);
        dest.writeString(q);
        dest.writeString(fq_showtime);
        dest.writeStringList(friends);
        dest.writeTypedList(filters);
    }

    /**
     * Non-static, so each instance reads the enclosing Query's fields; only entrySet produces the
     * parameters.
     */
    public class QueryParamsMap implements Map<String, String> {

        @Override
        public void clear() {

        }

        @Override
        public boolean containsKey(Object key) {
            return false;
        }

        @Override
        public boolean containsValue(Object value) {
            return false;
        }

        @NonNull
        @Override
        public Set<Entry<String, String>> entrySet() {
            // A HashSet of immutable entries, so repeated key and value pairs collapse into one,
            // while several "friends" entries with different names all stay.
            Set<Entry<String, String>> entrySet = new HashSet<>();
            if (q != null && q.length() > 0) {
                entrySet.add(new SimpleImmutableEntry<>("q", q));
            }
            if (fq_showtime != null && fq_showtime.length() > 0) {
                entrySet.add(new SimpleImmutableEntry<>("fq_showtime", fq_showtime));
            }
            // When there are friends, the flag p=true is added, and then one "friends" entry for
            // each name.
            if (friends.size() > 0) {
                entrySet.add(new SimpleImmutableEntry<>("p", "true"));
                for (String friend: friends) {
                    entrySet.add(new SimpleImmutableEntry<>("friends", friend));
                }
            }
            if (just_one == true) {
                entrySet.add(new SimpleImmutableEntry<>("just_one", "true"));
            }
            // Add filters
            if(filters != null) {
                for(QueryFilter filter: filters) {
                    entrySet.add(new SimpleImmutableEntry<>(filter.key, filter.value));
                }
            }
            return entrySet;
        }

        @Override
        public String get(Object key) {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @NonNull
        @Override
        public Set<String> keySet() {
            return null;
        }

        @Override
        public String put(String key, String value) {
            return null;
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> map) {

        }

        @Override
        public String remove(Object key) {
            return null;
        }

        @Override
        public int size() {
            return 0;
        }

        @NonNull
        @Override
        public Collection<String> values() {
            return null;
        }

    }

    public static class Deserializer implements Parcelable.Creator<Query> {

        @Override
        public Query createFromParcel(Parcel source) {
            // Fills a fresh Query with fields in the order writeToParcel wrote them; the friends
            // and filters lists come from the field initializers.
            Query query = new Query();
            query.query_type = source.readString();
            query.entity_id = source.readString();
            query.entity_type = source.readString();
            query.q = source.readString();
            query.fq_showtime = source.readString();
            source.readStringList(query.friends);
            source.readTypedList(query.filters, QueryFilter.CREATOR);
            return query;
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }

    }

    public static final Deserializer CREATOR = new Deserializer();

}
