/*
 * Plain holder of three public strings with no behaviour of its own.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

public final class RemoteInfo {
    /** 名称 */
    public String name;
    /** 值 */
    public String value;
    public String code;
}
