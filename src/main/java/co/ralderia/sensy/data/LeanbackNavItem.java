/*
 * Holds a single title string, given through the constructor.
 */
package co.ralderia.sensy.data;

public class LeanbackNavItem {
    public String title;

    public LeanbackNavItem(String title) {
        this.title = title;
    }
}
