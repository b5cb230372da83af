/*
 * Holds one final map from Integer keys to String values, created empty.
 */
package co.ralderia.sensy.data;

import java.util.HashMap;

public class ChannelMap {
    public final HashMap<Integer, String> mapping;

    public ChannelMap() {
        mapping = new HashMap<>();
    }

}
