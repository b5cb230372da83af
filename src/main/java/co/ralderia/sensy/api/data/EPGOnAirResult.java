/*
 * Wraps a list of on-air items in its result field.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGOnAirResult {
    public List<EPGOnAirItem> result;
}
