/*
 * Plain model of one AC direction option, an id with a display title.
 */
package co.ralderia.sensy.api.data;

public class RemoteACDirection {
    public int id;
    public String title;
}
