/*
 * Plain model of one AC swing option, an id with a display title.
 */
package co.ralderia.sensy.api.data;

public class RemoteACSwing {
    public int id;
    public String title;
}
