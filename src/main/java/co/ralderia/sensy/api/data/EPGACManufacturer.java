/*
 * Holds a manufacturer id and name; remotes has no initializer, so it stays null until set.
 */
package co.ralderia.sensy.api.data;

public class EPGACManufacturer {
    public int id;
    public String name;
    public Integer[] remotes;
}
