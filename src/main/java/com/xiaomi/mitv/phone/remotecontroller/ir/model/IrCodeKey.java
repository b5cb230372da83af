/*
 * Holds a private integer type and string value; declares no methods.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.model;

public final class IrCodeKey {
    private int type;
    private String value;
}
