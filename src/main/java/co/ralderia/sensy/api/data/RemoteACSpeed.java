/*
 * Plain model of one AC speed option, an id with a display title.
 */
package co.ralderia.sensy.api.data;

public class RemoteACSpeed {
    public int id;
    public String title;
}
