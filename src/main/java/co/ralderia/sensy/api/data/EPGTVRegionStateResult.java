/*
 * Holds region states and a separate array of top regions.
 */
package co.ralderia.sensy.api.data;

public class EPGTVRegionStateResult {
    public EPGTVRegionState[] states;
    public EPGTVRegion[] top_regions;
}
