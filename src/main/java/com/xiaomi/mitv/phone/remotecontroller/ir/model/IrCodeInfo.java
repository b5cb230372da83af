/*
 * Holds private brand, code, model and index fields; declares no methods.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.model;

public final class IrCodeInfo {
    private String brand;
    private String code;
    private String model;
    private int index;

}
