/*
 * A region's name and integer id.
 */
package co.ralderia.sensy.api.data;

public class EPGTVRegion {
    public String name;
    public int id;
}
