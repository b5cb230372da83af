/*
 * Serializable holder for rooms, each listing the integer model ids it contains.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import java.io.Serializable;
import java.util.List;

public class DKRooms implements Serializable {

    public List<Room> rooms;

    public static class Room implements Serializable {
        public List<Integer> modelIds;
    }
}
