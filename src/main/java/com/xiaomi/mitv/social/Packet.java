/*
 * Empty abstract base type that the controller builder stores as its packet.
 */
package com.xiaomi.mitv.social;

public abstract class Packet {

}
