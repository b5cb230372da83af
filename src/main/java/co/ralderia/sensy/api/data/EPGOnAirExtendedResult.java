/*
 * Holds on-air items alongside a separate list of channels.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;
import java.util.List;

public class EPGOnAirExtendedResult {
    public ArrayList<EPGChannel> channels;
    public List<EPGOnAirItem> result;
}
