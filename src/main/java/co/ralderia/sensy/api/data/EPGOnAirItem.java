/*
 * Pairs a displayable string with an EPG.
 */
package co.ralderia.sensy.api.data;

public class EPGOnAirItem {
    public String displayable;
    public EPG epg;
}
