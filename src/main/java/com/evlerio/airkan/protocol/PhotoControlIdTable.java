package com.evlerio.airkan.protocol;

/**
 * The id of the newest photo control request of each command (1 to 14), so that a notify from the
 * TV, which carries the id of the request it answers, can be traced back to its command.
 */
public final class PhotoControlIdTable {
    private static final int[] ids = new int[14];

    public static synchronized boolean put(byte command, int id) {
        if (command <= 0 || command > ids.length) {
            return false;
        }
        ids[command - 1] = id;
        return true;
    }

    /**
     * Returns the command whose newest request had this id, or -1.
     */
    public static synchronized byte indexOf(int id) {
        for (byte i = 0; i < ids.length; i++) {
            if (ids[i] == id && id != 0) {
                return (byte) (i + 1);
            }
        }
        return -1;
    }
}
