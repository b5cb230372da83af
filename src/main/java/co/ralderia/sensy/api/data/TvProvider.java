/*
 * Model of a TV provider: id, title, region, remote ids as one string, state, slug and brand.
 */
package co.ralderia.sensy.api.data;

public class TvProvider {

    public int id;

    public String title;

    public String region;

    public String remote_ids;

    public String state;

    public String slug;

    public EPGTVProviderBrand brand;
}
