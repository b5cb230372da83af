/*
 * Keeps a static two-slot table of ids that await a reply, where slot i stands for code i + 1.
 * registerId always writes slot 0, so it holds only the latest request id. findCodeById scans both
 * slots and returns 1 or 2, or -1 when the id is not in either slot.
 */
package com.evlerio.remotecontroller.packet;

/**
 * 该ID需要回执，用于记录所有需要收到回执的ID
 */
public final class SendKeyIdList {
    private static int[] idList = new int[2];

    private static String tag = "SendKeyIDList";

    public static boolean registerId(int id) {

        idList[0] = id;

        return true;
    }
    
    private static int idForCode(byte code) {
        // Only codes 1 and 2 map to a slot; anything else gives -1.
        if ((code > 2) || (code <= 0)) {
            return -1;
        }
        
        return idList[code - 1];
    }
    
    public static byte findCodeById(int id) {
        byte code = -1;
        for (byte i = 0; i < 2; ++i) {
            if (idList[i] == id) {
                code = (byte)(i + 1);
                break;
            }
        }
        
        return code;
    }
}
