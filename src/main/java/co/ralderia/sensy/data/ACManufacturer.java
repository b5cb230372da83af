/*
 * App-side AC manufacturer built from an EPGACManufacturer, copying id, name and remotes. The
 * remotes array is shared with the source, not copied.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.EPGACManufacturer;

public class ACManufacturer {

    public int id;

    public String name;

    public Integer[] remotes;

    public ACManufacturer(EPGACManufacturer epgacManufacturer) {
        id = epgacManufacturer.id;
        name = epgacManufacturer.name;
        remotes = epgacManufacturer.remotes;
    }
}
