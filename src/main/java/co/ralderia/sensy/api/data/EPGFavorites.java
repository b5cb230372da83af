/*
 * Holds int arrays for languages, shows, channels and facets, each null until set.
 */
package co.ralderia.sensy.api.data;

public class EPGFavorites {
    public int[] languages;
    public int[] shows;
    public int[] channels;
    public int[] facets;
}
