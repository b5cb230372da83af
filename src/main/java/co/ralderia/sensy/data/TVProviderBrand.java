/*
 * Holds one TV provider brand converted from its EPG form and carries it across a parcel. The
 * nested ProviderCache is separate from the brand fields. It keeps strings keyed by int id and
 * converts them to and from a single text of "id:value" records joined by ",". Parsing that text
 * and then calling serialize gives back the same records in ascending key order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPGTVProviderBrand;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holder and cache for TV provider brands
 */
public class TVProviderBrand implements Parcelable {

    private static final Logger LOGGER = new Logger(TVProviderBrand.class.getName());

    public int id;
    public String title;
    public boolean isDth;
    public int providerGroup;

    public TVProviderBrand() {}

    public TVProviderBrand(EPGTVProviderBrand epgTvProviderBrand) {
        id = epgTvProviderBrand.id;
        title = epgTvProviderBrand.title;
        isDth = epgTvProviderBrand.isDth;
        providerGroup = epgTvProviderBrand.providerGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // isDth is stored as 1 or 0; the Deserializer treats only 1 as true.
        dest.writeInt(isDth ? 1 : 0);
        dest.writeInt(providerGroup);
    }

    public static class Deserializer implements Creator<TVProviderBrand> {

        @Override
        public TVProviderBrand createFromParcel(Parcel p) {
            TVProviderBrand br = new TVProviderBrand();
            br.id = p.readInt();
            br.title = p.readString();
            br.isDth = p.readInt()==1;
            br.providerGroup = p.readInt();
            return br;
        }

        @Override
        public TVProviderBrand[] newArray(int size) {
            return new TVProviderBrand[size];
        }
    }

    public final static Deserializer CREATOR = new Deserializer();

    /**
     * Cache of strings keyed by integer id, stored as "id:value" records joined by ","
     */
    public static class ProviderCache {

        private final static String VALUE_SEP=":";
        private final static String RECORD_SEP=",";

        /**
         * Maps int ids to cached strings; SparseArray keeps its keys sorted, which fixes the order
         * serialize writes them in.
         */
        SparseArray<String> map = new SparseArray<>();

        /**
         * A null input gives an empty cache. Records split on ",", then each record splits on the
         * first ":" only, so "5:Alpha,7:Beta:x" gives 5 to "Alpha" and 7 to "Beta:x". A record
         * with no ":" is logged and skipped, and a later record with the same id replaces an
         * earlier one.
         */
        public ProviderCache(String cache) {
            if (cache != null) {
                String[] records = cache.split(RECORD_SEP);
                for (String record : records) {
                    String[] parts = record.split(VALUE_SEP, 2);
                    if (parts.length != 2) {
                        LOGGER.warning("Needs review: Data format error");
                    } else {
                        Integer i = AppUtils.parseInt(parts[0]);
                        map.put(i, parts[1]);
                    }
                }
            }
        }

        /**
         * Returns the cached string for the id, or null when the id has no entry.
         */
        public String get(Integer key) {
            return map.get(key);
        }

        /**
         * Adds the value or replaces the one already stored under this id.
         */
        public void put(int key, String value) {
            map.put(key, value);
        }

        /**
         * Writes each entry as key, ":", value in ascending key order and joins them with ",";
         * values must not contain "," or they will split into extra records when parsed again.
         */
        public String serialize() {
            List<String> records = new ArrayList<>();
            for(int i=0; i<map.size(); i++) {
                int key = map.keyAt(i);
                records.add(key+VALUE_SEP+map.get(key));
            }
            return TextUtils.join(RECORD_SEP, records);
        }
    }
}
