/*
 * Serializable model of one video: names, artwork, categories, episode counts, ratings and a
 * product list. Fields are filled either by the mapper through the @Binding keys or by fromJson,
 * which reads a partly different key set. fromJson reads the poster from "posterurl" and the
 * sources from "available_sources", and never sets actors, directors, src or the two total-episode
 * counts. getPayType and getScore derive their values from the product list and the rating.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Model
public class VideoInfo implements Serializable {
    /**
     * Pay-type codes that getPayType returns when the first product entry holds them.
     */
    public static int VIDEO_PAY_TYPE_GITV_VIP = 102;
    public static int VIDEO_PAY_TYPE_CNTV_VIP = 1025;
    @Binding(key = "actors")
    private String[] actors;
    private int[] availableSource;
    @Binding(key = "category")
    private String[] category;
    @Binding(key = "current_ep")
    private int currentEpisode;
    @Binding(key = "directors")
    private String[] directors;
    @Binding(key = "douban_rating")
    private double doubanRate;
    @Binding(key = "gitv_total_ep")
    private int gitvTotalEpisode;
    @Binding(key = "id")
    public String id;
    @Binding(key = "name")
    public String name;
    @Binding(key = "poster")
    public String poster;
    @Binding(key = "product")
    private String[] product;
    @Binding(key = "rating")
    protected float rating;
    @Binding(key = "src")
    public String src;
    @Binding(key = "total_ep")
    private int totalEpisode;

    /**
     * Fills fields in order. The getString, getInt and getDouble calls throw JSONException on a
     * missing key; it is logged, leaving earlier fields set and later ones unchanged. An array
     * field keeps its previous value when its JSON array is absent or empty.
     */
    public void fromJson(String json) {
        try {
            JSONObject videoJson = new JSONObject(json);
            this.id = videoJson.getString("id");
            this.poster = videoJson.getString("posterurl");
            JSONArray array = videoJson.optJSONArray("category");
            if (array != null && array.length() > 0) {
                this.category = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Elements must be JSON strings for this cast to succeed.
                    this.category[i] = (String) array.get(i);
                }
            }
            array = videoJson.optJSONArray("product");
            if (array != null && array.length() > 0) {
                this.product = new String[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    this.product[j] = (String) array.get(j);
                }

            }
            this.currentEpisode = videoJson.getInt("current_ep");
            // getDouble keeps a fractional number, so a rating of 7.8 is stored as 7.8.
            this.doubanRate = videoJson.getDouble("douban_rating");
            this.rating = (float) videoJson.getDouble("rating");
            this.name = videoJson.getString("name");
            array = videoJson.optJSONArray("available_sources");
            if (array != null && array.length() > 0) {
                this.availableSource = new int[array.length()];
                for (int k = 0; k < array.length(); k++) {
                    // Elements must be JSON integers for the Integer cast to succeed.
                    this.availableSource[k] = ((Integer) array.get(k)).intValue();
                }
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }

    public String[] getActors() {
        return this.actors;
    }

    public int[] getAvailableSource() {
        return this.availableSource;
    }

    public String[] getCategory() {
        return this.category;
    }

    public int getCurrentEpisode() {
        return this.currentEpisode;
    }

    public String[] getDirectors() {
        return this.directors;
    }

    public double getDoubanScore() {
        return this.doubanRate;
    }

    public int getGitvTotalEpisode() {
        return this.gitvTotalEpisode;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The pay type is the first product entry read as an integer; for example, ["102", "7"] gives
     * 102. No products, or a non-numeric first entry, gives 0.
     */
    public int getPayType() {
        int i = 0;
        if (this.product == null || this.product.length == 0)
            return 0;
        try {
            i = Integer.valueOf(this.product[0]).intValue();
        } catch (Exception e) {
            i = 0;
            e.printStackTrace();
        }
        return i;
    }

    public String getPoster() {
        return this.poster;
    }

    public String[] getProduct() {
        return this.product;
    }

    public float getScore() {
        // Truncates to one decimal and floors negatives at zero. A rating of 7.86 gives 78, then
        // 7.8; a rating of -1.5 gives -15, which is clamped to 0 and returned as 0.0.
        int i = Float.valueOf(10F * this.rating).intValue();
        if (i < 0)
            i = 0;
        return (float) i / 10F;
    }

    public String getSrc() {
        return this.src;
    }

    public int getTotalEpisode() {
        return this.totalEpisode;
    }

    public void setAvailableSource(int availableSource[]) {
        this.availableSource = availableSource;
    }

    /**
     * availableSource is left out of the output.
     */
    @Override
    public String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("VideoInfo{");
        stringbuilder.append("category=").append(Arrays.toString(this.category));
        stringbuilder.append(", gitvTotalEpisode=").append(this.gitvTotalEpisode);
        stringbuilder.append(", totalEpisode=").append(this.totalEpisode);
        stringbuilder.append(", currentEpisode=").append(this.currentEpisode);
        stringbuilder.append(", name='").append(this.name).append('\'');
        stringbuilder.append(", doubanRate=").append(this.doubanRate);
        stringbuilder.append(", actors=").append(Arrays.toString(this.actors));
        stringbuilder.append(", id=").append(this.id);
        stringbuilder.append(", product=").append(Arrays.toString(this.product));
        stringbuilder.append(", poster=").append(this.poster);
        stringbuilder.append(", directors=").append(Arrays.toString(this.directors));
        stringbuilder.append(", rating=").append(this.rating);
        stringbuilder.append(", src=").append(this.src);
        stringbuilder.append('}');
        return stringbuilder.toString();
    }
}
