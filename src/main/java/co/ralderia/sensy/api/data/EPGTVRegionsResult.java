/*
 * Wraps an array of regions in its result field.
 */
package co.ralderia.sensy.api.data;

public class EPGTVRegionsResult {
    public EPGTVRegion[] result;
}
