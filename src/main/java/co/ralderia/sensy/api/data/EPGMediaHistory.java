/*
 * Holds lists of commercials and house promos as media details, plus people as facets.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;

import java.util.ArrayList;

public class EPGMediaHistory {
    public ArrayList<EPGMediaDetail> commercials;
    public ArrayList<EPGMediaDetail> house_promos;
    public ArrayList<Facet> people;
}
