/*
 * Wraps an array of provider brands in its result field.
 */
package co.ralderia.sensy.api.data;

public class EPGTVProviderBrandResult {
    public EPGTVProviderBrand[] result;
}
