/*
 * Holds only the title of a region state.
 */
package co.ralderia.sensy.api.data;

public class EPGTVRegionState {
    public String title;
}
