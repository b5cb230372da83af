/*
 * Plain model of a TV manufacturer: id, name and its remote identifiers as strings.
 */
package co.ralderia.sensy.api.data;

public class TVManufacturer {

    public int id;
    public String name;
    public String[] remotes;
}
